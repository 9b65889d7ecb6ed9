/*
 * A vertical list of GuideItemView rows built from a GuideData. All rows share one click listener,
 * which can tell rows apart through the clicked view's getItem. highlight sets each row's selected
 * state, and GuideItemView's background turns that into the highlight color.
 */
package cn.uc.gamesdk.core.guide.menu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.uc.gamesdk.lib.model.GuideData;
import cn.uc.gamesdk.lib.model.GuideItem;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 标题栏下展开的导航菜单，每项一个 GuideItemView。
 */
public class GuideMenuView extends LinearLayout {

	private final View.OnClickListener itemListener;

	public GuideMenuView(Context context, GuideData data, View.OnClickListener itemListener) {
		super(context);
		this.itemListener = itemListener;
		setOrientation(VERTICAL);
		setData(data);
	}

	void setData(GuideData data) {
		// Clearing first lets refresh call this repeatedly without piling up duplicate rows.
		removeAllViews();
		for (GuideItem item : data.getItems()) {
			GuideItemView itemView = new GuideItemView(getContext(), item);
			itemView.setOnClickListener(itemListener);
			addView(itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 高亮当前页面所属的菜单项：业务码相同，且给了 menuId 时 productId 也相同。
	 */
	public void highlight(String business, String menuId) {
		// Every row is set explicitly, so rows that no longer match are unselected. When menuId is
		// empty, every row with the same business is selected. With menuId given, only rows whose
		// productId also equals it are selected.
		for (int i = 0; i < getChildCount(); i++) {
			GuideItem item = ((GuideItemView) getChildAt(i)).getItem();
			boolean current = StringUtil.isEqual(business, item.getBusiness())
					&& (StringUtil.isEmpty(menuId) || StringUtil.isEqual(menuId, item.getProductId()));
			getChildAt(i).setSelected(current);
		}
	}
}

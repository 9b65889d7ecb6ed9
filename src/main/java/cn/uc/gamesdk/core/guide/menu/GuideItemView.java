/*
 * A single menu row: white 16sp text with 12dp padding on a background that changes with pressed
 * and selected state. The row keeps its GuideItem so GuideMenuView can match it when highlighting.
 */
package cn.uc.gamesdk.core.guide.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.uc.gamesdk.lib.model.GuideItem;
import cn.uc.gamesdk.lib.util.ui.DimenUtil;

/**
 * 导航菜单的一项：显示名称，当前页面所属的项为蓝底。
 */
public class GuideItemView extends TextView {

	private final GuideItem item;

	public GuideItemView(Context context, GuideItem item) {
		super(context);
		this.item = item;
		setText(item.getName());
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = DimenUtil.dipToPx(12);
		setPadding(padding, padding, padding, padding);
		// StateListDrawable uses the first entry whose states match, so pressed is tested before
		// selected. The empty state set comes last and acts as the fallback. A row that is both
		// selected and pressed shows the pressed color.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF505050));
		background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xFF1E6FB8));
		background.addState(new int[] {}, new ColorDrawable(0xFF383838));
		setBackground(background);
	}

	public GuideItem getItem() {
		return item;
	}
}

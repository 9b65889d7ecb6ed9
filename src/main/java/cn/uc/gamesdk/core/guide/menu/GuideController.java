/*
 * Holds the guide menu's items and, once a GuideMenuView is bound, pushes new items to it. The
 * items come either from the caller or from the saved navigation config, which loadGuideData
 * parses into GuideItems. refresh rereads that config and redraws the bound view. destroy only
 * drops the view reference, so a later refresh still replaces guideData but updates no view.
 */
package cn.uc.gamesdk.core.guide.menu;

import android.content.Context;

import cn.uc.gamesdk.core.navigation.data.NavigationConfig;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.model.GuideData;
import cn.uc.gamesdk.lib.model.GuideItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导航菜单的数据来源：系统配置下发的 navigationConfig（{"menus":[{productId,business,url,name}]}）。
 */
public class GuideController {

	private static final String TAG = "GuideController";

	private GuideData guideData;
	private GuideMenuView menuView = null;

	/**
	 * @param data
	 *            要显示的数据，为 null 时读导航配置
	 */
	public GuideController(Context context, GuideData data) {
		this.guideData = data != null ? data : loadGuideData();
	}

	public GuideData getGuideData() {
		return guideData;
	}

	/**
	 * bind swaps the data but does not call setData, so the view keeps the rows it was built with
	 * until the next refresh.
	 */
	public void bind(GuideMenuView view, GuideData data) {
		this.menuView = view;
		this.guideData = data;
	}

	/**
	 * 重新读导航配置（可能已由后台更新），刷新绑定的菜单。
	 */
	public void refresh() {
		guideData = loadGuideData();
		if (menuView != null) {
			menuView.setData(guideData);
		}
	}

	public void destroy() {
		menuView = null;
	}

	private static GuideData loadGuideData() {
		GuideData data = new GuideData();
		String config = NavigationConfig.get();
		// With no saved config the result is an empty GuideData, never null, so callers and
		// GuideMenuView.setData can iterate it directly.
		if (config == null) {
			return data;
		}
		try {
			JSONArray menus = new JSONObject(config).optJSONArray("menus");
			// A missing "menus" key, or one that is not an array, leaves menus null and yields
			// zero items. Any field absent from an entry becomes an empty string through
			// optString.
			for (int i = 0; menus != null && i < menus.length(); i++) {
				JSONObject menu = menus.getJSONObject(i);
				data.getItems().add(new GuideItem(menu.optString("productId"), menu.optString("business"), menu.optString("url"), menu.optString("name")));
			}
		} catch (Exception e) {
			// Items added before the failure are kept. For example, if the third entry is not an
			// object, the first two items stay in the result.
			SdkLogger.error(TAG, "loadGuideData", "导航配置解析失败：" + e.getMessage());
		}
		return data;
	}
}

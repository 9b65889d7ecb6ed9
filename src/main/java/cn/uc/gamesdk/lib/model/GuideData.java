/*
 * Wraps one ordered list of guide items. getItems returns the field itself, not a copy, so callers
 * fill the menu by adding to that list.
 */
package cn.uc.gamesdk.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航菜单数据，由导航控制器提供给菜单视图。
 */
public class GuideData {

	private final List<GuideItem> items = new ArrayList<GuideItem>();

	/**
	 * @return 菜单项，按显示顺序
	 */
	public List<GuideItem> getItems() {
		return items;
	}
}

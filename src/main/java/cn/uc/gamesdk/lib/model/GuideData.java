package cn.uc.gamesdk.lib.model;

/**
 * 导航菜单数据，由导航控制器提供给菜单视图。
 */
public class GuideData {
}

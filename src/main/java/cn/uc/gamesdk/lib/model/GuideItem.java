package cn.uc.gamesdk.lib.model;

/**
 * 导航菜单的一项。
 */
public class GuideItem {

	private String productId;
	private String business;
	private String url;

	public String getProductId() {
		return productId;
	}

	public String getBusiness() {
		return business;
	}

	public String getUrl() {
		return url;
	}
}

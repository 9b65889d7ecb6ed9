/*
 * Immutable value for one guide menu entry: the product id, business, url and display name are set
 * once in the constructor and only read back through getters.
 */
package cn.uc.gamesdk.lib.model;

/**
 * 导航菜单的一项。
 */
public class GuideItem {

	private String productId;
	private String business;
	private String url;
	private String name;

	public GuideItem(String productId, String business, String url, String name) {
		this.productId = productId;
		this.business = business;
		this.url = url;
		this.name = name;
	}

	public String getProductId() {
		return productId;
	}

	public String getBusiness() {
		return business;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}
}

/*
 * Plain holder for an order's id, amount, pay way code and pay way name, filled by setters and
 * read back by getters without checks.
 */
package cn.uc.gamesdk.lib.info;

/**
 * 支付订单结果，回调给游戏。
 */
public class OrderInfo {

	private String orderId;
	/**
	 * A float keeps only about seven significant digits of the amount.
	 */
	private float orderAmount;
	private int payWay;
	private String payWayName;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWayName(String payWayName) {
		this.payWayName = payWayName;
	}

	public String getPayWayName() {
		return payWayName;
	}
}

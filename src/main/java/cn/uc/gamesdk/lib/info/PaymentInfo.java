/*
 * Holds the payment parameters a game passes in, either empty through the no-argument constructor
 * or read from a Bundle whose keys match the field names. There are no setters, so the getters
 * only ever return what construction stored.
 */
package cn.uc.gamesdk.lib.info;

import android.os.Bundle;

/**
 * 游戏发起支付时传入的参数。
 */
public class PaymentInfo {

	private String roleId;
	private String roleName;
	private String grade;
	private String customInfo;
	private String notifyUrl;
	private String transactionNumCP;
	private boolean allowContinuousPay;
	private float amount;

	/**
	 * Every field keeps its default here (null strings, false, 0), and without setters such an
	 * instance stays that way.
	 */
	public PaymentInfo() {
	}

	/**
	 * 取支付指令 Bundle 中与字段同名的值。
	 */
	public PaymentInfo(Bundle bundle) {
		// A key missing from the bundle, or stored under another type, leaves the string fields
		// null, allowContinuousPay false and amount 0, since getString, getBoolean and getFloat
		// return those defaults.
		roleId = bundle.getString("roleId");
		roleName = bundle.getString("roleName");
		grade = bundle.getString("grade");
		customInfo = bundle.getString("customInfo");
		notifyUrl = bundle.getString("notifyUrl");
		transactionNumCP = bundle.getString("transactionNumCP");
		allowContinuousPay = bundle.getBoolean("allowContinuousPay");
		amount = bundle.getFloat("amount");
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getGrade() {
		return grade;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getTransactionNumCP() {
		return transactionNumCP;
	}

	public boolean isAllowContinuousPay() {
		return allowContinuousPay;
	}

	public float getAmount() {
		return amount;
	}
}

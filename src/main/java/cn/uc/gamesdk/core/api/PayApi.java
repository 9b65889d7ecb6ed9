/*
 * Starts a payment or a U-point top-up. Each call replaces the global PaymentInfo built from the
 * Bundle and the stored pay listener, then opens the matching page. PayManager later reports the
 * order result through that listener; call itself returns status 0 at once.
 */
package cn.uc.gamesdk.core.api;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.pay.PayManager;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.info.OrderInfo;
import cn.uc.gamesdk.lib.info.PaymentInfo;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 支付指令 Pay、UPointCharge：保存支付参数和游戏的支付回调，在 SDK 的 Activity 中打开支付页（业务码 pay）或
 * U点充值页（业务码 upointCharge）；订单结果由支付页经 PayManager 回调游戏。返回的 Bundle 中 status 为 0。
 * Bundle 的键：
 * <br/>roleId、roleName、grade：角色 id、名称、等级
 * <br/>customInfo：游戏自定义信息
 * <br/>notifyUrl：支付结果通知地址
 * <br/>transactionNumCP：游戏的订单号
 * <br/>allowContinuousPay：是否允许连续支付（boolean）
 * <br/>amount：金额（float）
 */
public class PayApi implements ICall {

	private static final String TAG = "PayApi";

	@Override
	@SuppressWarnings("unchecked")
	public Bundle call(Commands operationCode, Bundle bundle, Activity activity, UCCallbackListener<?> listener) {
		SdkLogger.debug(TAG, "call", operationCode.toString());
		// Replacing this global means a second Pay before the first page finishes overwrites the
		// first order's parameters.
		SdkGlobals.paymentInfo = new PaymentInfo(bundle);
		PayManager.payListener = (UCCallbackListener<OrderInfo>) listener;
		// Only UPointCharge opens the top-up page; every other command reaching here opens the pay
		// page.
		if (operationCode == Commands.UPointCharge) {
			MiscApi.openPage("upointCharge", "U点充值");
		} else {
			MiscApi.openPage("pay", "支付");
		}
		return MiscApi.result(0, null);
	}
}

/*
 * Two payment paths. alipay loads the payment library by reflection and runs its blocking pay call
 * on a worker thread, reporting through callbackHandler. notifyPayResult forwards an order result
 * to payListener on the main handler.
 */
package cn.uc.gamesdk.core.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.info.OrderInfo;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 支付：调起支付宝，并把支付页的订单结果通知游戏。
 */
public class PayManager {

	private static final String TAG = "PayManager";

	/** 支付宝智能SDK的支付类，由游戏打包进来 */
	private static final String ALIPAY_CLASS = "com.alipay.sdk.app.PayTask";

	/** 游戏的支付回调，由支付指令设置 */
	public static UCCallbackListener<OrderInfo> payListener;

	/**
	 * 调起支付宝支付。结果经 callbackHandler 返回：what 为 1 时 obj 为支付宝的结果串，
	 * what 为 -1 表示支付宝插件未安装。
	 */
	public static void alipay(final Context context, final String payInfo, final Handler callbackHandler) {
		final Class<?> payTask;
		try {
			// Loading by name lets the SDK run without the library bundled. A missing class sends
			// -1 at once on the calling thread, and no thread is started.
			payTask = Class.forName(ALIPAY_CLASS);
		} catch (ClassNotFoundException e) {
			SdkLogger.info(TAG, "alipay", "支付宝插件不存在");
			callbackHandler.sendMessage(Message.obtain(callbackHandler, -1));
			return;
		}
		// 支付宝的 pay 会阻塞到支付结束，不能在UI线程调用
		new Thread("alipay") {
			public void run() {
				try {
					// The constructor takes an Activity, so context must really be one. Otherwise
					// newInstance throws, and the catch below reports -1.
					Object task = payTask.getConstructor(Activity.class).newInstance(context);
					// The return value goes out unchanged in obj, for example to be parsed by
					// BaseHelper.string2JSON.
					Object result = payTask.getMethod("pay", String.class).invoke(task, payInfo);
					callbackHandler.sendMessage(Message.obtain(callbackHandler, 1, result));
				} catch (Exception e) {
					SdkLogger.logError(TAG, "alipay", "调用支付宝失败", e);
					// Every failure reports -1, the same code as a missing library, so the
					// receiver cannot tell the two apart.
					callbackHandler.sendMessage(Message.obtain(callbackHandler, -1));
				}
			}
		}.start();
	}

	/**
	 * 在UI线程把订单结果通知游戏。
	 *
	 * @param orderResultFlag 支付页给出的订单结果
	 */
	public static void notifyPayResult(final OrderInfo orderInfo, final int orderResultFlag) {
		// Captured in a local so a later change to payListener does not affect the posted call.
		// With no listener, the result is dropped after a warning.
		final UCCallbackListener<OrderInfo> listener = payListener;
		if (listener == null) {
			SdkLogger.warn(TAG, "notifyPayResult", "游戏未设置支付回调");
			return;
		}
		SdkGlobals.handler.post(new Runnable() {
			public void run() {
				listener.callback(orderResultFlag, orderInfo);
			}
		});
	}
}

/*
 * Dispatches page, data-submit and exit commands and holds helpers that the other command classes
 * share. result builds the status Bundle every call returns. answer delivers asynchronous outcomes
 * to the game on the handler thread. openPage builds a page Bundle and shows it once the SDK
 * Activity is ready.
 */
package cn.uc.gamesdk.core.api;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.thirdparty.feedback.FeedbackHistoryCtrl;
import cn.uc.gamesdk.core.config.ConfigUtil;
import cn.uc.gamesdk.core.externaldata.ExternalDataCtrl;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面、游戏数据与退出指令：EnterUI、EnterUserCenter、SubmitExtendData、NotifyZone、ExitSdk。
 * 页面的地址取系统配置 client 节点中以业务码为键的网址；业务码 feedback 在游戏的 Activity 上打开反馈列表（搜狗账号的反馈）。Bundle 的键：
 * <br/>business：EnterUI 打开的页面的业务码
 * <br/>title：EnterUI 页面的标题
 * <br/>category：SubmitExtendData 数据的类别
 * <br/>data：SubmitExtendData、NotifyZone 提交的数据，JSON 文本
 * 返回的 Bundle 中 status 为 0 表示已执行，-2 表示失败（msg 为原因）；ExitSdk 关闭界面后以 0 回调游戏。
 */
public class MiscApi implements ICall {

	private static final String TAG = "MiscApi";

	/** 个人中心的业务码 */
	private static final String BUSINESS_USER_CENTER = "userCenter";
	/** 反馈列表的业务码 */
	private static final String BUSINESS_FEEDBACK = "feedback";
	/** NotifyZone 提交数据的类别 */
	private static final String CATEGORY_ZONE = "zone";

	@Override
	public Bundle call(Commands operationCode, Bundle bundle, Activity activity, UCCallbackListener<?> listener) {
		SdkLogger.debug(TAG, "call", operationCode.toString());
		switch (operationCode) {
			case EnterUI:
				// Comparing from the constant means a missing business is safe; it then goes to
				// openPage as null.
				if (BUSINESS_FEEDBACK.equals(bundle.getString("business"))) {
					FeedbackHistoryCtrl.show(activity);
				} else {
					openPage(bundle.getString("business"), bundle.getString("title"));
				}
				break;
			case EnterUserCenter:
				openPage(BUSINESS_USER_CENTER, "个人中心");
				break;
			case SubmitExtendData:
			case NotifyZone:
				// NotifyZone always uses the zone category and ignores any category key.
				String category = operationCode == Commands.NotifyZone ? CATEGORY_ZONE : bundle.getString("category");
				try {
					// A missing data key becomes "", and new JSONObject("") throws, so the call
					// returns -2; a JSON array such as "[1]" fails the same way.
					ExternalDataCtrl.submitData(category, new JSONObject(bundle.getString("data", "")));
				} catch (JSONException e) {
					SdkLogger.error(TAG, "call", "提交的数据不是JSON：" + e.getMessage());
					return result(-2, "data不是JSON对象");
				}
				break;
			case ExitSdk:
				// The view closes before the game is told, and the callback is posted, so it runs
				// afterwards on the handler thread.
				SdkViewCtrl.getInstance().finish();
				answer(listener, 0, "退出SDK");
				break;
			default:
				return result(-2, operationCode.toString());
		}
		return result(0, null);
	}

	/**
	 * @return 指令的结果：status 为状态，msg 不为 null 时一并放入
	 */
	static Bundle result(int status, String msg) {
		// For example, result(-2, "x") has status -2 and msg "x", while result(0, null) has only
		// status.
		Bundle result = new Bundle();
		result.putInt("status", status);
		if (msg != null) {
			result.putString("msg", msg);
		}
		return result;
	}

	/**
	 * 在主线程以 code 和 data 回调游戏，没有监听器时只记日志
	 */
	@SuppressWarnings("unchecked")
	static void answer(UCCallbackListener<?> listener, final int code, final String data) {
		// The unchecked cast is fine because every caller passes a String result.
		final UCCallbackListener<String> target = (UCCallbackListener<String>) listener;
		if (target == null) {
			SdkLogger.warn(TAG, "answer", "游戏未设置回调，结果未送出:" + code);
			return;
		}
		// Posting lets worker threads, such as those in InitApi and UserInfoApi, call this and
		// still reach the game on the handler thread.
		SdkGlobals.handler.post(new Runnable() {
			@Override
			public void run() {
				target.callback(code, data);
			}
		});
	}

	/**
	 * 在 SDK 的 Activity 中以网页窗口打开业务码对应的页面
	 */
	static void openPage(String business, String title) {
		final Bundle page = new Bundle();
		page.putString("from", CoreDispatcher.DISPATCHER_NAME);
		page.putInt("activity_work_type", 1);
		page.putString("business", business);
		// The URL is looked up by business code, so a code with no config entry still opens with
		// whatever ConfigUtil returns.
		page.putString("url", ConfigUtil.get(business));
		page.putString("title", title);
		// Showing waits until the SDK Activity exists; the captured page Bundle is used as built
		// here.
		SdkViewCtrl.getInstance().runWhenActivityReady(new Callback<Activity>() {
			@Override
			public void callback(Integer code, Activity activity) {
				SdkViewCtrl.getInstance().show(page);
			}
		});
	}
}

/*
 * Bridge service for page-wide actions: setting the container's title bar, taking a third-party
 * auth result and checking an alpha code. Only setUIConfig is synchronous, so the other two run on
 * WebBridge's worker threads. Each posts its view changes to the UI thread and returns a success
 * wrapper right away. Unknown actions return null, which WebBridge turns into a not-found result.
 */
package cn.uc.gamesdk.core.bridge.service;

import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyInfo;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyLoginCtrl;
import cn.uc.gamesdk.core.bridge.api.Service;
import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.net.HttpResponse;

import org.json.JSONObject;

/**
 * 页面通用服务：设置容器的标题栏（setUIConfig），第三方授权页交回授权结果（authResult），
 * 内测页交回内测码（verifyAlphaCode）。
 */
public class CommonService extends Service {

	/** 类名称。 */
	public static final String CLASS_NAME = "CommonService";
	/** 设置标题栏等界面属性，参数同 ViewContainer.setUIConfig */
	public static final String ACTION_SET_UI_CONFIG = "setUIConfig";
	/** 授权结果：source 为第三方名称，其余为授权页给出的结果（token 等） */
	public static final String ACTION_AUTH_RESULT = "authResult";
	/** 内测码：alphaCode 为页面填写的内测码；验证通过时登录完成，关闭页面并通知游戏登录成功，否则以服务器的提示回答页面 */
	public static final String ACTION_VERIFY_ALPHA_CODE = "verifyAlphaCode";

	/** 当前第三方授权页的登录方式，登录退出时清空 */
	public static ThirdPartyInfo currentNativeSourcePageInfo = null;

	@Override
	public ServiceResult execute(String action, final JSONObject paramObj, String callbackId) {
		if (ACTION_SET_UI_CONFIG.equals(action)) {
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ctx.setUIConfig(paramObj);
				}
			});
			return ServiceResultConverter.toWrapSuccessResult(null);
		} else if (ACTION_AUTH_RESULT.equals(action)) {
			String source = paramObj.optString("source");
			// An unknown source is reported to the page, and no login handling starts.
			final ThirdPartyInfo info = ThirdPartyLoginCtrl.findInfoBySource(source);
			if (info == null) {
				return ServiceResultConverter.toErrorResult("未知的登录方式：" + source);
			}
			// Recorded before the handling is posted, so it is already set when that handling
			// runs.
			currentNativeSourcePageInfo = info;
			// 结果处理会关闭和打开界面，交给界面线程
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ThirdPartyLoginCtrl.handleAuthResult(info, paramObj, false);
				}
			});
			return ServiceResultConverter.toWrapSuccessResult(null);
		} else if (ACTION_VERIFY_ALPHA_CODE.equals(action)) {
			// This network call is acceptable here because the action is asynchronous and runs on
			// a worker thread.
			final HttpResponse response = LoginManager.verifyAlphaCode(paramObj.optString("alphaCode"));
			if (!response.isSuccess()) {
				// On failure the page stays open and receives the server's message.
				return ServiceResultConverter.toErrorResult(response.getMessage());
			}
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SdkViewCtrl.getInstance().finish();
					LoginNotifier.notifyResult(0, response.getMessage());
					LoginNotifier.notifyResult(-600, "登录退出");
					// The flush comes after both results, so the game gets 0 and -600 in that
					// order.
					LoginNotifier.flush();
				}
			});
			return ServiceResultConverter.toWrapSuccessResult(null);
		}
		return null;
	}

	@Override
	public boolean isSynch(String action) {
		return ACTION_SET_UI_CONFIG.equals(action);
	}
}

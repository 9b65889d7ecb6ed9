/*
 * Shows the page where a user new to QQ login sets a UC user name and password, then completes
 * that login. Before showing it, the caller stores the login response, the original request and
 * the result listener through the static setters. These three static fields are shared by every
 * instance, and the last values set win. Submitting checks the input, calls
 * ucid.user.initLoginInfo on a worker thread and runs finish on success; skipping runs finish
 * directly. finish clears the account widgets, closes the SDK view and hands the saved response
 * and request to the listener.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.protocol.params.JsonParams;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.crypto.RsaCipher;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import org.json.JSONObject;

/**
 * QQ 新用户登录后设置 UC 用户名和密码的页面（界面类型 8，ucid.user.initLoginInfo）。
 * 设置成功或跳过后关闭账号界面，以保存的登录应答通知 setListener 设置的监听。
 */
public class QqInitWidget extends AccountWidget {
	private static HttpResponse response = null;
	private static AliyunRequest request = null;
	private static LoginResultListener listener = null;

	public QqInitWidget(Activity activity, Callback<Activity> callback) {
		super(activity, callback);
	}

	/**
	 * @return 登录应答要求设置用户名和密码（data.needInitInfo）时为 true
	 */
	public static boolean needInit(HttpResponse response) {
		// Any null along the chain, or a missing flag, gives false, so the caller skips this page.
		return response != null && response.getData() != null && response.getData().optBoolean("needInitInfo", false);
	}

	public static void setResponse(HttpResponse response) {
		QqInitWidget.response = response;
	}

	public static void saveRequest(AliyunRequest request) {
		QqInitWidget.request = request;
	}

	public static void setListener(LoginResultListener listener) {
		QqInitWidget.listener = listener;
	}

	@Override
	public LoginWidget createLayout(int type) {
		final RegisterLayout layout = new RegisterLayout(activity, type, (RegisterLayoutConfig) createConfig());
		layout.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The skip button takes the same path as the back key, so both end the flow
				// through finish.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		layout.setSubmitListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = layout.getAccountField().getEditText().getText().toString().trim();
				final String password = layout.getPasswordField().getEditText().getText().toString();
				// The name is trimmed first, so " abc " passes as "abc", while an inner space as
				// in "a b" is rejected.
				if (StringUtil.isEmpty(name) || name.contains(" ")) {
					ToastUtil.show("用户名不能为空或包含空格");
					return;
				}
				// Bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail; the password
				// itself is never trimmed.
				if (password.length() < 6 || password.length() > 20) {
					ToastUtil.show("密码要求6~20位之间");
					return;
				}
				handler.sendEmptyMessage(1);
				new Thread("InitLoginInfo") {
					@Override
					public void run() {
						final HttpResponse result = ApiClient.request("ucid.user.initLoginInfo", new JsonParams() {
							@Override
							public JSONObject toJson() {
								JSONObject json = new JSONObject();
								try {
									json.put("sid", SdkGlobals.sid);
									json.put("userName", name);
									json.put("password", RsaCipher.encrypt(1, password));
								} catch (Exception e) {
									// 加密失败时不带密码，服务端会拒绝
								}
								return json;
							}
						}, "core_4.1.4");
						// The outcome is posted to SdkGlobals.handler so that the widget, the
						// toast and finish run on that handler's thread rather than on the worker.
						SdkGlobals.handler.post(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(2);
								// On failure the page stays open with the server message, so the
								// user can retry or skip.
								if (result.isSuccess()) {
									finish();
								} else {
									ToastUtil.show(result.getMessage());
								}
							}
						});
					}
				}.start();
			}
		});
		return layout;
	}

	@Override
	protected BaseConfig createConfig() {
		RegisterLayoutConfig config = new RegisterLayoutConfig();
		config.titleConfig.text = "设置UC账号";
		config.accountInputConfig.inputEditTextConfig.hint = "设置用户名";
		config.passwordInputConfig.inputEditTextConfig.hint = "设置密码（6~20位）";
		config.backButtonConfig.text = "跳过";
		config.submitButtonConfig.text = "确定";
		config.resolutionAdapt();
		return config;
	}

	/**
	 * 返回即跳过，登录照常完成
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys return false so that they reach other handlers.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		finish();
		return true;
	}

	private void finish() {
		AccountWidgetRegistry.clear();
		SdkViewCtrl.getInstance().finish();
		// With no listener set, the view still closes, but no one is told the login finished.
		if (listener != null) {
			listener.onSuccess(response, request);
		}
	}
}

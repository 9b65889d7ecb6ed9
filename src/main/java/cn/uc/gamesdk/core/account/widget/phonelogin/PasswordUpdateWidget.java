/*
 * Reuses RegisterLayout as a change-password form: the first field takes the current password,
 * filled from the pending login request when that password is plain text, and the second takes the
 * new one. Submit checks the new password's length, calls changePassword on a background thread,
 * and finishes on success. The back button and back key skip the change only when force is false.
 * The static force flag is read when the config is built and the listener when the screen
 * finishes, so setForce must come before the view is created.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.ToastUtil;

/**
 * 随机密码修改页面（界面类型 7）：填当前密码和新密码后修改；提醒时可跳过，强制时不能跳过。
 * 修改成功或跳过后关闭账号界面，以 onSuccess 通知 setListener 设置的监听。
 */
public class PasswordUpdateWidget extends AccountWidget {
	/**
	 * Static, so it applies to every instance and stays in effect until it is set again.
	 */
	private static boolean force = false;
	private static LoginResultListener listener = null;

	public PasswordUpdateWidget(Activity activity, Callback<Activity> callback) {
		super(activity, callback);
	}

	public static void setForce(boolean force) {
		PasswordUpdateWidget.force = force;
	}

	public static void setListener(LoginResultListener listener) {
		PasswordUpdateWidget.listener = listener;
	}

	@Override
	public LoginWidget createLayout(int type) {
		// The cast holds because createConfig here always builds a RegisterLayoutConfig.
		RegisterLayoutConfig config = (RegisterLayoutConfig) createConfig();
		final RegisterLayout layout = new RegisterLayout(activity, type, config);
		// 只有输入的明文密码可以填入；保存的密码已加密，需由玩家输入
		if (SdkGlobals.loginRequest != null && SdkGlobals.loginRequest.getPassword() != null
				&& SdkGlobals.loginRequest.getEncryptType() == 0) {
			// On this screen the account field is the current-password field.
			layout.getAccountField().getEditText().setText(SdkGlobals.loginRequest.getPassword());
		}
		layout.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		layout.setSubmitListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the new password is validated; the current one may be empty.
				final String current = layout.getAccountField().getEditText().getText().toString();
				final String password = layout.getPasswordField().getEditText().getText().toString();
				// Example: 5 chars are rejected, and 6 to 20 are accepted.
				if (password.length() < 6 || password.length() > 20) {
					ToastUtil.show("密码要求6~20位之间");
					return;
				}
				handler.sendEmptyMessage(1);
				new Thread("ChangePassword") {
					@Override
					public void run() {
						final HttpResponse response = LoginManager.changePassword(1, current, password);
						SdkGlobals.handler.post(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(2);
								if (response.isSuccess()) {
									ToastUtil.show("密码修改成功");
									finish(response);
								} else {
									ToastUtil.show(response.getMessage());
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
		config.titleConfig.text = force ? "请修改密码" : "建议修改密码";
		config.accountInputConfig.inputEditTextConfig.hint = "当前密码";
		config.passwordInputConfig.inputEditTextConfig.hint = "新密码（6~20位）";
		config.backButtonConfig.text = "暂不修改";
		// Hiding the back button also makes RegisterLayout drop the submit button's left margin,
		// centring it alone.
		config.backButtonConfig.visibile = !force;
		config.submitButtonConfig.text = "确定";
		config.resolutionAdapt();
		return config;
	}

	/**
	 * 强制修改时返回键无效；提醒时返回即跳过
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back still returns true when forced, so the key is consumed and the screen cannot be
		// left.
		if (keyCode == KeyEvent.KEYCODE_BACK && !force) {
			finish(null);
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	private void finish(HttpResponse response) {
		// Reached both after a successful change and after a skip, before the views close.
		SdkGlobals.changingPassword = false;
		AccountWidgetRegistry.clear();
		SdkViewCtrl.getInstance().finish();
		if (listener != null) {
			// Passes the change response, or null after a skip, together with the stored login
			// request.
			listener.onSuccess(response, SdkGlobals.loginRequest);
		}
	}
}

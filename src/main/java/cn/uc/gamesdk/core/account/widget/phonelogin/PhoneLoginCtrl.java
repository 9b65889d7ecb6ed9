/*
 * Uses RegisterLayout for phone login: the first field takes the phone number, filled with the
 * last saved user name, the second takes the code, and the option link requests a code. Submit
 * builds a login request from the number and the code and sends it through LoginRequestHelper with
 * the loading dialog up. On success it closes the account views and notifies login listeners; on
 * error it shows a toast and leaves the form open. isEnabled lets callers check the remote switch
 * before opening this screen.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 手机号短信验证码登录（界面类型 101/103/104）：填手机号，获取验证码（auth.captcha.sendSmsCode），
 * 再以验证码登录（账号类型 3）
 */
public class PhoneLoginCtrl extends AccountWidget {

	public PhoneLoginCtrl(Activity activity, Callback<Activity> callback) {
		super(activity, callback);
	}

	/**
	 * @return 系统配置打开了短信验证码登录（smsCodeSwitch）时为 true
	 */
	public static boolean isEnabled() {
		return SwitchStore.isEnabled("smsCodeSwitch");
	}

	@Override
	public LoginWidget createLayout(int type) {
		final RegisterLayout layout = new RegisterLayout(activity, type, (RegisterLayoutConfig) createConfig());
		// The last user name is filled in as it is, whether or not it is a phone number.
		layout.getAccountField().getEditText().setText(SdkPrefs.getLastUserName());
		layout.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		// Setting a listener also makes the link visible, since RegisterLayout hides it until one
		// is set.
		layout.setOptionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String mobile = layout.getAccountField().getEditText().getText().toString().trim();
				// Only emptiness is checked here; the number's format is not checked.
				if (StringUtil.isEmpty(mobile)) {
					ToastUtil.show("请输入手机号");
					return;
				}
				// The code request runs off the main thread, without the loading dialog.
				new Thread("SendSmsCode") {
					@Override
					public void run() {
						HttpResponse response = LoginManager.sendSmsCode(mobile, null);
						ToastUtil.show(response.isSuccess() ? "验证码已发送" : response.getMessage());
					}
				}.start();
			}
		});
		layout.setSubmitListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AliyunRequest request = new AliyunRequest();
				// LoginRequestHelper replaces this account type only when the request type is
				// nonzero.
				request.setAccountType(3);
				request.setAccount(layout.getAccountField().getEditText().getText().toString().trim());
				// Trimmed, so stray spaces around the code are ignored.
				request.setSmsCode(layout.getPasswordField().getEditText().getText().toString().trim());
				if (StringUtil.isEmpty(request.getAccount()) || StringUtil.isEmpty(request.getSmsCode())) {
					ToastUtil.show("请输入手机号和验证码");
					return;
				}
				handler.sendEmptyMessage(1);
				LoginRequestHelper.send(request, new LoginResultListener() {
					@Override
					public void onSuccess(HttpResponse response, AliyunRequest request) {
						// LoginRequestHelper calls this on the main thread, so views can be closed
						// directly.
						handler.sendEmptyMessage(2);
						AccountWidgetRegistry.clear();
						SdkViewCtrl.getInstance().finish();
						// The server's message is passed as the success text, followed by the
						// second result and then a flush, in this order.
						LoginNotifier.notifyResult(0, response.getMessage());
						LoginNotifier.notifyResult(-600, "登录退出");
						LoginNotifier.flush();
					}

					@Override
					public void onError(HttpResponse response, AliyunRequest request) {
						handler.sendEmptyMessage(2);
						// A null response falls back to a fixed failure text.
						ToastUtil.show(response == null ? "登录失败" : response.getMessage());
					}
				});
			}
		});
		return layout;
	}

	@Override
	protected BaseConfig createConfig() {
		RegisterLayoutConfig config = new RegisterLayoutConfig();
		config.titleConfig.text = "手机号登录";
		config.accountInputConfig.inputEditTextConfig.hint = "请输入手机号";
		// The phone input type brings up a dial-pad keyboard, and the number type below limits the
		// code field to digits.
		config.accountInputConfig.inputEditTextConfig.inputType = InputType.TYPE_CLASS_PHONE;
		config.passwordInputConfig.inputEditTextConfig.hint = "请输入验证码";
		config.passwordInputConfig.inputEditTextConfig.inputType = InputType.TYPE_CLASS_NUMBER;
		config.optionConfig.text = "获取验证码";
		config.submitButtonConfig.text = "登录";
		config.resolutionAdapt();
		return config;
	}
}

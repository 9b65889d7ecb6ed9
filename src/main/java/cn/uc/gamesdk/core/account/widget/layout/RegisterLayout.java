/*
 * Builds the two-field form shared by the register, quick-login, password-change and phone-login
 * screens: a title, two InputField rows, tips, a back and submit button row, and an option link,
 * all placed by params from a RegisterLayoutConfig. The fields are exposed so controllers can read
 * and prefill them, while the buttons and the link get listeners only through setters. The link
 * stays hidden until a listener is set.
 */
package cn.uc.gamesdk.core.account.widget.layout;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.uc.gamesdk.core.account.widget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig.InputWidgetConfig;
import cn.uc.gamesdk.core.widget.view.InputField;
import cn.uc.gamesdk.core.widget.view.LoginWidget;

/**
 * 注册界面：标题、账号与密码输入行、提示、返回与提交按钮和选项链接。
 */
public class RegisterLayout extends LoginWidget {
	private final InputField accountField;
	private final InputField passwordField;
	private final Button backButton;
	private final Button submitButton;
	private final TextView option;

	public RegisterLayout(Activity activity, int layoutType, RegisterLayoutConfig config) {
		super(activity, layoutType);
		FrameLayout window = addWindow(config);
		window.addView(text(new TextView(activity), config.titleConfig), params(config.titleConfig));
		InputWidgetConfig account = config.accountInputConfig;
		accountField = new InputField(activity, account, account.labelTextViewConfig, account.inputEditTextConfig,
				account.rightLabelTextViewConfig, account.rightButtonConfig);
		window.addView(accountField, params(account));
		InputWidgetConfig pwd = config.passwordInputConfig;
		passwordField = new InputField(activity, pwd, pwd.labelTextViewConfig, pwd.inputEditTextConfig,
				pwd.rightLabelTextViewConfig, pwd.rightButtonConfig);
		FrameLayout.LayoutParams pwdParams = params(pwd);
		// The second row counts from the bottom of the first. Example: a first row with margin 30
		// and height 44, and a second row with margin 12, puts the second row's top at 86.
		pwdParams.topMargin += account.topMargin + account.height;
		window.addView(passwordField, pwdParams);
		window.addView(text(new TextView(activity), config.tipsConfig), params(config.tipsConfig));

		LinearLayout buttons = new LinearLayout(activity);
		// Positioned by the submit button config, centred with its left margin zeroed, so that
		// margin is used only as the gap between the buttons.
		FrameLayout.LayoutParams buttonsParams = params(config.submitButtonConfig);
		buttonsParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		buttonsParams.leftMargin = 0;
		window.addView(buttons, buttonsParams);
		backButton = text(new Button(activity), config.backButtonConfig);
		// Equal weights with width 0 split the row width between the visible buttons.
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		backParams.rightMargin = config.backButtonConfig.rightMargin;
		buttons.addView(backButton, backParams);
		submitButton = text(new Button(activity), config.submitButtonConfig);
		LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		// With the back button configured hidden, the gap is dropped so the lone submit button
		// stays centred.
		submitParams.leftMargin = config.backButtonConfig.visibile ? config.submitButtonConfig.leftMargin : 0;
		buttons.addView(submitButton, submitParams);

		option = text(new TextView(activity), config.optionConfig);
		// Hidden whatever the config says, until setOptionListener supplies a listener.
		option.setVisibility(GONE);
		window.addView(option, params(config.optionConfig));
	}

	public InputField getAccountField() {
		return accountField;
	}

	public InputField getPasswordField() {
		return passwordField;
	}

	public void setSubmitListener(View.OnClickListener listener) {
		submitButton.setOnClickListener(listener);
	}

	public void setBackListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	/**
	 * 选项链接只在设了监听时显示。
	 */
	public void setOptionListener(View.OnClickListener listener) {
		option.setOnClickListener(listener);
		// Passing null both clears the listener and hides the link again.
		option.setVisibility(listener == null ? GONE : VISIBLE);
	}

	/**
	 * 填入推荐的账号和密码。
	 */
	public void fillAccount(String account, String password) {
		// Empty strings clear both fields; BaseRegisterCtrl.refresh uses this to reset the form.
		accountField.getEditText().setText(account);
		passwordField.getEditText().setText(password);
	}
}

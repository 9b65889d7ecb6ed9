/*
 * Builds the account login screen inside the window that addWindow returns, stacking the title, a
 * divider, two InputField rows, tips, a shared button row, a register link, a third-party row and
 * a notice, each placed by params from its config entry. The constructor keeps the views that
 * later calls toggle or wire. setAccountPage decides which parts of the third-party row and the
 * register link are visible, and the constructor ends by calling it with true, so a new screen
 * starts on the account page. Listener setters and text getters only reach into the stored views,
 * so they may be called any time after construction.
 */
package cn.uc.gamesdk.core.account.widget.layout;

import java.util.ArrayList;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig.Icon;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig.InputWidgetConfig;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig.ThirdPartyRowConfig;
import cn.uc.gamesdk.core.widget.view.InputField;
import cn.uc.gamesdk.core.widget.view.LoginWidget;

/**
 * UC账号登录界面：标题、账号与密码输入行、提示、注册与登录按钮、注册链接、其他登录方式一行和公告。
 */
public class LoginLayout extends LoginWidget {
	/**
	 * ARGB colour of the divider under the title; the leading ff makes it fully opaque.
	 */
	private static final int LINE_COLOR = 0xff4d4d4d;

	/**
	 * Kept so setAccountPage can read the third-party row and register link settings after
	 * construction.
	 */
	private final UCLoginLayoutConfig config;
	private final InputField accountInput;
	private final InputField passwordInput;
	private final Button regButton;
	private final Button loginButton;
	private final TextView registerLink;
	private final TextView caption;
	private final TextView switchTip;
	private final ImageView prevArrow;
	private final ImageView nextArrow;
	/**
	 * Third-party login icons in on-screen order; setAccountPage always shows or hides all of them
	 * together.
	 */
	private final ArrayList<View> icons = new ArrayList<View>();

	public LoginLayout(Activity activity, int type, UCLoginLayoutConfig config) {
		super(activity, type);
		this.config = config;
		FrameLayout window = addWindow(config);
		window.addView(text(new TextView(activity), config.titleConfig), params(config.titleConfig));
		window.addView(text(new TextView(activity), config.titleHintsConfig), params(config.titleHintsConfig));
		View line = new View(activity);
		line.setBackgroundColor(LINE_COLOR);
		background(line, config.titleLineConfig);
		// GONE rather than INVISIBLE, so a divider turned off in config takes no space.
		line.setVisibility(config.titleLineConfig.visibile ? VISIBLE : GONE);
		FrameLayout.LayoutParams lineParams = params(config.titleLineConfig);
		// Clamped to at least 1, so a config height of 0 or a negative height still draws a
		// one-pixel line.
		lineParams.height = Math.max(1, config.titleLineConfig.height);
		window.addView(line, lineParams);

		InputWidgetConfig user = config.usernameInputWidgetConf;
		accountInput = new InputField(activity, user, user.labelTextViewConfig, user.inputEditTextConfig,
				user.rightLabelTextViewConfig, user.rightButtonConfig);
		window.addView(accountInput, params(user));
		InputWidgetConfig pwd = config.passwordInputWidgetConf;
		passwordInput = new InputField(activity, pwd, pwd.labelTextViewConfig, pwd.inputEditTextConfig,
				pwd.rightLabelTextViewConfig, pwd.rightButtonConfig);
		// The password row's top margin counts from the bottom of the account row.
		FrameLayout.LayoutParams pwdParams = params(pwd);
		// Example: an account row with top margin 20 and height 40, and a password row with top
		// margin 10, puts the password row's top at 70.
		pwdParams.topMargin += user.topMargin + user.height;
		window.addView(passwordInput, pwdParams);
		window.addView(text(new TextView(activity), config.tipsConfig), params(config.tipsConfig));

		// The register and login buttons share one row; the login button fills it alone when the other is hidden.
		LinearLayout buttons = new LinearLayout(activity);
		// The row takes its position from the login button config. It is then centred with its
		// left margin zeroed, so that margin is used only as the gap between the two buttons.
		FrameLayout.LayoutParams buttonsParams = params(config.loginButtonConfig);
		buttonsParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		buttonsParams.leftMargin = 0;
		window.addView(buttons, buttonsParams);
		regButton = text(new Button(activity), config.regButtonConfig);
		// Width 0 with weight 1 splits the row width between the visible buttons by weight rather
		// than by their content.
		LinearLayout.LayoutParams regParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		regParams.rightMargin = config.regButtonConfig.rightMargin;
		buttons.addView(regButton, regParams);
		loginButton = text(new Button(activity), config.loginButtonConfig);
		LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		// The gap between the buttons is the login button's left margin. It drops to 0 when the
		// register button is configured hidden, so a lone login button is not pushed off centre.
		loginParams.leftMargin = config.regButtonConfig.visibile ? config.loginButtonConfig.leftMargin : 0;
		buttons.addView(loginButton, loginParams);

		registerLink = text(new TextView(activity), config.registerConfig);
		window.addView(registerLink, params(config.registerConfig));

		ThirdPartyRowConfig row = config.thirdPartyConfig;
		LinearLayout thirdParty = new LinearLayout(activity);
		// CENTER_VERTICAL lines up the arrows, caption, icons and tip text on one axis even when
		// icon and arrow sizes differ.
		thirdParty.setGravity(Gravity.CENTER_VERTICAL);
		window.addView(thirdParty, params(row));
		// The left arrow comes first with no left margin. icon() still builds an empty ImageView
		// when row.prevArrow is null, so this field is never null.
		prevArrow = icon(row.prevArrow, row.switchIconWidth, row.switchIconHeight, 0);
		thirdParty.addView(prevArrow, prevArrow.getLayoutParams());
		caption = text(new TextView(activity), row.captionConfig);
		thirdParty.addView(caption, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Every configured icon gets the same width, height and left margin, and the order of
		// row.icons is the order on screen.
		for (Icon each : row.icons) {
			ImageView icon = icon(each, row.iconWidth, row.iconHeight, row.iconMargin);
			icons.add(icon);
			thirdParty.addView(icon, icon.getLayoutParams());
		}
		switchTip = text(new TextView(activity), row.switchTipConfig);
		thirdParty.addView(switchTip, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Unlike the left arrow, the right arrow gets switchIconMargin as its left margin, which
		// spaces it from the switch tip.
		nextArrow = icon(row.nextArrow, row.switchIconWidth, row.switchIconHeight, row.switchIconMargin);
		thirdParty.addView(nextArrow, nextArrow.getLayoutParams());
		// The switch tip reuses the right arrow's listener, so tapping either one switches the
		// page; with no arrow or no listener, the tip gets no click handler here.
		if (row.nextArrow != null && row.nextArrow.listener != null) {
			switchTip.setOnClickListener(row.nextArrow.listener);
		}

		window.addView(text(new TextView(activity), config.noticeConfig), params(config.noticeConfig));
		// For a row that does not switch, this still shows the caption and icons, because
		// showIcons is true whenever isSwitch is false.
		setAccountPage(true);
	}

	/**
	 * Builds one row entry from an Icon: a state drawable from its normal and pressed images plus
	 * its click listener. Width and height pass through size(), and a null Icon gives an empty
	 * view of that size.
	 */
	private ImageView icon(Icon icon, int width, int height, int leftMargin) {
		ImageView view = new ImageView(getContext());
		if (icon != null) {
			view.setImageDrawable(states(icon.normalPath, icon.pressedPath));
			if (icon.listener != null) {
				view.setOnClickListener(icon.listener);
			}
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height));
		params.leftMargin = leftMargin;
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * 切换其他登录方式一行：true 时显示切换提示和向右的箭头（及注册链接），false 时显示向左的箭头、说明和各登录图标。
	 * 不是切换式的一行总是显示说明和图标，没有箭头。
	 */
	public void setAccountPage(boolean accountPage) {
		boolean isSwitch = config.thirdPartyConfig.isSwitch;
		// Example: a switching row on the account page shows the tip (if its own flag allows) and
		// the right arrow, and hides the left arrow, caption and icons; on the other page it is
		// the reverse, and the register link is hidden too.
		boolean showIcons = !isSwitch || !accountPage;
		setShown(switchTip, isSwitch && accountPage && config.thirdPartyConfig.switchTipConfig.visibile);
		setShown(nextArrow, isSwitch && accountPage);
		setShown(prevArrow, isSwitch && !accountPage);
		setShown(caption, showIcons && config.thirdPartyConfig.captionConfig.visibile);
		for (View icon : icons) {
			setShown(icon, showIcons);
		}
		// For a switching row, the register link follows the account page; for a fixed row, it
		// depends only on its config flag.
		setShown(registerLink, (accountPage || !isSwitch) && config.registerConfig.visibile);
	}

	private static void setShown(View view, boolean shown) {
		// GONE frees the space, so the LinearLayout closes the gaps left by hidden entries.
		view.setVisibility(shown ? VISIBLE : GONE);
	}

	/**
	 * 显示前回到账号一页。
	 */
	public void refreshState() {
		// Without this, a screen reopened after the user moved to the icon page would still show
		// the icons.
		setAccountPage(true);
	}

	/**
	 * 主操作：显示注册按钮的界面（一键、快速登录）放在注册按钮上，否则放在登录按钮上。
	 */
	public void setLoginListener(View.OnClickListener listener) {
		(regButton.getVisibility() == VISIBLE ? regButton : loginButton).setOnClickListener(listener);
	}

	/**
	 * 登录按钮（用输入的账号密码登录）。
	 */
	public void setLoginButtonListener(View.OnClickListener listener) {
		// Sets only the login button. When the register button is hidden, a later setLoginListener
		// also targets the login button and replaces this listener.
		loginButton.setOnClickListener(listener);
	}

	public void setRegisterListener(View.OnClickListener listener) {
		registerLink.setOnClickListener(listener);
	}

	public void setForgetPasswordListener(View.OnClickListener listener) {
		// The forget-password action is wired to the password row's right-side button.
		passwordInput.setButtonListener(listener);
	}

	/**
	 * 账号输入行右侧的下拉箭头。
	 */
	public void setInputRightButtonListener(View.OnClickListener listener) {
		accountInput.setButtonListener(listener);
	}

	/**
	 * @return 账号输入行，show/hide 显示或隐藏其下拉箭头
	 */
	public InputField getAccountInputView() {
		return accountInput;
	}

	/**
	 * @return 密码输入行
	 */
	public InputField getPasswordInputView() {
		return passwordInput;
	}

	/**
	 * @return 回车提交时点击的登录按钮
	 */
	public View getSubmitButton() {
		// Always the login button, even when setLoginListener put the primary action on the
		// register button.
		return loginButton;
	}

	public String getAccountText() {
		// Returned untrimmed, unlike the register controller, which trims the account before use.
		return accountInput.getEditText().getText().toString();
	}

	public void setAccountText(String account) {
		accountInput.getEditText().setText(account);
	}

	public String getPasswordText() {
		// Not trimmed, so surrounding spaces count as part of the password.
		return passwordInput.getEditText().getText().toString();
	}

	/**
	 * 记录不多于一条时收起下拉箭头。
	 */
	public void hideDropDown() {
		accountInput.hideButton();
	}
}

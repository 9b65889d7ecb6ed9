/*
 * Default register-screen layout written into public config fields in the constructor. Two private
 * helpers apply the shared sizes and colours for input rows and buttons. The constructor then sets
 * each control's offsets. Any field can be overwritten after construction.
 */
package cn.uc.gamesdk.core.account.widget.config;

import android.text.InputType;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig.InputWidgetConfig;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;

/**
 * 注册界面（RegisterLayout）的配置，新建时即为默认的界面：标题、账号与密码输入行、提示、返回与提交按钮和选项链接（如用户协议）。
 * 位置的含义同 UCLoginLayoutConfig：相对于窗口左上角，密码行紧接在账号行之下，返回按钮与提交按钮同一行。
 */
public class RegisterLayoutConfig extends BaseConfig {
	public TextConfig titleConfig = new TextConfig();
	public InputWidgetConfig accountInputConfig = new InputWidgetConfig();
	public InputWidgetConfig passwordInputConfig = new InputWidgetConfig();
	public TextConfig tipsConfig = new TextConfig();
	public ButtonConfig backButtonConfig = new ButtonConfig();
	public ButtonConfig submitButtonConfig = new ButtonConfig();
	public TextConfig optionConfig = new TextConfig();

	public RegisterLayoutConfig() {
		// -1 for both margins centres the window, as in UCLoginLayoutConfig.
		leftMargin = -1;
		topMargin = -1;
		width = 460;
		height = 430;
		bgNormalPath = "bg.9.png";
		titleConfig.text = "注册账号";
		titleConfig.textColor = "#ffffff";
		titleConfig.textSize = 24;
		titleConfig.leftMargin = 24;
		titleConfig.topMargin = 16;
		titleConfig.height = 45;
		// The account row spans 80 to 146. The password row starts 10 below it and spans 156 to
		// 222.
		input(accountInputConfig, "请输入账号", InputType.TYPE_CLASS_TEXT);
		accountInputConfig.topMargin = 80;
		// The visible-password variation shows the password as plain text.
		input(passwordInputConfig, "请输入密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		passwordInputConfig.topMargin = 10;
		tipsConfig.text = "";
		tipsConfig.textColor = "#fc5402";
		tipsConfig.textSize = 18;
		tipsConfig.leftMargin = 24;
		// The tips line spans 226 to 262, just under the password row. The submit button then
		// covers 270 to 336, and the option link starts at 360.
		tipsConfig.topMargin = 226;
		tipsConfig.width = 412;
		tipsConfig.height = 36;
		// The back button gets only text, images and a right margin, so its size and position stay
		// at the BaseConfig defaults. The submit button is sized explicitly.
		button(backButtonConfig, "返回", "btn_black");
		backButtonConfig.rightMargin = 5;
		button(submitButtonConfig, "注册", "btn_orange");
		submitButtonConfig.leftMargin = 5;
		submitButtonConfig.width = 430;
		submitButtonConfig.height = 66;
		submitButtonConfig.topMargin = 270;
		optionConfig.text = "用户协议";
		optionConfig.textColor = "#a0a0a0";
		optionConfig.textPressColor = "#ffffff";
		optionConfig.textSize = 18;
		optionConfig.height = 40;
		optionConfig.topMargin = 360;
		optionConfig.rightMargin = 22;
		optionConfig.leftPadding = 15;
		optionConfig.rightPadding = 15;
		optionConfig.bgNormalPath = "roundShape";
	}

	/**
	 * Hides both labels and the right button, so each row is a padded edit field 430 by 66 on a
	 * 9-patch background.
	 */
	private static void input(InputWidgetConfig config, String hint, int inputType) {
		config.width = 430;
		config.height = 66;
		config.leftPadding = 15;
		config.bgNormalPath = "input_bg.9.png";
		config.labelTextViewConfig.visibile = false;
		config.rightLabelTextViewConfig.visibile = false;
		config.rightButtonConfig.visibile = false;
		config.inputEditTextConfig.hint = hint;
		config.inputEditTextConfig.inputType = inputType;
		config.inputEditTextConfig.height = 66;
		config.inputEditTextConfig.textColor = "#000000";
		config.inputEditTextConfig.hintTextColor = "#b5b5b5";
		config.inputEditTextConfig.textSize = 24;
	}

	private static void button(ButtonConfig config, String text, String image) {
		config.text = text;
		config.textColor = "#ffffff";
		config.textSize = 24;
		// Image names are derived from the base name, so "btn_orange" gives btn_orange.9.png
		// normally and btn_orange_press.9.png on focus.
		config.bgNormalPath = image + ".9.png";
		config.bgFocusPath = image + "_press.9.png";
	}
}

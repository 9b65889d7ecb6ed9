/*
 * One horizontal row built from five configs: the row background, a left label, an EditText that
 * takes the leftover width, a right label and a trailing button. Each part is styled through
 * LoginWidget. The row adopts its children's states, so the focused input drives the row's focus
 * background.
 */
package cn.uc.gamesdk.core.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;

/**
 * 输入行：左标签、输入框、右标签和右侧按钮（如账号的下拉箭头、密码的“忘记密码”）。输入框获得焦点时整行显示焦点背景。
 */
public class InputField extends LinearLayout {
	private final EditText editText;
	private final Button button;

	public InputField(Context context, BaseConfig rowConfig, TextConfig labelConfig, TextConfig inputConfig,
			TextConfig rightLabelConfig, ButtonConfig buttonConfig) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Without this, the row's state list background would never see the EditText's focus, and
		// the focus image would not appear.
		setAddStatesFromChildren(true);
		LoginWidget.background(this, rowConfig);
		addView(LoginWidget.text(new TextView(context), labelConfig));
		editText = LoginWidget.text(new EditText(context), inputConfig);
		// Width 0 with weight 1 lets the input fill whatever space the labels and button leave. A
		// configured height of 0 becomes wrap content.
		addView(editText, new LayoutParams(0, LoginWidget.size(inputConfig.height), 1));
		addView(LoginWidget.text(new TextView(context), rightLabelConfig));
		button = LoginWidget.text(new Button(context), buttonConfig);
		LayoutParams params = new LayoutParams(LoginWidget.size(buttonConfig.width), LoginWidget.size(buttonConfig.height));
		// Only the right margin is taken from the button config; its other margins are not applied
		// here.
		params.rightMargin = buttonConfig.rightMargin;
		addView(button, params);
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * 显示右侧按钮。
	 */
	public void showButton() {
		button.setVisibility(VISIBLE);
	}

	/**
	 * 隐藏右侧按钮。
	 */
	public void hideButton() {
		button.setVisibility(GONE);
	}

	public void setButtonListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}
}

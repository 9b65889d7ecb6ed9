/*
 * Adds text, hint, input, icon and visibility settings to BaseConfig. textSize and iconPadding are
 * scaled by resolutionAdapt because their names end in size and padding.
 */
package cn.uc.gamesdk.core.widget.config;

/**
 * 文字控件的配置。颜色如 #a0a0a0、#66ffffff；iconDirection 为图标的位置：0 左、1 上、2 右、3 下。
 */
public class TextConfig extends BaseConfig {
	public String text;
	public String textColor;
	/** 按下时的文字颜色 */
	public String textPressColor;
	public int textSize;
	public String hint;
	public String hintTextColor;
	/** android.text.InputType 的值，0 为不可输入 */
	public int inputType;
	public String icon;
	public int iconDirection;
	public int iconPadding;
	/** 是否显示 */
	public boolean visibile = true;
}

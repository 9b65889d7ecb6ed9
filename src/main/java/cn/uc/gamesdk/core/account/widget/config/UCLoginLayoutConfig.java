/*
 * Configuration tree for the login screen. Public fields hold a nested config for each control.
 * The nested types describe an image, an input row and the row of alternative login icons with
 * their arrows. The class only stores values; it draws nothing.
 */
package cn.uc.gamesdk.core.account.widget.config;

import java.util.ArrayList;

import android.view.View;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;

/**
 * UC账号登录界面（LoginLayout）的配置。各控件的位置相对于窗口左上角，密码框紧接在账号框之下。
 */
public class UCLoginLayoutConfig extends BaseConfig {
	public ImageConfig logoImageViewConfig = new ImageConfig();
	public TextConfig titleConfig = new TextConfig();
	public TextConfig titleHintsConfig = new TextConfig();
	/** 标题下的分隔线 */
	public TextConfig titleLineConfig = new TextConfig();
	public InputWidgetConfig usernameInputWidgetConf = new InputWidgetConfig();
	public InputWidgetConfig passwordInputWidgetConf = new InputWidgetConfig();
	public TextConfig tipsConfig = new TextConfig();
	/** 与登录按钮同一行、在其左侧的注册按钮 */
	public ButtonConfig regButtonConfig = new ButtonConfig();
	public ButtonConfig loginButtonConfig = new ButtonConfig();
	/** 注册链接 */
	public TextConfig registerConfig = new TextConfig();
	public ThirdPartyRowConfig thirdPartyConfig = new ThirdPartyRowConfig();
	public TextConfig noticeConfig = new TextConfig();

	/**
	 * Leaves every window value at the BaseConfig defaults.
	 */
	public UCLoginLayoutConfig() {
	}

	/**
	 * @param leftMargin 窗口的左边距，-1 为水平居中
	 * @param topMargin 窗口的上边距，-1 为垂直居中
	 * @param bgColor 窗口背景色，空为不设
	 * @param bgNormalPath 窗口背景图
	 */
	public UCLoginLayoutConfig(int leftMargin, int topMargin, int width, int height, String bgColor, String bgNormalPath) {
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.width = width;
		this.height = height;
		this.bgColor = bgColor;
		this.bgNormalPath = bgNormalPath;
	}

	public static class ImageConfig extends BaseConfig {
		public String src;
	}

	/**
	 * 输入行：左标签、输入框、右标签、右侧按钮。
	 */
	public static class InputWidgetConfig extends BaseConfig {
		public TextConfig labelTextViewConfig = new TextConfig();
		public TextConfig inputEditTextConfig = new TextConfig();
		public TextConfig rightLabelTextViewConfig = new TextConfig();
		public ButtonConfig rightButtonConfig = new ButtonConfig();
	}

	/**
	 * 其他登录方式一行：说明文字和各登录方式的图标。isSwitch 时这一行先只显示切换提示和向右的箭头，点箭头后换成向左的箭头、说明和图标。
	 */
	public static class ThirdPartyRowConfig extends BaseConfig {
		public int iconWidth;
		public int iconHeight;
		public int iconMargin;
		public boolean isSwitch;
		public int switchIconWidth;
		public int switchIconHeight;
		public int switchIconMargin;
		public TextConfig captionConfig = new TextConfig();
		public TextConfig switchTipConfig = new TextConfig();
		public Icon nextArrow;
		public Icon prevArrow;
		/**
		 * Icons keep insertion order. The list reference is final but its contents are not, so
		 * addIcon appends.
		 */
		public final ArrayList<Icon> icons = new ArrayList<Icon>();

		/**
		 * Calling this again replaces the previous arrow.
		 */
		public void addNextArrow(String normalImg, String pressedImg, View.OnClickListener listener) {
			nextArrow = new Icon(normalImg, pressedImg, listener);
		}

		public void addPrevArrow(String normalImg, String pressedImg, View.OnClickListener listener) {
			prevArrow = new Icon(normalImg, pressedImg, listener);
		}

		/**
		 * @param listener 为 null 时图标只作展示
		 */
		public void addIcon(String iconPath, View.OnClickListener listener) {
			// Uses one path for both the normal and the pressed image.
			icons.add(new Icon(iconPath, iconPath, listener));
		}
	}

	public static class Icon {
		public final String normalPath;
		public final String pressedPath;
		public final View.OnClickListener listener;

		/**
		 * Package-private, so outside this package icons are created only through the add methods.
		 */
		Icon(String normalPath, String pressedPath, View.OnClickListener listener) {
			this.normalPath = normalPath;
			this.pressedPath = pressedPath;
			this.listener = listener;
		}
	}
}

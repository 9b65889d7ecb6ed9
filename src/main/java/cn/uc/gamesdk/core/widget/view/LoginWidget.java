/*
 * Static helpers turn configs into views. params maps margins to gravity, and background builds a
 * state list from the normal and focus images or falls back to a color. text applies every
 * TextConfig field to any TextView subclass. Subclasses create a window with addWindow and fill it
 * using these helpers. layoutType is fixed at construction.
 */
package cn.uc.gamesdk.core.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;
import cn.uc.gamesdk.core.widget.res.DrawableLoader;
import cn.uc.gamesdk.lib.util.ui.ColorUtil;

/**
 * 账号界面（登录、注册等）的根视图：铺满 SDK 界面，内含一个按配置定位的窗口。子类按各自的配置在窗口中摆放控件。
 */
public abstract class LoginWidget extends FrameLayout {
	private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
	private static final int[] STATE_FOCUSED = new int[] { android.R.attr.state_focused };
	/**
	 * The empty state set matches every state, so it is added last in both the drawable and color
	 * lists. Otherwise it would hide the pressed and focused entries.
	 */
	private static final int[] STATE_NORMAL = new int[0];

	/** 标题等文字中的 &lt;img src='logo.png'&gt; 从 SDK 的图片读取 */
	private static final Html.ImageGetter IMAGE_GETTER = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = DrawableLoader.load(source);
			if (drawable != null) {
				// Html needs explicit bounds to draw an image. Using the intrinsic size keeps the
				// bitmap at its natural pixel size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};

	private final int layoutType;

	protected LoginWidget(Context context, int layoutType) {
		super(context);
		this.layoutType = layoutType;
	}

	/**
	 * @return 创建时的界面类型
	 */
	public int getLayoutType() {
		return layoutType;
	}

	/**
	 * 按窗口配置加入窗口并返回，边距为 -1 的方向上居中。
	 */
	protected FrameLayout addWindow(BaseConfig config) {
		FrameLayout window = new FrameLayout(getContext());
		background(window, config);
		addView(window, params(config));
		return window;
	}

	/**
	 * 窗口中控件的位置：上边距为负时垂直居中，否则靠上；左边距为正时靠左，否则右边距为正时靠右，都不是时水平居中。
	 */
	protected static FrameLayout.LayoutParams params(BaseConfig config) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(config.width), size(config.height));
		// Examples: leftMargin 20 gives LEFT; leftMargin 0 with rightMargin 10 gives RIGHT; when
		// neither margin is positive, the result is CENTER_HORIZONTAL.
		int horizontal = config.leftMargin > 0 ? Gravity.LEFT : config.rightMargin > 0 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
		// topMargin -1 centres the view vertically; a topMargin of 0 or more anchors it to the
		// top.
		params.gravity = horizontal | (config.topMargin < 0 ? Gravity.CENTER_VERTICAL : Gravity.TOP);
		// Negative margins are clamped to 0, so -1 only selects centring and never shifts the
		// view.
		params.setMargins(Math.max(0, config.leftMargin), Math.max(0, config.topMargin), Math.max(0, config.rightMargin),
				Math.max(0, config.bottomMargin));
		return params;
	}

	/**
	 * @return 配置的宽或高：0 为随内容，-1 为占满
	 */
	protected static int size(int value) {
		// -1 passes straight through, because MATCH_PARENT is itself -1.
		return value == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : value;
	}

	/**
	 * 设置背景（有图用图，按下或获得焦点时换成 bgFocusPath 的图；没有图时用 bgColor）和左右内边距。
	 */
	protected static void background(View view, BaseConfig config) {
		Drawable drawable = states(config.bgNormalPath, config.bgFocusPath);
		if (drawable != null) {
			view.setBackgroundDrawable(drawable);
		} else if (!TextUtils.isEmpty(config.bgColor)) {
			view.setBackgroundColor(ColorUtil.parseColor(config.bgColor));
		}
		// Top and bottom padding stay as the view already had them.
		view.setPadding(config.leftPadding, view.getPaddingTop(), config.rightPadding, view.getPaddingBottom());
	}

	/**
	 * @return 常态为 normalPath、按下或获得焦点时为 pressedPath 的图片；pressedPath 读不到时只有常态的图
	 */
	protected static Drawable states(String normalPath, String pressedPath) {
		Drawable normal = DrawableLoader.load(normalPath);
		Drawable pressed = DrawableLoader.load(pressedPath);
		// When the pressed image is missing, the normal image is returned alone with no state
		// change. When both are missing, the result is null.
		if (normal == null || pressed == null) {
			return normal;
		}
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(STATE_PRESSED, pressed);
		drawable.addState(STATE_FOCUSED, pressed);
		drawable.addState(STATE_NORMAL, normal);
		return drawable;
	}

	/**
	 * 按配置设置文字控件：文字（可含 html）、颜色、字号、提示、输入类型、图标、背景与是否显示。
	 * 
	 * @return view
	 */
	protected static <T extends TextView> T text(T view, TextConfig config) {
		background(view, config);
		if (config.text != null) {
			// Html.fromHtml parses the text even without markup, so entities are decoded and img
			// tags load through IMAGE_GETTER.
			view.setText(Html.fromHtml(config.text, IMAGE_GETTER, null));
		}
		if (!TextUtils.isEmpty(config.textColor)) {
			int color = ColorUtil.parseColor(config.textColor);
			// Without a press color, the pressed state reuses the normal color, so the list acts
			// as a single color.
			int pressColor = TextUtils.isEmpty(config.textPressColor) ? color : ColorUtil.parseColor(config.textPressColor);
			view.setTextColor(new ColorStateList(new int[][] { STATE_PRESSED, STATE_NORMAL }, new int[] { pressColor, color }));
		}
		if (config.textSize > 0) {
			// Uses the pixel unit to match the pixel values that resolutionAdapt scales.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.textSize);
		}
		if (config.hint != null) {
			view.setHint(config.hint);
		}
		if (!TextUtils.isEmpty(config.hintTextColor)) {
			view.setHintTextColor(ColorUtil.parseColor(config.hintTextColor));
		}
		if (config.inputType != 0) {
			view.setInputType(config.inputType);
		}
		Drawable icon = DrawableLoader.load(config.icon);
		if (icon != null) {
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			Drawable[] icons = new Drawable[4];
			// The & 3 keeps the index within 0 to 3. Direction 1 puts the icon above the text, and
			// 5 wraps around to 1.
			icons[config.iconDirection & 3] = icon;
			view.setCompoundDrawables(icons[0], icons[1], icons[2], icons[3]);
			view.setCompoundDrawablePadding(config.iconPadding);
		}
		// Buttons keep their default text gravity; all other text views are centred vertically.
		if (!(view instanceof Button)) {
			view.setGravity(Gravity.CENTER_VERTICAL);
		}
		view.setVisibility(config.visibile ? VISIBLE : GONE);
		return view;
	}
}

/*
 * A title-bar button whose text follows its action name unless config overrides it. It keeps an
 * open flag that callers toggle, and onDraw draws a red dot when asked to and
 * SdkGlobals.hasNewFeature is true.
 */
package cn.uc.gamesdk.core.container;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.util.ui.DimenUtil;

import org.json.JSONObject;

/**
 * 标题栏按钮：带一个动作名（showGuide、backPage、backGame），按动作显示文字；有新功能时右上角显示红点。
 */
public class NavButton extends TextView {

	private String action;
	private boolean indicator = false;
	private boolean open = false;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * @param paddingDip
	 *            文字四周的留白，单位 dip
	 */
	public NavButton(int paddingDip, Activity activity) {
		super(activity);
		int padding = DimenUtil.dipToPx(paddingDip);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// 不可用为灰色，按下为浅蓝，平时为白色
		setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, { android.R.attr.state_pressed }, {} },
				new int[] { Color.GRAY, 0xFF8FC8FF, Color.WHITE }));
		indicatorPaint.setColor(Color.RED);
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
		// An unrecognised action is still stored but leaves the current text unchanged.
		if ("showGuide".equals(action)) {
			setText("菜单");
		} else if ("backPage".equals(action)) {
			setText("返回");
		} else if ("backGame".equals(action)) {
			setText("关闭");
		}
	}

	/**
	 * 页面下发的按钮配置：btnAction 为动作，text 为文字。
	 */
	public void applyConfig(JSONObject config) {
		if (config.has("btnAction")) {
			setAction(config.optString("btnAction"));
		}
		// Text is applied after the action, so an explicit text wins over the action's default
		// label, and absent keys change nothing.
		if (config.has("text")) {
			setText(config.optString("text"));
		}
	}

	/**
	 * 切换展开状态。
	 * 
	 * @return 切换后是否为展开
	 */
	public boolean toggle() {
		// Starts closed, so the first call returns true.
		open = !open;
		return open;
	}

	/**
	 * 有新功能（SdkGlobals.hasNewFeature）时才显示红点。
	 */
	public void showIndicator(boolean show) {
		indicator = show && SdkGlobals.hasNewFeature;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (indicator) {
			// With r at 4 dip the dot is centred 8 dip in from the right and top edges, leaving a
			// 4 dip gap to each edge.
			float r = DimenUtil.dipToPx(4);
			canvas.drawCircle(getWidth() - 2 * r, 2 * r, r, indicatorPaint);
		}
	}
}

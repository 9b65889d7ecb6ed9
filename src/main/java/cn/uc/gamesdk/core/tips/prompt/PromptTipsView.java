/*
 * TipsView subclass that supplies the prompt content. buildLayout creates one full-width, centred
 * white TextView held in the inherited messageView. refreshLayout recomputes its padding from the
 * current screen.
 */
package cn.uc.gamesdk.core.tips.prompt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import cn.uc.gamesdk.core.tips.TipsView;
import cn.uc.gamesdk.lib.util.ui.DimenUtil;

/**
 * 自动登录提示条：一行居中的白色文字，显示在游戏窗口顶部。
 */
class PromptTipsView extends TipsView {

	PromptTipsView(Context context, int windowType) {
		super(context, windowType);
	}

	@Override
	protected void buildLayout() {
		messageView = new TextView(getContext());
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER);
		addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 按当前屏幕宽度重设文字的内边距
	 */
	@Override
	protected void refreshLayout() {
		// Horizontal padding is one twentieth of the screen width, so a 1080 px wide screen gives
		// 54 px on each side. Vertical padding stays at 8 dp.
		int padding = getResources().getDisplayMetrics().widthPixels / 20;
		messageView.setPadding(padding, DimenUtil.dipToPx(8), padding, DimenUtil.dipToPx(8));
	}
}

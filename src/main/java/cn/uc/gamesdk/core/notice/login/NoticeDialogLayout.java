/*
 * A vertical layout of a bold title, a content frame that takes all leftover height, and a hint
 * line that stays hidden until text is set. Config carries only the title settings.
 */
package cn.uc.gamesdk.core.notice.login;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.widget.config.TextConfig;
import cn.uc.gamesdk.lib.util.ui.DimenUtil;

/**
 * 登录公告对话框的布局：标题、公告内容、提示文字。
 */
class NoticeDialogLayout extends LinearLayout {

	/**
	 * 对话框的配置
	 */
	static class Config {
		TextConfig titleConfig = new TextConfig();
	}

	private final TextView title;
	private final FrameLayout content;
	private final TextView text;

	NoticeDialogLayout(Context context) {
		super(context);
		int padding = DimenUtil.dipToPx(12);
		setOrientation(VERTICAL);
		setPadding(padding, padding, padding, padding);
		title = new TextView(context);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		addView(title);
		content = new FrameLayout(context);
		// Height 0 with weight 1 lets the notice panel fill the space between the title and the
		// hint.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		text = new TextView(context);
		text.setVisibility(GONE);
		addView(text);
	}

	void applyConfig(Config config) {
		title.setText(config.titleConfig.text);
		// When visibile is false the title is GONE, so it takes no space.
		title.setVisibility(config.titleConfig.visibile ? VISIBLE : GONE);
	}

	void setNoticeView(View view) {
		// Only one notice view is held at a time; each call replaces the last.
		content.removeAllViews();
		content.addView(view);
	}

	void setText(String msg) {
		text.setText(msg);
		// null hides the hint, while an empty string shows an empty line.
		text.setVisibility(msg == null ? GONE : VISIBLE);
	}
}

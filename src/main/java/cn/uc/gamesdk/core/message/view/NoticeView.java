/*
 * Builds the view for one dialog-style notice: a bold title above scrollable body text, inside a
 * vertical layout with 12dp padding. fullScreen only changes the height of the scroll view.
 */
package cn.uc.gamesdk.core.message.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.uc.gamesdk.lib.model.notice.Notice;
import cn.uc.gamesdk.lib.util.ui.DimenUtil;

/**
 * 一种公告展示方式的界面：标题加可滚动的正文。
 */
public class NoticeView {

	private final boolean fullScreen;

	/**
	 * Package-private, so instances come only from NoticeViewProvider.
	 */
	NoticeView(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/**
	 * 在主线程调用，生成展示该公告的界面
	 */
	public View create(Context context, Notice notice) {
		int padding = DimenUtil.dipToPx(12);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setText(notice.getTitle());
		layout.addView(title);

		ScrollView scroll = new ScrollView(context);
		TextView content = new TextView(context);
		content.setText(notice.getContent());
		scroll.addView(content);
		// With fullScreen the body fills the height below the title. Otherwise it wraps its text,
		// so a short notice gives a short dialog. Each call builds a new view tree, so one
		// NoticeView can serve several displays.
		layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				fullScreen ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}
}

/*
 * Builds a vertical panel: a scrollable list of bold title and body pairs taken from the notices
 * array, followed by a close button. The button passes closeMsgId to the callback. release clears
 * the callback and all children, so the panel of a closed dialog no longer reaches its owner.
 */
package cn.uc.gamesdk.core.layout.notice;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.uc.gamesdk.lib.common.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录公告的内容界面：逐条列出公告（content 为标题，contentDetail 为正文），底部为关闭按钮。
 */
public class NoticeLayout extends LinearLayout {

	private Callback<String> callback;

	/**
	 * @param closeMsgId 点击关闭时交给 callback 的消息
	 */
	public NoticeLayout(Context context, JSONArray notices, Callback<String> callback, final int closeMsgId) {
		super(context);
		this.callback = callback;
		setOrientation(VERTICAL);

		LinearLayout list = new LinearLayout(context);
		list.setOrientation(VERTICAL);
		for (int i = 0; i < notices.length(); i++) {
			JSONObject notice = notices.optJSONObject(i);
			// Entries that are not JSON objects are skipped. Missing fields show as empty text.
			if (notice != null) {
				TextView title = new TextView(context);
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setText(notice.optString("content"));
				list.addView(title);
				TextView content = new TextView(context);
				content.setText(notice.optString("contentDetail"));
				list.addView(content);
			}
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		// Height 0 with weight 1 makes the scroll view take only the space left over after the
		// button. This keeps the button on screen however long the list grows.
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		Button close = new Button(context);
		close.setText("关闭");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time rather than the constructor argument, so a click
				// that arrives after release does nothing.
				if (NoticeLayout.this.callback != null) {
					NoticeLayout.this.callback.callback(closeMsgId, null);
				}
			}
		});
		addView(close);
	}

	/**
	 * 对话框关闭后释放内容和回调
	 */
	public void release() {
		callback = null;
		removeAllViews();
	}
}

/*
 * Full white vertical view with a bar holding back and feedback buttons above a scrollable list.
 * The owner wires both buttons through the setters and fills the list from a JSON array.
 * removeFromWindow detaches the view through WindowManager, so the view is meant to be added to
 * the window that way.
 */
package cn.uc.gamesdk.core.account.thirdparty.feedback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史反馈界面：返回、我要反馈两个按钮和反馈列表（每条的内容与回复）
 */
public class FeedbackHistoryView extends LinearLayout {
	private final Button backButton;
	private final Button feedbackButton;
	private final LinearLayout listLayout;

	public FeedbackHistoryView(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(activity);
		backButton = new Button(activity);
		backButton.setText("返回");
		feedbackButton = new Button(activity);
		feedbackButton.setText("我要反馈");
		bar.addView(backButton);
		bar.addView(feedbackButton);
		addView(bar);
		listLayout = new LinearLayout(activity);
		listLayout.setOrientation(VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(listLayout);
		addView(scroll);
	}

	public void setFeedbackListener(View.OnClickListener listener) {
		feedbackButton.setOnClickListener(listener);
	}

	public void setBackListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	/**
	 * Rebuilds the list from scratch on every call. Items that are not objects are skipped, so an
	 * array holding only such items still ends with the 暂无反馈 placeholder. Each entry shows its
	 * content, plus a second line when the reply is non-empty. For example, content "a" with reply
	 * "b" gives "a\n回复：b". A null array is not handled.
	 */
	public void setFeedbackList(JSONArray feedbackList) {
		listLayout.removeAllViews();
		for (int i = 0; i < feedbackList.length(); i++) {
			JSONObject item = feedbackList.optJSONObject(i);
			if (item == null) {
				continue;
			}
			TextView text = new TextView(getContext());
			text.setTextColor(Color.BLACK);
			String reply = item.optString("reply", "");
			text.setText(item.optString("content", "") + (reply.length() > 0 ? "\n回复：" + reply : ""));
			listLayout.addView(text);
		}
		if (listLayout.getChildCount() == 0) {
			TextView empty = new TextView(getContext());
			empty.setTextColor(Color.GRAY);
			empty.setText("暂无反馈");
			listLayout.addView(empty);
		}
	}

	public void removeFromWindow() {
		// The parent check skips removal when the view is not attached, so calling this twice does
		// not remove it a second time.
		if (getParent() != null) {
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
		}
	}
}

/*
 * State for one notice timing. It builds the panel from loaded notices and remembers them, and
 * callNext marks them shown so NoticeConfigLoader skips them next time. Stat keys differ between
 * the close message and every other message.
 */
package cn.uc.gamesdk.core.notice.login;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.layout.notice.NoticeLayout;
import cn.uc.gamesdk.core.notice.login.LoginNoticeController.DialogMessages;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.db.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个展示时机的登录公告：统计 key、内容界面，以及看完后转到后续公告。
 */
class NoticeContent {

	private final String noticeType;
	private JSONArray notices;

	NoticeContent(String noticeType) {
		this.noticeType = noticeType;
	}

	String getNoticeType() {
		return noticeType;
	}

	String getStatKey(int msgId) {
		// DIALOG_CLOSE gives "st_notice_" + type + "_close_c". Any other message id gives
		// "st_notice_" + type + "_p".
		return msgId == DialogMessages.DIALOG_CLOSE ? "st_notice_" + noticeType + "_close_c"
				: "st_notice_" + noticeType + "_p";
	}

	/**
	 * @return 公告的内容界面，没有公告时为 null
	 */
	View createView(JSONArray noticeConfig, Activity activity, Callback<String> callback) {
		if (noticeConfig == null || noticeConfig.length() == 0) {
			return null;
		}
		// Notices are remembered only when a view is created, so callNext after a null result
		// marks nothing.
		notices = noticeConfig;
		return new NoticeLayout(activity, noticeConfig, callback, DialogMessages.DIALOG_CLOSE);
	}

	/**
	 * 把已展示的公告记为看过，下次只取后续的公告
	 */
	void callNext() {
		for (int i = 0; notices != null && i < notices.length(); i++) {
			JSONObject notice = notices.optJSONObject(i);
			if (notice != null) {
				ConfigManager.getInstance().setNoticeShown(notice.optString("id"), notice.optInt("version"));
			}
		}
		// Clearing the list makes a second callNext a no-op.
		notices = null;
	}
}

/*
 * A dialog with no title bar that wraps a NoticeDialogLayout and is sized to a share of the
 * screen. Callers build it through create, insert the notice panel with setNoticeView, and fill
 * the title through applyConfig. Closing is left to the owner of the callback, not the dialog.
 */
package cn.uc.gamesdk.core.notice.login;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.uc.gamesdk.lib.common.Callback;

/**
 * 登录公告对话框。按返回键关闭时与点击关闭一样交给回调 DIALOG_CLOSE。
 */
class LoginNoticeDialog extends Dialog {

	private final NoticeDialogLayout layout;
	/**
	 * getConfig returns this object for callers to fill in. Changes appear only after the object
	 * is passed to applyConfig.
	 */
	private final NoticeDialogLayout.Config config = new NoticeDialogLayout.Config();
	private final Callback<String> callback;
	private View noticeView;

	private LoginNoticeDialog(Activity activity, Callback<String> callback) {
		super(activity);
		this.callback = callback;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		layout = new NoticeDialogLayout(activity);
		setContentView(layout);
		// A touch outside does not close the dialog, so every close goes through the callback.
		setCanceledOnTouchOutside(false);
		onOrientationChanged();
	}

	static LoginNoticeDialog create(Activity activity, Callback<String> callback) {
		return new LoginNoticeDialog(activity, callback);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the dialog stays open until the callback's owner dismisses it.
		// The message is the same DIALOG_CLOSE the close button sends.
		callback.callback(LoginNoticeController.DialogMessages.DIALOG_CLOSE, null);
	}

	void setNoticeView(View view) {
		noticeView = view;
		layout.setNoticeView(view);
	}

	View getNoticeView() {
		return noticeView;
	}

	NoticeDialogLayout.Config getConfig() {
		return config;
	}

	void applyConfig(NoticeDialogLayout.Config config) {
		layout.applyConfig(config);
	}

	void setNoticeText(String msg) {
		layout.setText(msg);
	}

	/**
	 * 按当前屏幕调整大小：宽为屏幕宽的九成，高为屏幕高的八成
	 */
	void onOrientationChanged() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Integer math, multiplying before dividing: a 1080x1920 screen gives a 972x1536 window.
		// Call this again after rotation, since the pixel dimensions swap.
		getWindow().setLayout(dm.widthPixels * 9 / 10, dm.heightPixels * 8 / 10);
	}
}

/*
 * Shows a login-related notice dialog for one show time through a single shared controller.
 * showNotice refuses to start while a notice is showing, gets a NoticeContent from
 * NoticeContentFactory and asks NoticeConfigLoader for its config; once an Activity is ready,
 * showDialog builds the notice view and dialog on the UI thread. The content's callNext runs when
 * the dialog is dismissed or the flow ends early, unless dismissNotice cleared closeOnDismiss. A
 * view reference taken from SdkViewCtrl before loading is released when the config is missing,
 * when no view can be built, or after the dialog is shown.
 */
package cn.uc.gamesdk.core.notice.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.uc.gamesdk.core.layout.notice.NoticeLayout;
import cn.uc.gamesdk.core.message.NoticeParser;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.ErrorReporter;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.model.notice.Notice;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.device.DeviceUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用以从Server获取游戏配置的登陆前/登陆后公告，并显示出来。
 */

public class LoginNoticeController implements DialogInterface.OnDismissListener {
	private static final String TAG = "NoticeCtrl";
	private LoginNoticeDialog dialog;
	/**
	 * True from showNotice until the dialog is dismissed or finishNotice runs; while it is set,
	 * further showNotice calls return at once.
	 */
	private boolean noticeShowing = false;
	private static LoginNoticeController instance;
	/**
	 * Content of the notice flow in progress; it builds the view, supplies the stat keys and title
	 * type, and its callNext continues the flow.
	 */
	private NoticeContent currentNotice;
	/**
	 * Notice 内部消息
	 */
	static public class DialogMessages {
		static public final int DIALOG_CLOSE = 0x101;
		static public final int DIALOG_SET_TEXT = 0x102;
		static public final int DIALOG_SHOWN = 0x103;
	}

	private Context context;

	/**
	 * 对话框关闭时是否继续后续公告流程
	 */
	boolean closeOnDismiss = true;
	/**
	 * Given to both the notice view and the dialog: DIALOG_CLOSE dismisses the dialog, which leads
	 * to onDismiss, and records the close stat; DIALOG_SET_TEXT replaces the dialog's notice text
	 * with the message.
	 */
	private Callback<String> dialogCallback = new Callback<String>() {

		@Override
		public void callback(Integer msgId, String message) {
			switch (msgId) {
			case DialogMessages.DIALOG_CLOSE:
				dialog.dismiss();
				ErrorReporter.recordStat(currentNotice.getStatKey(DialogMessages.DIALOG_CLOSE),
						true);
				break;
			case DialogMessages.DIALOG_SET_TEXT:
				dialog.setNoticeText(message);
				break;
			}
		}
	};

	/**
	 * Creates the controller on first use with the given context, and later calls ignore their
	 * context. Every call sets closeOnDismiss back to true, so a false left by dismissNotice does
	 * not carry into the next flow.
	 */
	public static LoginNoticeController getInstance(Context context) {
		if (instance == null) {
			instance = new LoginNoticeController(context);
		}
		instance.closeOnDismiss = true;
		return instance;
	}

	/**
	 * 过滤非登陆前后的公告
	 * 
	 * @param msgs
	 */
	private static void filterByScene(List<Notice> msgs) {
		Iterator<Notice> iterator = msgs.iterator();
		while (iterator.hasNext()) {
			Notice msg = iterator.next();
			// Scene 1 is tagged with display scene 501 and scene 2 with 502; notices of any other
			// scene are removed from the list in place.
			if (1 == msg.getScene()) {
				msg.setDisplayScene(501);
			} else if (2 == msg.getScene()) {
				msg.setDisplayScene(502);
			} else {
				iterator.remove();
			}
		}

	}

	private LoginNoticeController(Context context) {
		this.context = context;
	}

	private void showDialog(final JSONArray noticeConfig, final Activity activity) {

		/* 显示公告对话框 */
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkViewCtrl viewCtrl = SdkViewCtrl.getInstance();

				// The view is built before the dialog; if the content cannot build one, the
				// reference is released and the flow continues through finishNotice without a
				// dialog.
				View v = currentNotice.createView(noticeConfig, activity, dialogCallback);
				if (v == null) {
					viewCtrl.releaseRef();
					finishNotice();
					return;
				}
				dialog = LoginNoticeDialog.create(activity, dialogCallback);
				dialog.setNoticeView(v);

				// 设置公告标题，按钮
				NoticeDialogLayout.Config dialogConfig = dialog.getConfig();
				// The title comes from NoticeConfigLoader for this notice type and is applied
				// before the dialog is shown.
				dialogConfig.titleConfig.text = NoticeConfigLoader.getTitle(currentNotice.getNoticeType());
				dialog.applyConfig(dialogConfig);

				dialog.show();

				viewCtrl.releaseRef();
				ErrorReporter.recordStat(currentNotice.getStatKey(DialogMessages.DIALOG_SHOWN),
						true);

				dialog.setOnDismissListener(LoginNoticeController.this);
			}

		});
	}

	/**
	 * Does nothing unless a dialog is showing. With close false, the dismissal leaves callNext
	 * uncalled, so the flow ends after this dialog.
	 */
	public static void dismissNotice(final boolean close) {
		if (instance != null && instance.dialog != null
				&& instance.dialog.isShowing()) {
			instance.closeOnDismiss = close;
			instance.dialog.dismiss();
		}

	}

	/**
	 * 公告展示时机
	 */
	static public class ShowTimes {
		/** 展示时机：登陆前 */
		public static final String SHOW_BEFORE_LOGIN = "beforeLogin";
		/** 展示时机：登陆后 */
		public static final String SHOW_AFTER_LOGIN = "afterLogin";
	}

	/**
	 * Returns null if the request parameters cannot be built, or if the request fails, in which
	 * case a toast shows the error; otherwise returns what NoticeParser makes of the response for
	 * the current game.
	 */
	public static List<Notice> fetchNotices() {
		List<Notice> configs = null;
		JSONObject params = new JSONObject();

		try {
			// Tells the server whether a particular app is installed, and adds the session id only
			// when one is set.
			params.put("ngAppInstalled",
					DeviceUtil.isAppInstalled("cn.ninegame.gamemanager"));
			if (StringUtil.isNotEmpty(SdkGlobals.sid)) {
				params.put("sid", SdkGlobals.sid);
			}
		} catch (JSONException e) {
			SdkLogger.error(TAG, "getNoticeContentFromServer",
					"请求参数组织失败");
			return configs;
		}
		String url = HostConfig.getServiceUrl("msg.notice.list", "3.0");
		HttpResponse response = ApiClient
				.request(url, "msg.notice.list",
						params.toString(), "core_4.1.4");
		if (!response.isSuccess()) {
			ToastUtil.show("获取公告失败:" + response.getMessage());
		} else {
			configs = NoticeParser.parse(response,
					SdkGlobals.gameId);
		}

		return configs;
	}

	private void requestNotice() {

		final SdkViewCtrl viewCtrl = SdkViewCtrl.getInstance();
		// The view reference is held while the config loads and the Activity is awaited; the null
		// branch below or showDialog releases it.
		viewCtrl.acquireRef();

		Callback<JSONArray> callback = new Callback<JSONArray>() {

			@Override
			public void callback(Integer code, final JSONArray noticeConfig) {

				SdkLogger.debug(TAG, "showNotice.callback", "noticeConfig:"
						+ noticeConfig);

				if (null == noticeConfig) {
					// 服务器未返回config/返回的config有误
					viewCtrl.releaseRef();
					finishNotice();
				} else {

					viewCtrl.runWhenActivityReady(new Callback<Activity>() {

						@Override
						public void callback(Integer code,
								final Activity activity) {
							showDialog(noticeConfig, activity);
						}
					});

				}

			};
		};
		NoticeConfigLoader.load(currentNotice.getNoticeType(),
				callback);
	
	}

	void finishNotice() {

		// callNext is skipped when dismissNotice cleared closeOnDismiss or no content exists, and
		// only an error is logged; otherwise it is posted to SdkGlobals.handler instead of being
		// called directly.
		if (!closeOnDismiss || currentNotice == null) {
			SdkLogger.error(TAG, "onExeption",
					"curNotice为空，无法知道后续操作");
		} else {
			SdkGlobals.handler.post(new Runnable() {
				public void run() {
					currentNotice.callNext();
				}
			});
		}
		// Cleared on every path so that a later showNotice is accepted.
		noticeShowing = false;
	}

	/**
	 * 展示指定时机的公告
	 */
	public void showNotice(String showTime) {
		SdkLogger.debug(TAG, "showNotice", "showTime："
				+ showTime);
		// 如果正在展示中则不处理
		if (this.noticeShowing) {
			SdkLogger.debug(TAG, "showNotice", "aborded, Notice is showing");
			return;
		}
		this.noticeShowing = true;

		// A null content means the factory has none for this show time; finishNotice then logs and
		// clears noticeShowing without calling callNext.
		currentNotice = NoticeContentFactory.create(showTime);
		if (null != currentNotice) {
			requestNotice();
			// The listener is set while the flow runs so that SDK view events reach the dialog;
			// onDismiss removes it.
			SdkViewCtrl.getInstance().setCallbackListener(sdkListener);
		} else {
			SdkLogger.error(TAG, "showNotice",
					"curNotice 为空，检查是否未在工厂中生产");
			finishNotice();
		}

	}

	@Override
	public void onDismiss(DialogInterface di) {
		// Moves the notice flow on unless dismissNotice asked to close without it, then releases a
		// NoticeLayout view and detaches the SDK listener.
		if (closeOnDismiss) {
			currentNotice.callNext();
		}
		View view = dialog.getNoticeView();
		if (view instanceof NoticeLayout) {
			((NoticeLayout) view).release();
		}
		SdkViewCtrl.getInstance().setCallbackListener(
				null);
		noticeShowing = false;
	}

	SdkCallbackListener<Boolean,Bundle> sdkListener = new SdkCallbackListener<Boolean,Bundle>() {

		@Override
		public Boolean callback(int code, Bundle data) {
			if (dialog != null && dialog.isShowing()) {
				switch (code) {

				// Code 12 makes the showing dialog run onOrientationChanged; other codes are
				// ignored, and false is returned in every case.
				case 12:
					dialog.onOrientationChanged();
					break;

				default:
					break;
				}

			}
			return false;
		}

	};
}

/*
 * Shows one Notice as an AlertDialog whose content comes from the given NoticeView, and reports
 * the outcome to statusHandler. show is the only action. It reports contentEmpty at once when
 * there is nothing to show; otherwise it reports close later, when the dialog is dismissed.
 * Instances are built through NoticeDisplayFactory.
 */
package cn.uc.gamesdk.core.message.view.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.core.message.view.DisplayStatus;
import cn.uc.gamesdk.core.message.view.NoticeView;
import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.model.notice.Notice;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 在 Activity 上以对话框展示一条公告，展示结果以 DisplayStatus 发给 statusHandler。
 */
public class NoticeDisplay {

	private static final String TAG = "NoticeDisplay";
	private final Notice notice;
	private final Handler statusHandler;
	private final Activity activity;
	private final NoticeView view;

	NoticeDisplay(Notice notice, Handler statusHandler, Activity activity, NoticeView view) {
		this.notice = notice;
		this.statusHandler = statusHandler;
		this.activity = activity;
		this.view = view;
	}

	public boolean needsActivity() {
		return true;
	}

	/**
	 * @return 给定的 Activity，未给定时为当前前台的 Activity，都没有时为 null
	 */
	public Activity getActivity() {
		// An explicitly given Activity wins. Otherwise the tracker's current context is used, but
		// only if it is an Activity; an application context, for example, gives null.
		if (activity != null) {
			return activity;
		}
		Context current = ActivityTracker.getInstance().getCurrentContext();
		return current instanceof Activity ? (Activity) current : null;
	}

	public void show() {
		final Activity target = getActivity();
		// The notice counts as empty only when both title and body are empty. A notice with just a
		// title is still shown.
		if (StringUtil.isEmpty(notice.getTitle()) && StringUtil.isEmpty(notice.getContent())) {
			report(DisplayStatus.contentEmpty);
			return;
		}
		// Building and showing the dialog must happen on the UI thread, so this work is posted.
		// show itself may run on any thread and returns before the dialog appears.
		target.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(target).setView(view.create(target, notice))
						.setPositiveButton("关闭", null).create();
				// Every dismissal, whether by the button, the back key or otherwise, reports close
				// once.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						report(DisplayStatus.close);
					}
				});
				dialog.show();
				SdkLogger.debug(TAG, "show", "公告已展示:" + notice.getId());
			}
		});
	}

	private void report(DisplayStatus status) {
		// what is always 0 and the status travels in obj, so receivers read msg.obj as a
		// DisplayStatus. The message is handled on the handler's own thread.
		Message.obtain(statusHandler, 0, status).sendToTarget();
	}
}

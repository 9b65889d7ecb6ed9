/*
 * Keeps one static ProgressDialog and sends every call through runOnUiThread, which runs inline on
 * the main thread and otherwise posts to SdkGlobals.handler. The field is therefore only touched
 * inside those runnables.
 */
package cn.uc.gamesdk.core.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import cn.uc.gamesdk.lib.common.SdkGlobals;

/**
 * 全局唯一的加载框。各方法可在任意线程调用，界面操作在主线程执行。
 */
public class LoadingDialog {

	private static ProgressDialog dialog;

	public static void show(Context context) {
		show(context, "请稍候...");
	}

	/**
	 * 显示加载框，已显示时只更新文字
	 */
	public static void show(final Context context, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog that exists but is no longer showing is replaced by a new one built on
				// the given context. setCancelable(false) keeps the back key from cancelling it.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new ProgressDialog(context);
					dialog.setCancelable(false);
					dialog.setMessage(message);
					dialog.show();
				} else {
					dialog.setMessage(message);
				}
			}
		});
	}

	public static void dismiss() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 取消加载框（触发其取消回调并关闭）
	 */
	public static void cancel() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.cancel();
				}
			}
		});
	}

	/**
	 * 关闭并释放加载框
	 */
	public static void release() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Clearing the reference makes the next show build a fresh dialog.
				dialog = null;
			}
		});
	}

	private static void runOnUiThread(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			SdkGlobals.handler.post(action);
		}
	}
}

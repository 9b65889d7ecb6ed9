/*
 * Delivers login outcomes to the game's listeners. notifyResult may run on any thread: it queues
 * the code and message under a lock and posts flushTask to the main handler, which drains the
 * queue in order into loginListener. Exit results skip the queue and go straight to logoutListener
 * on the caller's thread. A separate hint text is kept and shown once as a toast.
 */
package cn.uc.gamesdk.core.notifier;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.LinkedList;

/**
 * 把登录结果通知游戏：0 登录成功，-10 未初始化（登录地址为空），-600 登录界面退出；退出登录通知另发给退出监听器。
 * 结果先排队，flush 按顺序交给登录指令保存的监听器；单独的 notifyResult 由随后在主线程执行的 flush 送出。
 */
public class LoginNotifier {

	private static final String TAG = "LoginNotifier";

	/** 登录指令保存的游戏登录监听器 */
	public static UCCallbackListener<String> loginListener;
	/** 游戏设置的退出登录监听器 */
	public static UCCallbackListener<String> logoutListener;

	private static final LinkedList<Object[]> pending = new LinkedList<Object[]>();
	private static String noticeText;

	private static final Runnable flushTask = new Runnable() {
		@Override
		public void run() {
			flush();
		}
	};

	public static void notifyResult(int code, String msg) {
		// The lock covers only the queue, and listeners run outside it, so other threads can keep
		// queueing while a listener runs.
		synchronized (pending) {
			pending.add(new Object[] { code, msg });
		}
		// Each call posts one task. If two results queue before the first task runs, that run
		// delivers both and the second run finds an empty queue.
		SdkGlobals.handler.post(flushTask);
	}

	/**
	 * 按顺序送出所有排队的结果
	 */
	public static void flush() {
		while (true) {
			Object[] result;
			synchronized (pending) {
				result = pending.poll();
			}
			if (result == null) {
				return;
			}
			// loginListener is read at delivery time, so a listener set after notifyResult but
			// before the flush still receives the result. With no listener, the result is logged
			// and dropped.
			deliver(loginListener, (Integer) result[0], (String) result[1]);
		}
	}

	/**
	 * 退出登录通知
	 */
	public static void notifyExit(int code, String msg) {
		deliver(logoutListener, code, msg);
	}

	/**
	 * 登录成功后服务器下发的提示文字，由 showNotice 展示
	 */
	public static void setNotice(int code, String content) {
		SdkLogger.debug(TAG, "setNotice", "code:" + code);
		noticeText = content;
	}

	public static void showNotice() {
		if (StringUtil.isNotEmpty(noticeText)) {
			ToastUtil.show(noticeText);
		}
		// Cleared even when nothing was shown, so each text is shown at most once.
		noticeText = null;
	}

	private static void deliver(UCCallbackListener<String> listener, int code, String msg) {
		SdkLogger.debug(TAG, "deliver", "code:" + code + ", msg:" + msg);
		if (listener != null) {
			listener.callback(code, msg);
		} else {
			SdkLogger.error(TAG, "deliver", "游戏未设置监听器，结果未送出:" + code);
		}
	}
}

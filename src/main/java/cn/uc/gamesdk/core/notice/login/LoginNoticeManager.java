/*
 * Fetches notices from the server for one display scene, keeps those not yet shown, and shows them
 * one after another. showNotice claims the scene in a static set shared by all instances, then,
 * off the main thread, fetches and filters the list and hands it to NoticeQueue. Each showNext
 * takes the next notice, marks it shown in ConfigManager and builds a display that reports its
 * status to statusHandler, where a closing or failing status moves the queue on. When the queue
 * runs empty, onFinish frees the scene, records the close stat and calls the result callback.
 */
package cn.uc.gamesdk.core.notice.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import cn.uc.gamesdk.core.container.LoadingDialog;
import cn.uc.gamesdk.core.message.NoticeParser;
import cn.uc.gamesdk.core.message.view.DisplayStatus;
import cn.uc.gamesdk.core.message.view.NoticeView;
import cn.uc.gamesdk.core.message.view.NoticeViewProvider;
import cn.uc.gamesdk.core.message.view.display.NoticeDisplay;
import cn.uc.gamesdk.core.message.view.display.NoticeDisplayFactory;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.log.ErrorReporter;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.model.notice.Notice;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.device.DeviceUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNoticeManager {
	
	private static final String TAG = LoginNoticeManager.class
			.getSimpleName();
	/**
	 * Scenes with a notice flow in progress, shared by every instance and guarded by synchronizing
	 * on the set itself; showNotice adds a scene and onFinish removes it.
	 */
	private static final HashSet<Integer> displayingScenes = new HashSet<Integer>();
	private final NoticeQueue queue = new NoticeQueue();
	
	/** 结果回调 */
	private Callback<Integer> resultCallback;
	
	/** 当前正在展示公告的场景 */
	private int currentScene = -1;

	/** 统计key */
	private final SparseArray<HashMap<String, String>> statKeysByScene = new SparseArray<HashMap<String, String>>();

	public LoginNoticeManager() {
		// 初始化统计key集合
		initStatKeys();
	}
	
	/** 公告内容展示回调处理 */
	private final Handler statusHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 状态
			if (msg.obj != null && msg.obj instanceof DisplayStatus) {
				// Displays post their status here on the main thread, so the showNext call below
				// starts a new worker thread.
				DisplayStatus status = (DisplayStatus) msg.obj;
				SdkLogger.debug(TAG, "handleMessage", "DisplayStatus:" + status);

				// Every listed status falls through to showNext, so whether the user closed a
				// notice or it could not be shown, the queue moves on; any other status, such as
				// show, is ignored.
				switch (status) {
				case close:
					// 关闭
				case contentEmpty:
					// 内容为空
				case noLongerDisplay:
					// 不再展示
				case msgIsNull:
					// 传入消息为空
				case lackOfDisplayMode:
					// 缺失展示类型
				case parseViewError:
					// 内容解析失败
				case getActivityError:
					// 等待Activity过程中出错
					queue.showNext();
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * 信息展示队列
	 */
	class NoticeQueue {
		private final LinkedList<Notice> items = new LinkedList<Notice>();

		public int size() {
			return items.size();
		}

		public void enqueue(Notice msg) {
			items.add(msg);
		}

		public void enqueueAll(List<Notice> msgList) {
			items.addAll(msgList);
		}

		/**
		 * Each notice is taken and handled on a worker thread: from the main thread a new thread
		 * is started, from any other thread the task runs inline, so the recursive showNext calls
		 * for skipped notices stay on the same thread.
		 */
		public void showNext() {
			Runnable task = new Runnable() {

				@Override
				public void run() {
					final Notice message = items.poll();
					if (message == null) {
						// 所有公告都展示过了
						onFinish(true);
					} else {
						// The notice is stored as shown by id and version before any view is
						// built, so one that then fails to display is still removed by
						// isAlreadyShown on the next fetch.
						message.setReadState(1);
						message.setShowState(1);
						ConfigManager.getInstance().setNoticeShown(message.getId(), message.getVersion());
						// 展示
						NoticeView noticeView = NoticeViewProvider
								.getInstance().getView(false,
										message.getDisplayMode());
						// With no view for the display mode, or no display from the factory, the
						// queue skips straight to the next notice.
						if (noticeView == null) {
							showNext();
						} else {
							// 创建展示实例
							final NoticeDisplay display = NoticeDisplayFactory
									.create(message, statusHandler, null,
											noticeView);
							if (display == null) {
								// 解析失败则继续尝试下一个
								showNext();
							} else {
								// A display that needs an Activity is shown only when one is
								// available; otherwise the next notice is tried.
								final boolean canShow = !(display
										.needsActivity()
										&& display.getActivity() == null);
								if (canShow) {
									display.show();
									// After show, the queue waits until the display posts a status
									// to statusHandler before it moves on.
									ErrorReporter.recordClick(String
											.format("st_msg_show_%s",
													message.getId()));
								} else {
									showNext();
								}
							}
						}
					}
				}
			};

			if (Looper.myLooper() == Looper.getMainLooper()) {
				(new Thread(task)).start();
			} else {
				task.run();
			}
		}
	}

	public void setResultCallback(Callback<Integer> resultCallback) {
		this.resultCallback = resultCallback;
	}
	
	/**
	 * 统计
	 * 
	 * @param statKey
	 */
	private void recordStat(String statKey) {
		// 统计点击
		HashMap<String, String> keys = statKeysByScene.get(currentScene);
		// Looks up the key for the scene in progress; a scene without a map, or a status without a
		// key, records nothing. Example: scene 502 with "close" records
		// st_notice_afterLogin_close_c.
		if (keys != null) {
			String key = keys.get(statKey);
			if (key != null) {
				ErrorReporter.recordClick(key);
			}
		}
	}

	/**
	 * 筛选消息
	 * 
	 * @param msgList
	 * @param displayScene
	 */
	private void filterMessages(List<Notice> msgList, int displayScene) {
		int scene = -1;

		// Only 501 and 502 are accepted, mapped to notice scenes 1 and 2; any other value is only
		// logged, and the list is left unfiltered.
		switch (displayScene) {
		case 501:
			scene = 1;
			break;
		case 502:
			scene = 2;
			break;
		default:
			break;
		}

		if (scene == -1) {
			// 传入非法参数
			SdkLogger.error(TAG, "filtMsgList", "不支持的公告展示时机:"
					+ displayScene);
		} else {
			for (final Iterator<Notice> it = msgList.iterator(); it
					.hasNext();) {
				final Notice message = it.next();
				// 清除不在展示列表中的
				if (scene != message.getScene()) {
					it.remove();
					continue;
				}

				// 清除已经展示过的
				if (isAlreadyShown(message)) {
					it.remove();
					continue;
				}
				// Notices that remain are tagged with the requested display scene, for example 502
				// for a notice whose scene is 2.
				message.setDisplayScene(displayScene);
			}
		}
	}

	/**
	 * 展示完毕
	 * 
	 * @param succ
	 */
	private void onFinish(boolean succ) {
		SdkLogger.debug(TAG, "onFinish", "");
		// Freeing the scene lets a later showNotice for it go ahead.
		synchronized (displayingScenes) {
			displayingScenes.remove(currentScene);
		}
		// 统计关闭（主动关闭）
		if (succ) {
			// Only the path where the queue ran empty passes true; fetch failures and empty lists
			// finish without the close stat.
			recordStat(DisplayStatus.close.toString());
		}

		// The callback gets code -2 and null whether notices were shown or none were found.
		if (this.resultCallback != null) {
			resultCallback.callback(-2, null);
		}
	}

	/**
	 * 检测公告是否已经显示过
	 * 
	 * @param msg
	 * @return
	 */
	private boolean isAlreadyShown(Notice msg) {
		boolean show = false;
		// A null notice counts as not shown; otherwise ConfigManager decides from its id and
		// version.
		if (msg != null) {
			show = ConfigManager.getInstance().isNoticeShown(msg.getId(),
					msg.getVersion());
		}
		return show;
	}

	/**
	 * 初始化统计key集合
	 */
	private void initStatKeys() {
		// 登录前
		HashMap<String, String> statKeys = new HashMap<String, String>();
		statKeys.put(DisplayStatus.show.toString(),
				"st_notice_beforeLogin_p");
		statKeys.put(DisplayStatus.close.toString(),
				"st_notice_beforeLogin_close_c");
		// Display scene 501 holds the before-login keys and 502 the after-login keys, each keyed
		// by the status name that recordStat receives.
		statKeysByScene.put(501, statKeys);

		// 登录后
		statKeys = new HashMap<String, String>();
		statKeys.put(DisplayStatus.show.toString(),
				"st_notice_afterLogin_p");
		statKeys.put(DisplayStatus.close.toString(),
				"st_notice_afterLogin_close_c");
		statKeysByScene.put(502, statKeys);
	}

	/**
	 * 从服务器获取公告列表
	 * 
	 * @return
	 */
	public List<Notice> fetchNoticesFromServer() {
		// Returns null when the parameters cannot be built or the request fails, and the error is
		// only logged. A loading dialog stays up while the blocking request runs.
		List<Notice> configs = null;

		/* 组织请求参数 */
		JSONObject params = new JSONObject();
		try {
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

		/* 请求server */
		String url = HostConfig.getServiceUrl("msg.notice.list", "3.0");
		LoadingDialog.show(SdkGlobals.context);
		HttpResponse response = ApiClient
				.request(url, "msg.notice.list",
						params.toString(), "core_4.1.4");
		LoadingDialog.dismiss();

		/* 解析返回数据 */
		if (!response.isSuccess()) {
			SdkLogger.error(TAG, "getNoticeContentFromServer",
					"获取公告失败:" + response.getMessage());
		} else {
			configs = NoticeParser.parse(response,
					SdkGlobals.gameId);
		}

		return configs;
	}

	/**
	 * 展示公告
	 * 
	 * @param scene
	 */
	public void showNotice(final int scene) {
		SdkLogger.debug(TAG, "showNotice", "displayScene:"
				+ scene);
		// Checked before the scene is taken, so a refused call leaves the scenes as they were.
		if (queue.size() != 0) {
			// A non-empty queue means a flow is still feeding notices, so starting another one is
			// refused with an exception.
			throw new RuntimeException("公告正在展示中");
		}

		synchronized (displayingScenes) {
			// A scene already in progress returns without calling the result callback; otherwise
			// this instance takes it and keeps it as currentScene for the stats.
			if (displayingScenes.contains(scene)) {
				SdkLogger.debug(TAG, "showNotice", "已经在展示中:"
						+ scene);
				return;
			} else {
				// 记录当前场景
				currentScene = scene;
				displayingScenes.add(scene);
			}
		}

		// 请求公告
		Runnable task = new Runnable() {

			@Override
			public void run() {
				List<Notice> msgList = fetchNoticesFromServer();

				// No list, an empty list, or nothing left after filtering all end in
				// onFinish(false), which frees the scene and calls the result callback.
				if (msgList == null || msgList.isEmpty()) {
					// 如果无法获取公告，视为展示完毕
					onFinish(false);
				} else {
					// 筛选公告
					filterMessages(msgList, scene);

					if (msgList.isEmpty()) {
						// 无公告
						onFinish(false);
					} else {
						// 统计展示
						queue.enqueueAll(msgList);
						// Runs inline, since this task is already off the main thread; the show
						// stat is recorded once per flow, not per notice.
						queue.showNext();
						recordStat(DisplayStatus.show.toString());
					}
				}
			}
		};
		// Keeps the network request off the main thread: from it, a new thread runs the task; from
		// any other thread the task runs inline and blocks the caller.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			(new Thread(task)).start();
		} else {
			task.run();
		}
	}
}

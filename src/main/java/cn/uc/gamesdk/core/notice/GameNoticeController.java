/*
 * Fetches game notices from the SDK server, keeps them in a static list cached for five minutes,
 * and hands the first one to a caller from a background thread. getNotice starts a thread that
 * calls the synchronized refreshNotices, which either reuses the cached list or requests the
 * notice list service and rebuilds the list in ascending priority order with findInsertIndex. The
 * first entry goes to the callback, flagged for an automatic dialog at most once until autoShow is
 * set back to true. showNoticeDialog posts the dialog to the main thread, and reset empties the
 * cache so the next call fetches again.
 */
package cn.uc.gamesdk.core.notice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.bridge.service.SdkServerService;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.SdkLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏公告控制器，负责获取显示公告
 */
public class GameNoticeController {
    /**
     * 日志默认tag
     */
    private static final String TAG = "GameNoticeCtrl";
    /**
     * 公告类型：游戏公告
     */
    private final static int MSG_TYPE_NOTICE = 1;
    /**
     * 获取公告的接口
     */
    private final static String NOTICE_SERVICE = "msg.notice.list";

    /**
     * 公告缓存有效时长，5分钟
     */
    private final static int CACHE_DURATION = 1000 * 60 * 5;

    /**
     * 公告缓存上一次刷新时间，用于判断缓存是否有效
     */
    private static long lastFetchTime = -1;
    /**
     * 标记是否自动展示公告
     */
    private static boolean autoShow = true;
    /**
     * 可显示的游戏公告，按照优先级升序排列
     */
    private static ArrayList<JSONObject> notices = new ArrayList<JSONObject>();
    /**
     * 用于向主线程post事件
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * 二分查找优先级的插入位置，并将优先级插入到列表中
     */
    private static int findInsertIndex(ArrayList<Integer> priorities, int start, int end, int priority) {
        // Binary search over the half-open range [start, end) that halves the range on each call
        // until an equal value is met or the range is empty. Example: list [1, 5, 9] and priority
        // 7: m=1 (5 < 7) goes right to [2, 3), m=2 (9 > 7) goes left to [2, 2), which is empty, so
        // 7 is inserted at index 2, giving [1, 5, 7, 9].
        int m = (start + end) / 2;

        // An empty range leaves m equal to start, the position that keeps the list ascending; the
        // value is inserted there and m returned.
        if (start >= end) {
            priorities.add(m, priority);
        } else {
            // An equal priority goes in front of the match found, so the list stays ascending;
            // inserting 5 into [1, 5, 9] puts it at index 1.
            if (priorities.get(m) == priority) {
                priorities.add(m, priority);
                return m;
            } else if (priorities.get(m) > priority) {
                return findInsertIndex(priorities, start, m, priority);
            } else {
                return findInsertIndex(priorities, m + 1, end, priority);
            }
        }
        return m;
    }

    /**
     * 重置缓存及状态属性
     */
    public static void reset() {
        // Setting lastFetchTime to -1 makes the age check in refreshNotices exceed CACHE_DURATION,
        // so the next getNotice contacts the server again; autoShow returns to true so an isAuto
        // notice may again ask for a dialog.
        notices.clear();
        lastFetchTime = -1;
        autoShow = true;
    }

    /**
     * 获得最高优先级的游戏公告
     *
     * @param context
     * @param callback
     */
    public static void getNotice(final Context context, final Callback<JSONObject> callback) {
        SdkLogger.debug(TAG, "getNotice", "getNotice");
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // refreshNotices returns true with an empty list while a failed or empty fetch is
                // still cached, so the size is checked as well. Index 0 holds the notice with the
                // smallest priority value.
                if (refreshNotices() && notices.size() > 0) {
                    JSONObject noticeInfo = notices.get(0);
                    try {
                        // The notice's "content" field becomes the title and "contentDetail" the
                        // body; a missing field throws and ends in the null callback below.
                        String title = noticeInfo.getString("content");
                        String content = noticeInfo.getString("contentDetail");
                        boolean showDialog = false;
                        // Only the first isAuto notice delivered while autoShow is true asks for a
                        // dialog; clearing autoShow makes later calls report showDialog false
                        // until reset or setAutoShow(true).
                        if (noticeInfo.optBoolean("isAuto", false) && autoShow) {
                            showDialog = true;
                            setAutoShow(false);
                        }

                        JSONObject info = new JSONObject();
                        info.put("title", title);
                        info.put("content", content);
                        info.put("showDialog", showDialog);
                        // The callback runs on this worker thread with code -2 whether or not a
                        // notice was found; a null second argument means none.
                        callback.callback(-2, info);
                        return;
                    } catch (JSONException e) {
                        SdkLogger.report(TAG, "getNotice", "json", "", e, 62, "core_4.1.4");
                    }
                }
                callback.callback(-2, null);

            }
        })).start();


    }

    /**
     * 展示游戏公告弹出框
     *
     * @param context    上下文
     * @param title      公告标题
     * @param content    公告内容
     * @param delayMillis 距当前时间的延迟时间，单位毫秒
     */
    public static void showNoticeDialog(final Context context, final String title, final String content, int delayMillis) {
        // The dialog is built on the main looper because it touches the UI. delayMillis is a delay
        // in milliseconds.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoticeDialogConfig dialogConfig = NoticeDialog.getInstance().createConfig();
                dialogConfig.titleConfig.text = title;
                dialogConfig.contentConfig.text = content;
                ((ButtonConfig) dialogConfig.btnConfig).visibile = false;
                // Shown with the title and content set above and its button hidden, then counted
                // under the dialog-show stat event.
                NoticeDialog.show(context, dialogConfig);
                SdkLogger.stat("widget_notice_dialog_show", "", "");
            }
        }, delayMillis);
    }

    /**
     * 设置是否自动显示公告
     *
     * @param autoShow
     */
    public static void setAutoShow(boolean autoShow) {
        GameNoticeController.autoShow = autoShow;
    }

    /**
     * 获得游戏公告列表
     * <p/>
     * 此方法支持多线程调用，当多个线程同时向server请求获取公告列表时，在第一个线程即找到公告列表的情况下，
     * 其他线程直接返回true，同时利用锁保证notices在多个线程写入时数据的安全性
     *
     * @return 如果能成功获取到游戏公告，返回true；否则返回false
     */
    private static synchronized boolean refreshNotices() {
        // 缓存无效时，从server获取
        if (notices == null || (System.currentTimeMillis() - lastFetchTime) > CACHE_DURATION) {
            // Reached when the cache is older than CACHE_DURATION (300000 ms); with lastFetchTime
            // at -1 after startup or reset, this is always the case.
            SdkLogger.debug(TAG, "getGameNotice", "获取公告");
            SdkServerService mainService = new SdkServerService();
            JSONObject params = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                data.put("msgType", MSG_TYPE_NOTICE);
                params.put("data", data);
                params.put("service", NOTICE_SERVICE);
                ServiceResult result = mainService.execute("callSdkServer", params, "");
                // Success means the result status equals the ordinal of Status.OK; any other
                // status is logged and handled as having no notices.
                if (result.getStatus() == ServiceResult.Status.OK.ordinal()) {
                    try {
                        JSONObject json = new JSONObject(result.getMessage());
                        JSONObject jsonData = json.getJSONObject("data");
                        JSONArray jsonMsgs = jsonData.getJSONArray("msgs");
                        if (jsonMsgs.length() > 0) {
                            // priorityList mirrors the priorities of the notices already placed,
                            // so the index found for it is also the right position in notices;
                            // both lists grow by one per message. A notice without a priority gets
                            // Integer.MAX_VALUE and lands after all others.
                            ArrayList<Integer> priorityList = new ArrayList<Integer>();
                            notices = new ArrayList<JSONObject>();
                            for (int i = 0; i < jsonMsgs.length(); i++) {
                                JSONObject notice = jsonMsgs.getJSONObject(i);
                                int priority = notice.optInt("priority", Integer.MAX_VALUE);
                                int index = findInsertIndex(priorityList, 0, priorityList.size(), priority);
                                notices.add(index, notice);
                            }
                            // The fetch time is stamped only after the whole array is read, so the
                            // next five minutes reuse this list without a request.
                            lastFetchTime = System.currentTimeMillis();
                            return true;
                        }
                    } catch (JSONException e) {
                        SdkLogger.error(TAG, "getGameNotice", "公告数据解析失败:" + e.getMessage());
                    }
                    // Reached when the array is empty or parsing failed partway; the code below
                    // then replaces any partly built list with an empty one.
                    SdkLogger.debug(TAG, "getGameNotice", "没有可显示的公告");
                } else {
                    SdkLogger.error(TAG, "getGameNotice", "获取公告失败,status=" + result.getStatus());
                }
            } catch (JSONException e) {
                SdkLogger.error(TAG, "getGameNotice", "创建JSON数据失败:" + e.getMessage());
            }
            //逻辑至此，说明未获取到可用公告，清空旧公告并重置上次拉取时间，在CACHE_DURATION时间内不会重复获取
            notices = new ArrayList<JSONObject>();
            lastFetchTime = System.currentTimeMillis();
            return false;
        }
        // The cache is still fresh: true is returned even if the cached list is empty, leaving
        // getNotice to check the size.
        return true;
    }

}

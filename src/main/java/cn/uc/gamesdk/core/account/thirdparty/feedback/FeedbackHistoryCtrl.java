/*
 * Shows a full-window overlay listing the user's past feedback over an activity, then fills it
 * from a server request. show() reuses or rebuilds the one static view and rewires its two
 * buttons. It then adds the view to the activity's window, opens the loading dialog and fetches
 * the list on a new thread. Every result, error and dialog close from that thread is posted back
 * through SdkGlobals.handler, which is the only place the view is touched after the fetch.
 * SdkGlobals.feedbackShowing is set by show() and cleared by dismiss(), which posts the view's
 * removal.
 */
package cn.uc.gamesdk.core.account.thirdparty.feedback;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.uc.gamesdk.core.container.LoadingDialog;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史反馈界面控制器
 *
 */
public class FeedbackHistoryCtrl {
    private static final String logTag = "FeedBackHistoryLayoutCtrl";
    /**
     * Created on the first show() with that call's activity, and again when a later show() comes
     * from another activity.
     */
    private static FeedbackHistoryView historyView = null;


    /**
     * The flag is cleared at once, but the removal runs later on the handler. With no view ever
     * created, only the flag changes.
     */
    public static void dismiss(){
        SdkGlobals.feedbackShowing = false;
        if (null != historyView) {
            SdkGlobals.handler.post(new Runnable() {

                @Override
                public void run() {
                    historyView.removeFromWindow();
                }
            });
        }
    }

    public static void show(Activity activity){
        // This is a reference comparison, so a show() from a different Activity instance builds a
        // fresh view bound to that activity's context.
        if(null == historyView || historyView.getContext() != activity){
            historyView = new FeedbackHistoryView(activity);
        }
        SdkGlobals.feedbackShowing = true;
        // Both listeners are set again on every show(), replacing the ones from earlier calls. The
        // feedback button closes this overlay before opening the submit screen.
        historyView.setFeedbackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackHistoryCtrl.dismiss();
                FeedbackSubmitCtrl.show();
            }
        });
        historyView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackHistoryCtrl.dismiss();
            }
        });
        // Adds whatever historyView holds now, so the view must be assigned above before this
        // call.
        addViewToWindow(activity);
        // The loading dialog is given SdkGlobals.context rather than the activity passed in.
        LoadingDialog.show(SdkGlobals.context);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // This is a blocking network call, which is why it runs on this worker thread and
                // not the UI thread.
                final HttpResponse response = FeedbackDataApi.fetchFeedbackList();
                if (response.isSuccess()) {
                    final JSONObject obj = response.getData();
                    try {
                        // Missing data or a missing or non-array "feedbackList" goes to the catch
                        // below, which logs and closes the loading dialog with a message.
                        final JSONArray feedbackList = obj
                                .getJSONArray("feedbackList");
                        // The list is handed to the view only on the handler. historyView is read
                        // when the runnable runs, not when it was posted.
                        SdkGlobals.handler.post(new Runnable() {


                            @Override
                            public void run() {

                                // Each of the three outcomes calls both cancel and dismiss before
                                // doing anything else, so the loading dialog never stays up after
                                // the fetch.
                                LoadingDialog.cancel();
                                LoadingDialog.dismiss();

                                historyView.setFeedbackList(feedbackList);
                            }
                        });


                    } catch (Exception e) {

                        e.printStackTrace();
                        // The report carries the exception, its message and the code 62, the same
                        // code the login controllers use for JSON failures.
                        SdkLogger.report(logTag,
                                "initFeedBackHistoryLayout","获取json数据异常",e.getMessage(),e, 62, "core_4.1.4");
                        SdkGlobals.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.cancel();
                                LoadingDialog.dismiss();
                                ToastUtil.show("获取反馈记录失败");
                            }
                        });
                    }
                } else {
                    // For an unsuccessful response, the toast shows the server's message text and
                    // the view keeps whatever list it already had.
                    SdkGlobals.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.cancel();
                            LoadingDialog.dismiss();
                            ToastUtil.show(response.getMessage());
                        }
                    });

                }

            }
        }).start();
    }

    /**
     * The window is full width and height, anchored top-left, with an application window type. The
     * translucent pixel format lets the activity show through wherever the view is transparent.
     */
    private static void addViewToWindow(Activity activity){
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        LayoutParams p = new LayoutParams();
        p.gravity = Gravity.LEFT | Gravity.TOP;
        p.width = LayoutParams.FILL_PARENT;
        p.height = LayoutParams.FILL_PARENT;
        p.type = LayoutParams.TYPE_APPLICATION;
        p.format = PixelFormat.TRANSLUCENT;
        windowManager.addView(historyView, p);
    }
}

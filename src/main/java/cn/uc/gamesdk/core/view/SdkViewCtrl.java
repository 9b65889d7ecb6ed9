/*
 * Keeps one shared controller for the SDK's host activity and the views shown in it: at most one
 * web bridge view and one dialog view at a time. attachActivity stores an IActivityControl
 * activity, installs activityListener on it so lifecycle, key and activity-result events reach the
 * views, and then runs any queued work. show reads activity_work_type from the bundle to decide
 * among a notice dialog, an account widget, a dialog view or a web bridge, and reuses an existing
 * view by passing it a new intent. runWhenActivityReady queues callbacks and asks the host to
 * start an activity when none is attached. A reference count and finish tie everything together:
 * when the count falls to zero, all views are closed and the activity is finished if ActivityUtil
 * allows it.
 */
package cn.uc.gamesdk.core.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountWidget;
import cn.uc.gamesdk.core.activity.ActivityUtil;
import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.core.container.ActivityView;
import cn.uc.gamesdk.core.container.BridgeView;
import cn.uc.gamesdk.core.container.DialogView;
import cn.uc.gamesdk.core.container.ViewContainer;
import cn.uc.gamesdk.core.container.toolbar.ToolbarView;
import cn.uc.gamesdk.core.notice.NoticeDialog;
import cn.uc.gamesdk.core.notice.NoticeDialogConfig;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("NewApi")
public class SdkViewCtrl{
    private static final String TAG = "SdkViewCtrl";
    
    private static SdkViewCtrl instance = null;
    private Activity activity = null;
    private WebBridge webBridge = null;
    private DialogView dialogView = null;
    /**
     * Reset to zero by finish and never allowed below zero by acquireRef and releaseRef.
     */
    private Integer refCount = 0;
    
    /**
     * Delivered at most once, in the type 13 branch for request 101, and cleared right after
     * delivery.
     */
    private ValueCallback<Uri> fileChooserCallback = null;
    /**
     * Receives every event type except 11, after the local handling has run.
     */
    SdkCallbackListener<Boolean,Bundle> callbackListener;

    /**
     * The return value matters only for type 11, where it reports whether a view consumed the key;
     * every other type returns false.
     */
    private SdkCallbackListener<Boolean,Bundle> activityListener = new SdkCallbackListener<Boolean,Bundle>() {
        @Override
        public Boolean callback(int nType, Bundle bundle) {
            switch (nType) {
                case 1:
                    break;
                case 8:
                    if (webBridge != null) {
                        webBridge.onStop();
                    }
                    // The activity is finished on type 8 only when it is not marked to be kept and
                    // the app is in the background.
                    boolean isNeedFinish = (!ToastUtil.isKeepActivity() && ToastUtil.isBackground());
                    SdkLogger.info(TAG, "callback", "ON_STOP isNeedFinish:" + isNeedFinish);
                    if (isNeedFinish) {
                        ActivityUtil.prepareFinish();
                        finish();
                    }
                    break;
                case 9:
                    if (webBridge != null) {
                        webBridge.onResume();
                    }
                    
                    break;
                case 10:{
                    if (webBridge != null) {
                        webBridge.onPause();
                    }
                }
                break;
                case 11: {
                    if (bundle != null) {
                        int  keyCode = bundle.getInt("keyCode");
                        KeyEvent event = (KeyEvent)bundle.getParcelable("keyEvent");
                        // Keys go first to a visible bridge, then to a visible dialog, and
                        // otherwise to the account widgets.
                        if (webBridge != null && webBridge.isShowing()) {
                            return webBridge.onKeyDown(keyCode, event);
                        } else if( dialogView != null && dialogView.isShowing()){
                            return dialogView.onKeyDown(keyCode, event);
                        } else {
                            return AccountWidgetRegistry.onKeyDown(activity,keyCode, event);
                        }
                    }
                }
                // Type 11 always returns from inside the switch, so key events are never forwarded
                // to callbackListener, even when the bundle is null.
                return false;
                case 7: {
                    if (webBridge != null) {
                        webBridge.onLowMemory();
                    } else if (dialogView != null) {
                        dialogView.onLowMemory();
                    }
                }
                break;
                case 13: {
                    // Unlike type 11, this branch reads the bundle without a null check.
                    int requestCode = bundle.getInt("requestCode");
                    int resultCode = bundle.getInt("resultCode");
                    Intent dataIntent  = (Intent)bundle.getParcelable("data");
                    
                    // Results for other request codes are not handled here, but they still reach
                    // callbackListener below.
                    if (requestCode == 101) {
                        if (webBridge != null && fileChooserCallback != null) {
                            Uri result = null;
                            // An answer without a data URI (a multi-selection) gives null.
                            if (dataIntent != null && dataIntent.getData() != null && resultCode == Activity.RESULT_OK) {
                                result = dataIntent.getData();
                                String fileName = result.getLastPathSegment();
                                // A remote file name is rejected with a toast, and the callback
                                // still receives null so the pending chooser is answered.
                                if (StringUtil.isRemoteFile(fileName)) {
                                    ToastUtil.show("不能获取文件，请选择本地文件");
                                    result = null;
                                } else if ("content".equals(result.getScheme())) {
                                    
                                    // A content URI is resolved through the MediaStore DATA column
                                    // to a file URI. Without a cursor, the column or a row, or with
                                    // an empty path, the content URI is passed on unchanged.
                                    String[] proj = { MediaStore.Images.Media.DATA };
                                    // Uses the attached activity, so this needs an activity to be
                                    // present when the result arrives.
                                    Cursor cursor = activity.managedQuery(result, proj, null, null, null);
                                    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                    String path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                                    if (StringUtil.isNotEmpty(path)) {
                                        result = Uri.fromFile(new File(path));
                                    }
                                }
                            }
                            // Delivered even when null (cancelled, rejected or without data), so
                            // the waiting chooser is always released; it is then cleared so a
                            // later result cannot reach it twice.
                            fileChooserCallback.onReceiveValue(result);
                            fileChooserCallback = null;
                        }
                    }
                }
                break;
                default:
                    break;
            }
            if(callbackListener != null) {
                callbackListener.callback(nType, bundle);
            }
            return false;
        }
    };
    
    private SdkViewCtrl() {

    }
    
    /**
     * Guard flags that make a nested close call return at once while a close of the same view is
     * already running.
     */
    private volatile boolean isClosingWebBridge = false;
    private volatile boolean isClosingDialog = false;

    public static synchronized SdkViewCtrl getInstance(){
        if(instance == null){
            synchronized(SdkViewCtrl.class){
                if(instance == null){
                    instance = new SdkViewCtrl();
                }
            }
        }

        return instance;
    }
    
    private Object lock = new Object();
    
    /**
     * Work waiting for an activity; filled by runWhenActivityReady and emptied by
     * flushPendingCallbacks, or dropped by finish.
     */
    private final ConcurrentLinkedQueue<Callback<Activity>> pendingCallbacks = new ConcurrentLinkedQueue<Callback<Activity>>();
    
    /**
     * Posts one runnable that checks every 3000 ms until the app is ready, then drains the whole
     * queue, calling each callback with -2 and the activity held at that moment.
     */
    private void flushPendingCallbacks() {
        if (!pendingCallbacks.isEmpty()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!ToastUtil.isAppReady()) {
                        SdkGlobals.handler.postDelayed(this, 3000L);
                    } else {
                        while(!pendingCallbacks.isEmpty()) {
                            pendingCallbacks.poll().callback(-2, activity);
                        }
                    }
                }
            };
            SdkGlobals.handler.post(runnable);
        }
    }
    
    /**
     * Only an IActivityControl activity replaces the stored one, but the queue is flushed either
     * way, so queued callbacks can run with whatever activity is stored, possibly null.
     */
    public SdkViewCtrl attachActivity(Activity activity) {
        if ((activity != null) &&
            (activity instanceof IActivityControl)) {
            ((IActivityControl)activity).setListener(activityListener);
            this.activity = activity;
        }
        
        flushPendingCallbacks();
        // Returns the shared instance so calls can be chained, as in
        // attachActivity(activity).show(bundle).
        return instance;
    }
    
    /**
     * 统一对webview及dialog的显示控制
     * 
     * @param bundle
     */
    public void show(Bundle bundle) {
        SdkLogger.debug(TAG, "show", "==activity show==");
        if (activity != null) {
            // The first show with an activity stores the application and starts ApplicationWatcher
            // once.
            if (SdkGlobals.application == null) {
                SdkGlobals.application = activity.getApplication();
                ApplicationWatcher.getInstance().start();
            }
            
            // A bundle carrying saved state only restores SdkGlobals and finishes; nothing is
            // shown.
            if (bundle != null && bundle.containsKey("state")) {
                SdkGlobals.restoreState(bundle.getBundle("state"));
                finish();
                return;
            }
            // A null bundle gives work type 0, which reaches the default case and shows nothing.
            int workType = bundle != null ? bundle.getInt("activity_work_type") : 0;
            // Types 1, 2, 3, 4, 6, 8 and 11 leave the switch and open a web bridge; 5, 7 and 9 are
            // handled inside and return; any other type returns without showing anything.
            switch (workType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 8:
                    break;
                case 11:
                    // Type 11 only flags hardware acceleration in the bundle before the bridge is
                    // built; since it is neither 6 nor 8, a new bridge for it is a BridgeView.
                    bundle.putBoolean("isHardwareAccelerated", true);
                    break;
                case 7:{
                    String title = bundle.getString("title");
                    String content = bundle.getString("content");
                    NoticeDialogConfig config = NoticeDialog.getInstance().createConfig();
                    
                    config.titleConfig.text = title;
                    config.contentConfig.text = content;
                    
                    ButtonConfig btnConfig = (ButtonConfig) config.btnConfig;
                    // The notice dialog is shown with its buttons hidden and no web view is
                    // opened.
                    btnConfig.visibile = false;
                    
                    NoticeDialog.show(activity, config);
                }
                    return;
                case 5:{
                    SdkLogger.debug(TAG, "show", "==Start widget==");
                    int loginType = bundle.getInt("login_view_type");
                    
                    // Only one account widget is shown at a time; a second request is logged and
                    // ignored.
                    if (!AccountWidgetRegistry.isShowing()) {
                        AccountWidget widget = AccountWidgetRegistry.getWidget(loginType, activity);
                        if(widget != null) {
                            widget.show();
                            AccountWidgetRegistry.setShowing(true);
                            SdkGlobals.loginWidgetEnabled = true;
                        } else {
                            // An unknown login view type gives no widget, and the bundle is
                            // reported instead.
                            SdkLogger.report(TAG, "show", "","", new IllegalArgumentException("登录参数无效--" + "bundle:" + StringUtil.bundleToString(bundle)), 2, CoreDispatcher.MVE);
                        }
                    } else {
                        SdkLogger.info(TAG, "show", "loginwidge is showing");
                    }
                }
                return;
                case 9:
                    SdkLogger.debug(TAG, "show", "==Open Activity==");
                    // An existing dialog view is reused and given the bundle as a new intent;
                    // addView runs in both cases.
                    if (this.dialogView != null) {
                        SdkLogger.debug(TAG, "show", "==Activity New Intent==");
                        Intent intent = new Intent();
                        intent.putExtra("data", bundle);
                        this.dialogView.onNewIntent(intent);
                    } else {
                        this.dialogView = new DialogView(activity, bundle);
                    }
                    this.dialogView.addView();
                    return;
                default:
                    return;
            }
            SdkLogger.debug(TAG, "show", "==Open Activity==");
            // An existing bridge is reused whatever the work type: a type 6 request while a
            // BridgeView is open goes to that BridgeView as a new intent rather than creating an
            // ActivityView.
            if(this.webBridge != null) {
                SdkLogger.debug(TAG, "show", "==Activity New Intent==");
                Intent intent = new Intent();
                intent.putExtra("data", bundle);
                this.webBridge.onNewIntent(intent);
            } else if (workType == 6) {
                this.webBridge = new ActivityView(activity, bundle);
            } else if (workType == 8) {
                this.webBridge = new ToolbarView(activity, bundle);
            } else {
                this.webBridge = new BridgeView(activity, bundle);
            }
            try {
            	// addView also runs for a reused bridge, so a failure here drops the reused one as
            	// well.
            	this.webBridge.addView();
            }catch (Exception e){
                // A bridge that could not be added is not kept for the next show.
                SdkLogger.report(TAG, "show", "unknown", "页面添加失败", e, 1, "core_4.1.4");
                this.webBridge = null;
            }
        } else {
            SdkLogger.info(TAG, "show", "Activity为空，无法展示信息");
        }
    }
    
    public void setFileChooserCallback(ValueCallback<Uri> callback) {
        fileChooserCallback = callback;
    }
    
    public void setCallbackListener(SdkCallbackListener<Boolean,Bundle> callbackListener) {
        this.callbackListener = callbackListener;
    }
    
    /**
     * Runs the callback at once when an activity is attached; otherwise it queues it, and only the
     * first queued callback sends the request to start an activity. For example, three calls with
     * no activity send one request and queue three callbacks, all run when attachActivity is
     * called.
     */
    public synchronized void runWhenActivityReady(Callback<Activity> callback) {
            synchronized (lock) {
                if (activity == null) {
                    if (pendingCallbacks.size() == 0) {
                        Bundle args = new Bundle();
                        args.putString("from", CoreDispatcher.DISPATCHER_NAME);
                        args.putInt("activity_work_type", 10);
                        Intent intent = new Intent();
                        intent.putExtra("data", args);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
                        Bundle intentArgs = new Bundle();
                        intentArgs.putParcelable("intent", intent);
                        // The start request is passed on through the core dispatcher's callback
                        // listener as type 0, with the intent under the key "intent" and work type
                        // 10 in its data.
                        CoreDispatcher.getInstance().getSdkCallbackListener().callback(0,intentArgs);
                    }
                    pendingCallbacks.add(callback);
                } else {
                    callback.callback(-2, activity);
                }
            }
    }
    
    /**
     * Sends the key to the attached activity's onKeyDown; with no activity it reports the key as
     * not handled.
     */
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        SdkLogger.debug(TAG, "onKeyEvent", "==onKeyEvent==");
        if(activity != null) {
            return activity.onKeyDown(keyCode, event);
        }
        return false;
    }
    
    public Activity getActivity() {
        return this.activity;
    }
    
    public void closeAllViews() {
        closeWebBridge();
        closeDialog();
    }
    
    /**
     * The field is checked again inside the lock on the bridge object, so only one caller finishes
     * and clears the bridge.
     */
    public void closeWebBridge() {
        if (!this.isClosingWebBridge) {
            this.isClosingWebBridge = true;
            if(this.webBridge != null){
                synchronized (this.webBridge) {
                    if(this.webBridge != null) {
                        this.webBridge.finish();
                        this.webBridge = null;
                    }
                }
            }
            this.isClosingWebBridge = false;
        }
    }

    /**
     * Same pattern as closeWebBridge, applied to the dialog view.
     */
    public void closeDialog(){
        if (!this.isClosingDialog) {
            this.isClosingDialog = true;
            if (this.dialogView != null) {
                synchronized (this.dialogView) {
                    if (this.dialogView != null) {
                        this.dialogView.finish();
                        this.dialogView = null;
                    }
                }
            }
            this.isClosingDialog = false;
        }
    }
    
    public boolean isActivityAlive() {
        return (activity != null && !activity.isFinishing());
    }
   
    /**
     * Views, history and account widgets are always cleared, but the activity is finished, dropped
     * and the pending queue emptied only when ActivityUtil allows it; otherwise the activity stays
     * attached.
     */
    public void finish() {
        SdkLogger.debug(TAG, "finish", "==finish==");
        this.refCount = 0;
        closeAllViews(); //确保所有有关窗口一定是被finish
        ViewContainer.clearHistoryStack();
        AccountWidgetRegistry.clear();
        if (activity != null) {
            if (ActivityUtil.canFinish()) {
                activity.finish();
                activity = null;
                pendingCallbacks.clear();
            }
        }
    }
    
    /**
     * A negative count is clamped to zero before counting, so the first acquire always leaves at
     * least 1.
     */
    public void acquireRef() {
        synchronized (lock) {
            if (refCount < 0) {
                refCount = 0;
            }
            refCount++;
        }
    }
    
    /**
     * Each release lowers the count, and reaching zero or below finishes. For example, two
     * acquires give 2, the first release gives 1, and the second gives 0 and calls finish; a
     * release at 0 drops the count to -1, resets it to 0 and finishes again.
     */
    public void releaseRef() {
        synchronized (lock) {
            this.refCount--;
            if (refCount <= 0) {
                refCount = 0;
                finish();
            }
        }
    }
}

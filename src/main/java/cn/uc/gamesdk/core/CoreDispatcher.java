/*
 * Routes SDK commands to their implementations. A static table maps each Commands value to an API
 * class, and invoke creates a fresh instance of that class for every call and hands it the
 * command, bundle, activity and listener. ActivityCallback is the one exception: it goes straight
 * to the SdkViewCtrl singleton, which attaches the activity and shows the view the bundle asks
 * for. register fills SdkGlobals from the host context and installs libListener, which turns
 * library events into re-login handling, web cache clearing and ucid history sync.
 */
package cn.uc.gamesdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.api.FloatButtonApi;
import cn.uc.gamesdk.core.api.InitApi;
import cn.uc.gamesdk.core.api.LoginApi;
import cn.uc.gamesdk.core.api.MiscApi;
import cn.uc.gamesdk.core.api.PayApi;
import cn.uc.gamesdk.core.api.UserInfoApi;
import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.core.stat.LoginEventLogger;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Dispatcher;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.consts.CommonConst;
import cn.uc.gamesdk.lib.consts.LibCallBackType;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.util.ToastUtil;

import java.util.HashMap;

public class CoreDispatcher extends Dispatcher{
    public static final String CLASS_NAME = "Core::Dispatcher";
    public static final String DISPATCHER_NAME = "core";
    public static final String MVE="core_4.1.4";
    private static final String LOG_SRC = DISPATCHER_NAME;
    /**
     * Set both by getInstance and by the constructor, so whichever instance was built last is the
     * one getInstance returns.
     */
    private static CoreDispatcher _coreDispatcher = null;
    
    /*
     * 定义接口与api实现的映射
     * 每个公开出来的接口必须在该map里配置实现类
     * */
    @SuppressWarnings("rawtypes")
    private static HashMap<Commands, java.lang.Class> apiClassMap = new HashMap<Commands, java.lang.Class>();
    
    public static synchronized CoreDispatcher getInstance(){
        if (_coreDispatcher == null){
            _coreDispatcher = new CoreDispatcher();
        }
        return _coreDispatcher;
    }
    
	static {
		apiClassMap.put(Commands.InitSdk, InitApi.class);

		apiClassMap.put(Commands.Pay, PayApi.class);
		apiClassMap.put(Commands.UPointCharge, PayApi.class);

		apiClassMap.put(Commands.LoginGuest, LoginApi.class);
		apiClassMap.put(Commands.BindGuest, LoginApi.class);
		apiClassMap.put(Commands.Login, LoginApi.class);
		apiClassMap.put(Commands.Logout, LoginApi.class);
		apiClassMap.put(Commands.SetLogoutNotifyListener, LoginApi.class);

		apiClassMap.put(Commands.EnterUI, MiscApi.class);
		apiClassMap.put(Commands.EnterUserCenter, MiscApi.class);

		apiClassMap.put(Commands.SubmitExtendData, MiscApi.class);
		apiClassMap.put(Commands.NotifyZone, MiscApi.class);
		apiClassMap.put(Commands.ExitSdk, MiscApi.class);

		apiClassMap.put(Commands.GetUCVipInfo, UserInfoApi.class);
		apiClassMap.put(Commands.GetUCZoneFriendList, UserInfoApi.class);
		apiClassMap.put(Commands.GetSid, UserInfoApi.class);
		apiClassMap.put(Commands.IsUCVip, UserInfoApi.class);

		/* Float Button Api */
		apiClassMap.put(Commands.CreateFloatButton, FloatButtonApi.class);
		apiClassMap.put(Commands.ShowFloatButton, FloatButtonApi.class);
		apiClassMap.put(Commands.DestroyFloatButton, FloatButtonApi.class);
	}
    
	/**
	 * Because the constructor overwrites the singleton, building a second CoreDispatcher directly
	 * replaces the instance that getInstance hands out.
	 */
	public CoreDispatcher(){
		SdkLogger.init(LOG_SRC);
		_coreDispatcher = this;
	}
	
	/**
	 * The result is always a Bundle: the API's own result, or one with status -2 when nothing ran.
	 */
	@SuppressWarnings("rawtypes")
	public Bundle invoke(Commands operationCode, Bundle bundle, Activity activity, UCCallbackListener<?> listener){
	Bundle result;
	switch (operationCode) {
		case ActivityCallback:
			//CoreDispatcher的CLASS_NAME就是Core::Dispatcher
			SdkLogger.debug(CLASS_NAME, "invoke","==activity callback==");	
            // Only activities implementing IActivityControl are attached and shown; others fall
            // through to the status -2 result.
            if (activity != null && activity instanceof IActivityControl) {
	           	SdkViewCtrl.getInstance().attachActivity(activity).show(bundle); 
            }
			break;
		default:
			java.lang.Class apiClass = apiClassMap.get(operationCode);
			if (apiClass != null) {
                try {
                    // A new API object is created for each call, so no state survives between
                    // calls in the API instance itself; the class needs an accessible no-argument
                    // constructor.
                    ICall callApi = (ICall) apiClass.newInstance();
                    return callApi.call(operationCode, bundle, activity, listener);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    // A failed instantiation breaks out of the switch, so the caller gets status
                    // -2 with no msg and nothing is reported, unlike an unmapped command.
                    break;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    break;
                }
            }
	        // Reached only when the command has no mapped class; this path reports the gap and
	        // returns status -2 with a msg naming the module and command.
	        SdkLogger.report(CLASS_NAME, "invoke","INNER",
	               String.format("%s模块中没有定义%s接口",DISPATCHER_NAME, operationCode.toString()),
	               null, 2, MVE);
            result = new Bundle();
            result.putInt("status", -2);
            result.putString("msg", String.format("%s模块中没有定义%s接口",DISPATCHER_NAME, operationCode.toString()));
            return result;
		}
		//执行到这里，相当于没执行，直接返回出去
        result = new Bundle();
        // ActivityCallback also ends here, so a successful show still reports status -2.
        result.putInt("status", -2);
		return result;
	}
	
    @Override
    public void register(Context context, String ve, SdkCallbackListener<Bundle,Bundle> callbackListener, HashMap<Commands, IDispatcher> dispatchers) {
    	SdkLogger.debug("Core::Dispatcher","register","==Core Dispatcher register==");
        // this.context is read only after the parent registration has run.
        super.register(context, ve, callbackListener, dispatchers);
        CommonConst.CLIENT_PARAM_KEY_VE = ve;
        
        //对SdkGlobals进行初始化
        SdkGlobals.context = this.context;
        // resources is kept from the first registration, while context, displayMetrics and the
        // callback listener are replaced on every register.
        if(SdkGlobals.resources == null){
            SdkGlobals.resources = SdkGlobals.context.getResources();
        }
        SdkGlobals.displayMetrics = this.context.getResources().getDisplayMetrics();
        SdkGlobals.libCallbackListener = libListener;
    }
    
	/**
	 * Created when the instance is created, before the constructor body runs, so it is never null
	 * when register publishes it.
	 */
	private Callback<LibCallBackType> libListener = new Callback<LibCallBackType>() {
		@Override
		public void callback(Integer callbackHandle, LibCallBackType extra) {
			switch (extra) {
				case ENTER_SDKUI_LOGIN :
					// SDK的登陆界面被显示了
					ToastUtil.show("请重新登录");
					// Marks that a new login is required before deciding which view to close.
					SdkPrefs.setNeedRelogin(true);
					if (AccountWidgetRegistry.isShowing()) {
						// The account type picks the value logged: 0 gives 60, anything above 500
						// (for example 501) gives 300, and everything else, including 500 or a
						// negative value, gives 104.
						int loginParamFlag = SdkPrefs.getAccountType();
						if (0 == loginParamFlag) {
							LoginEventLogger.showLoginView(60);
						} else if (500 < (loginParamFlag)) {
							LoginEventLogger.showLoginView(300);
						} else {
							LoginEventLogger.showLoginView(104);
						}
						// While an account widget is showing, every SDK view is closed; otherwise
						// only the dialog view is closed and a plain login event is logged.
						SdkViewCtrl.getInstance().closeAllViews();
					} else {
						LoginEventLogger.log("login");
						SdkViewCtrl.getInstance().closeDialog();
					}
					break;
				case CLEAR_WEBVIEW_RAMCACHE :
					WebBridge.toClearWebviewRAMCacheOnce();
					break;
				case SYNC_UCIDHISTORY_REMOTE :
					// 远程同步ucid_history
					LoginManager.syncUcidHistoryRemote(CoreDispatcher.this.context);
					break;
				default :
					break;
			}
		}
	};
}

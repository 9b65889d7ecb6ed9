/*
 * Builds the register screens for one account type, checks username and password lengths, and
 * fills the full register form with a suggested account. Layout types 4 and 301 give the full
 * form. Type 5 gives a read-only form whose submit enters the game and hands the returned token to
 * SougouLoginCtrl. When show displays a full form, fillRecommendedAccount opens a loading dialog,
 * starts a 2-second timer, and then fetches a suggestion on a background thread. The timer and the
 * fetch thread share timerExpired and the timer field, and whichever finishes first closes the
 * dialog.
 */
package cn.uc.gamesdk.core.account.thirdparty.feedback;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.account.RegisterController;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.account.widget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.account.widget.phonelogin.BaseRegisterCtrl;
import cn.uc.gamesdk.core.container.LoadingDialog;
import cn.uc.gamesdk.core.config.ConfigUtil;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.ErrorReporter;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.BrowserUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.network.NetMappingConfig;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SougouRegistController extends BaseRegisterCtrl {
	private static final String TAG = "SougouRegistCtrl";
	
	@Override
	protected int getAccountType() {
		return 502;
	}
	
	@Override
	public LoginWidget createLayout(int widgetId) {
		return createRegisterLayout(widgetId);
	}

	public SougouRegistController(Activity activity, Callback<Activity> exitCallback) {
		super(activity, exitCallback);
	}

	@Override
	protected boolean checkPassword(String password) {
		boolean result = false;
		// Empty input is checked first so it gets its own toast instead of the length message.
		if(StringUtil.isEmpty(password)){
			ToastUtil.show("密码不能为空");
		}else{
			// Because the pattern is anchored, the whole string must be 6 to 16 characters that
			// are not line terminators; for example, "abc12" (5) fails and "abcdef" (6) passes.
			Pattern pattern = Pattern.compile("^.{6,16}$");
			Matcher matcher = pattern.matcher(password);
			if(matcher.find()){
				result = true;
			}else{
				ToastUtil.show("请输入6~16位密码");
			}
		}
		return result;
	}
	
	/** 注册界面的按钮监听 */
	private View.OnClickListener agreementClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty config value shows a toast and opens no browser.
			String agreement = ConfigUtil.get("agreement");
			if (StringUtil.isEmpty(agreement)) {
                ToastUtil.show("网址为空");
			} else {
				BrowserUtil.open(activity, agreement);
			}
		}

	};
	
	/** 注册界面的按钮监听 */
	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ErrorReporter.report("LW_REGISTER_B");
			// 注册层: 注册按钮
			SdkLogger.debug(TAG, "_completeRegisterListener","开始注册搜狗账号");

			// 执行注册请求
			register(false, new Callback<HttpResponse>() {
				@Override
				public void callback(Integer resultCode, HttpResponse response) {
				}
			});
		}
	};
	protected View.OnClickListener enterGameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			enterGame(new Callback<HttpResponse>(){
				@Override
				public void callback(Integer resultCode, HttpResponse result) {
					// Only code 1 is handled; any other code falls through with no action.
					switch(result.getCode()){
					case 1:
						SdkLogger.debug(TAG, "enterGameListener", "获取搜狗渠道token");
						
						JSONObject resultObj = result.getData();
						try {
							SougouLoginCtrl.setToken(resultObj.getString("token"));
						} catch (JSONException e) {
							e.printStackTrace();
							// If the token is missing or unreadable, the error is logged and
							// reported and no token is set.
							SdkLogger.report(TAG, "enterGameListener",
									"获取json数据异常", e.getMessage(), e, 62, "core_4.1.4");
						}
						break;
					}
				}});
		}
	};
	
	@Override
	public RegisterLayout createRegisterLayout(int layoutType) {
		SdkLogger.debug(TAG, "WidgetLayoutFactory","生成搜狗注册界面");
		RegisterLayout registerLayout = null;
		// Types 4 and 301 share the full form with the agreement option, type 5 builds the quick
		// form, and every other type is passed to the base class.
		switch (layoutType) {
		case 4:
		case 301:
			RegisterLayoutConfig requiredRegistConfig = createRegisterConfig();
			registerLayout = new RegisterLayout(activity,
					layoutType, requiredRegistConfig);
			registerLayout.setSubmitListener(registerClickListener);
			registerLayout.setBackListener(backClickListener);
			registerLayout.setOptionListener(agreementClickListener);
			break;
		case 5:
			RegisterLayoutConfig quickRegisterConfig = createQuickLoginConfig();
			registerLayout = new RegisterLayout(activity,
					layoutType, quickRegisterConfig);
			// With no key listener and no cursor, the prefilled account and password fields can
			// only be viewed, not edited.
			registerLayout.getAccountField().getEditText().setKeyListener(null);
			registerLayout.getAccountField().getEditText().setCursorVisible(false);//失去光标  
			registerLayout.getPasswordField().getEditText().setKeyListener(null);
			registerLayout.getPasswordField().getEditText().setCursorVisible(false);//失去光标  
			registerLayout.setSubmitListener(enterGameClickListener);
			registerLayout.setBackListener(backClickListener);
			break;
		default:
			registerLayout = super.createRegisterLayout(layoutType);
			break;
		}
		return registerLayout;
	}
	
	/** 界面显示 */
	@Override
	public synchronized boolean show() {
		super.show();
		// The null check skips the fill when no widget exists, and the fill runs only for the
		// full-form layout types.
		if(widget != null){
			int widgetID = widget.getLayoutType();
			if(widgetID == 4 || widgetID == 301){
				fillRecommendedAccount();
			}
			
		}
		// Returns true whatever super.show returned.
		return true;
	}
	

	@Override
	protected boolean checkUsername(String account) {
		// Length is checked before the base class rules, so "abc" gets this toast and never
		// reaches super.checkUsername.
		Pattern pattern = Pattern.compile("^.{4,16}$");
		Matcher matcher = pattern.matcher(account);
		if(matcher.find()){
			return super.checkUsername(account);
		}else{
			ToastUtil.show("请输入4~16位账号");
			return false;
		}
	}

	/**
	 * Volatile because the timer thread writes it and the fetch thread reads it.
	 */
	private volatile boolean timerExpired = false;
	/** 在倒计时内获取推荐的注册账号密码并填入注册界面 */
	public void fillRecommendedAccount() {
		// The dialog is shown before the countdown and the fetch start, so either path can close
		// it.
		LoadingDialog.show(SdkGlobals.context);
		startInputTimer();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a network connection the thread ends at once and the timer alone closes
				// the dialog after 2 seconds.
				if(NetMappingConfig.isNetworkAvailable(SdkGlobals.context)){
					HttpResponse registerSuggestResponse = RegisterController.fetchSogouRegisterSuggest();
					// The suggestion is used only if it succeeds before the 2-second timer fires.
					// After timerExpired is set, a late response is dropped and the fields stay
					// empty until the next show starts a new countdown.
					if(registerSuggestResponse != null && registerSuggestResponse.isSuccess() && !timerExpired){
						SdkLogger.debug(TAG, "showView", "推荐注册账号获取在倒计时内返回结果");
						JSONObject registerSuggestData = registerSuggestResponse.getData();
						if(registerSuggestData != null){
							// Without data the timer stays and closes the loading dialog.
							cancelTimer();
							// Missing fields fall back to empty strings.
							final String account = registerSuggestData.optString("name", "");
							final String password = registerSuggestData.optString("password", "");
							LoadingDialog.cancel();
							SdkGlobals.handler.post(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.dismiss();
									// widget is checked again when the post runs, because
									// it may no longer be a RegisterLayout by then.
									if (widget instanceof RegisterLayout) {
										((RegisterLayout)widget).fillAccount(account, password);
									}
								}
							});
						}
					}
				}
			}
		}).start();
	}
	/**
	 * Holds the pending countdown, and is null when none is pending.
	 */
	private Timer timer = null;
	
	public void startInputTimer() {
		// Any earlier countdown is cancelled and the flag is reset, so repeated shows never leave
		// an old timer marking the new fetch as expired.
		cancelTimer();
		timerExpired = false;
		timer = new Timer();
		// A one-shot task runs after 2000 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The flag is set before the dialog closes, so a response that arrives afterwards
				// fails the check in the fetch thread and is dropped.
				timerExpired = true;
				cancelTimer();
				SdkLogger.debug(TAG, "startToInputTimer", "推荐注册账号获取倒计时结束");
				LoadingDialog.cancel();
				SdkGlobals.handler.post(new Runnable() {
					
					@Override
					public void run() {
						LoadingDialog.dismiss();
					}
				});
			}
		}, 2*1000);
	}

	/**
	 * Synchronized because the caller, the timer thread and the fetch thread can all call it, and
	 * the null check makes repeat calls do nothing.
	 */
	public synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}

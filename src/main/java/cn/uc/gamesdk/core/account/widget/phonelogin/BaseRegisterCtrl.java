/*
 * Base for registration controllers. createRegisterLayout wires the back button to act like the
 * back key and the submit button to run register, on a RegisterLayout built from
 * createRegisterConfig. register checks the trimmed username and the password, sends the
 * registration on a background thread with the loading dialog shown, and then, on the main thread,
 * either ends the account flow or, for channel account types, swaps in screen 5 filled with the
 * new credentials. enterGame then logs in with those credentials and ends the flow on success.
 * Subclasses supply getAccountType and createLayout.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.RegisterController;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.model.RegisterInfo;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 注册界面控制器的基类：界面类型 4/301 填账号密码注册，5 显示已有账号密码、提交时登录取 token。
 * getAccountType 为注册的账号类型（0 为 UC 账号，渠道为其登录类型）。
 */
public abstract class BaseRegisterCtrl extends AccountWidget {

	/** 返回按钮：同返回键 */
	protected View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes a null event; the base onKeyDown reads only the key code.
			onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		}
	};

	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Submit never asks to remember the password and passes no callback.
			register(false, null);
		}
	};

	public BaseRegisterCtrl(Activity activity, Callback<Activity> exitTrigger) {
		super(activity, exitTrigger);
	}

	protected abstract int getAccountType();

	@Override
	protected BaseConfig createConfig() {
		// Both createConfig and createRegisterLayout build from createRegisterConfig, so a
		// subclass that overrides it changes both.
		return createRegisterConfig();
	}

	public RegisterLayout createRegisterLayout(int layoutType) {
		RegisterLayout layout = new RegisterLayout(activity, layoutType, createRegisterConfig());
		layout.setSubmitListener(registerClickListener);
		layout.setBackListener(backClickListener);
		return layout;
	}

	protected RegisterLayoutConfig createRegisterConfig() {
		RegisterLayoutConfig config = new RegisterLayoutConfig();
		config.resolutionAdapt();
		return config;
	}

	/**
	 * Only the title and the submit label differ from the plain register config.
	 */
	protected RegisterLayoutConfig createQuickLoginConfig() {
		RegisterLayoutConfig config = new RegisterLayoutConfig();
		config.titleConfig.text = "您的账号";
		config.submitButtonConfig.text = "进入游戏";
		config.resolutionAdapt();
		return config;
	}

	protected boolean checkPassword(String password) {
		// Length counts Java chars: 5 fails, 6 and 20 pass, 21 fails. An empty or null password
		// fails before the length is read.
		if (StringUtil.isEmpty(password) || password.length() < 6 || password.length() > 20) {
			ToastUtil.show("密码要求6~20位之间");
			return false;
		}
		return true;
	}

	/**
	 * 子类的长度规则之后的共同规则：不能为空、不能有空格
	 */
	protected boolean checkUsername(String name) {
		// register passes a trimmed name, so only inner spaces reach the contains check, for
		// example "ab c"; other whitespace characters are not checked.
		if (StringUtil.isEmpty(name)) {
			ToastUtil.show("请输入用户名");
			return false;
		} else if (name.contains(" ")) {
			ToastUtil.show("用户名不能包含空格");
			return false;
		}
		return true;
	}

	/**
	 * 重新创建表单
	 */
	public void init() {
		refreshLayout();
	}

	/**
	 * 清空表单中已填的内容
	 */
	public void refresh() {
		// Does nothing while the current view is not a RegisterLayout.
		if (widget instanceof RegisterLayout) {
			((RegisterLayout) widget).fillAccount("", "");
		}
	}

	public BaseRegisterCtrl getTipsWidget() {
		return this;
	}

	public void setTips(String tips) {
		ToastUtil.show(tips);
	}

	/**
	 * 校验表单并在后台注册；UC 账号成功后登录完成，关闭账号界面，渠道账号转到界面 5。结果在主线程交给 callback（可为 null）
	 */
	protected void register(boolean rememberPassword, final Callback<HttpResponse> callback) {
		// Also returns when no view exists, since instanceof is false for null.
		if (!(widget instanceof RegisterLayout)) {
			return;
		}
		RegisterLayout layout = (RegisterLayout) widget;
		// The username is trimmed, but the password is kept exactly as typed.
		String account = layout.getAccountField().getEditText().getText().toString().trim();
		String password = layout.getPasswordField().getEditText().getText().toString();
		if (!checkUsername(account) || !checkPassword(password)) {
			return;
		}
		final RegisterInfo info = new RegisterInfo(account, password, rememberPassword, getAccountType());
		// 渠道账号注册不带会话：注册后显示账号密码（界面 5），进入游戏时登录
		final boolean channel = getAccountType() > 500;
		// The loading dialog is raised before the thread starts, and every branch of the posted
		// runnable lowers it again.
		handler.sendEmptyMessage(1);
		new Thread("Register") {
			@Override
			public void run() {
				// A blocking call made off the main thread; its response decides everything below.
				final HttpResponse response = RegisterController.registerWithRetry(1, info);
				if (response.isSuccess() && !channel) {
					// For a non-channel account, completion happens on the worker thread, before
					// any view changes.
					RegisterController.completeRegistration();
				}
				// All view changes are posted to the main thread through the shared SDK handler.
				SdkGlobals.handler.post(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(2);
						if (response.isSuccess() && channel) {
							// close detaches the register view before createLayout(5) replaces it,
							// and show then attaches the new view and marks this controller as
							// shown. widgetType is not changed, so a later refreshLayout rebuilds
							// the original type.
							close();
							widget = createLayout(5);
							((RegisterLayout) widget).fillAccount(info.getUserName(), info.getPassword());
							show();
						} else if (response.isSuccess()) {
							// A successful non-channel registration clears the registry and ends
							// the SDK view.
							AccountWidgetRegistry.clear();
							SdkViewCtrl.getInstance().finish();
						} else {
							ToastUtil.show(response.getMessage());
						}
						// The callback gets the response code on success and on failure, after the
						// views have been updated.
						if (callback != null) {
							callback.callback(response.getCode(), response);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 用界面上的账号密码登录，应答的 data 中带 token；成功后登录完成，关闭账号界面
	 */
	protected void enterGame(final Callback<HttpResponse> callback) {
		if (!(widget instanceof RegisterLayout)) {
			return;
		}
		RegisterLayout layout = (RegisterLayout) widget;
		// The fields are read on the main thread before the worker starts, so later edits do not
		// affect this request.
		final AliyunRequest request = new AliyunRequest();
		request.setAccount(layout.getAccountField().getEditText().getText().toString().trim());
		request.setPassword(layout.getPasswordField().getEditText().getText().toString());
		request.setAccountType(getAccountType());
		handler.sendEmptyMessage(1);
		new Thread("EnterGame") {
			@Override
			public void run() {
				final HttpResponse response = LoginManager.login(request);
				SdkGlobals.handler.post(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(2);
						if (response.isSuccess()) {
							AccountWidgetRegistry.clear();
							SdkViewCtrl.getInstance().finish();
							// Listeners are told of the login only after the views have been
							// closed.
							LoginNotifier.notifyResult(0, "登录成功");
						} else {
							ToastUtil.show(response.getMessage());
						}
						// Unlike in register, the callback is called without a null check, so
						// callers must pass one.
						callback.callback(response.getCode(), response);
					}
				});
			}
		}.start();
	}
}

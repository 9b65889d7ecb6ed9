/*
 * Account widget with no layout or config of its own. show looks up the third-party entry named
 * "4399" and passes it, with this widget's type, to ThirdPartyLoginCtrl.startLogin.
 * handleLoginResult only logs the response code.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import android.app.Activity;

import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyConfig;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyInfo;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyLoginCtrl;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountViewController;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountWidget;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.ToastUtil;

/**
 * 4399（SSJJ 渠道）登录：没有自己的界面，显示时打开系统配置中 4399 的授权登录页
 */
public class Uc4399LoginController extends AccountWidget implements AccountViewController {
	private static final String TAG = "Uc4399LoginCtrl";

	public Uc4399LoginController(Activity activity, Callback<Activity> callback) {
		super(activity, callback);
	}

	@Override
	public LoginWidget createLayout(int type) {
		// Both factory hooks return null because show never builds a view for this widget.
		return null;
	}

	@Override
	protected BaseConfig createConfig() {
		return null;
	}

	@Override
	public synchronized boolean show() {
		ThirdPartyInfo info = ThirdPartyConfig.getInfo("4399");
		// Without the config entry or an activity, show displays a toast and returns false so the
		// caller knows nothing was opened.
		if (info == null || activity == null) {
			ToastUtil.show("4399登录暂时不可用");
			return false;
		}
		ThirdPartyLoginCtrl.startLogin(activity, info, getWidgetType(), null);
		return true;
	}

	@Override
	public void handleLoginResult(HttpResponse response) {
		SdkLogger.debug(TAG, "handleLoginResult", "4399登录结果: " + (response == null ? null : response.getCode()));
	}
}

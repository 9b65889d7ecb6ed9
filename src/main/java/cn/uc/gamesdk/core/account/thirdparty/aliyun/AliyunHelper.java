/*
 * Static helpers around AccountManager for a single account type. isSupported checks that an
 * authenticator for the type is registered. getAccount picks the first account of that type.
 * fetchToken asks that account for a token whose token type is the dynamic code. startLogin
 * launches the system account chooser limited to the type. The token request is asynchronous, and
 * the chooser result comes back through the activity's onActivityResult with the given request
 * code.
 */
package cn.uc.gamesdk.core.account.thirdparty.aliyun;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 系统（YunOS）账号：通过 AccountManager 取设备上的阿里云账号，用服务端下发的动态码换取登录 token
 */
public class AliyunHelper {
	private static final String TAG = "AliyunHelper";
	/** 系统账号的类型 */
	static final String ACCOUNT_TYPE = "com.aliyun.account";

	/**
	 * @return 系统提供该类型账号的认证器时为 true
	 */
	public static boolean isSupported(Context context) {
		if (context == null) {
			return false;
		}
		for (AuthenticatorDescription desc : AccountManager.get(context).getAuthenticatorTypes()) {
			if (ACCOUNT_TYPE.equals(desc.type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return 设备上第一个该类型的账号，没有时为 null
	 */
	public static Account getAccount(Activity activity) {
		Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
		// When several accounts of the type exist, only the first one is used.
		return accounts.length > 0 ? accounts[0] : null;
	}

	/**
	 * 以动态码为 token 类型向系统账号取 token，在主线程回调，失败时 token 为 null
	 */
	public static void fetchToken(Account account, String dynamicCode, Activity activity, final Callback<String> listener) {
		// Passing the activity lets AccountManager start any screen the authenticator needs. The
		// null handler means the callback runs on the main thread.
		AccountManager.get(activity).getAuthToken(account, dynamicCode, null, activity, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				String token = null;
				try {
					token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
				} catch (Exception e) {
					SdkLogger.error(TAG, "fetchToken", e.getMessage());
				}
				// The code is always 0, so a failed or cancelled request shows up only as a null
				// token.
				listener.callback(0, token);
			}
		}, null);
	}

	/**
	 * 打开系统的添加账号界面，结果以 requestCode 回到 activity
	 */
	public static void startLogin(Activity activity, int requestCode) {
		// The single-entry type array limits the chooser to this account type. The other arguments
		// are left null.
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null);
		activity.startActivityForResult(intent, requestCode);
	}
}

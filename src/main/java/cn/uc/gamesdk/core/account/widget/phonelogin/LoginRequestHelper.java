/*
 * Runs LoginManager.login on a new thread for each call and posts the outcome to the main thread
 * through the shared SDK handler, where the listener receives it.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.request.AliyunRequest;

/**
 * 在后台线程发出登录请求，结果在主线程交给 listener：应答成功时 onSuccess，否则 onError。
 * 第三方授权登录的请求以请求类型（301 QQ、302 支付宝、303 淘宝、701 4399）为账号类型登录
 */
public class LoginRequestHelper {
	public static void send(final AliyunRequest request, final LoginResultListener listener) {
		if (request.getRequestType() != 0) {
			// A nonzero request type replaces any account type the caller set; a request type of 0
			// leaves the account type as it is.
			request.setAccountType(request.getRequestType());
		}
		new Thread("LoginRequest") {
			@Override
			public void run() {
				final HttpResponse response = LoginManager.login(request);
				SdkGlobals.handler.post(new Runnable() {
					@Override
					public void run() {
						// A null response is reported through onError, so onError must handle a
						// null response.
						if (response != null && response.isSuccess()) {
							listener.onSuccess(response, request);
						} else {
							listener.onError(response, request);
						}
					}
				});
			}
		}.start();
	}
}

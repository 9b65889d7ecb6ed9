/*
 * Two-method result callback. onSuccess can receive a null response, as when the password-change
 * screen is skipped.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.request.AliyunRequest;

/**
 * 登录请求的结果：应答成功时 onSuccess，否则 onError，两者都在主线程调用
 */
public interface LoginResultListener {
	void onSuccess(HttpResponse response, AliyunRequest request);

	void onError(HttpResponse response, AliyunRequest request);
}

/*
 * Contract for handing a third-party login response to its controller.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import cn.uc.gamesdk.lib.net.HttpResponse;

/**
 * 渠道登录控制器接收第三方账号登录的应答
 */
public interface AccountViewController {
	void handleLoginResult(HttpResponse response);
}

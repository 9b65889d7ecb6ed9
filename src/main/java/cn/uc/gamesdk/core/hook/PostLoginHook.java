package cn.uc.gamesdk.core.hook;

import cn.uc.gamesdk.core.notice.login.LoginNoticeManager;
import cn.uc.gamesdk.lib.collection.SwitchStore;

/**
 * 每次登录成功、登录状态保存之后执行的工作：公告开关 afterLogin 打开时展示登录后公告（场景 502）。
 */
public class PostLoginHook {

	public static void run() {
		if (SwitchStore.isEnabled("afterLogin")) {
			new LoginNoticeManager().showNotice(502);
		}
	}
}

/*
 * Runs two independent steps after login. It shows the scene-502 login notice when the afterLogin
 * switch is on. It also fetches the game notice asynchronously and shows it as a dialog when the
 * notice asks for one.
 */
package cn.uc.gamesdk.core.hook;

import android.content.Context;

import cn.uc.gamesdk.core.notice.GameNoticeController;
import cn.uc.gamesdk.core.notice.login.LoginNoticeManager;
import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;

import org.json.JSONObject;

/**
 * 每次登录成功、登录状态保存之后执行的工作：公告开关 afterLogin 打开时展示登录后公告（场景 502）；
 * 游戏公告中最优先的一条标为自动展示时，在当前界面弹出（每次登录最多一次）。
 */
public class PostLoginHook {

	public static void run() {
		if (SwitchStore.isEnabled("afterLogin")) {
			new LoginNoticeManager().showNotice(502);
		}
		GameNoticeController.getNotice(SdkGlobals.context, new Callback<JSONObject>() {
			@Override
			public void callback(Integer code, JSONObject notice) {
				// The foreground context is read when the callback fires, not when run starts,
				// because the screen may have changed meanwhile. If there is no context, or
				// showDialog is false or absent, nothing is shown.
				Context context = ActivityTracker.getInstance().getCurrentContext();
				if (notice != null && notice.optBoolean("showDialog") && context != null) {
					GameNoticeController.showNoticeDialog(context, notice.optString("title"), notice.optString("content"), 0);
				}
			}
		});
	}
}

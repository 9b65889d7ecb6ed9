/*
 * Builds the QQ login confirmation dialog and reports each button through an optional
 * WidgetCallback. The confirm path fires its event first and then calls
 * ThirdPartyLoginCtrl.relogin. A neutral button appears only when a saved QQ record exists for the
 * current game's id.
 */
package cn.uc.gamesdk.core.account.thirdparty.qq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyInfo;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyLoginCtrl;
import cn.uc.gamesdk.core.account.widget.phonelogin.WidgetCallback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.entity.account.QqLoginRecord;

/**
 * QQ 登录确认框：确定时以事件 1 回调（隐藏登录界面）并开始 QQ 授权登录；
 * 本游戏登录过 QQ 时可选用该账号，以事件 0 和 QqLoginRecord 回调；取消时以事件 0 回调。
 */
public class QqLoginDialog extends AlertDialog {

	protected QqLoginDialog(Context context) {
		super(context);
	}

	public static class QqLoginDialogBuilder {
		private final Activity activity;
		private WidgetCallback<Integer> callback;
		private ThirdPartyInfo info;

		public QqLoginDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public QqLoginDialogBuilder setCallback(WidgetCallback<Integer> callback) {
			this.callback = callback;
			return this;
		}

		public QqLoginDialogBuilder setInfo(ThirdPartyInfo info) {
			this.info = info;
			return this;
		}

		public QqLoginDialog build() {
			final QqLoginDialog dialog = new QqLoginDialog(activity);
			// The title uses the configured name in upper case, so name "qq" gives "QQ登录". Without
			// info it falls back to "QQ".
			dialog.setTitle((info == null ? "QQ" : info.getName().toUpperCase()) + "登录");
			dialog.setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// The event fires before relogin, so the listener sees event 1 before the
					// authorization flow starts.
					fire(1, null);
					ThirdPartyLoginCtrl.relogin();
				}
			});
			// Without game parameters there is no lookup, so the message and the neutral button
			// are both omitted.
			final QqLoginRecord record = SdkGlobals.gameParams == null ? null
					: ConfigManager.getQqRecordStore().findByGameId(SdkGlobals.gameParams.getGameId());
			if (record != null) {
				dialog.setMessage("上次使用的QQ账号：" + record.getNickName());
				dialog.setButton(BUTTON_NEUTRAL, "使用该账号", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						fire(0, record);
					}
				});
			}
			dialog.setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// Cancelling routes through the cancel listener, so this button and the back
					// key both end in event 0 with null.
					d.cancel();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					fire(0, null);
				}
			});
			return dialog;
		}

		private void fire(int event, Object data) {
			// With no callback set, every button does nothing except the relogin on confirm.
			if (callback != null) {
				callback.onEvent(event, data);
			}
		}
	}
}

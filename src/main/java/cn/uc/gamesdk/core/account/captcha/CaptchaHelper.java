/*
 * Shows a modal captcha prompt and reports the outcome through a single callback. Confirming with
 * non-empty trimmed text reports code 1 and the text. The 取消 button or the back key reports code 2
 * with null. The event and account are only logged.
 */
package cn.uc.gamesdk.core.account.captcha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.uc.gamesdk.core.event.LoginType;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 验证码输入框：确定时以 1 和输入的验证码回调，取消时以 2 回调
 */
public class CaptchaHelper {
	private static final String TAG = "CaptchaHelper";

	public static void show(LoginType event, Activity activity, String account, final Callback<String> callback) {
		SdkLogger.debug(TAG, "show", "event=" + event + ", account=" + account);
		final EditText input = new EditText(activity);
		input.setHint("请输入验证码");
		// The positive button gets a null listener here, and its real listener is attached after
		// show. That later listener can keep the dialog open, which a builder listener could not.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("安全验证").setView(input)
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Cancelling rather than dismissing sends the negative button through the
						// cancel listener, so 取消 and the back key both end in code 2.
						d.cancel();
					}
				}).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callback.callback(2, null);
			}
		});
		// getButton returns the built button only after show, so show must come before the
		// positive listener is replaced.
		dialog.show();
		// 空验证码不关闭对话框
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				String captcha = input.getText().toString().trim();
				if (StringUtil.isEmpty(captcha)) {
					ToastUtil.show("请输入验证码");
				} else {
					// Dismiss, not cancel, so the cancel listener does not also fire code 2 after
					// code 1.
					dialog.dismiss();
					callback.callback(1, captcha);
				}
			}
		});
	}
}

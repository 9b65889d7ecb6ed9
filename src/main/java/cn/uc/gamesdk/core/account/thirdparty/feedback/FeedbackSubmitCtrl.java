/*
 * Handles feedback submission. show waits until the SDK activity is ready, then opens a dialog
 * with a content field and an optional contact field. Submitting sends both on a background thread
 * and reports the result with a toast.
 */
package cn.uc.gamesdk.core.account.thirdparty.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 提交反馈：在 SDK 界面上填写内容和联系方式，提交到 account.sogouFeedbackSubmit
 */
public class FeedbackSubmitCtrl {

	public static void show() {
		SdkViewCtrl.getInstance().runWhenActivityReady(new Callback<Activity>() {
			@Override
			public void callback(Integer code, Activity activity) {
				showDialog(activity);
			}
		});
	}

	private static void showDialog(Activity activity) {
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText content = new EditText(activity);
		content.setHint("请输入反馈内容");
		final EditText contact = new EditText(activity);
		contact.setHint("联系方式（选填）");
		form.addView(content);
		form.addView(contact);
		new AlertDialog.Builder(activity).setTitle("我要反馈").setView(form).setNegativeButton("取消", null)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						final String text = content.getText().toString().trim();
						// Content that is empty after trimming only shows a toast and sends
						// nothing. The trimmed contact may be empty and is sent as it is.
						if (StringUtil.isEmpty(text)) {
							ToastUtil.show("反馈内容不能为空");
							return;
						}
						final String phone = contact.getText().toString().trim();
						// The network call runs off the UI thread. The toast shows 反馈已提交 on
						// success, otherwise the response's message.
						new Thread("FeedbackSubmit") {
							@Override
							public void run() {
								HttpResponse response = FeedbackDataApi.submitFeedback(text, phone);
								ToastUtil.show(response.isSuccess() ? "反馈已提交" : response.getMessage());
							}
						}.start();
					}
				}).show();
	}
}

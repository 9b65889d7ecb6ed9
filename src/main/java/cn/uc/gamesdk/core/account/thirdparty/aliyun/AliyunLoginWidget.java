/*
 * Login widget that shows two stacked buttons centred in its frame. Each click is forwarded to the
 * supplied callback, with the button's action id as the code and the clicked view as the data.
 */
package cn.uc.gamesdk.core.account.thirdparty.aliyun;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.common.Callback;

/**
 * 登录方式选择：阿里云账号登录（ClickIds.ACTION_ALIYUN_LOGIN）或 UC 账号登录（ClickIds.ACTION_UC_LOGIN），
 * 点击时以按钮的 id 和按钮回调
 */
public class AliyunLoginWidget extends LoginWidget {

	public AliyunLoginWidget(Activity activity, int id, final Callback<View> clickListener) {
		super(activity, id);
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.VERTICAL);
		addButton(buttons, "阿里云账号登录", AliyunLoginController.ClickIds.ACTION_ALIYUN_LOGIN, clickListener);
		addButton(buttons, "UC账号登录", AliyunLoginController.ClickIds.ACTION_UC_LOGIN, clickListener);
		addView(buttons, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * The id is captured per button, so one shared callback can tell the two choices apart by the
	 * code alone.
	 */
	private static void addButton(LinearLayout parent, String text, final int id, final Callback<View> clickListener) {
		Button button = new Button(parent.getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.callback(id, v);
			}
		});
		parent.addView(button);
	}
}

/*
 * Builds and shows a plain AlertDialog from a NoticeDialogConfig. createConfig supplies defaults,
 * and show reads the title, content and button settings. Both the cast and the display must happen
 * on the main thread.
 */
package cn.uc.gamesdk.core.notice;

import android.app.AlertDialog;
import android.content.Context;

import cn.uc.gamesdk.core.widget.config.ButtonConfig;

/**
 * 通用的公告弹框：标题、内容，按钮可隐藏；没有按钮时按返回键或点击框外关闭。在主线程调用。
 */
public class NoticeDialog {

	private static final NoticeDialog instance = new NoticeDialog();

	public static NoticeDialog getInstance() {
		return instance;
	}

	/**
	 * @return 一份新的默认配置，按钮文字为“确定”
	 */
	public NoticeDialogConfig createConfig() {
		NoticeDialogConfig config = new NoticeDialogConfig();
		((ButtonConfig) config.btnConfig).text = "确定";
		return config;
	}

	public static void show(Context context, NoticeDialogConfig config) {
		// btnConfig is declared as BaseConfig, so this cast holds only while it still holds a
		// ButtonConfig, as it does when created by NoticeDialogConfig.
		ButtonConfig button = (ButtonConfig) config.btnConfig;
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(config.titleConfig.text)
				.setMessage(config.contentConfig.text).setCancelable(true);
		// When the button is hidden the dialog has no buttons at all. The back key and a touch
		// outside, both enabled here, are then the only ways to close it.
		if (button.visibile) {
			builder.setPositiveButton(button.text, null);
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}

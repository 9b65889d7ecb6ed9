/*
 * Builds the dialog as a view tree: a translucent black root covering the window, with a 280 dip
 * white panel centred in it that holds the title, the content and a confirm button. Both the
 * button and the back key close through SdkViewCtrl.closeDialog, and finish removes and destroys
 * the view on the UI thread. onNewIntent reuses the open dialog and only swaps its texts.
 */
package cn.uc.gamesdk.core.container;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.util.ui.DimenUtil;

/**
 * 游戏画面上的对话框窗口：Bundle 的 title 为标题，content 为内容，点“确定”或返回键关闭。
 */
public class DialogView extends ViewContainer {

	private final TextView titleText;
	private final TextView contentText;

	public DialogView(Activity activity, Bundle bundle) {
		super(activity);
		rootLayout = new RelativeLayout(activity);
		// Alpha 0x99 on black dims the game behind while keeping it visible.
		rootLayout.setBackgroundColor(0x99000000);

		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		int padding = DimenUtil.dipToPx(16);
		panel.setPadding(padding, padding, padding, padding);

		titleText = new TextView(activity);
		titleText.setTextColor(Color.parseColor("#282828"));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		panel.addView(titleText);

		contentText = new TextView(activity);
		contentText.setTextColor(Color.parseColor("#505050"));
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		contentText.setPadding(0, padding, 0, padding);
		panel.addView(contentText);

		TextView okButton = new TextView(activity);
		okButton.setText("确定");
		okButton.setTextColor(Color.WHITE);
		okButton.setBackgroundColor(Color.parseColor("#1E6FB8"));
		okButton.setGravity(Gravity.CENTER);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkViewCtrl.getInstance().closeDialog();
			}
		});
		panel.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(40)));

		// Fixed width with wrap-content height, so long content makes the panel grow taller around
		// the centre.
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(DimenUtil.dipToPx(280), RelativeLayout.LayoutParams.WRAP_CONTENT);
		panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(panel, panelParams);
		setContent(bundle);
	}

	/**
	 * A missing key gives null, which TextView shows as empty text.
	 */
	private void setContent(Bundle bundle) {
		titleText.setText(bundle.getString("title"));
		contentText.setText(bundle.getString("content"));
	}

	/**
	 * 已打开时再次打开：换成 data 中的标题和内容。
	 */
	public void onNewIntent(Intent intent) {
		Bundle data = intent.getBundleExtra("data");
		// An intent without a data bundle leaves the current title and content in place.
		if (data != null) {
			setContent(data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SdkViewCtrl.getInstance().closeDialog();
			return true;
		}
		// Other keys return false so they are not consumed here.
		return false;
	}

	/** 对话框不缓存内容，没有可释放的内存。 */
	public void onLowMemory() {
	}

	/**
	 * Removal and then destruction run inside one runnable handed to runOnUiThread, so the view
	 * leaves the layout before onDestroy.
	 */
	public void finish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeView();
				onDestroy();
			}
		});
	}
}

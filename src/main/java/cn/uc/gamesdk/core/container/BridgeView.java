/*
 * A WebBridge window that builds the title area, puts the web view beneath it and then loads the
 * page.
 */
package cn.uc.gamesdk.core.container;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.bridge.WebBridge;

/**
 * 带标题栏的网页窗口。Bundle 的 title 为标题，isHardwareAccelerated 为 true 时页面用硬件加速绘制。
 */
public class BridgeView extends WebBridge {

	public BridgeView(Activity activity, Bundle bundle) {
		super(activity, bundle);
		initUI(bundle.getString("title"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the web view below the sibling whose id is 1, so the page does not cover that
		// view.
		params.addRule(RelativeLayout.BELOW, 1);
		rootLayout.addView(webView, params);
		// getBoolean yields false when the key is absent, so the default is no hardware layer.
		if (bundle.getBoolean("isHardwareAccelerated")) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		loadPage(bundle);
	}
}

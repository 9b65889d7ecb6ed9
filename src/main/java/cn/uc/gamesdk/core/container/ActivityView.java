/*
 * A WebBridge window whose web view fills the whole root layout with no title bar, and the page
 * loads once the view is attached.
 */
package cn.uc.gamesdk.core.container;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.bridge.WebBridge;

/**
 * 没有标题栏、页面铺满的网页窗口（活动页）。
 */
public class ActivityView extends WebBridge {

	public ActivityView(Activity activity, Bundle bundle) {
		super(activity, bundle);
		rootLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		loadPage(bundle);
	}
}

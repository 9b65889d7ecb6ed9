/*
 * A WebBridge window with the title area above, a three-button bar pinned to the bottom and the
 * web view stretched between them. The buttons call the web view's back, forward and reload.
 */
package cn.uc.gamesdk.core.container.toolbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.lib.util.ui.DimenUtil;

/**
 * 带标题栏和底部工具栏（后退、前进、刷新）的网页窗口。
 */
public class ToolbarView extends WebBridge {

	public ToolbarView(Activity activity, Bundle bundle) {
		super(activity, bundle);
		initUI(bundle.getString("title"));

		LinearLayout toolbar = new LinearLayout(activity);
		// Id 3 lets the web view reference the bar with its ABOVE rule.
		toolbar.setId(3);
		toolbar.setBackgroundColor(Color.parseColor("#282828"));
		addTool(toolbar, "后退", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});
		addTool(toolbar, "前进", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		addTool(toolbar, "刷新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(bottomBarHeightDip));
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(toolbar, barParams);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, 1);
		// Together with BELOW 1, the web view fills exactly the space between the view with id 1
		// and the toolbar.
		params.addRule(RelativeLayout.ABOVE, 3);
		rootLayout.addView(webView, params);
		loadPage(bundle);
	}

	private void addTool(LinearLayout toolbar, String text, View.OnClickListener listener) {
		TextView tool = new TextView(getContext());
		tool.setText(text);
		tool.setTextColor(Color.WHITE);
		tool.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tool.setGravity(Gravity.CENTER);
		tool.setOnClickListener(listener);
		// Zero width with weight 1 gives each tool an equal share, so the three buttons each take
		// a third of the bar.
		toolbar.addView(tool, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}
}

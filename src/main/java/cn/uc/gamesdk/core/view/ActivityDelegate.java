/*
 * Contract for a container that stands in for an Activity. It hands out the real Activity, its
 * assets and window manager, reports whether it is finishing, and accepts destroy, key and
 * UI-thread calls.
 */
package cn.uc.gamesdk.core.view;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * 像 Activity 一样使用的窗口容器：SDK 的界面放在宿主 Activity 的内容区里，由容器代为提供
 * Activity 的这些能力。
 */
public interface ActivityDelegate {

	Activity getActivity();

	AssetManager getAssets();

	WindowManager getWindowManager();

	boolean isFinishing();

	void onDestroy();

	boolean onKeyDown(int keyCode, KeyEvent event);

	void runOnUiThread(Runnable action);
}

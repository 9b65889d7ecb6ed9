/*
 * Lays an SDK screen over the game by attaching a root RelativeLayout to the activity window's
 * content frame, which the constructor looks up through reflection. The root carries a top bar
 * with a left button that opens a guide menu, a right button and a centred title. addView records
 * the orientation in use before applying the configured one, then attaches the root and takes a
 * reference on SdkViewCtrl; removeView detaches it, restores that orientation and releases the
 * reference. A static history stack shared by every container lets backHistory show a previous
 * container and remove the current one. rootLayout is never assigned here, so a subclass must
 * create it before initUI or addView run.
 */
package cn.uc.gamesdk.core.container;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.core.control.OrientCtrl;
import cn.uc.gamesdk.core.guide.menu.GuideController;
import cn.uc.gamesdk.core.guide.menu.GuideItemView;
import cn.uc.gamesdk.core.guide.menu.GuideMenuView;
import cn.uc.gamesdk.core.stat.LoginEventLogger;
import cn.uc.gamesdk.core.view.ActivityDelegate;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.log.StatLogger;
import cn.uc.gamesdk.lib.model.GuideData;
import cn.uc.gamesdk.lib.model.GuideItem;
import cn.uc.gamesdk.lib.util.text.StringUtil;
import cn.uc.gamesdk.lib.util.ui.ColorUtil;
import cn.uc.gamesdk.lib.util.ui.DimenUtil;

import java.lang.reflect.Field;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 层管理器的基类，提供了基础服务。
 * 
 */
public abstract class ViewContainer implements ActivityDelegate, ContainerController.Listener {

	private static final String TAG = "SdkViewContainer";
	/**
	 * Mutable and shared by all containers; read when the bar is built, converted to pixels by
	 * DimenUtil, and it also sets the title text size in topBar.
	 */
	public static int topBarHeightDip = 44; // 标题栏高度，单位: Dip
	public static int bottomBarHeightDip = 55; // 底部工具栏高度，单位: Dip
	/**
	 * menuId and business are passed to the guide menu's highlight call, and business is also
	 * matched against the per-business orientation entries in orientConfig.
	 */
	protected String menuId;
	protected String business;
	/**
	 * One stack for every container: pushHistory adds to it, backHistory pops it, and
	 * clearHistoryStack empties it.
	 */
	private static Stack<ViewContainer> historyStack = new Stack<ViewContainer>();

	/** 展示内容的框架容器 */
	private FrameLayout contentFrame;
	protected Activity activity = null;

	/** 展示窗口的布局信息 */
	protected FrameLayout.LayoutParams contentParams;

	/** 主UI布局 */
	protected RelativeLayout rootLayout;

	/** 窗口类型:普通页面、消息收件箱 */
	protected final int TYPE_NORMAL = 1;
	/**
	 * containerType starts at 0, which matches neither constant, so the WebBridge cleanup in
	 * backHistory and jumpToH5 runs only after a subclass sets it to TYPE_NORMAL.
	 */
	protected final int TYPE_MESSAGE = 2;

	/** 标题栏View与相应控件 */
	protected View topBar = null;
	protected NavButton leftButton;
	protected NavButton rightButton;
	protected TextView titleView;
	/**
	 * Read through isShowing and changed only through setShowing; addView and removeView also
	 * synchronize on it.
	 */
	private Boolean showing = false;

	/** 窗口类型 */
	protected int containerType = 0;

	/** 引导管理器 */
	private Callback hideListener = new Callback() {
		// The left button's click handler makes it unclickable, so this callback, run when a guide
		// animation ends, is what lets it be pressed again.
		@Override
		public void onAnimationDone() {
			// 动画结束后左按钮才可再次点击
			leftButton.setClickable(true);
		}
	};
	/**
	 * Show and hide share one callback, so the left button is re-enabled at the end of either
	 * animation.
	 */
	private Callback showListener = hideListener;
	/**
	 * These guide objects and both animations are built lazily by prepareGuide, which initUI
	 * calls.
	 */
	private GuideController guideController = null;
	private LinearLayout guideLayout = null;
	private GuideMenuView guideView = null;
	private AnimationSet showAnimation = null;
	private AnimationSet hideAnimation = null;

	/** 横竖屏状态栈，记录调整屏幕前的方向，作为显示隐藏的参照 */
	private final Stack<Integer> orientationStack = new Stack<Integer>();

	/**
	 * contentFrame is resolved once here; if the lookup fails it stays null, and addView and
	 * removeView then only report the problem.
	 */
	public ViewContainer(Activity activity) {
		this.activity = activity;
		this.contentFrame = getMainContent();
	}

	/**
	 * Invoked from the animation end listeners set up in prepareGuide.
	 */
	private interface Callback {
		void onAnimationDone();
	}

	/**
	 * 横竖屏配置时，根据当前屏幕的长宽计算当前的方向
	 */
	private int calcCurOrientation() {
		// Example: 1920x1080 gives landscape, 1080x1920 gives portrait.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// removeView passes the value straight to setRequestedOrientation. A square screen counts
		// as portrait.
		return (dm.widthPixels > dm.heightPixels) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * 清除界面管理器的历史
	 */
	public static void clearHistoryStack() {
		// Empties the shared stack for every container, not just this one.
		historyStack.clear();
	}

	/**
	 * 根据相应的业务码，配置其所应该属于的窗口 类型。
	 */
	private int getContainerTypeByBusiness(String business) {
		// Only the business code "msgInbox" maps to the message type; every other code is treated
		// as a normal page.
		int containerType = TYPE_NORMAL;
		if (StringUtil.isEqual(business, "msgInbox")) {
			containerType = TYPE_MESSAGE; // 如果是消息中心
		}
		return containerType;
	}

	/**
	 * 隐藏引导(只在鼠标事件中调用)
	 */
	private void hideGuide(boolean hideNow) {
		// With hideNow the layout is removed at once; otherwise the hide animation runs and its
		// end listener in prepareGuide does the removal.
		if (guideLayout != null) {
			if (hideNow) {
				guideLayout.setVisibility(View.GONE);
				rootLayout.removeView(guideLayout);
			} else {
				guideLayout.startAnimation(hideAnimation);
			}
		}
	}

	/**
	 * 在引导窗口展示时，高亮访问当前的菜单，以 告知用户所属页面
	 */
	private void highlightGuideMenu() {
		if (guideView != null) {
			guideView.highlight(business, menuId);
		}
	}

	/**
	 * 配置横竖屏，如果当前业务处于白名单则不作修改；其余情况按统一配置或按业务配置设置方向
	 */
	private void orientConfig() {
		// Whitelisted businesses keep the orientation they have. Otherwise unifiedLands 0 forces
		// portrait and 1 forces landscape. Any other value scans businessConfig for entries whose
		// "business" equals this.business. The loop does not stop at the first match, so the last
		// matching entry with orientation 0 or 1 wins. For example,
		// [{"business":"a","orientation":1}] with business "a" gives landscape.
		boolean orientState = false;
		if (OrientCtrl.inWhiteList) {
			orientState = true;
		} else {
			switch (OrientCtrl.unifiedLands) {
			case 0: // 统一竖屏
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				orientState = true;
				break;
			case 1: // 统一横屏
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				orientState = true;
				break;
			case -1:
			default:
				// 遍历业务配置的结果，筛选到相应业务，配置相应的横竖屏显示
				if ((OrientCtrl.businessConfig != null) && (OrientCtrl.businessConfig.length() > 0)) {
					for (int i = 0; i < OrientCtrl.businessConfig.length(); i++) {
						JSONObject bcItem = (JSONObject) OrientCtrl.businessConfig.opt(i);
						if ((bcItem != null) && bcItem.optString("business").equals(business)) {
							try {
								// getInt throws JSONException when the key is missing, which the
								// catch below swallows, so that entry leaves orientState
								// unchanged.
								if (bcItem.getInt("orientation") == 0) {
									activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									orientState = true;
								} else if (bcItem.getInt("orientation") == 1) {
									activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									orientState = true;
								}
							} catch (JSONException e) {
								// 配置项缺少方向信息时忽略
							}
						}
					}
				}
			}
		}
		// 如果没有配置方向信息，就设置成竖屏
		if (!orientState) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * 准备引导组件
	 */
	private void prepareGuide() {
		// The guide view and show animation are rebuilt together when either is missing, while the
		// hide animation is only built once.
		if (guideLayout == null || showAnimation == null) {
			guideController = new GuideController(getContext(), null);
			GuideData data = guideController.getGuideData();
			guideView = new GuideMenuView(getContext(), data, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on an item closes the guide immediately, with no hide animation.
					hideGuide(true);
					// The guide is closed, so the next tap on the left button opens it again.
					leftButton.toggle();
					leftButton.showIndicator(true);
					if (v instanceof GuideItemView) {
						GuideItem guideItem = ((GuideItemView) v).getItem();
						String productId = guideItem.getProductId();
						String business = guideItem.getBusiness();
						String url = guideItem.getUrl();
						jumpToH5(business, url);
						SdkLogger.stat(productId, "", "");
					}
				}
			});
			guideController.bind(guideView, data);
			guideController.refresh();
			highlightGuideMenu();

			guideLayout = new LinearLayout(getContext());
			// Top bar is id 1 and this layout is id 2; showGuide's BELOW rule uses id 1 so the
			// guide sits under the bar.
			guideLayout.setId(2);
			guideLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the backdrop outside the menu goes through the left button's click
					// path, which toggles its state and hides the guide.
					leftButton.performClick();
				}
			});
			guideLayout.setVisibility(View.GONE);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			guideLayout.addView(guideView, layoutParams);
			guideLayout.setBackgroundColor(ColorUtil.parseColor("#4c000000"));

			// Slides down 15 px into place while fading in over 150 ms; fillAfter keeps the end
			// state after it finishes.
			TranslateAnimation translate = new TranslateAnimation(0, 0, -15, 0);
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			showAnimation = new AnimationSet(false);
			showAnimation.addAnimation(translate);
			showAnimation.addAnimation(alpha);
			showAnimation.setDuration(150);
			showAnimation.setFillAfter(true);
			showAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (showListener != null) {
						showListener.onAnimationDone();
					}
				}
			});
		}

		if (hideAnimation == null) {
			// Mirror of the show animation: moves up 15 px and fades out over 150 ms.
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -15);
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			hideAnimation = new AnimationSet(false);
			hideAnimation.addAnimation(translate);
			hideAnimation.addAnimation(alpha);
			hideAnimation.setDuration(150);
			hideAnimation.setFillAfter(true);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (hideListener != null) {
						hideListener.onAnimationDone();
					}
					// Detaches the guide only after the fade finishes, so the animation stays
					// visible while it plays.
					if (guideLayout != null) {
						guideLayout.setVisibility(View.GONE);
						rootLayout.removeView(guideLayout);
					}
				}
			});
		}
	}

	/**
	 * 展示引导组件
	 */
	private void showGuide() {
		// The getParent check stops the same layout being added twice, which ViewGroup.addView
		// rejects with an exception.
		if (guideLayout != null && guideLayout.getParent() == null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.BELOW, 1);
			guideLayout.setVisibility(View.VISIBLE);
			highlightGuideMenu();
			rootLayout.addView(guideLayout, layoutParams);
			guideLayout.startAnimation(showAnimation);
		}
	}

	/**
	 * 添加窗口到主布局中，在展示时改变横竖屏信 息，并入栈。
	 */
	public synchronized void addView() {
		synchronized (showing) {
			if (contentFrame != null) {
				// 白名单中不记录调整前的方向
				if (!OrientCtrl.inWhiteList) {
					// Pushed before orientConfig changes anything, so removeView can restore the
					// orientation that was in use before this screen appeared.
					int state = calcCurOrientation();
					orientationStack.push(state);
				}
				orientConfig();
				// The root is attached and the SdkViewCtrl reference taken only on the
				// hidden-to-showing transition, so repeated calls add neither a second view nor a
				// second reference.
				if (!isShowing()) {
					WindowManager.LayoutParams paramsm = new WindowManager.LayoutParams();
					paramsm.gravity = Gravity.TOP | Gravity.LEFT;
					paramsm.type = WindowManager.LayoutParams.TYPE_APPLICATION;
					paramsm.format = PixelFormat.TRANSLUCENT;
					paramsm.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
					// The root fills the screen.
					paramsm.width = WindowManager.LayoutParams.MATCH_PARENT;
					paramsm.height = WindowManager.LayoutParams.MATCH_PARENT;
					rootLayout.setLayoutParams(paramsm);

					// 将主UI布局加入游戏的内容容器
					contentFrame.addView(rootLayout);

					setShowing(true);
					// 游戏界面引用数+1
					SdkViewCtrl.getInstance().acquireRef();
				}
			} else {
				SdkLogger.report(TAG, "addView", "unknown", "主布局为空", null, 1, "core_4.1.4");
			}
		}
	}

	/**
	 * 在界面历史中弹出一个元素，显示相应的界面
	 */
	protected boolean backHistory() {
		// The previous container is shown before this one is removed; returns false and does
		// nothing when the shared stack is empty.
		boolean result = false;
		if (hasHistory()) {
			ViewContainer lastPageManager = historyStack.pop();
			lastPageManager.addView();
			removeView();
			result = true;

			// 在html容器中返回前一个webview，准备离开此webview容器，将清理bridge中的历史以及webview中的列表
			if (containerType == TYPE_NORMAL && this instanceof WebBridge) {
				WebBridge webBridge = (WebBridge) this;
				webBridge.clearBridgeHistory();
				webBridge.clearWebview();
			}
		}

		return result;
	}

	/**
	 * 点击左按钮的动作配置，默认为展开或收起引导，子类可以根据需求覆盖
	 */
	protected void clickLeftBtnAction() {
		// toggle returning true opens the guide, false closes it with animation; any other action
		// leaves this default handler doing nothing.
		String actionString = leftButton.getAction();
		if ("showGuide".equals(actionString)) { // 按钮动作为显示引导时
			if (leftButton.toggle()) {
				StatLogger.record("st_navigation_c");
				showGuide();
			} else {
				hideGuide(false);
			}
		}
	}

	/**
	 * 点击右按钮的动作配置，默认不做处理，子类可以根据需求覆盖
	 */
	protected void clickRightBtnAction() {
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public AssetManager getAssets() {
		return activity.getAssets();
	}

	public Context getContext() {
		return activity;
	}

	/**
	 * 利用反射机制从activity中获取游戏的内容空间。
	 */
	public final FrameLayout getMainContent() {
		// Platform versions after LOLLIPOP_MR1 use the newer PhoneWindow class name. The private
		// mContentParent field of the activity's window is read, and a ViewGroup value is cast to
		// FrameLayout. On any failure the report is logged and the previous contentFrame is
		// returned.
		try {
			String className = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? "com.android.internal.policy.PhoneWindow" : "com.android.internal.policy.impl.PhoneWindow";
			Class<?> mPhoneWindow = Class.forName(className);
			mPhoneWindow.getDeclaredFields();
			Field fContent = mPhoneWindow.getDeclaredField("mContentParent");

			fContent.setAccessible(true);
			Object mContentObject = fContent.get(activity.getWindow());
			if (mContentObject instanceof ViewGroup) {
				contentFrame = (FrameLayout) mContentObject;
			}
		} catch (Exception e) {
			SdkLogger.report(TAG, "getMainContent", "unknown", "获取不到mContentParent", e, 1, "core_4.1.4");
		}
		return contentFrame;
	}

	public final RelativeLayout getRootLayout() {
		return rootLayout;
	}

	@Override
	public WindowManager getWindowManager() {
		return activity.getWindowManager();
	}

	/**
	 * True when any container, not only this one, has pushed history.
	 */
	protected boolean hasHistory() {
		return !historyStack.isEmpty();
	}

	/**
	 * 初始化主窗口的UI组件，主要是标题栏信息
	 */
	public void initUI(String titleName) {
		// topBar runs first because it creates leftButton and titleView, which the guide listeners
		// and setUIConfig use later.
		topBar = topBar(titleName);
		prepareGuide();

		if (topBar != null) {
			topBar.setId(1);
			// Full width and topBarHeightDip tall, 44 dip by default.
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(topBarHeightDip));
			rootLayout.addView(topBar, topParams);
		}
	}

	@Override
	public boolean isFinishing() {
		return activity.isFinishing();
	}

	public final boolean isShowing() {
		return showing;
	}

	/**
	 * 跳转至H5页面
	 * 
	 * @param business
	 *            业务码
	 * @param url
	 */
	protected void jumpToH5(String business, String url) {
		// Because the two strings are concatenated, the jump proceeds when either business or url
		// is non-empty.
		if (StringUtil.isNotEmpty(business + url)) {
			// 在html容器中跳转至另一页，准备离开此webview容器，将清理bridge中的变量
			if (containerType == TYPE_NORMAL && this instanceof WebBridge) {
				WebBridge webBridge = (WebBridge) this;
				webBridge.clearBridgeHistory();
				webBridge.destoryBridgeRes();
			}

			// A message-inbox jump removes this screen; a normal jump is only logged here.
			switch (getContainerTypeByBusiness(business)) {
			case TYPE_MESSAGE:
				LoginEventLogger.logInboxJump(business);
				// 消息中心时移除当前界面
				removeView();
				break;
			case TYPE_NORMAL:
			default:
				LoginEventLogger.logJump(business, url);
			}

		}
	}

	@Override
	public void onDestroy() {
		// Releases the guide controller; prepareGuide creates a new one if initUI runs again.
		if (guideController != null) {
			guideController.destroy();
			guideController = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, closes a visible guide through the left button and is reported
		// as handled.
		boolean result = false;
		// 在引导界面中返回事件，等同于点击关闭引导
		if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
			leftButton.performClick();
			result = true;
		}
		return result;
	}

	protected void pushHistory(ViewContainer historyPageManager) {
		historyStack.push(historyPageManager);
	}

	/**
	 * 将界面从主界面中移除，并出栈，调整横竖屏信息。
	 */
	public synchronized void removeView() {
		// Pops the orientation that addView pushed and releases the reference that addView took;
		// does nothing while hidden.
		synchronized (showing) {
			if (contentFrame != null) {
				if (isShowing()) {
					contentFrame.removeView(rootLayout);

					if (!orientationStack.isEmpty()) {
						int state = orientationStack.pop();
						activity.setRequestedOrientation(state);
					}

					setShowing(false);

					// 游戏界面引用数-1
					SdkViewCtrl.getInstance().releaseRef();
				}
			} else {
				SdkLogger.report(TAG, "removeView", "unknown", "主布局为空", null, 1, "core_4.1.4");
			}
		}
	}

	@Override
	public void runOnUiThread(Runnable action) {
		activity.runOnUiThread(action);
	}

	/**
	 * Only assigns the flag; the attach and detach work is in addView and removeView.
	 */
	protected final void setShowing(boolean showing) {
		this.showing = showing;
	}

	/**
	 * 设置基础界面的属性值，需要子类扩展该方法，增加个性化配置。
	 * 
	 * @param paramObj
	 *            属性数据
	 */
	public void setUIConfig(JSONObject paramObj) {
		// Reads three optional keys: topBar (text, visible, backgroundColor), topBarBtnBackPage
		// and topBarBtnBackGame. Any exception is caught once around the whole block, so a failure
		// on one key skips every key after it. For example, {"topBar":{"visible":true}} shows the
		// bar, which topBar() creates hidden.
		try {
			SdkLogger.debug(TAG, "setUIConfig", "paramObj=" + paramObj);

			if (paramObj.has("topBar")) {// 修改主标题栏
				JSONObject topBar = paramObj.optJSONObject("topBar");
				if (topBar.has("text")) {// 设置标题文本
					String text = topBar.optString("text", "");
					titleView.setText(text);
				}

				if (topBar.has("visible")) {// 设置是否可见
					boolean isBtnShow = topBar.optBoolean("visible");
					if (this.topBar != null) {
						if (isBtnShow) {
							this.topBar.setVisibility(View.VISIBLE);
						} else {
							this.topBar.setVisibility(View.GONE);
						}
					}
				}

				if (topBar.has("backgroundColor")) {// 设置背景色
					String color = topBar.optString("backgroundColor", "");
					int colorInt = ColorUtil.parseColor(color);
					// Here this.topBar is the bar view, while the unqualified topBar is the local
					// JSON object.
					this.topBar.setBackgroundColor(colorInt);
				}
			}

			if (paramObj.has("topBarBtnBackPage")) {// 修改返回按钮
				JSONObject backPage = paramObj.optJSONObject("topBarBtnBackPage");
				leftButton.applyConfig(backPage);
				if (backPage.has("visible")) {// 是否可见
					boolean isBtnShow = backPage.optBoolean("visible");
					// For these buttons, "visible" drives setEnabled rather than view visibility.
					leftButton.setEnabled(isBtnShow);
					if (isBtnShow && StringUtil.isEqual("backPage", leftButton.getAction())) {// 如果配置的是返回按钮，有新功能提示时
						if (SdkGlobals.hasNewFeature) {
							leftButton.setEnabled(isBtnShow);
						}
					}
				}
			}
			if (paramObj.has("topBarBtnBackGame")) { // 修改返回游戏按钮
				JSONObject backGame = paramObj.optJSONObject("topBarBtnBackGame");
				rightButton.applyConfig(backGame);
				if (backGame.has("btnAction")) {// 设置按钮的行为
					String actionString = backGame.optString("btnAction");
					rightButton.setAction(actionString);
				}

				if (backGame.has("visible")) { // 设置可见性
					boolean isBtnShow = backGame.optBoolean("visible");
					rightButton.setEnabled(isBtnShow);
				}
			}
		} catch (Exception e) {
			SdkLogger.error(TAG, "setUIConfig", "setUIConfig出现异常");
		}

	}

	/**
	 * 配置主窗口的标题栏信息，在产生新窗口的其他动作时，在现有基础上重新配置
	 * 
	 * @param titleName
	 *            标题名称
	 */
	protected View topBar(String titleName) {
		// Builds a square button at each end, topBarHeightDip on a side, plus a centred title, and
		// returns the bar hidden until setUIConfig sets it visible.
		int titleColor = ColorUtil.parseColor("#282828");

		RelativeLayout topBar = new RelativeLayout(activity);
		topBar.setBackgroundColor(titleColor);

		// 标题栏左侧Button
		RelativeLayout.LayoutParams leftPrams = new RelativeLayout.LayoutParams(DimenUtil.dipToPx(topBarHeightDip), DimenUtil.dipToPx(topBarHeightDip));
		leftPrams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			leftPrams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		}
		leftButton = new NavButton(4, activity);
		leftButton.setAction("showGuide");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof NavButton) {
					NavButton button = (NavButton) v;
					// Blocks further taps until a guide animation's end callback re-enables the
					// button.
					button.setClickable(false);
					button.showIndicator(false);
					clickLeftBtnAction();
				}
			}
		});

		topBar.addView(leftButton, leftPrams);

		// 标题栏右侧Button
		RelativeLayout.LayoutParams rightPrams = new RelativeLayout.LayoutParams(DimenUtil.dipToPx(topBarHeightDip), DimenUtil.dipToPx(topBarHeightDip));
		rightPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			rightPrams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		}
		rightButton = new NavButton(2, activity);
		rightButton.setAction("backGame");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickRightBtnAction();
			}
		});
		topBar.addView(rightButton, rightPrams);

		// 标题栏中间文字
		int titleMargin = DimenUtil.dipToPx(3);
		titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setText("九游");
		titleView.setTextColor(Color.WHITE);
		// Integer division: with the default 44 dip, the size is 24 - 4 = 20 sp.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24 - topBarHeightDip / 10);
		titleView.setPadding(0, titleMargin, 0, titleMargin);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		} else {
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			titleParams.setMargins(0, 5, 0, 0);
		}
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		topBar.addView(titleView, titleParams);
		topBar.setVisibility(View.GONE);
		return topBar;
	}

}

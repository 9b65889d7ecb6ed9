/*
 * Hosts SDK web pages in a WebView and lets page script call native services by name. The
 * constructor configures the WebView, routes file-chooser requests through SdkViewCtrl, exposes
 * this object to script and registers four services that each get this container as context. exec
 * finds the service and parses the arguments. It then runs the action either on the calling
 * thread, returning its JSON, or on a new thread, pushing the result back through sendJavascript.
 * Lifecycle methods forward to the WebView, and finish tears everything down on the UI thread.
 */
package cn.uc.gamesdk.core.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.bridge.api.Service;
import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.bridge.service.CommonService;
import cn.uc.gamesdk.core.bridge.service.PayService;
import cn.uc.gamesdk.core.bridge.service.PhoneService;
import cn.uc.gamesdk.core.bridge.service.SdkServerService;
import cn.uc.gamesdk.core.bridge.service.ServiceResultConverter;
import cn.uc.gamesdk.core.container.ViewContainer;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 承载 SDK 网页的容器：持有 WebView，向页面提供桥接对象 ucgamesdkBridge。页面调用
 * ucgamesdkBridge.exec(service, action, args, callbackId)，同步动作的结果直接返回，其余的结果经
 * ucgamesdk.callbackSuccess(callbackId, result) 回调页面。
 * 打开页面的 Bundle：url 为地址，business 为业务码。
 */
public abstract class WebBridge extends ViewContainer {

	/** 页面中桥接对象的名称 */
	public static final String JS_INTERFACE_NAME = "ucgamesdkBridge";
	/** 文件选择的 requestCode，SdkViewCtrl 按它把结果交给页面 */
	private static final int REQUEST_FILE_CHOOSER = 101;

	/**
	 * Static, so one toClearWebviewRAMCacheOnce request is consumed by whichever bridge loads a
	 * page next.
	 */
	private static boolean clearRamCacheOnce = false;

	protected final WebView webView;
	/**
	 * Keyed by the service name that page script passes to exec.
	 */
	private final Map<String, Service> services = new HashMap<String, Service>();

	public WebBridge(Activity activity, Bundle bundle) {
		super(activity);
		containerType = TYPE_NORMAL;
		rootLayout = new RelativeLayout(activity);
		rootLayout.setBackgroundColor(Color.WHITE);
		webView = new WebView(activity);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 页面内的链接在本容器中打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// The stored callback adapts a single Uri to the array the WebView expects; null
				// means cancelled and is passed as null.
				SdkViewCtrl.getInstance().setFileChooserCallback(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
					}
				});
				getActivity().startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
				return true;
			}
		});
		// Only methods annotated with JavascriptInterface, here exec, are callable from the page.
		webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
		register(SdkServerService.CLASS_NAME, new SdkServerService());
		register(PhoneService.CLASS_NAME, new PhoneService());
		// Registered under a literal name, which must match what pages pass as the service
		// argument.
		register("PayService", new PayService());
		register(CommonService.CLASS_NAME, new CommonService());
	}

	private void register(String name, Service service) {
		// The context is set before the service is stored, so any service reachable by exec can
		// already call back into this container.
		service.setContext(this);
		services.put(name, service);
	}

	/**
	 * 打开 Bundle 中 url 指向的页面。
	 */
	protected void loadPage(Bundle bundle) {
		// business is updated even when the URL is empty and nothing loads.
		business = bundle.getString("business");
		if (clearRamCacheOnce) {
			clearRamCacheOnce = false;
			// Passing false clears only the in-memory cache and leaves disk cache in place.
			webView.clearCache(false);
		}
		String url = bundle.getString("url");
		// An empty or missing URL leaves the current page on screen.
		if (StringUtil.isNotEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 页面调用桥接服务的唯一入口。
	 * 
	 * @param args
	 *            动作参数的 JSON 文本
	 * @return 同步动作的结果 JSON；异步动作返回空串，结果稍后回调
	 */
	@JavascriptInterface
	public String exec(final String service, final String action, String args, final String callbackId) {
		final Service target = services.get(service);
		if (target == null) {
			// An unknown service is answered synchronously with a not-found message, even for
			// actions that would otherwise be asynchronous.
			return ServiceResultConverter.toActionNotFoundResult(service, action).getMessage();
		}
		final JSONObject paramObj;
		try {
			// Empty args become an empty object; malformed JSON returns an error result to the
			// page instead of throwing into script.
			paramObj = StringUtil.isEmpty(args) ? new JSONObject() : new JSONObject(args);
		} catch (Exception e) {
			return ServiceResultConverter.toErrorResult("exec", e).getMessage();
		}
		if (target.isSynch(action)) {
			ServiceResult result = execute(target, service, action, paramObj, callbackId);
			// A null message becomes "", matching what the asynchronous path returns.
			return result.getMessage() == null ? "" : result.getMessage();
		}
		// Each asynchronous call gets its own thread, so slow actions such as network calls do not
		// block the page's bridge thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServiceResult result = execute(target, service, action, paramObj, callbackId);
				// NO_RESULT means the service will call back itself later, so nothing is sent now.
				if (result.getStatus() != ServiceResult.Status.NO_RESULT.ordinal()) {
					sendJavascript(result.toSuccessCallbackString(callbackId));
				}
			}
		}).start();
		return "";
	}

	private ServiceResult execute(Service target, String service, String action, JSONObject paramObj, String callbackId) {
		ServiceResult result = target.execute(action, paramObj, callbackId);
		// A null result from the service means an unknown action and is turned into a not-found
		// result.
		return result != null ? result : ServiceResultConverter.toActionNotFoundResult(service, action);
	}

	/**
	 * 在页面中执行脚本，用于把异步结果回调页面。
	 */
	public void sendJavascript(final String script) {
		// The WebView must be touched on the UI thread, and this is called from exec's worker
		// threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(script, null);
			}
		});
	}

	/**
	 * 清除 WebView 的缓存（含磁盘缓存）。
	 */
	public static void clearWebviewCache(final Context context) {
		SdkGlobals.handler.post(new Runnable() {
			@Override
			public void run() {
				// A throwaway WebView is enough because clearCache(true) clears the cache shared
				// by the app, disk included; it is destroyed right after.
				WebView view = new WebView(context);
				view.clearCache(true);
				view.destroy();
			}
		});
	}

	/**
	 * 下次打开页面前清除一次 WebView 的内存缓存。
	 */
	public static void toClearWebviewRAMCacheOnce() {
		clearRamCacheOnce = true;
	}

	/** 清除本容器中页面的前进后退历史 */
	public void clearBridgeHistory() {
		webView.clearHistory();
	}

	/** 清空显示的页面 */
	public void clearWebview() {
		webView.stopLoading();
		webView.loadUrl("about:blank");
	}

	/** 离开当前页面时，停止加载并释放它占用的内存缓存 */
	public void destoryBridgeRes() {
		webView.stopLoading();
		webView.clearCache(false);
	}

	public void onNewIntent(Intent intent) {
		Bundle data = intent.getBundleExtra("data");
		if (data != null) {
			loadPage(data);
		}
	}

	public void onResume() {
		webView.onResume();
		webView.resumeTimers();
	}

	public void onPause() {
		webView.onPause();
	}

	public void onStop() {
		webView.pauseTimers();
	}

	public void onLowMemory() {
		webView.clearCache(false);
	}

	/**
	 * 返回键：先关导航，再退回上一页面，再回到上一个窗口，都没有时关闭本容器。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base container handles the key first (navigation), then page history, then window
		// history; only when all are exhausted does the bridge close.
		if (super.onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (!backHistory()) {
			SdkViewCtrl.getInstance().closeWebBridge();
		}
		return true;
	}

	@Override
	protected void clickLeftBtnAction() {
		// Clickable is set back to true before the back handling, which keeps the button usable
		// after this click.
		if ("backPage".equals(leftButton.getAction())) {
			leftButton.setClickable(true);
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else {
			super.clickLeftBtnAction();
		}
	}

	/** 右按钮（backGame）关闭本容器，回到游戏 */
	@Override
	protected void clickRightBtnAction() {
		SdkViewCtrl.getInstance().closeWebBridge();
	}

	/**
	 * 关闭容器并释放 WebView。
	 */
	public void finish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view is removed and the services are dropped before the WebView is
				// destroyed, so no service is left holding a destroyed view.
				removeView();
				onDestroy();
				services.clear();
				webView.stopLoading();
				webView.destroy();
			}
		});
	}
}

/*
 * Base for named services that page script calls through WebBridge.exec. WebBridge sets the
 * context at registration, asks isSynch to pick the thread, then calls execute. Asynchronous
 * actions may return NO_RESULT and report later through ctx.sendJavascript.
 */
package cn.uc.gamesdk.core.bridge.api;

import cn.uc.gamesdk.core.bridge.WebBridge;

import org.json.JSONObject;

/**
 * 网页桥接服务的基类：页面按服务名调用，每个动作对应一次 execute。
 */
public abstract class Service {

	/** 创建本服务的网页容器 */
	protected WebBridge ctx;

	public void setContext(WebBridge ctx) {
		this.ctx = ctx;
	}

	/**
	 * @return 结果；异步返回结果的动作给 NO_RESULT，之后经 ctx.sendJavascript 回调页面；未知动作为 null
	 */
	public abstract ServiceResult execute(String action, JSONObject paramObj, String callbackId);

	/**
	 * @return true 时在页面调用的线程上执行并直接把结果返回页面；false 时在后台线程执行，结果经回调送回页面
	 */
	public abstract boolean isSynch(String action);
}

/*
 * Carries a bridge call's outcome back to the page. The JSON message is turned into text at
 * construction, so later changes to the JSONObject do not affect it. WebBridge reads the status
 * and message, and for asynchronous calls wraps the message in a callback script.
 */
package cn.uc.gamesdk.core.bridge.api;

import org.json.JSONObject;

/**
 * 桥接服务调用的结果：状态、JSON 消息，以及页面回调是否保留以便稍后再回调。
 */
public class ServiceResult {

	/** 结果状态，按序号比对。 */
	public enum Status {
		/**
		 * Order matters: status is compared by ordinal, so NO_RESULT is 0 and OK is 1.
		 */
		NO_RESULT, OK
	}

	private final Status status;
	private final String message;
	private boolean keepCallback;

	public ServiceResult(Status status) {
		this(status, null);
	}

	/**
	 * @param status 状态
	 * @param message JSON 消息，可为 null
	 */
	public ServiceResult(Status status, JSONObject message) {
		this.status = status;
		// A null message stays null; toSuccessCallbackString then inserts the literal null into
		// the script.
		this.message = message == null ? null : message.toString();
	}

	public int getStatus() {
		return status.ordinal();
	}

	/**
	 * @return JSON 消息文本
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param keepCallback 异步服务先返回 NO_RESULT 并保留回调，结果出来后再回调页面
	 */
	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	/**
	 * @param callbackId 页面回调 id
	 * @return 在页面执行的回调脚本
	 */
	public String toSuccessCallbackString(String callbackId) {
		// For example, callbackId "c1" with message {"a":1} gives
		// ucgamesdk.callbackSuccess("c1",{"a":1}); the id is quoted and the message is inserted as
		// raw JSON.
		return "ucgamesdk.callbackSuccess(" + JSONObject.quote(callbackId) + "," + message + ");";
	}

	@Override
	public String toString() {
		return message;
	}
}

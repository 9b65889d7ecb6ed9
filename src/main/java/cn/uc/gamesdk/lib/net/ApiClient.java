/*
 * Sends one JSON POST per call to the SDK server and turns every outcome, including timeouts and
 * I/O failures, into an HttpResponse instead of an exception. The URL comes from HostConfig by
 * service name unless one is given. The body wraps the service, the data and ve, and the reply
 * text goes through HttpResponse.parse. The static request methods each use a fresh client.
 * requestAsync runs one on a new thread and posts the result to SdkGlobals.handler. A held
 * instance can be cancelled from another thread. A reply saying the current sid is invalid also
 * raises a login-UI callback on SdkGlobals.libCallbackListener.
 */
package cn.uc.gamesdk.lib.net;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.consts.LibCallBackType;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.protocol.params.JsonParams;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.net.NetConfig;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问 SDK 服务端：每次调用一个 HTTP POST，
 * 请求体 {"service":..,"data":{..},"ve":..}，应答由 {@link HttpResponse} 解析
 */
public class ApiClient {

	private static final String TAG = "ApiClient";

	/**
	 * These codes are produced locally when there is no usable server reply: -3 for I/O failures,
	 * -5 for timeouts and -11 for a cancelled request.
	 */
	private static final int CODE_NETWORK_ERROR = -3;
	private static final int CODE_NO_RESPONSE = -5;
	private static final int CODE_CANCELLED = -11;
	private static final String SERVICE_REFRESH_LOGIN = "ucid.user.refreshLogin";

	/**
	 * connection is non-null only while post is running, so cancel on another thread can
	 * disconnect the request in flight. cancelled is never cleared, so after cancel every later
	 * post on this instance returns -11 before opening a connection.
	 */
	private volatile HttpURLConnection connection;
	private volatile boolean cancelled = false;

	/**
	 * 同步请求，地址按接口名从 {@link HostConfig} 取
	 */
	public HttpResponse execute(String service, JsonParams params, String ve) {
		// Null params send the data as "{}", because post substitutes that for null data.
		return post(HostConfig.getServiceUrl(service, null), service,
				params == null ? null : params.toJson().toString(), ve);
	}

	/**
	 * 取消本对象正在进行(或之后)的请求，请求得到 code -11 的应答
	 */
	public void cancel() {
		cancelled = true;
		// The field is read once into a local, because post may set it to null between the null
		// check and disconnect. When the disconnect makes post fail with an IOException, post
		// reports it as -11, because cancelled is already true.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Each static call builds a client the caller never sees, so such requests cannot be
	 * cancelled; hold an instance and use execute for that.
	 */
	public static HttpResponse request(String service, JsonParams params, String ve) {
		return new ApiClient().execute(service, params, ve);
	}

	/**
	 * @param url 为 null 时按接口名取地址
	 * @param data JSON 文本
	 */
	public static HttpResponse request(String url, String service, String data, String ve) {
		if (url == null) {
			url = HostConfig.getServiceUrl(service, null);
		}
		return new ApiClient().post(url, service, data, ve);
	}

	/**
	 * 向指定 host 请求；useCache 时成功的应答存入 {@link CacheManager}
	 */
	public static HttpResponse request(String host, String service, JsonParams params,
			boolean useCache, String ve) {
		// Only code 1 is cached, so a reply stored by this method and later read through
		// CacheManager is always a success.
		HttpResponse response = new ApiClient().post(host, service,
				params.toJson().toString(), ve);
		if (useCache && response.isSuccess()) {
			CacheManager.getInstance().putResponse(service, response);
		}
		return response;
	}

	/**
	 * 异步请求：在后台线程发出，结果在主线程交给 callback(code, response)
	 */
	public static void requestAsync(final String service, final JsonParams params,
			final Callback<HttpResponse> callback, final String ve) {
		// The thread name carries the service name. The callback receives every outcome, including
		// local codes such as -3 or -11, because request never returns null.
		new Thread("ApiClient-" + service) {
			@Override
			public void run() {
				final HttpResponse response = request(service, params, ve);
				SdkGlobals.handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(response.getCode(), response);
					}
				});
			}
		}.start();
	}

	/**
	 * @return 请求数据带着当前的 sid
	 */
	private static boolean isSentWithCurrentSid(String data) {
		try {
			// This is true only when data parses as a JSON object whose "sid" equals a non-empty
			// SdkGlobals.sid. Null data, text that does not parse, or an empty global sid all give
			// false, so a reply to a request sent with an older sid does not send the player back
			// to login.
			return data != null && StringUtil.isNotEmpty(SdkGlobals.sid) && SdkGlobals.sid.equals(new JSONObject(data).optString("sid"));
		} catch (JSONException e) {
			return false;
		}
	}

	private HttpResponse post(String url, String service, String data, String ve) {
		// The data text goes in as is, without quoting, so it must already be JSON. For example,
		// service "ucid.user.login", null data and ve "1" give
		// {"service":"ucid.user.login","data":{},"ve":"1"}.
		String body = "{\"service\":" + JSONObject.quote(service)
				+ ",\"data\":" + (data == null ? "{}" : data)
				+ ",\"ve\":" + JSONObject.quote(ve) + "}";
		SdkLogger.debug(TAG, "post", service + " -> " + url);
		HttpURLConnection conn = null;
		try {
			// This check sits inside try so that finally still clears connection on this early
			// return.
			if (cancelled) {
				return HttpResponse.error(CODE_CANCELLED, "请求已取消");
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			// The proxy timeout is used whenever the system property http.proxyHost is non-empty;
			// otherwise the normal timeout applies, to both connect and read.
			int timeout = System.getProperty("http.proxyHost", "").length() > 0
					? NetConfig.proxyTimeout : NetConfig.normalTimeout;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			// Any HTTP status other than 200 is reported as code 99, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				SdkLogger.error(TAG, "post", service + " HTTP " + conn.getResponseCode());
				return HttpResponse.error(HttpResponse.CODE_BAD_REPLY, "服务器返回数据有误");
			}
			InputStream in = conn.getInputStream();
			String text;
			// The stream is closed even if reading or decoding fails. An IOException raised there
			// is caught below as a network error.
			try {
				text = new String(IoUtil.readBytes(in), "UTF-8");
			} finally {
				IoUtil.closeQuietly(in);
			}
			// parse already maps malformed text or a missing code to 99, so response is never null
			// here.
			HttpResponse response = HttpResponse.parse(text);
			if (!response.isSuccess()) {
				SdkLogger.error(TAG, "post", service + " 失败: " + text);
			}
			// 当前的 sid 已失效：请玩家重新登录；刷新登录失败时自己重新登录
			if (response.isSidInvalid() && !SERVICE_REFRESH_LOGIN.equals(service) && isSentWithCurrentSid(data)
					&& SdkGlobals.libCallbackListener != null) {
				// This is code 11 only, not for the refresh-login service, and only when the
				// request carried the current sid. Code 0 with ENTER_SDKUI_LOGIN asks the listener
				// to show the login UI, and the reply is still returned to the caller.
				SdkGlobals.libCallbackListener.callback(0, LibCallBackType.ENTER_SDKUI_LOGIN);
			}
			return response;
		} catch (SocketTimeoutException e) {
			SdkLogger.error(TAG, "post", service + " 超时: " + e.getMessage());
			return HttpResponse.error(CODE_NO_RESPONSE, "网络没有响应，请稍后再试");
		} catch (IOException e) {
			// After cancel, the disconnect shows up as an IOException. The cancelled flag turns
			// that into -11 instead of -3.
			if (cancelled) {
				return HttpResponse.error(CODE_CANCELLED, "请求已取消");
			}
			SdkLogger.error(TAG, "post", service + " 网络错误: " + e);
			return HttpResponse.error(CODE_NETWORK_ERROR, "网络错误，请稍后再试");
		} finally {
			// This runs on every path, early returns included, so cancel never reaches a
			// connection that has already finished.
			if (conn != null) {
				conn.disconnect();
			}
			connection = null;
		}
	}
}

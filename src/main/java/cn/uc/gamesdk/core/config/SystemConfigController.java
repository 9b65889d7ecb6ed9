/*
 * Loads the SDK's server-issued system configuration, saves it, and copies its sections into
 * static settings held by many other classes. loadSystemConfig takes the whole config from the
 * response cache or the network. On success, parseSystemConfigResponse starts a background write
 * of the file, with a checksum kept in prefs, and then applies the config.
 * readSystemConfigFromLocal applies the saved file if its checksum still matches; otherwise it
 * uses a packaged per-resolution file or a bundled asset. applySystemConfig prefers the
 * clientConfig section and runs the parsers in a fixed order. syncSystemConfigByKey fetches single
 * sections, with a retry budget, for the float menu, notice and navigation. The static
 * requestState, waitLock, requestCallback and loadedFromLocal are shared by these paths.
 */
package cn.uc.gamesdk.core.config;

import android.text.TextUtils;

import cn.uc.gamesdk.core.account.PasswordUpdateConfig;
import cn.uc.gamesdk.core.account.phonelogin.PhoneQuickLoginCtrl;
import cn.uc.gamesdk.core.account.phonelogin.SendUpSmsCtrl;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyConfig;
import cn.uc.gamesdk.core.advertise.AdvertiseManager;
import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.core.bridge.assist.TrustDomain;
import cn.uc.gamesdk.core.control.OrientCtrl;
import cn.uc.gamesdk.core.control.StringCache;
import cn.uc.gamesdk.core.download.NineGameContactor;
import cn.uc.gamesdk.core.view.EventIntervalManager;
import cn.uc.gamesdk.core.exdialog.ExitDialogContents;
import cn.uc.gamesdk.core.floater.FloatMenuManager;
import cn.uc.gamesdk.core.floater.FloatWidget;
import cn.uc.gamesdk.core.login.LoginUiConfig;
import cn.uc.gamesdk.core.navigation.data.NavigationConfig;
import cn.uc.gamesdk.core.resource.ResourceManager;
import cn.uc.gamesdk.core.stat.event.EventSubmitStore;
import cn.uc.gamesdk.core.tips.LoginTipsManager;
import cn.uc.gamesdk.core.tips.message.MsgTipsManager;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.collection.ClientConfigStore;
import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.collection.UrlParamStore;
import cn.uc.gamesdk.lib.consts.CommonConst;
import cn.uc.gamesdk.lib.consts.UCLoginFaceType;
import cn.uc.gamesdk.lib.log.ErrorReporter;
import cn.uc.gamesdk.lib.log.LogConfig;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.CacheManager;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.net.request.RequestParams;
import cn.uc.gamesdk.lib.net.tenrai.TenraiConfig;
import cn.uc.gamesdk.lib.net.tenrai.TenraiLogSwitch;
import cn.uc.gamesdk.lib.resource.project.RexProject;
import cn.uc.gamesdk.lib.storage.ConfigFileHelper;
import cn.uc.gamesdk.lib.prefs.PreferenceStore;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.crypto.RsaCipher;
import cn.uc.gamesdk.lib.util.crypto.StreamUtil;
import cn.uc.gamesdk.lib.util.file.FileUtil;
import cn.uc.gamesdk.lib.util.net.NetConfig;
import cn.uc.gamesdk.lib.util.network.NetMappingConfig;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类提供对“系统配置”的控制，以及获取“系统配置”信息
 * 
 */
public class SystemConfigController {

	/**
	 * 日志TAG
	 */
	private static final String TAG = "SystemConfigCtrl";

	/**
	 * SystemConfig 未请求(或尚未完成上次请求状态)
	 */
	private static final int STATE_IDLE = 0;

	/**
	 * SystemConfig 正在请求中
	 */
	private static final int STATE_REQUESTING = 1;

	/**
	 * SystemConfig 请求的最近一次已完成
	 */
	private static final int STATE_DONE = 2;

	/** 本地存放参数(systemConfig)的配置文件名称 */
	private static final String SYSTEM_CONFIG_FILE_NAME = "uc_systemConfig.json";

	/** 本地存放退出框布局文件 */
	private static final String EXIT_DIALOG_LAYOUT_FILE_NAME = "exitDialogLayoutConfig.json";

	/** 本地从服务端获取的systemConfig参数的存放路径 */
	private static final String LOCAL_CONFIG_PATH = SdkGlobals.context
			.getFilesDir().getAbsolutePath()
			+ File.separator + SYSTEM_CONFIG_FILE_NAME;

	/** 本地存放的配置文件格式，给出key值标识每个分辨率的配置文件 */
	private static final String CONFIG_PATH_FORMAT = "ucgamesdk"
			+ File.separator + "%s" + File.separator + SYSTEM_CONFIG_FILE_NAME;

	/** 获取 systemConfig 的请求状态 */
	private static int requestState = STATE_IDLE;

	/** systemConfig 获取 wait lock */
	private static Object waitLock = new Object();

	/** systemConfig 获取 wait Callback */
	private static Callback<Boolean> requestCallback = null;

	/** 本次启动是否使用本地保存的systemConfig */
	private static boolean loadedFromLocal = true;

	/**
	 * 为SDK设置 tenrai 参数
	 *
	 * @param systemConfig
	 *          tenrai 参数存放的 JSONObject 对象
	 * @throws JSONException 解析异常
	 */
	private static void parseTenrai(JSONObject systemConfig)
			throws JSONException {
		// The tenrai node is optional; when it is absent, TenraiConfig.hosts keeps its earlier
		// value. parseTenraiConfig runs in both cases. A non-array value makes the cast throw,
		// which ends applySystemConfig's parser chain in its catch.
		if (systemConfig.has("tenrai")) {
			JSONArray tenraiConfig = (JSONArray) systemConfig.get("tenrai");
			ArrayList<String> tenrai = new ArrayList<String>();
			for (int i = 0; i < tenraiConfig.length(); i++) {
				tenrai.add(tenraiConfig.getString(i));
			}
			// The list is replaced as a whole, not merged, so an empty tenrai array leaves an
			// empty host list.
			TenraiConfig.hosts = tenrai;
		}
		parseTenraiConfig(systemConfig);
	}
	
	/**
	 * 设置 ip 获取服务的配置参数
	 *
	 * @param jo
	 *          systemConfig 参数存放的 JSONObject 对象
	 */
	private static void parseTenraiConfig(JSONObject jo) {
		SdkLogger.debug(TAG, "parseTenraiConfig", "");
		if (jo.has("tenraiConfig")) {
			JSONObject tenraiConfigJO = jo.optJSONObject("tenraiConfig");
			// A missing field is not skipped: -1 is passed straight to the setter, so TenraiConfig
			// receives that sentinel.
			int cacheTimeout = tenraiConfigJO.optInt("cacheTimeout", -1);
			int ipCount = tenraiConfigJO.optInt("ipCount", -1);

			TenraiConfig.setCacheTimeout(cacheTimeout);
			TenraiConfig.setIpCount(ipCount);
		}
		else {
			SdkLogger.debug(TAG, "parseTenraiConfig", "tenraiConfig 节点未下发,获取本地默认");
		}
	}
	
	/**
	 * 处理悬浮窗配置项
	 *
	 * @param jo
	 *          悬浮窗配置项
	 */
	private static void parseFloatConfig(JSONObject jo) throws JSONException {
		JSONObject jsonObject = null;
		// If floatConfig is absent or is not an object, jsonObject stays null and every float menu
		// setting keeps its earlier value.
		if (jo.has("floatConfig")) {
			jsonObject = jo.optJSONObject("floatConfig");
		}

		if (jsonObject != null) {
			SdkLogger.debug(TAG, "floatConfig", jsonObject.toString());

			if (jsonObject.has("switch")) {
				JSONObject jo_switch = jsonObject.optJSONObject("switch");

				if (jo_switch != null) {
					// Each non-empty key becomes one switch. Example: {"a":1,"b":"x","c":3} turns
					// a on, turns b off silently (optInt falls back to 0), and turns c off and
					// reports it.
					Iterator<String> keys = jo_switch.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						if (!StringUtil.isEmpty(key)) {
							int value = jo_switch.optInt(key, 0);
							if (value == 0 || value == 1) {
								FloatMenuManager.setSwitch(key, value != 0);
							} else {
								FloatMenuManager.setSwitch(key, false);
								SdkLogger.report(TAG, "parseFloatConfig", "json", key
										+ " = " + value, null, 62, "core_4.1.4");
							}
						}
					}
				}

			}

			// The Z thresholds are read as strings and parsed as floats; a numeric JSON value such
			// as 5 becomes "5" and then 5.0f. A non-numeric string throws NumberFormatException
			// out of this method. Defaults are 300, 7.0 and -7.0.
			FloatMenuManager.setRotateConfig(jsonObject.optInt("rotateUpwardHold", 300),
					Float.parseFloat(jsonObject.optString("rotateUpwardZ", "7.0")),
					Float.parseFloat(jsonObject.optString("rotateDownwardZ", "-7.0")));

			// These defaults (10, 8, 8) are applied every time floatConfig is present, so a key
			// left out resets to its default instead of keeping an earlier value.
			FloatMenuManager.setMinToSide(jsonObject.optInt("minToSide", 10));
			FloatMenuManager.setTimeToSide(jsonObject.optInt("timeToSide", 8));
			FloatMenuManager.setTimeToTransparent(jsonObject.optInt("timeToTransparent", 8));
			if (jsonObject.has("showMenuItemsConfig")) {
				JSONArray array = jsonObject.optJSONArray("showMenuItemsConfig");
				// A missing or empty showMenuItemsConfig array leaves the menu items already set
				// by FloatMenuManager in place.
				if(array != null && array.length() > 0){
					FloatMenuManager.setShowMenuItems(array);
				}
			}

		}
	}

	/**
	 * 处理开关日志配置项
	 *
	 * @param jo
	 *          日志开关配置
	 */
	private static void parseTenraiLogConfig(JSONObject jo) throws JSONException {
		JSONObject jsonObject = null;
		if (jo.has("openTenraiLog")) {
			jsonObject = jo.optJSONObject("openTenraiLog");
		}
		if (jsonObject != null) {
			// Same 0/1 rule as the float switches: 0 and 1 map to off and on, any other number
			// turns the log switch off and is reported, and a non-numeric value turns it off
			// without a report.
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!StringUtil.isEmpty(key)) {
					int value = jsonObject.optInt(key, 0);
					if (value == 0 || value == 1) {
						TenraiLogSwitch.setEnabled(key, value != 0);
					} else {
						TenraiLogSwitch.setEnabled(key, false);
						SdkLogger.report(TAG, "parseTenraiLogConfig", "json", key
								+ " = " + value, null, 62, "core_4.1.4");
					}
				}
			}
		}
	}

	/**
	 * 处理si值
	 *
	 * @param jo
	 *          包含si值的对象
	 */
	private static void parseSiConfig(JSONObject jo) {
		// si is written only once. A later config never replaces a stored si, and an empty or
		// missing si is ignored.
		if (!SdkPrefs.hasSi()) {
			String si = jo.optString("si", "");
			if (StringUtil.isNotEmpty(si)) {
				SdkPrefs.setSi(si);
			}
		}
	}

	/**
	 * 处理msgTips配置
	 * @param jo
	 * @throws JSONException 解析异常
	 */
	private static void parseMsgTips(JSONObject jo) throws JSONException {
		if (jo.has("msgTips")) {
			// getJSONObject throws a JSONException when msgTips is not an object, and that ends
			// both parseClientConfig and the rest of applySystemConfig.
			JSONObject msgTips = jo.getJSONObject("msgTips");
			if (msgTips != null) {
				MsgTipsManager.setConfig(msgTips);
			}
		}
	}

	/**
	 * 处理导航配置
	 * @param jo
	 */
	private static void parseNavigationConfig(JSONObject jo) {
		SdkLogger.debug(TAG, "parseNavigationConfig", "");

		if(jo.has("navigationConfig")){
			 JSONObject navigationConfig = jo.optJSONObject("navigationConfig");
			if(navigationConfig == null) {
				SdkLogger.debug(TAG, "parseNavigationConfig", "下发的导航数据为空");
				return;
			}
			// The navigation object is stored as its JSON text.
			NavigationConfig.save(navigationConfig.toString());
		} else { //无navigationConfig 节点，则发起新的请求单独获取
			// A separate fetch happens only when the config came from the network (loadedFromLocal
			// is false), so starting from the saved file never causes this extra request.
			if(!loadedFromLocal) {
				SdkLogger.debug(TAG, "parseNavigationConfig", "systemConfig未下发导航数据，通过byKey获取");
				new Thread() { //异步获取，不阻塞
					public void run() {
						// This runs on its own thread, so the save may finish after
						// applySystemConfig has returned. fetchNavigationConfigByKey calls
						// syncSystemConfigByKey, which shares the class monitor with
						// loadSystemConfig and waitSystemConfigResult, so it waits for them first.
						JSONObject navigationConfig = fetchNavigationConfigByKey();
						if (navigationConfig == null) {
							SdkLogger.debug(TAG, "parseNavigationConfig", "通过bykey单独去获取的导航数据失败");
							return;
						}
						NavigationConfig.save(navigationConfig.toString());
					}
				}.start();
			}
		}
	}

	/**
	 * 处理strings中配置的文字信息
	 *
	 * @param jo
	 *            信息配置
	 */
	private static void parseStrings(JSONObject jo) {
		SdkLogger.debug(TAG, "parseStrings", "");

		if (jo.has("strings")) {
			JSONArray strings = jo.optJSONArray("strings");
			if (strings != null) {
				// The raw array text is cached under the key "strings.json" in StringCache.
				StringCache.getInstance().put("strings.json",strings.toString());
			}
		}
	}

	/**
	 * 处理一键登录配置
	 * @param jo
	 */
	private static void parsePhoneLoginConfig(JSONObject jo){
		SdkLogger.debug(TAG, "parsePhoneLoginConfig", "");

		if (jo.has("phoneLoginConfig")) {
			JSONObject loginConfig = jo.optJSONObject("phoneLoginConfig");
			if (loginConfig != null) {
				// Only the loopTime sub-object is handed over; it is null when phoneLoginConfig
				// has no loopTime object.
				PhoneQuickLoginCtrl.applyConfig(loginConfig.optJSONObject("loopTime"));
			}
		}
	}

	/**
	 * 处理关闭一键登录配置
	 * @param jo
	 */
	private static void parseDisablePhoneLogin(JSONObject jo){
		SdkLogger.debug(TAG, "parseDisablePhoneLogin", "");

		if (jo.has("phoneLoginSwitch")) {
			// The whole config object is passed, not just the phoneLoginSwitch value, so
			// PhoneQuickLoginCtrl reads the key itself.
			PhoneQuickLoginCtrl.applyPhoneLoginSwitch(jo);
		}
	}

	/**
	 * 处理方向控制配置
	 * @param jo 配置信息
	 */
	private static void parseOrientConfig(JSONObject jo) {
		SdkLogger.debug(TAG, "parseOrientConfig", "");
		// Always called, with the full config object; OrientCtrl decides which keys it uses.
		OrientCtrl.applyConfig(jo);
	}

	/**
	 * 处理运营商配置
	 * @param jo
	 */
	private static void parseOperatorConfig(JSONObject jo){
		if (jo.has("operatorConfig")) {
			// A non-empty array replaces the copy in memory and overwrites the local file. An
			// empty, non-array or missing node instead reloads the array from the local copy.
			SendUpSmsCtrl.operatorConfigs = jo.optJSONArray("operatorConfig");
			//将获取到文件写入到本地,覆盖老文件
			if(SendUpSmsCtrl.operatorConfigs != null && SendUpSmsCtrl.operatorConfigs.length() > 0){
				SendUpSmsCtrl.writeOperatorConfig(jo.optJSONArray("operatorConfig"));
			}else {
				SendUpSmsCtrl.operatorConfigs = SendUpSmsCtrl.readLocalOperatorConfig();
			}
		} else {
			SendUpSmsCtrl.operatorConfigs = SendUpSmsCtrl.readLocalOperatorConfig();
		}
	}

	private static void parseNetMapping(JSONObject jo) {
		SdkLogger.debug(TAG, "parseNetMapping", "");
		if (jo.has("netMapping")) {
			JSONObject netMapping = jo.optJSONObject("netMapping");
			if(netMapping != null) {
				// Keys become integers. For example, {"404":"x"} maps 404 to "x". A non-numeric
				// key throws NumberFormatException, which reaches applySystemConfig's catch. A new
				// map replaces the old mapping.
				Map<Integer,String> nm = new HashMap<Integer,String>();

				Iterator<String> iterator = netMapping.keys();
				while(iterator.hasNext()) {
					String key = iterator.next();

					if (key == null || key.isEmpty()) {
						continue;
					}
					String value = netMapping.optString(key);
					nm.put(Integer.valueOf(key),value);
				}
				NetMappingConfig.setMapping(nm);
			}
		} else {
			SdkLogger.debug(TAG, "parseNetMapping", "netMapping 节点未下发,获取本地默认");
		}
	}

	/**
	 * 获取悬浮菜单实时配置项
	 */
	public static void asyncGetFloatMenuConfig(final int lastTry) {
		// lastTry is the number of attempts handed to syncSystemConfigByKey; the work runs off the
		// calling thread.
		SdkLogger.debug(TAG, "asyncGetFloatMenuConfig", "启动用于获取悬浮菜单配置的异步任务，尝试次数限制：" + lastTry);

		(new Thread("asyncGetFloatMenuConfigThread") {
			public void run() {
				// The by-key response wraps the section in clientConfig, and parseFloatConfig
				// looks for the floatConfig key inside that object. The FloatMenuManager setters
				// are therefore called from this worker thread.
				JSONObject config = syncSystemConfigByKey("floatConfig", lastTry);
				if (config != null) {
					SdkLogger.debug(TAG, "asyncGetFloatMenuConfig","syncSystemConfigByKey获取成功，内容：" + config.toString());

					try {
						if (config.has("clientConfig")) {
							parseFloatConfig(config.optJSONObject("clientConfig"));
						}
					} catch (Exception e) {
						// Any parse error, including a NumberFormatException from the rotate
						// values, is reported here instead of ending the thread with an exception.
						SdkLogger.report(TAG, "asyncGetFloatMenuConfig", "json", "数据解析错误", e, 3, "core_4.1.4");
					}
				}
			}
		}).start();
	}

	/**
	 * 获取公告广告位配置（异步）
	 * */
	public static void asyncGetNoticeConfig(final Callback<String> callback) {
		(new Thread() {
			public void run() {
				// Only one attempt is made. The notice data is found at clientConfig.notice.data.
				JSONObject config = syncSystemConfigByKey("notice", 1);
				String noticeJson = null;
				if (config != null) {
					try {
						if (config.has("clientConfig")) {
							JSONObject clientConfig = config.getJSONObject("clientConfig");
							if (clientConfig !=null && clientConfig.has("notice")){
								JSONObject advertiseJson = clientConfig.getJSONObject("notice");
								if (advertiseJson !=null && advertiseJson.has("data")) {
									JSONArray data = advertiseJson.getJSONArray("data");
									noticeJson = data.toString();
								}
							}
						}
					}catch (JSONException e) {
						SdkLogger.error(TAG,"asyncGetAdvertiseConfig", "解析Notice配置失败");
					}
				}
				SdkLogger.debug(TAG,"asyncGetAdvertiseConfig", "noticeConfig："+ noticeJson);
				// The callback is always invoked on this worker thread, with flag -2. noticeJson
				// is null if the request failed, a node is missing or parsing failed. callback
				// must not be null.
				callback.callback(-2, noticeJson);
			}
		}).start(); // start Thread
	}

	/**
	 * 解析及处理 system.config 结果
	 *
	 * @param systresp
	 *          systemConfig 返回结果
	 */
	private static void parseSystemConfigResponse(HttpResponse systresp) {
		try {
			// The file write starts before the config is applied. The write runs on its own
			// thread, so the apply does not wait for it.
			JSONObject systemConfig = systresp.getData();
			writeToLocalFile(systemConfig);
			// This is set before applying so that parseNavigationConfig knows the data came from
			// the network and may fetch navigation separately.
			loadedFromLocal = false; //从网络获取
			applySystemConfig(systemConfig);
		} catch (Exception e) { // 抓住更广范围的异常(JSON 解析可能出现的空指针)
			// loadSystemConfig has already set its result to true before this call, so a parse
			// failure reported here still counts as a successful load.
			SdkLogger.report(TAG, "parseSystemConfig", "json", "数据解析错误", e, 3, "core_4.1.4");
		}
	}

	/**
	 * 保存退出对话框布局文件
	 *
	 * @param json
	 */
	private static void saveExitDialogLayoutFile(final String json) {
		(new Thread("saveConfigToFile") {
			@Override
			public void run() {
				// The file sits in the app's files directory. Deleting it first and then
				// recreating it means it holds only the latest layout.
				String path = SdkGlobals.context.getFilesDir() + File.separator
						+ EXIT_DIALOG_LAYOUT_FILE_NAME;
				FileOutputStream out = null;
				try {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					out = new FileOutputStream(file);
					// getBytes uses the platform default charset.
					out.write(json.getBytes());
					out.flush();
				} catch (Exception e) {
					SdkLogger.report(TAG, "saveFile", "io",
							"无法将 " + json + " 写入到" + path + "的文件中", e, 2, CommonConst.MVE);
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						SdkLogger.debug(TAG, "saveConfigToFile", "关闭流错误");
					}
				}
			}
		}).start();
	}

	/**
	 * 保存配置到文件
	 *
	 * @param config
	 */
	public static void writeToLocalFile(final JSONObject config) {
		(new Thread("writeToLocalFile") {
			public void run() {
				// The full config text is written first. Then a digest of the file, as it is on
				// disk, is stored in prefs, so that isLocalConfigModified on a later start can
				// tell whether the file still matches. This runs on its own thread, so a reader
				// right after the call may still see the old file or checksum.
				FileUtil.writeString(LOCAL_CONFIG_PATH, config.toString());

				// 获取配置文件内容的校验码
				FileInputStream in = null;
				try {
					in = new FileInputStream(new File(LOCAL_CONFIG_PATH));
					SdkPrefs.setConfigChecksum(StreamUtil.digest(in));
				} catch(FileNotFoundException e) {
					// When the file cannot be opened, an attempt is made to delete it and a failed
					// delete is reported; the stored checksum is not updated in this case.
					if(!(new File(LOCAL_CONFIG_PATH)).delete()) {
						SdkLogger.report(TAG, "writeToLocalFile", "resource",
								LOCAL_CONFIG_PATH + "文件删除失败", e, 3, "core_4.1.4");
					}
				} finally {
					try {
						if(in != null) {
							in.close();
						}
					} catch(IOException e) {
						SdkLogger.error(TAG, "writeToLocalFile", "关闭文件流时出现异常");
					}
				}
			}
		}).start();
	}

	/**
	 * 为SDK设置 host 参数
	 *
	 * @param jo
	 *          systemConfig 参数存放的 JSONObject 对象
	 * @throws JSONException 解析异常
	 */
	private static void parseHostConfig(JSONObject commonConf,JSONObject jo)
			throws JSONException {
		// 优先使用clientConfig内的配置，没有时使用外层配置
		JSONArray hosts = null;
		// The host list in clientConfig wins over the outer one. If neither level has a host
		// array, getJSONArray throws, and every parser after this one in applySystemConfig is
		// skipped.
		if (jo.has("host")) {
			hosts = jo.getJSONArray("host");
		} else {
			hosts = commonConf.getJSONArray("host");
		}

		//调试开关打开时，使用debug节点的参数进行host设置
		if (SdkGlobals.debug && jo.has("host_debug")) {
			SdkLogger.debug(TAG,"parseHostConfig", "使用hostDebug参数");
			hosts = jo.getJSONArray("host_debug");
		}

		// Each entry needs string scope and url fields; an entry such as
		// {"scope":"api","url":"..."} sets the host for the api scope. A later entry with the same
		// scope overrides an earlier one.
		int len = hosts.length();
		for (int i = 0; i < len; i++) {
			JSONObject hostObj = hosts.getJSONObject(i);
			HostConfig.setHost(hostObj.getString("scope"),
							hostObj.getString("url"));
		}
	}

	/**
	 * 等待 systemConfig 请求的完成 并返回 si 结果 <br/>
	 * 如无正在进行的 systemConfig 请求则发送一次 <br/>
	 *
	 * @return si 值是否存在
	 */
	public synchronized static boolean waitSystemConfigResult() {
		// 1、先根据 SdkPrefs.hasSi 判断是否已经获取到 si，如果有，直接返回true
		// 2、如果上一步结果为false，那么再根据 SystemConfig 的请求状态来确定是否需要再进行一次 request 请求
		boolean isExistSi = SdkPrefs.hasSi();
		// Fast path: if si is already stored, the method returns true without any request.
		if (!isExistSi) {
			SdkLogger.debug(TAG, "waitSystemConfigResult", "尚未获得si");
			if (isSystemConfigRequesting()) {
				try {
					SdkLogger.debug(TAG, "waitSystemConfigResult",
							"SystemConfig 请求正在进行中");
					// A new lock and a new callback are created for each wait; the callback's
					// notify on waitLock is what ends the wait below.
					waitLock = new Object();
					requestCallback = new Callback<Boolean>() {
						@Override
						public void callback(Integer flag, Boolean result) {
							synchronized (waitLock) {
								waitLock.notify();
							}
						}
					};
					synchronized (waitLock) {
						// Checked again under waitLock, so the thread does not wait when the
						// request ended between the first check and taking the lock. wait()
						// releases only waitLock, while the class monitor of this synchronized
						// method stays held.
						if (isSystemConfigRequesting()) {
							waitLock.wait();
						}
					}

                                        //线程执行到此，判断是否拿到si，没有拿到，就再拉取一次systemConfig
                                        if(!SdkPrefs.hasSi()){
                                            // If the finished request still gave no si, one more
                                            // load runs on this thread.
                                            loadSystemConfig();
                                        }
				} catch (Exception e) {
					SdkLogger.report(TAG, "waitSystemConfigResult", "INNER",
							e.getMessage(), e, 3, "core_4.1.4");
				}
			} else {
				SdkLogger.debug(TAG, "waitSystemConfigResult",
						"没有正在进行的 SystemConfig 请求");
                                // With no request running, the load runs synchronously on the
                                // caller's thread.
                                loadSystemConfig();
			}
			// Read again from prefs, because parseSiConfig may have stored si during the load.
			isExistSi = SdkPrefs.hasSi();
			SdkLogger.debug(TAG, "waitSystemConfigResult",
					"已完成 SystemConfig 请求, isExistSi=" + isExistSi);
		}
		return isExistSi;
	}

	/**
	 * 以同步方法方式请求 systemConfig
	 *
     * @param lastTry 尝试次数限制
     * @param key 要获取的具体数据
	 * @return systemConfig 请求结果
	 */
	private synchronized static JSONObject syncSystemConfigByKey(String key,int lastTry) {
		JSONObject result = null;

		// The retry budget counts down through recursion. With lastTry = 3 there are at most three
		// requests, and once a call sees 0 it returns null.
		if(lastTry > 0) {
			SdkLogger.debug(TAG, "syncSystemConfigByKey", "尝试syncSystemConfigByKey：" + lastTry);

			RequestParams params = new RequestParams();
			params.setDebug(SdkGlobals.debug);
			params.setKey(key);

			// The cached full system.config is reused only when its top level has the requested
			// key; otherwise the by-key endpoint is called.
			HttpResponse response = CacheManager.getInstance().getResponse("system.config",
					false);

			boolean hasData = false;
			if (response != null && response.isSuccess()) {
				JSONObject cachedData = response.getData();
				if (cachedData != null) {
					hasData = cachedData.has(key);
				}
			}
			if (!hasData) {
				response = ApiClient.request(
						HostConfig.getApiHost(),
						"system.configByKey", params,false, "core_4.1.4");
			}
			// The whole response data is returned, not just the section, so callers read the
			// section from clientConfig themselves.
			if (response.isSuccess()) {
				result = response.getData();
			} else {
				result = syncSystemConfigByKey(key, lastTry - 1);
			}

		} else {
			SdkLogger.debug(TAG, "syncSystemConfigByKey", "syncSystemConfigByKey失败尝试次数已经超出限制，结束任务");
		}

		return result;
	}

	/**
	 * 为SDK设置 trustDomain 参数
	 *
	 * @param jo
	 *          systemConfig 参数存放的 JSONObject 对象
	 * @throws JSONException 解析异常
	 */
	private static void parseTrustDomain(JSONObject commonConf, JSONObject jo)
			throws JSONException {
		// trustDomain参数优先级分析同host参数
		JSONArray trustDomain = null;
		// Priority works as for host. If neither level has the node, or it is not an array, the
		// list is not cleared and keeps its earlier entries.
		if(jo.has("trustDomain")) {
			trustDomain = jo.optJSONArray("trustDomain");
		} else {
			trustDomain = commonConf.optJSONArray("trustDomain");
		}

		if(trustDomain != null) {
			// When a list is present, it is cleared and refilled so that it matches the latest
			// config exactly.
			TrustDomain.trustDomainList.clear();
			int len = trustDomain.length();
			for (int i = 0; i < len; i++) {
				TrustDomain.trustDomainList.add(trustDomain.getString(i));
			}
		}
	}

	/**
	 * 向服务端请求获取系统配置文件内容
	 *
	 * @return systemConfig 请求结果
	 */
	public synchronized static boolean loadSystemConfig() {
		// The state is set before any work, so isSystemConfigRequesting reports true for the whole
		// call.
		requestState = STATE_REQUESTING;
		boolean result = false;
		// The state is reset however the request ends, so waitSystemConfigResult never waits on a
		// request that threw.
		try {
			RequestParams params = new RequestParams();
			params.setDebug(SdkGlobals.debug);
			// The result of shouldRefresh is passed as the request's cache argument, and after a
			// successful response it also triggers markRefreshed.
			boolean useCache = ConfigFileHelper.shouldRefresh(ToastUtil.getContext());

			HttpResponse response = CacheManager.getInstance().getResponse("system.config",
					false);
			// A successful cached response skips the network call entirely.
			if (response == null || !response.isSuccess()) {
				response = ApiClient.request(
						HostConfig.getApiHost(),
						"system.config", params,useCache, "core_4.1.4");
			}

			if (response.isSuccess()) {
				if (useCache) {
					ConfigFileHelper.markRefreshed();
				}
				// The result is set before parsing, so this method returns true even when the data
				// then fails to parse.
				result = true;
				parseSystemConfigResponse(response); // 结果正确时解析且保存
			}
		} finally {
			// The state ends as DONE, not IDLE; IDLE is only the starting value, and both count as
			// not requesting.
			requestState = STATE_DONE;
		}

		return result;
	}

	/**
	 * 从本地获取系统配置文件内容
	 */
	public static void readSystemConfigFromLocal() {
		SdkLogger.debug(TAG, "readSystemConfigFromLocal", "read systemConfig from local");

		JSONObject localSystemConfig = readLocalSystemConfig();
		if(localSystemConfig != null) {
			// Marks the config as coming from the saved file, which stops parseNavigationConfig
			// from starting a network fetch.
			loadedFromLocal = true;
			applySystemConfig(localSystemConfig);
		} else { //需要从本地读取systemConfig配置，读不到，则停止sdk
			// Without any local config the SDK is switched off and the init failure is reported.
			SdkGlobals.sdkEnabled = false;
			ErrorReporter.report("LW_INIT_FAIL_SYSTEMCONFIG_LOCAL");
		}
	}

	private static void applySystemConfig(JSONObject systemConfig) {
		try {
			// Null data is reported and nothing is applied; earlier settings stay in place.
			if (systemConfig == null) {
				SdkLogger.report(TAG, "setSystemConfig", "resource",
						"systemConfig 返回的data为null", null, 63, "core_4.1.4");
				return;
			}

			//当systemConfig中clientConfig存在时，则优先使用client配置，反之使用整体配置
			JSONObject curConf = systemConfig;
			// When clientConfig exists, the inner object becomes the main source, and the outer
			// object is consulted only by the parsers that take both.
			if (curConf.has("clientConfig")) {
				curConf = curConf.optJSONObject("clientConfig");
			}
			SdkLogger.debug(TAG, "setSystemConfig", curConf.toString());

			// Order matters. gameId and si come from the outer object; host, trustDomain,
			// trustDownloadDomain, log and appCache prefer inner over outer; the rest read the
			// inner object only. A throw in any parser skips all the ones after it, so a missing
			// host also skips si, the log settings and the later parsers.
			parseGameId(systemConfig);
			parseConnectTimeout(curConf);
			parseTenrai(curConf);
			parseClientConfig(curConf);
			parseHostConfig(systemConfig, curConf);
			parseTrustDomain(systemConfig, curConf);
			parseTrustDownloadDomain(systemConfig, curConf);
			parseLogConfig(systemConfig, curConf);
			parseAppCacheConfig(systemConfig, curConf);
			parseSiConfig(systemConfig);
			parseAdvertise(curConf);
			parseNoticeSwitch(curConf);
			parseSubmitEvents(curConf);
			parseEventInterval(curConf);
			parseUpdateNineGame(curConf);
			parseAntiHijackSwitch(curConf);
			parseDown9GameContactor(curConf);
			parseDownloadDialogConfig(curConf);
			parseDownloadContentTypeBlackList(curConf);
			parseAlixApkUrl(curConf);
		} catch (Exception e) {
			// A failure is reported together with the full config text; settings applied before
			// the failure are not rolled back.
			SdkLogger.report(TAG, "setSystemConfig", "json", systemConfig.toString(), null, 62, "core_4.1.4");
		}
	}

	/**
	 * 为SDK设置 trustDownloadDomain 参数
	 *
	 * @param jo
	 *          systemConfig 参数存放的 JSONObject 对象
	 * @throws JSONException 解析异常
	 *           
	 */
	private static void parseTrustDownloadDomain(JSONObject commonConf, JSONObject jo)
			throws JSONException {
		JSONArray trustDownloadDomains = null;
		if (jo.has("trustDownloadDomain")) {
			trustDownloadDomains = jo.optJSONArray("trustDownloadDomain");
		} else {
			trustDownloadDomains = commonConf.optJSONArray("trustDownloadDomain");
		}
		// This list is cleared every time, unlike trustDomain, so it always reflects either the
		// config or the two built-in defaults.
		TrustDomain.trustDownloadDomainList.clear();

		if (trustDownloadDomains != null) {
			int len = trustDownloadDomains.length();
			for (int i = 0; i < len; i++) {
				TrustDomain.trustDownloadDomainList.add(trustDownloadDomains.getString(i));
			}
		}
		else {
			// 若未配置受信下载域名，使用默认域名
			TrustDomain.trustDownloadDomainList.add("vendor.example");
			// With no array at either level, two built-in default domains are used.
			TrustDomain.trustDownloadDomainList.add("portal.example");
		}
		
	}
	
	private static void parseAlixApkUrl(JSONObject jo) {
		// An empty or missing URL leaves any earlier stored value unchanged.
		String alixApkUrl = jo.optString("alixApkUrl",null);
		if (!StringUtil.isEmpty(alixApkUrl)) {
			PreferenceStore.getInstance().put("alixApkUrl", alixApkUrl);
		}
	}
	
	/**
	 * 解析SDK日志相关配置
	 * 
	 */
	private static void parseLogConfig(JSONObject commonConf, JSONObject jo)
			throws JSONException {
		JSONObject logCfg = null;
		// Inner log config wins over the outer one. With neither present, LogConfig is left
		// untouched.
		if (jo.has("log")) {
			logCfg = jo.optJSONObject("log");
		} else {
			logCfg = commonConf.optJSONObject("log");
		}

		SdkLogger.debug(TAG, "parseLogConfig", "logCfg = "
				+ (logCfg != null ? logCfg.toString() : ""));

		if (logCfg != null) {
			// Defaults are size 10, upload 1 and level 0. Example: {"upload":1,"level":3} sets
			// level 3, while {"upload":0,"level":3} sets level 0.
			int size = logCfg.optInt("size", 10);
			// upload为0时使用upload的值，反之使用level配置的值
			int upload = logCfg.optInt("upload", 1);
			int level = logCfg.optInt("level", 0);
			if (upload == 0) {
				LogConfig.setLevel(upload);
			} else {
				LogConfig.setLevel(level);
			}

			LogConfig.setSize(size);
			// apply() is called after both setters, so the new level and size take effect
			// together.
			LogConfig.apply();
		}
	}

	/**
	 * 判断 systemConfig 是否正在请求中
	 *
	 * @return systemConfig 是否正在请求中
	 */
	public static boolean isSystemConfigRequesting() {
		// Only an in-flight load counts; IDLE and DONE both return false.
		return (requestState == STATE_REQUESTING);
	}

	private static void parseAppCacheConfig(JSONObject commonConf, JSONObject jo)
			throws JSONException {
		// appCache is handled only when the outer object has it, and then the inner value
		// overrides it. Example: outer 0 and inner 1 gives 1. If only the inner object has the
		// key, it is ignored.
		int appCacheCfg = 0;
		if (commonConf.has("appCache")) {
			appCacheCfg = commonConf.optInt("appCache", 0);

			if (jo.has("appCache")) {
				appCacheCfg = jo.optInt("appCache", 0);
			}

			SdkLogger.debug(TAG, "parseAppCacheConfig", "appCache = "
					+ appCacheCfg);
			SdkPrefs.setAppCache(appCacheCfg);

			// A value of 1 clears the WebView cache on every apply that carries it, including
			// loads from the local file.
			if (appCacheCfg == 1) {
				try {
					WebBridge.clearWebviewCache(ToastUtil.getContext());
				} catch (Exception e) {
					SdkLogger.report(TAG, "parseAppCacheConfig", "INNER",
							e.getMessage(), e, 3, "core_4.1.4");
				}
			}

		}
	}
	
	/**
	 * 解析下载对话框配置
	 */
	private static void parseDownloadDialogConfig(JSONObject jo) {
		// The key's unusual casing must match the server exactly. Each of the three dialog configs
		// is stored on its own, and one that is missing keeps its earlier stored text.
		JSONObject downDialogCfg = jo.optJSONObject("ngDownProgressDialogCOnfig");
		if(null != downDialogCfg) {
			PreferenceStore store = PreferenceStore.getInstance();
			JSONObject sub = downDialogCfg.optJSONObject("downloadProgressDialog");
			if(null != sub) {
				store.put("downloadProgressDialog",
						sub.toString());
			}
			sub = downDialogCfg.optJSONObject("downloadExitConfirmDialog");
			if(null != sub) {
				store.put("downloadExitConfirmDialog",
						sub.toString());
			}
			sub = downDialogCfg.optJSONObject("downloadErrorDialog");
			if(null != sub) {
				store.put("downloadErrorDialog",
						sub.toString());
			}
		}
	}
	
	/**
	 * 解析down9GameContactor配置
	 * @param jo
	 */
	private static void parseDown9GameContactor(JSONObject jo) {
		JSONArray contactor = jo.optJSONArray("down9GameContactor");
		if(null != contactor) {
			// The list is replaced only when an array is present; each entry is stored as the text
			// optString gives.
			NineGameContactor contactors = NineGameContactor.getInstance();
			contactors.clear();
			for(int i = 0; i < contactor.length(); i++) {
				contactors.add(contactor.optString(i));
			}
		}
	}
	
	private static void parseDownloadContentTypeBlackList(JSONObject jo) {
		// The whole object is stored as text under a fixed preference key.
		JSONObject cfg = jo.optJSONObject("downloadContentTypeBlackList");
		if(null != cfg) {
			PreferenceStore store = PreferenceStore.getInstance();
			store.put("downloadContentTypeBlackList",cfg.toString());
		}
	}

	/**
	 * 读取本地systemConfig配置
	 * 1、读取动态更新下的配置；
	 * 2、读取默认配置(渠道配置)
	 * @return systemConfig 在本地存储的配置内容
	 */
	private static JSONObject readLocalSystemConfig() {
		JSONObject localConfig = null;
		InputStream is = null;
		String jsonStr = "";

		try {
			// A missing saved file, or one whose digest no longer matches the stored checksum, is
			// not used. Instead the packaged file at CONFIG_PATH_FORMAT is used, with
			// ui/<resolution>/conf inserted for the current project.
			if(isLocalConfigModified()) { //本地配置不存在或已改动，读取资源中的配置文件
				try {
					RexProject currentProj = ResourceManager.getProject(SdkGlobals.currentProjectId);
					if (currentProj != null) {
						String resolution = currentProj.getResolution();
						String configFilePath = SdkGlobals.context
								.getFilesDir()
								+ File.separator
								+ String.format(
								CONFIG_PATH_FORMAT,
								"ui" + File.separator + resolution
										+ File.separator + "conf");
						is = new FileInputStream(configFilePath);
					} else {
						// Having no current project is turned into an IOException so that it
						// reaches the same asset fallback as a missing file.
						throw new IOException("no curRexProject");
					}
				} catch(IOException e0) { //配置文件都没有，需要读取渠道资源提供的默认配置文件
					SdkLogger.debug(TAG, "readLocalFile", "从渠道资源读取默认systemConfig信息失败，改从默认位置读取");
					is = ToastUtil.openAsset(String.format(
							CONFIG_PATH_FORMAT, "config"));
				}
			} else { //读取本地下载的systemConfig配置
				is = new FileInputStream(new File(LOCAL_CONFIG_PATH));
			}

			if(is != null) {
				// The bytes go through StreamUtil.decode before JSON parsing.
				jsonStr = StreamUtil
						.decode(IoUtil.readBytes(is));
				localConfig = new JSONObject(jsonStr);
			}
		} catch(FileNotFoundException e) {
			// Every failure path returns null, which readSystemConfigFromLocal treats as fatal for
			// the SDK.
			SdkLogger.report(TAG, "readLocalFile", "io",
					SYSTEM_CONFIG_FILE_NAME + " 文件不存在", e, 2, "core_4.1.4");
		} catch(IOException e1) {
			SdkLogger.report(TAG, "readLocalFile", "io",
					SYSTEM_CONFIG_FILE_NAME + " 文件不存在", e1, 2, "core_4.1.4");
		} catch(JSONException e2) {
			SdkLogger.report(TAG, "readLocalFile", "json",
					"读取" + SYSTEM_CONFIG_FILE_NAME + "文件后，转换成JSON对象错误，转化前的内容为 = " + jsonStr,
					null, 2, "core_4.1.4");
		} finally {
			IoUtil.closeQuietly(is);
		}

		return localConfig;
	}

	/**
	 * 防劫持开关
	 * @param jo
	 */
	private static void parseAntiHijackSwitch(JSONObject jo) {
		// Written on every apply, so a missing key resets the switch to 1.
		SwitchStore.putInt("antiHijackSwitch", jo.optInt("antiHijackSwitch", 1));
	}

	/**
     * 设置公告开关配置表
     * @param rootNode
     */
    private static void parseNoticeSwitch(JSONObject rootNode){
    	SdkLogger.debug(TAG, "parseNoticeSwitch", "");

    	// Each key is stored as a boolean through optBoolean. Example: {"a":true,"b":"true","c":1}
    	// gives true, true and false.
    	if(rootNode.has("noticeSwitch")){
    		JSONObject jsnSwitch = rootNode.optJSONObject("noticeSwitch");
    		Iterator<String> it = jsnSwitch.keys();
    		while(it.hasNext()){
    			String k = it.next();
    			SwitchStore.putBoolean(k, jsnSwitch.optBoolean(k));
    		}
    	}
    }

	/**
	 * 判断本地systemConfig文件是否已经更新,如果更新,返回true
	 *
	 * @return systemConfig在本地文件是否已经更新,如果更新,返回true
	 */
	private static boolean isLocalConfigModified() {
		// Starts as true, so a missing file counts as modified and the packaged config is used.
		boolean result = true;

		File config = new File(LOCAL_CONFIG_PATH);
		if(config.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(config);
				String val = StreamUtil.digest(fis);
				// The file counts as unmodified only when its current digest equals the checksum
				// stored by writeToLocalFile.
				if(StringUtil.isEqual(val, SdkPrefs.getConfigChecksum())) {
					result = false;
				}
			} catch(FileNotFoundException e) {
				SdkLogger.debug(TAG, "isFileModified", LOCAL_CONFIG_PATH + "文件不存在");
			} finally {
				try {
					if(fis != null) {
						fis.close();
					}
				} catch(IOException e) {
					SdkLogger.error(TAG, "isFileModified", "关闭文件流时出现异常");
				}
			}
		}

		return result;
	}

	/**
	 * 通过systemConfig bykey方式获取导航数据
	 *
	 * @return 导航配置，获取失败时为null
	 */
	private static JSONObject fetchNavigationConfigByKey() {
		JSONObject navigationConfig = null;
		SdkLogger.debug(TAG, "synGetNavigationConfigByKey", "");

		/** 同步方式尝试获取一次navigationConfig */
		JSONObject config = syncSystemConfigByKey("navigationConfig", 1);
		if (config != null) {
			// The by-key response wraps the section in clientConfig; null is returned when either
			// level is missing.
			JSONObject clientConfig = config.optJSONObject("clientConfig");
			if (clientConfig != null) {
				navigationConfig = clientConfig.optJSONObject("navigationConfig");
			}
		}

		return navigationConfig;
	}

	/**
	 * 解析推广位信息
     * @param jo
     */
    private static void parseAdvertise(JSONObject jo){
        if(jo.has("advertisementConfig")){
            JSONArray adsArr =jo.optJSONArray("advertisementConfig");
            SdkLogger.debug(TAG, "parseAdvertise", "advConfig:" + adsArr);
            // The value is passed even when it is not an array, in which case adsArr is null.
            AdvertiseManager.setConfig(adsArr);
        }else{
            SdkLogger.debug(TAG, "parseAdvertise", "advertisementConfig 节点未下发");
        }
    }

	/**
	 * 为SDK设置 client 参数
	 *
	 * @param jo
	 *          systemConfig 参数存放的 JSONObject 对象
	 * @throws JSONException 解析异常
	 */
	private static void parseClientConfig(JSONObject jo) throws JSONException {
		// The whole client config object is stored before any field is checked.
		ClientConfigStore.save(jo);
		if(jo.has("apiLimitPeriod")) {
			int apiLimitPeriod = jo.optInt("apiLimitPeriod", SdkGlobals.apiLimitPeriod);
			// Only positive values are accepted. Example: apiLimitPeriod 0 is reported and the
			// current SdkGlobals value is kept. The next four limits follow the same rule.
			if(apiLimitPeriod > 0) {
				SdkGlobals.apiLimitPeriod = apiLimitPeriod;
			} else {
				SdkLogger.report(TAG, "parseClientConfig", "json",
						"apiLimitPeriod = " + apiLimitPeriod, null, 62, "core_4.1.4");
			}
		}
		if(jo.has("apiLimitCount")) {
			int apiLimitCount = jo.optInt("apiLimitCount", SdkGlobals.apiLimitCount);
			if(apiLimitCount > 0) {
				SdkGlobals.apiLimitCount = apiLimitCount;
			} else {
				SdkLogger.report(TAG, "parseClientConfig", "json",
						"apiLimitCount = " + apiLimitCount, null, 62, "core_4.1.4");
			}
		}
		if(jo.has("firstTipsDispalyTime")) {
			int firtTipsTimes = jo.optInt("firstTipsDispalyTime", SdkGlobals.firstTipsDisplayTime);
			if(firtTipsTimes > 0) {
				SdkGlobals.firstTipsDisplayTime = firtTipsTimes;
			} else {
				SdkLogger.report(TAG, "parseClientConfig", "json",
						"firstTipsDispalyTime = " + firtTipsTimes, null, 62, "core_4.1.4");
			}
		}
		if(jo.has("getTipsInfoTime")) {
			int queryInterval = jo.optInt("getTipsInfoTime", SdkGlobals.tipsInfoInterval);
			if(queryInterval > 0) {
				SdkGlobals.tipsInfoInterval = queryInterval;
			} else {
				SdkLogger.report(TAG, "parseClientConfig", "json",
						"getTipsInfoTime = " + queryInterval, null, 62, "core_4.1.4");
			}
		}
		if(jo.has("getMsgInterval")) {
			int queryMsgInterval = jo.optInt("getMsgInterval", SdkGlobals.msgInterval);
			// Unlike the other intervals, 0 is accepted here; only negative values are reported.
			if(queryMsgInterval >= 0) {
				SdkGlobals.msgInterval = queryMsgInterval;
			} else {
				SdkLogger.report(TAG, "parseClientConfig", "json",
						"getMsgInterval = " + queryMsgInterval, null, 62, "core_4.1.4");
			}
		}
		if(jo.has("tipsShowBlankPeriod")) {
			int tipsClearInterval = jo.optInt("tipsShowBlankPeriod", SdkGlobals.tipsShowBlankPeriod);
			if(tipsClearInterval > 0) {
				SdkGlobals.tipsShowBlankPeriod = tipsClearInterval;
			} else {
				SdkLogger.report(TAG, "parseClientConfig", "json",
						"tipsShowBlankPeriod = " + tipsClearInterval, null, 62, "core_4.1.4");
			}
		}

		if(jo.has("loginUISwitchByUC")) {
		    int loginFaceType = jo.optInt("loginUISwitchByUC", 0);
		    // The server sends an enum ordinal, so reordering UCLoginFaceType's constants would
		    // change what each number selects. Any other value falls back to DEFAULT.
		    if(UCLoginFaceType.USE_STANDARD.ordinal() == loginFaceType) {
		    	LoginUiConfig.loginFaceType = UCLoginFaceType.USE_STANDARD;
		    } else if(UCLoginFaceType.USE_WIDGET.ordinal() == loginFaceType) {
                LoginUiConfig.loginFaceType = UCLoginFaceType.USE_WIDGET;
            } else {
            	LoginUiConfig.loginFaceType = UCLoginFaceType.DEFAULT;
            }
		}

		if(jo.has("resetUI")) {
			// getInt throws if resetUI is not a number; when the key is absent, the flag is reset
			// to 0 on every apply.
			SdkPrefs.setResetUi(jo.getInt("resetUI"));
		} else {
		    // UI布局重置默认关闭
			SdkPrefs.setResetUi(0);
		}

		// 设置用户有效行为上报间隔时间
		if (jo.has("sendUserAliveInterval")) {
			int sendInterval = jo.optInt("sendUserAliveInterval", 60);
			// 60 is used when the value is not a number; without the key, the interval stored in
			// prefs is used.
			UserAliveReporter.setInterval(sendInterval);
		} else {
			UserAliveReporter.setInterval(SdkPrefs.getUserAliveInterval());
		}

		// 更新密钥
		if (jo.has("securityKey")) {
			String securityKey = jo.optString("securityKey", "");
			// A non-empty key is set and persisted. An empty key is reported and the current key
			// is kept. A missing key is reported and the stored key is cleared.
			if (!TextUtils.isEmpty(securityKey)) {
				RsaCipher.setKey(securityKey);
				RsaCipher.saveKey(); // 密钥持久化
			} else {
				SdkLogger.report(TAG, "parseClientConfig", "unknown", "密钥未下发", null, 62, "core_4.1.4");
			}
		} else {
			// 未下发密钥时清除密钥
			SdkLogger.report(TAG, "parseClientConfig", "unknown", "密钥未下发", null, 62, "core_4.1.4");
			RsaCipher.clearKey();
		}
		
		if(jo.has("floatHidden")) {
			// Only the value 1 hides the button. Negative or non-numeric values are reported and
			// treated as 0, and a value such as 2 also leaves the button shown.
			int floatHidden = jo.optInt("floatHidden",-1);
            if(floatHidden < 0){
                SdkLogger.report(TAG, "parseClientConfig", "", "是否隐藏悬浮按钮配置错误", null, 62, "core_4.1.4");
                floatHidden = 0;
            }
			FloatWidget.hidden = (floatHidden == 1);
		}

		// 自动登录tips显示时间
		if(jo.has("loginTipsShowTime")) {
			int tipsShowInterval = jo.optInt("loginTipsShowTime",-1);
			// A negative or non-numeric time is reported and replaced with 3.
			if(tipsShowInterval < 0){
                SdkLogger.report(TAG, "parseClientConfig", "", "自动登录tips显示时间配置错误", null, 62, "core_4.1.4");
				tipsShowInterval = 3;
			}
			// The password, switch, URL, third-party, dialog, float, navigation and operator
			// parsers follow in this order. parseUrlAppendParams runs before parseUrlPostParams,
			// which matters because both write to UrlParamStore.
			LoginTipsManager.setShowTime(tipsShowInterval);
		}

		// 处理password update 配置
		parsePasswordUpdateConfig(jo);

		// 处理switch 配置
		parseSwitchConfig(jo);

		// 处理urlAppend 配置
		parseUrlAppendParams(jo);

		// 处理thirdparty 配置
		parseThirdPartyConfig(jo);

		// 处理退出框布局
		parseExitDialogLayoutConfig(jo);

		//处理退出框内容
		parseExitDialogContentsConfig(jo);
		
		//处理msgTips
		parseMsgTips(jo);
		
		//处理悬浮窗配置
		parseFloatConfig(jo);
		
		//处理打开调试日志配置
		parseTenraiLogConfig(jo);

		//处理urlPostParams配置
		parseUrlPostParams(jo);

		//处理导航数据
		parseNavigationConfig(jo);

		// 处理strings中配置的提示信息
		parseStrings(jo);

		// 处理一键登录配置
		parsePhoneLoginConfig(jo);

		// 处理关闭一键登录配置
		parseDisablePhoneLogin(jo);

		// 处理横竖屏配置
		parseOrientConfig(jo);

		//处理checkAppList列表，用于检测列表里的包名在渠道是否安装了
		parseCheckAppList(jo);

		//处理运营商配置
		parseOperatorConfig(jo);
		// 网络请求结果映射
		parseNetMapping(jo);
	}
	
	/**
	 * 退出框内容控制
	 * @param jo
	 */
	private static void parseExitDialogContentsConfig(JSONObject jo) {
		SdkLogger.debug(TAG, "parseExitDialogContentsConfig", "");
		
		// The default is 1, meaning server contents are used; setContents may receive null when
		// exitDialogContents is absent or not an array.
		int useServer = jo.optInt("useServerExitdialogContentSwitch", 1);
		SdkLogger.debug(TAG, "parseExitDialogContentsConfig", "useServerExitDialogContentSwitch:" + useServer);		
		if (useServer == 1) {
			ExitDialogContents.setContents(jo.optJSONArray("exitDialogContents"));
		}
		else {
			SdkLogger.debug(TAG, "parseExitDialogContentsConfig", "不使用下发退出框内容");
		}
	}

	/**
	 * 解析退出框布局配置
	 *
	 * @param jo
	 *          退出框布局配置
	 */
	private static void parseExitDialogLayoutConfig(JSONObject jo) {
		if (jo.has("exitDialogLayout")) {
			JSONObject layout = jo.optJSONObject("exitDialogLayout");
			// A non-empty layout is saved on a background thread; an empty or non-object value is
			// reported and the old file is kept.
			if (layout != null && layout.length() > 0) {
				saveExitDialogLayoutFile(layout.toString());
				SdkLogger.debug(TAG, "parseExitDialogLayoutConfig", layout.toString());
			} else {
				SdkLogger.report(TAG, "parseExitDialogLayoutConfig", "json",
						"parseExitDialogLayoutConfig key is null", null, 62, "core_4.1.4");
			}
		} else {
			SdkLogger.debug(TAG, "parseExitDialogConfig", "exitDialog 节点未下发");
		}
	}

	/**
	 * 解析post参数配置
	 *
	 * @param jo
	 *          配置信息对象
	 * @throws JSONException
	 *           解析异常
	 */
	private static void parseUrlPostParams(JSONObject jo) throws JSONException {
		if (jo.has("urlPostParams")) {
			// getJSONObject throws when urlPostParams is not an object, which ends the rest of
			// parseClientConfig.
			JSONObject urlPostParams = jo.getJSONObject("urlPostParams");
			Iterator<String> it = urlPostParams.keys();
			while (it.hasNext()) {
				String key = it.next();
				if (StringUtil.isEmpty(key)) {
					SdkLogger.report(TAG, "parseUrlPostParams", "json",
							"putURLPostParams key is null", null, 62, "core_4.1.4");
					// An empty key stops the loop, so keys after it are skipped, while entries
					// already stored stay.
					break;
				}
				Map<String, String> param = toStringMap(urlPostParams
						.getJSONObject(key));
				if (null != param) {
					// These entries go into the same UrlParamStore that parseUrlAppendParams
					// cleared and filled just before, so a post key with the same name overwrites
					// that append entry.
					UrlParamStore.put(key, param);
				}
			}
		}
	}

	/**
	 * 解析urlAppend参数配置
	 *
	 * @param jo
	 *          配置信息对象
	 * @throws JSONException
	 *           解析异常
	 */
	@SuppressWarnings("unchecked")
	private static void parseUrlAppendParams(JSONObject jo)
			throws JSONException {
		// Cleared on every apply, even without the node, so append params never carry over from an
		// earlier config.
		UrlParamStore.clear();
		if (jo.has("urlAppendParams")) {
			JSONObject urlAppendParams = jo.getJSONObject("urlAppendParams");
			Iterator<String> it = urlAppendParams.keys();
			while (it.hasNext()) {
				String key = it.next();
				if (StringUtil.isEmpty(key)) {
					SdkLogger.report(TAG, "parseUrlAppendParams", "json",
							"putURLAppendParams key is null", null, 62, "core_4.1.4");
					break;
				}
				Map<String, String> param = toStringMap(urlAppendParams
						.getJSONObject(key));
				if (null != param) {
					UrlParamStore.put(key, param);
				}
			}
		}
	}

	/**
	 * 转化为string map
	 *
	 * @param jo
	 *          转化目标 JSONObject
	 * @return 转化结果
	 */
	private static Map<String, String> toStringMap(JSONObject jo) {
		Map<String, String> param = null;
		// Any empty id makes the whole result null. So does an empty object, since no map is ever
		// created, and the caller then skips that entry.
		Iterator<String> ids = jo.keys();
		while (ids.hasNext()) {
			String id = ids.next();
			if (StringUtil.isEmpty(id)) {
				param = null;
				break;
			}
			if (param == null) {
				param = new HashMap<String, String>();
			}
			// Every value is stored as its toString text. Example: {"a":"1","b":2} gives
			// {"a":"1","b":"2"}, and a nested object becomes its JSON text.
			param.put(
					id,
					jo.opt(id) instanceof Object ? jo.opt(id).toString() : jo
							.optString(id));
		}
		return param;
	}

	/**
	 * 解析开关配置
	 *
	 * @param jo 配置信息对象
	 */
	private static void parseSwitchConfig(JSONObject jo) throws JSONException {
		// 一机一码开关
		int deviceVerifyFlag = jo.optInt("deviceVerifySwitch", 1);
		// These six switches are written on every apply, so a missing key resets them to their
		// defaults: 1, except behaviorsLogsSwitch, which defaults to 0.
		SwitchStore.putInt("deviceVerifySwitch", deviceVerifyFlag);

		// 短信验证码
		int smsCodeFlag = jo.optInt("smsCodeSwitch", 1);
		SwitchStore.putInt("smsCodeSwitch", smsCodeFlag);
		
		//行为统计
		int behaviorsLogsSwitch = jo.optInt("behaviorsLogsSwitch", 0);
		SwitchStore.putInt("behaviorsLogsSwitch", behaviorsLogsSwitch);

		// 隐藏按钮
		int hiddenButtonSwitch = jo.optInt("hiddenButtonSwitch", 1);
		SwitchStore.putInt("hiddenButtonSwitch", hiddenButtonSwitch);

		// 退出框
		int exitDialogSwitch = jo.optInt("exitDialogSwitch", 1);
		SwitchStore.putInt("exitDialogSwitch", exitDialogSwitch);

		// app 升级检查
		int checkUpgradeSwitch = jo.optInt("appUpdateSwitch", 1);
		SwitchStore.putInt("appUpdateSwitch", checkUpgradeSwitch);

		SdkLogger.debug(TAG, "parseSwitchConfig", "deviceVerifySwitch:"
				+ deviceVerifyFlag);
		SdkLogger.debug(TAG, "parseSwitchConfig", "smsCodeSwitch:" + smsCodeFlag);
		SdkLogger.debug(TAG, "parseSwitchConfig", "behaviorsLogsSwitch:" + behaviorsLogsSwitch);
		SdkLogger.debug(TAG, "parseSwitchConfig", "hiddenButtonSwitch:"
				+ hiddenButtonSwitch);
		SdkLogger.debug(TAG, "parseSwitchConfig", "exitDialogSwitch:"
				+ exitDialogSwitch);
		SdkLogger.debug(TAG, "parseSwitchConfig", "appUpdateSwitch:"
				+ checkUpgradeSwitch);

		if (jo.has("initstat")) {
			// Stored both as the raw int in prefs and as a boolean where any non-zero value is
			// true; getInt throws when the value is not a number.
			int k = jo.getInt("initstat");
			SdkPrefs.setInitStat(k);
			SwitchStore.putBoolean("initstat", k != 0);
		}
		
		if(jo.has("clientDown")){
			int k = jo.getInt("clientDown");
			SdkPrefs.setClientDown(k);
			SwitchStore.putBoolean("clientDown", k != 0);
		}

        if(jo.has("OrientLandscape")){
            // Any non-zero number means landscape; the key is left unchanged when absent.
            SwitchStore.putBoolean("OrientLandscape", jo.getInt("OrientLandscape") != 0);
        }
        
	}

	/**
	 * 解析第三方支持配置
	 *
	 * @param jo
	 *          配置信息对象
	 */
	private static void parseThirdPartyConfig(JSONObject jo)
			throws JSONException {
		if (jo.has("thirdPartyConfig")) {
			// optJSONArray gives null when the node is not an array, and that null is what
			// ThirdPartyConfig.parse receives.
			ThirdPartyConfig.parse(jo.optJSONArray("thirdPartyConfig"));
		}
	}

	/**
	 * 解析提交扩展信息事件列表
	 *
	 */
	private static void parseSubmitEvents(JSONObject jo) throws JSONException {
		if (jo.has("submitEvents")) {
			JSONArray events = jo.optJSONArray("submitEvents");
			if (events != null) {
				// The store's own set is cleared and refilled in place, so code holding that set
				// sees the new events.
				Set<String> sumitEvents = EventSubmitStore.getInstance().getSubmitEvents();
				sumitEvents.clear();
				for (int i = 0; i < events.length(); i++) {
					sumitEvents.add(events.getString(i));
				}
			}
		}
	}

	/**
	 * 保存updateNineGame配置
	 */
	private static void parseUpdateNineGame(JSONObject jo) {
		if (jo.has("updateNineGame")) {
			JSONObject updateNineGame = jo.optJSONObject("updateNineGame");
			// The object is stored as its JSON text.
			PreferenceStore.getInstance().put("updateNineGame",
					updateNineGame.toString());
		}
	}
	
	/**
	 * 需要进行检测的包名列表
	 */
	private static void parseCheckAppList(JSONObject jo) {
		
		if (jo.has("checkAppList")) {
			//获取到新数据后覆盖旧的
			
			JSONArray checkAppList = jo.optJSONArray("checkAppList");
			// A new list replaces the old one only when the array has entries; an empty or missing
			// array keeps the earlier list.
			ArrayList<String> list = new ArrayList<String>();
			if (checkAppList != null && checkAppList.length() > 0) {
				for(int i = 0;i<checkAppList.length();i++){
					try {
						list.add(checkAppList.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				AppCheckConfig.checkAppList = list;
			}else{
				SdkLogger.debug(TAG, "parseCheckAppList", "下发渠道checkAppList数据为空");
			}
		}
	}

	/**
	 * 解析事件间隔时间配置
	 * @param jo
	 * @throws JSONException 解析异常
	 */
	private static void parseEventInterval(JSONObject jo) throws JSONException {
		if (jo.has("eventInterval")) {
			// optInt gives 0 when the value is not a number, and that 0 is passed on.
			EventIntervalManager.getInstance().setInterval(jo.optInt("eventInterval"));
		}
	}

	/**
	 * 解析SDK连接超时配置
	 */
	private static void parseConnectTimeout(JSONObject jo) {
		SdkLogger.debug(TAG, "parseConnectTimeout", "");

		if(jo.has("connectTimeout")) {
			try {
				// A non-object value is caught here, so the parsers after this one still run. Only
				// positive timeouts override the NetConfig values.
				JSONObject connectTimeoutObj = jo.getJSONObject("connectTimeout");

				int normalTimeout = connectTimeoutObj.optInt(
						"normal_timeout", -1);
				int proxyTimeout = connectTimeoutObj.optInt(
						"proxy_timeout", -1);

				if(normalTimeout > 0) {
					NetConfig.normalTimeout = normalTimeout;
				}

				if(proxyTimeout > 0) {
					NetConfig.proxyTimeout = proxyTimeout;
				}

			} catch(JSONException e) {
				e.printStackTrace();
			}

		} else {
			SdkLogger.debug(TAG, "parseConnectTimeout", "connectTimeout 节点未下发,获取本地默认");
		}
	}

	/**
	 * 随机密码更新配置 处理
	 */
	private static void parsePasswordUpdateConfig(JSONObject jo) {
		if (jo.has("randomPasswdUpdate")) {
			JSONObject traRandomPasswdUpdate = jo
					.optJSONObject("randomPasswdUpdate");
			if (traRandomPasswdUpdate != null) {
				// Defaults are disable 0, remind 6 and force 12. Only disable == 1 turns the
				// update off; any other value turns it on.
				int disable = traRandomPasswdUpdate.optInt("disable", 0);
				int remind = traRandomPasswdUpdate.optInt("remind", 6);
				int force = traRandomPasswdUpdate.optInt("force", 12);
				SdkLogger.debug(TAG, "parsePasswordUpdateConfig", traRandomPasswdUpdate.toString());

				if (disable == 1) {
					PasswordUpdateConfig.setDisabled(true);
				} else {
					PasswordUpdateConfig.setDisabled(false);
				}
				PasswordUpdateConfig.setForceInterval(force);
				PasswordUpdateConfig.setRemindInterval(remind);
			} else {
				SdkLogger.report(TAG, "parsePasswordUpdateConfig", "json",
						"parsePasswordUpdateConfig key is null", null, 62, "core_4.1.4");
			}
		} else {
			SdkLogger.debug(TAG, "parsePasswordUpdateConfig", "randomPasswdUpdate 节点未下发");
		}
	}

	/**
	 * 解析系统配置中的游戏ID
	 */
	private static void parseGameId(JSONObject jo) throws JSONException {
		if (jo.has("gameId")) {
			// optInt gives 0 when gameId is not a number.
			SdkGlobals.gameId = jo.optInt("gameId");
		}
	}
}

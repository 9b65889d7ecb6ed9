/*
 * Decides whether the running game follows server-side orientation rules, keeping the result in
 * shared static fields. applyConfig takes the server config. When it carries "orientWhiteList",
 * the game's pid is matched against that list and the list is saved to a file. Otherwise the saved
 * file, or a bundled asset before any save, is read back through isInLocalWhiteList and
 * openWhiteListReader. Only when the game is not whitelisted are unifiedLands and businessConfig
 * taken from "orientConfig". The public methods are static synchronized, so a save and a read of
 * the file never interleave.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.ToastUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrientCtrl {
	private static final String TAG = "OrientCtrl";
	private static final String WHITE_LIST_FILE_NAME = "oriWhiteList.ini";
	private final static String WHITE_LIST_RELATIVE_PATH = "ucgamesdk"+File.separator+
			"config"+File.separator + WHITE_LIST_FILE_NAME;
	//应用私有目录下的配置目录：/data/data/程序包名/ucgamesdk/conf
	private static final String CONF_DIR = SdkGlobals.context.getFilesDir().getParent() +File.separator+"ucgamesdk" + File.separator + "conf";
	private final static String WHITE_LIST_FILE = CONF_DIR + File.separator + WHITE_LIST_FILE_NAME;
	public static boolean inWhiteList = false;
	/**
	 * A value of -1 means no unified orientation, and only then is businessConfig read from the
	 * server config.
	 */
	public static int unifiedLands = -1;
	/**
	 * This can become null, because optJSONArray returns null when "businessConfig" is missing or
	 * is not an array.
	 */
	public static JSONArray businessConfig = new JSONArray();//用于保存横竖屏配置信息
	
	/**
	 * Replaces the whole file: the directory is created if needed, the old file is deleted, and
	 * each entry is written on its own line. An IO error is only printed, which can leave an empty
	 * or partial file.
	 */
	public synchronized static void saveWhiteList(JSONArray whiteListArray){
		File confDir = new File(CONF_DIR);
		if(!confDir.exists()){
			confDir.mkdirs();
		}
		
		File file = new File(WHITE_LIST_FILE);
		if(file.exists()){
			file.delete();
		}
		
		FileWriter fw = null;
		BufferedWriter bf = null;
		try {
			file.createNewFile();
			fw = new FileWriter(file);
			bf = new BufferedWriter(fw);
			String data = "";
			for(int i = 0; i < whiteListArray.length(); i++){
				// Entries are written as strings, one per line; isInLocalWhiteList parses each
				// line back with Integer.parseInt.
				data = whiteListArray.optString(i) != null ? whiteListArray.optString(i) : "";
				bf.write(data);
				bf.newLine();
			}
			bf.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (bf != null) {
					bf.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 应用日常拉取横竖屏配置信息
	 * @param config 服务端返回的配置信息
	 */
	public synchronized static void applyConfig(JSONObject config) {
		if (config.has("orientWhiteList")) {
			// 白名单Array
			JSONArray orientWhiteList = config.optJSONArray("orientWhiteList");
			// The new list alone decides: a game no longer in it is no longer whitelisted.
			inWhiteList = false;
			if (orientWhiteList != null && orientWhiteList.length() > 0) {
				for (int i = 0; i < orientWhiteList.length(); ++i) {
					// optInt yields 0 for an entry that is not numeric, so such an entry matches
					// only a pid of 0. Example: list [1001, 1002] with pid 1002 sets inWhiteList
					// to true.
					int pid = orientWhiteList.optInt(i);
					if (SdkGlobals.pid == pid) {
						inWhiteList = true;
						break;
					}
				}
			}
			// A value that is no array is saved as an empty list.
			saveWhiteList(orientWhiteList != null ? orientWhiteList : new JSONArray());
		} else {
			SdkLogger.debug(TAG, "orientWhiteList", "下发的横竖屏白名单数据为空");
			inWhiteList = isInLocalWhiteList();
		}
		// When whitelisted, unifiedLands and businessConfig keep whatever values they held before.
		if (!inWhiteList) { // 如果在白名单里，直接不读取业务方配置的横竖屏信息
			JSONObject orientConfig = config.optJSONObject("orientConfig");
			if (orientConfig != null) {
				if (orientConfig.has("unifiedLands")) {
					// unifiedLands默认是-1，否则就是统一横竖屏的类型
					try {
						// If the value is not an int, unifiedLands keeps its previous value, which
						// may be -1 or a unified type from an earlier config.
						unifiedLands = orientConfig.getInt("unifiedLands");
					} catch (JSONException e) {
					}
					// A unified type other than -1 leaves businessConfig untouched from any
					// earlier call.
					if (-1 == unifiedLands) {
						businessConfig = orientConfig.optJSONArray("businessConfig");
					}
				} else {
					businessConfig = orientConfig.optJSONArray("businessConfig");
				}
			}
		}
	}
	
	/**
	 * 查看当前游戏是否在本地横竖屏白名单中
	 * @return true 在白名单列表中，其余为false
	 */
	public synchronized static boolean isInLocalWhiteList() {
		// Returns true on the first line that equals SdkGlobals.pid. Lines that are not numbers,
		// including blank lines or lines with spaces, are skipped. An IO error gives false unless
		// a match was already found.
		BufferedReader bReader = null;
		boolean listed = false;
		try {
			bReader = openWhiteListReader();
			// Neither the saved file nor the asset could be opened: not in the list.
			String pidFromFile = bReader != null ? bReader.readLine() : null;
			int appPid = SdkGlobals.pid;
			while (pidFromFile != null) {
				try {
					int pid = Integer.parseInt(pidFromFile);
					if (pid == appPid) {
						listed = true;
						break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				pidFromFile = bReader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return listed;
	}

	/**
	 * Prefers the file saved under CONF_DIR. Before the first save, it falls back to the bundled
	 * asset at WHITE_LIST_RELATIVE_PATH. On an open failure it reports the error and returns null,
	 * which the caller treats as "not listed".
	 */
	private static BufferedReader openWhiteListReader() {
		BufferedReader bufReader = null;
		InputStreamReader inputStreamReader = null;
		File file = new File(WHITE_LIST_FILE);
		try {
			if (!file.exists()) {
				inputStreamReader = new InputStreamReader(ToastUtil.openAsset(WHITE_LIST_RELATIVE_PATH));
			} else {
				inputStreamReader = new InputStreamReader(new FileInputStream(new File(WHITE_LIST_FILE)));
			}
			bufReader = new BufferedReader(inputStreamReader);
		} catch (FileNotFoundException e) {
			SdkLogger.report(TAG, "readLocalFile", "io", WHITE_LIST_FILE_NAME + "文件不存在", e, 2, "core_4.1.4");
			bufReader = null;
		} catch (IOException e) {
			SdkLogger.report(TAG, "readLocalFile", "io", WHITE_LIST_FILE_NAME + "文件不存在", e, 2, "core_4.1.4");
			bufReader = null;
		}
		return bufReader;
	}

}

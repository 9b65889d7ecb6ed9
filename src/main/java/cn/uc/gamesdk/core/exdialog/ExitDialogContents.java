/*
 * Keeps the latest exit dialog content array in a static field and replaces it under a lock on
 * each set.
 */
package cn.uc.gamesdk.core.exdialog;

import org.json.JSONArray;

/**
 * 保存系统配置下发的退出框内容（exitDialogContents）。
 */
public class ExitDialogContents {

	private static JSONArray contents;

	/**
	 * @param serverContents 下发的退出框内容，未下发时为 null
	 */
	public static synchronized void setContents(JSONArray serverContents) {
		contents = serverContents;
	}
}

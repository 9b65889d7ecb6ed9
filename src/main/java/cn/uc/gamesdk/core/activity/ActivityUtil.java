/*
 * Gates closing the SDK Activity: allowed while the game is foregrounded, otherwise once per
 * prepareFinish call.
 */
package cn.uc.gamesdk.core.activity;

import cn.uc.gamesdk.lib.util.ToastUtil;

/**
 * 决定 SDK 的 Activity 此时能否关闭。
 */
public class ActivityUtil {

	private static boolean finishPrepared = false;

	/**
	 * 游戏退到后台、Activity 停止时，允许接下来的一次关闭。
	 */
	public static synchronized void prepareFinish() {
		finishPrepared = true;
	}

	/**
	 * 游戏在前台时可以关闭；在后台时只有 prepareFinish 之后的那一次可以，否则 Activity 保留，
	 * 排队等待 Activity 的回调仍能用上它。
	 */
	public static synchronized boolean canFinish() {
		boolean result = finishPrepared || ToastUtil.isAppReady();
		// Resetting here makes the permission one-shot: a second canFinish in the background
		// returns false.
		finishPrepared = false;
		return result;
	}
}

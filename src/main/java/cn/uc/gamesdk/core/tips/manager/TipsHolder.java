/*
 * Keeps a reference to the tips view most recently marked as showing; passing null clears it.
 */
package cn.uc.gamesdk.core.tips.manager;

import cn.uc.gamesdk.core.tips.TipsView;

/**
 * 记录当前正在显示的 Tips 窗口。
 */
public class TipsHolder {

	private static TipsView current;

	public static synchronized void setCurrent(TipsView tipsView) {
		current = tipsView;
	}
}

/*
 * The only way to build a NoticeDisplay from outside its package, since the constructor is
 * package-private. A null activity is passed through and resolved when show runs, not here.
 */
package cn.uc.gamesdk.core.message.view.display;

import android.app.Activity;
import android.os.Handler;

import cn.uc.gamesdk.core.message.view.NoticeView;
import cn.uc.gamesdk.lib.model.notice.Notice;

/**
 * 创建公告的展示实例。
 */
public class NoticeDisplayFactory {

	/**
	 * @param statusHandler 接收 DisplayStatus 的 Handler
	 * @param activity 展示所在的 Activity，为 null 时用当前前台的 Activity
	 */
	public static NoticeDisplay create(Notice notice, Handler statusHandler, Activity activity, NoticeView view) {
		return new NoticeDisplay(notice, statusHandler, activity, view);
	}
}

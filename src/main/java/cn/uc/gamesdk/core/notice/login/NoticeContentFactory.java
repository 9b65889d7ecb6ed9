/*
 * Accepts only the two known timings. Any other value, including null, gives null, because equals
 * is called on the constants.
 */
package cn.uc.gamesdk.core.notice.login;

import cn.uc.gamesdk.core.notice.login.LoginNoticeController.ShowTimes;

/**
 * 按展示时机创建登录公告，未知的时机返回 null。
 */
class NoticeContentFactory {

	static NoticeContent create(String showTime) {
		if (ShowTimes.SHOW_BEFORE_LOGIN.equals(showTime) || ShowTimes.SHOW_AFTER_LOGIN.equals(showTime)) {
			return new NoticeContent(showTime);
		}
		return null;
	}
}

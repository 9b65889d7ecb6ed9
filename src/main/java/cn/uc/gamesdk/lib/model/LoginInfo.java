/*
 * Adds a guest flag and a platform type to an AliyunRequest. Both are only written here, through
 * setters; this class has no getters for them.
 */
package cn.uc.gamesdk.lib.model;

import cn.uc.gamesdk.lib.request.AliyunRequest;

/**
 * 一次完成的登录，作为登录请求保存，供后台重新登录时重放。
 */
public class LoginInfo extends AliyunRequest {

	private boolean guest;
	private int platformType;

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public void setPlatformType(int platformType) {
		this.platformType = platformType;
	}
}

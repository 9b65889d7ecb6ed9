/*
 * Three fixed login variants, with no fields or behaviour of their own.
 */
package cn.uc.gamesdk.core.event;

/**
 * 登录种类，用于验证码与统计
 */
public enum LoginType {
	Login, PaojiaoLogin, Sogoulogin
}

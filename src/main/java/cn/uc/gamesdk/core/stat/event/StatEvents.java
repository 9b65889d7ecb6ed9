package cn.uc.gamesdk.core.stat.event;

/**
 * 可按配置提交的事件名，与配置项 submitEvents 中的名字一致。
 */
public class StatEvents {

	/** 登录失败 */
	public static final String c_login_fail = "c_login_fail";
}

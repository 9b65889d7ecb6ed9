package cn.uc.gamesdk.lib.consts;

/**
 * 公共常量。
 */
public class CommonConst {

	/** 模块版本。 */
	public static final String MVE = "core_4.1.4";

	/** 宿主注册时传入的客户端版本（ve）。 */
	public static String CLIENT_PARAM_KEY_VE = "";
}

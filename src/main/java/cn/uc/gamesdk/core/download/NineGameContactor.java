/*
 * One shared ArrayList instance holding the contact entries; it adds no locking beyond what
 * ArrayList has.
 */
package cn.uc.gamesdk.core.download;

import java.util.ArrayList;

/**
 * 系统配置 down9GameContactor 下发的联系方式列表，下载功能使用
 */
public class NineGameContactor extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	private static final NineGameContactor instance = new NineGameContactor();

	public static NineGameContactor getInstance() {
		return instance;
	}
}

/*
 * Every method is synchronized on the class, so staging and applying never interleave with each
 * other. level and size are package-visible, so code in this package reads them directly.
 */
package cn.uc.gamesdk.lib.log;

/**
 * 服务端下发的日志上传配置：级别（0 为不上传）和条数。setLevel/setSize 先暂存，apply 后生效，reset 恢复默认。
 */
public class LogConfig {

	private static final int DEFAULT_LEVEL = 0;
	private static final int DEFAULT_SIZE = 10;

	private static int pendingLevel = DEFAULT_LEVEL;
	private static int pendingSize = DEFAULT_SIZE;

	static int level = DEFAULT_LEVEL;
	static int size = DEFAULT_SIZE;

	public static synchronized void setLevel(int newLevel) {
		pendingLevel = newLevel;
	}

	public static synchronized void setSize(int newSize) {
		pendingSize = newSize;
	}

	/**
	 * setLevel and setSize change nothing visible until this runs; e.g. setLevel(2) then apply
	 * gives level 2, with size still 10.
	 */
	public static synchronized void apply() {
		level = pendingLevel;
		size = pendingSize;
	}

	/**
	 * reset goes through apply, so the defaults take effect at once and do not wait for a later
	 * apply.
	 */
	public static synchronized void reset() {
		pendingLevel = DEFAULT_LEVEL;
		pendingSize = DEFAULT_SIZE;
		apply();
	}
}

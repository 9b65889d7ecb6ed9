/*
 * A single shared instance that maps a display mode to a NoticeView; only mode 1 is supported.
 */
package cn.uc.gamesdk.core.message.view;

/**
 * 按公告的展示方式提供界面，不支持的展示方式返回 null。
 */
public class NoticeViewProvider {

	/** 展示方式：对话框 */
	public static final int DISPLAY_MODE_DIALOG = 1;

	private static final NoticeViewProvider instance = new NoticeViewProvider();

	public static NoticeViewProvider getInstance() {
		return instance;
	}

	/**
	 * @param fullScreen 是否铺满窗口
	 * @param displayMode 公告的展示方式
	 */
	public NoticeView getView(boolean fullScreen, int displayMode) {
		// Each call returns a new NoticeView, so fullScreen is never shared. Any other mode, 0 for
		// example, gives null, which callers must check.
		if (displayMode == DISPLAY_MODE_DIALOG) {
			return new NoticeView(fullScreen);
		}
		return null;
	}
}

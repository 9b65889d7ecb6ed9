/*
 * A mutable holder for a notice dialog's title, content and button settings, each starting as a
 * new default object. NoticeDialog casts btnConfig to ButtonConfig, so any replacement must stay a
 * ButtonConfig.
 */
package cn.uc.gamesdk.core.notice;

import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;

/**
 * 公告弹框的配置：标题、内容和按钮。
 */
public class NoticeDialogConfig {
	public TextConfig titleConfig = new TextConfig();
	public TextConfig contentConfig = new TextConfig();
	public BaseConfig btnConfig = new ButtonConfig();
}

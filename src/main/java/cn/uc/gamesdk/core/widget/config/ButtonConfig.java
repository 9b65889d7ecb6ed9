package cn.uc.gamesdk.core.widget.config;

/**
 * 按钮的配置：文字和两种状态（bgNormalPath 常态、bgFocusPath 按下或获得焦点）的背景。
 */
public class ButtonConfig extends TextConfig {
}

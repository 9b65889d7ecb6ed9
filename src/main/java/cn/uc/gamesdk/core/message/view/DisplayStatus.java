package cn.uc.gamesdk.core.message.view;

/**
 * 一条公告展示的结果，由 NoticeDisplay 发给展示者的 Handler（Message.obj）。
 */
public enum DisplayStatus {
	/** 已展示 */
	show,
	/** 已关闭 */
	close,
	/** 内容为空 */
	contentEmpty,
	/** 不再展示 */
	noLongerDisplay,
	/** 传入消息为空 */
	msgIsNull,
	/** 缺失展示类型 */
	lackOfDisplayMode,
	/** 内容解析失败 */
	parseViewError,
	/** 等待Activity过程中出错 */
	getActivityError
}

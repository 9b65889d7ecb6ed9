/*
 * Stand-in: a small replacement of the outside download library's parameter classes
 * (cn.uc.downloadlib.parameter), which can't be had. Only the members the SDK uses.
 */
package cn.uc.downloadlib.parameter;

/**
 * 创建任务时带回任务 id
 */
public class GetTaskId {
	private long taskId;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
}

/*
 * Plain holder of an upload_task row's id, task type and cover choice, with a toString that prints
 * all three fields.
 */
package com.lenovo.livestorage.bean;

/** A row of the upload_task table. */
public class LocalTaskInfo {
	private long id;
	private int taskType;
	private int selectCover;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public void setTaskType(int taskType) { this.taskType = taskType; }
	public int getSelectCover() { return selectCover; }
	public void setSelectCover(int selectCover) { this.selectCover = selectCover; }

	@Override
	public String toString() {
		return "LocalTaskInfo [id=" + id + ", taskType=" + taskType + ", selectCover=" + selectCover + "]";
	}
}

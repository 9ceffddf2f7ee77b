package com.lenovo.livestorage.bean;

import java.io.File;

/** A storage root or entry of the phone's file browser. */
public class FileRootInfo {
	private String name;
	private File file;
	private boolean checked;

	public FileRootInfo(String name, File file, boolean checked) {
		this.name = name;
		this.file = file;
		this.checked = checked;
	}

	public String getName() { return name; }
	public File getFile() { return file; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}

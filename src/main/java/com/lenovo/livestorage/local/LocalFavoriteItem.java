/*
 * Plain holder for a favorite entry's title, location and id; neither constructor sets fileInfo,
 * which stays null until assigned.
 */
package com.lenovo.livestorage.local;

public class LocalFavoriteItem {
	
	public LocalFileInfo fileInfo;
	public String title;
	public long id;
	public String location;
	
	public LocalFavoriteItem(String title,String location){
		super();
		this.title = title;
		this.location = location;
	}
	
	public LocalFavoriteItem(long id,String title,String location){
		super();
		this.id = id;
		this.title = title;
		this.location = location;
	}
}

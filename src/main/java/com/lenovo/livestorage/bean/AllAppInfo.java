/*
 * Holds the details of one installed app. Only the app name and package name can be read back; the
 * other fields are set-only and are seen only through toString.
 */
package com.lenovo.livestorage.bean;

import android.content.pm.ProviderInfo;
import android.graphics.drawable.Drawable;

/** An installed application (AppLoader). */
public class AllAppInfo {
	private String appname;
	private String packagename;
	private int versionCode;
	private long lastInstal;
	private ProviderInfo[] provider;
	private String instalPath;
	private Drawable appicon;

	public String getAppname() { return appname; }
	public void setAppname(String appname) { this.appname = appname; }
	public String getPackagename() { return packagename; }
	public void setPackagename(String packagename) { this.packagename = packagename; }
	public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
	public void setLastInstal(long lastInstal) { this.lastInstal = lastInstal; }
	public void setProvider(ProviderInfo[] provider) { this.provider = provider; }
	public void setInstalPath(String instalPath) { this.instalPath = instalPath; }
	public void setAppicon(Drawable appicon) { this.appicon = appicon; }

	@Override
	public String toString() {
		// The provider array and the icon are left out of the text.
		return "AllAppInfo [appname=" + appname + ", packagename=" + packagename + ", versionCode=" + versionCode
				+ ", lastInstal=" + lastInstal + ", instalPath=" + instalPath + "]";
	}
}

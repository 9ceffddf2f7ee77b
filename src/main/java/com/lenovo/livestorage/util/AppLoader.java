/*
 * Helpers for installed apps. The first lists non-system packages as AllAppInfo beans. The second
 * counts and sizes the APK files for such a list. The third copies one package's APK into a backup
 * directory. The last two find an APK only by trying /data/app/<package>-1.apk and then -2.apk, so
 * a package stored under any other name is skipped or reported missing.
 */
package com.lenovo.livestorage.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.bean.AllAppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppLoader {

	/** 获取所有的安装程序 */
	public static List<AllAppInfo> getAllAppInfo(Context context) {
		List<AllAppInfo> appList = new ArrayList<AllAppInfo>(); // 用来存储获取的应用信息数据
		// Flags 0 asks for no optional PackageInfo sections, so fields such as providers are not
		// filled in.
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// Keeps a package only if FLAG_SYSTEM is clear; updated system apps still carry that
			// flag and are excluded.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AllAppInfo tmpInfo = new AllAppInfo();
				tmpInfo.setAppname(packageInfo.applicationInfo.loadLabel(
						context.getPackageManager()).toString());
				tmpInfo.setPackagename(packageInfo.packageName);
				tmpInfo.setVersionCode(packageInfo.versionCode);
				tmpInfo.setLastInstal(packageInfo.firstInstallTime);
				tmpInfo.setProvider(packageInfo.providers);
				tmpInfo.setInstalPath(packageInfo.applicationInfo.sourceDir);
				tmpInfo.setAppicon(packageInfo.applicationInfo
						.loadIcon(context.getPackageManager()));
				appList.add(tmpInfo);
				// i indexes the full package list, so the logged numbers skip positions taken by
				// system apps.
				LogUtil.d("TAG", i + " ==》 " + tmpInfo.toString());
			}
		}
		return appList;
	}
	
	/** 
     * 统计安装的应用
     * @return [ num, size] 
     */
    public static long[] countInstalledApp(List<AllAppInfo> list) {
        // ret[0] is the number of APKs found and ret[1] their total bytes. For example, two files
        // of 3 MiB and 5 MiB give {2, 8388608}.
        long ret[] = new long[2];
        int num = 0;
        long size = 0;
        for(AllAppInfo app: list) {
            String packagename= app.getPackagename();
            
            // Null or empty package names are skipped without being counted.
            if(packagename==null||"".equals(packagename)){
            	continue;
            }
            
            String filename = packagename+"-1.apk";
            File file = new File("/data/app/"+filename);
            // The -2 name is tried only when -1 is missing; if neither exists, the app adds
            // nothing to either total.
            if(!file.exists()){
            	filename = packagename+"-2.apk";
            	file = new File("/data/app/"+filename);
            	if(!file.exists()){
            		continue;
            	}
            }
            
            LogUtil.d("TAG", app.getAppname()+" ==》 " + file.getAbsolutePath());
            
            num++;
            size+=file.length();
        }
        ret[0] = num;
        ret[1] = size;
        return ret;
    }

    /**
     * 备份应用程序
     * @param packagename 包名
     * @param backuppath 备份到的路径
     * @return 备份成功返回success 失败返回失败原因
     */
    public static String backupApplication(String packagename,String backuppath) {
        // Errors come back as message strings rather than exceptions, so only the exact string
        // "success" means the copy finished.
        if(packagename==null||packagename.length()==0||backuppath==null||backuppath.length()==0){
            return "illegal parameters";
        }
        String filename = packagename+"-1.apk";
        File file = new File("/data/app/"+filename);
        if(!file.exists()){
            filename = packagename+"-2.apk";
            file = new File("/data/app/"+filename);
            if(!file.exists()){
                // filename has already been switched to the -2 name, so the message names that
                // file.
                return filename+" doesn't exist!";
            }
        }
        FileInputStream fis=null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return e.getMessage();
        }
        // Directories are created only when the path contains a slash. A path like "backup"
        // creates nothing, so opening the output fails unless that directory already exists.
        int slash = backuppath.lastIndexOf('/');
        if (slash != -1) {
            File dir = new File(backuppath);
            dir.mkdirs();
        }
        byte[] bytes = new byte[1024];
        FileOutputStream fileOut = null;
        int slen;
        try {
            // The copy keeps the -1 or -2 file name, and an existing file of that name is
            // truncated.
            fileOut = new FileOutputStream(backuppath+"/"+filename);
            // Copies in 1024-byte chunks until read reports end of stream with -1.
            while((slen=fis.read(bytes,0,bytes.length))!=-1){
                fileOut.write(bytes,0,slen);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }finally{
            if(fileOut!=null){
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            }
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            }
        }
        return "success";
    }
}

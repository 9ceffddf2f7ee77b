/*
 * Formats times and durations as text, maps file paths to icon resources and numeric type codes,
 * switches paths between absolute storage roots and short "/MEM" or "/SD" forms, hashes strings to
 * MD5 hex, and encodes URLs. All methods are static and keep no state apart from the public
 * DATE_FORMAT_STR1 pattern. The year and month helpers chain together: they format a timestamp
 * with getDateString, rebuild a first-of-period date string, and parse it back with getDateStamp.
 * Parsing and formatting both use the default time zone, so the resulting stamps are local
 * midnights.
 */
package com.lenovo.livestorage.util;

import android.text.TextUtils;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.utils.MediaFile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtil {
	public static String DATE_FORMAT_STR1 = "yyyy.MM.dd HH:mm";
	/**
	 * Hours appear only when nonzero and are not padded, while minutes and seconds are always two
	 * digits. For example, 3,725,000 ms gives hour 1, min 2, seconds 5, so "1:02:05", and 65,000
	 * ms gives "01:05". A negative input returns an empty string.
	 */
	public static String getDurationString(long miliseTime){
    	if(miliseTime < 0){
    		return "";
    	}
    	long hour = miliseTime/(3600*1000);
    	long min = (miliseTime%(3600*1000))/(60*1000);
    	long seconds = (miliseTime%(3600*1000)%(60*1000))/1000;
    	StringBuilder builder = new StringBuilder();
    	if(hour>0){
    		builder.append(hour).append(":");
    	}
    	if(min<10){
    		builder.append("0");
    	}
    	builder.append(min).append(":");
    	if(seconds<10){
    		builder.append("0");
    	}
    	builder.append(seconds);
    	return builder.toString();
    }
	

	public static String getTimeString(long milliseseTime){
		Date date = new Date(milliseseTime);
		// The HH pattern gives hours 00 to 23.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return formatter.format(date);
	}
	public static String getDateString(long milliseseTime,String dateFormat){
		Date date = new Date(milliseseTime);
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
		return formatter.format(date);
	}
	/**
	 * Parses a "yyyy-MM-dd" string to its local midnight in milliseconds. It returns 0 when
	 * parsing throws or yields null, so callers get 0 for bad input rather than an exception.
	 */
	public static long getDateStamp(String dateStr){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			Date date = formatter.parse(dateStr);
			if(date != null)
				return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * 得到某一时间戳 日期 这天的年份所在日期戳形式
	 * @param milliseseTime
	 * @return
	 */
	public static  long getDateYearStamp(long milliseseTime) {
		// Keeps only the year field of the formatted date and appends "-01-01", then parses it. So
		// any timestamp in a year maps to midnight of January 1 of that year, and it returns 0 if
		// parsing fails.
		String sDate = getDateString(milliseseTime,"yyyy-MM-dd");
		if(sDate != null && sDate.contains("-"))
		{
			String dateS[] = sDate.split("-");
			if(dateS[0] != null)
			{
				StringBuffer date = new StringBuffer().append(dateS[0]).append("-01-01");
				return FormatUtil.getDateStamp(date.toString());
			}
		}
		return 0;
	}
	/**
	 * 得到某一时间戳 日期 这天的月份所在日期戳形式
	 * @param milliseseTime
	 * @return
	 */
	public static  long getDateMonthStamp(long milliseseTime) {
		// Same round trip as the year version, but it keeps the year and month fields and appends
		// "-01". For example, "yyyy-07-15" becomes "yyyy-07-01".
		String sDate = getDateString(milliseseTime,"yyyy-MM-dd");
		if(sDate != null && sDate.contains("-"))
		{
			String dateS[] = sDate.split("-");
			if(dateS[0] != null)
			{
				StringBuffer date = new StringBuffer().append(dateS[0]).append("-").append(dateS[1]).append("-01");
				return FormatUtil.getDateStamp(date.toString());
			}
		}
		return 0;
	}
	
	/**
	 * 得到某一时间戳 那一年
	 * @param milliseseTime
	 * @return
	 */
	public static String getYearStr(long milliseseTime){
		// Returns the first field of the "yyyy-MM-dd" form, which is the four-digit year in the
		// default locale.
		String sDate = getDateString(milliseseTime,"yyyy-MM-dd");
		if(sDate == null)
			return "";
		String dateS[] = sDate.split("-");
		if(dateS.length > 0){
			return dateS[0];
		}else{
			return "";
		}
	}
	
	/**
	 * When the path has no dot, lastIndexOf returns -1, so the substring starts at 0 and the whole
	 * path is lowercased. "dir/Photo.JPG" gives "jpg".
	 */
	public static String getFileSuffix(String fileAbsolutePath){
        if(TextUtils.isEmpty(fileAbsolutePath))
            return "";
        //文件后缀
        String typeStr = fileAbsolutePath.substring(fileAbsolutePath.lastIndexOf(".") + 1);
        return typeStr.toLowerCase(Locale.getDefault());
    }
	
	/**
	 * The suffix is upper-cased before the comparisons, so matching ignores case. Any suffix not
	 * listed, an empty path, or a path without a dot (the whole path is then compared) falls back
	 * to ic_file_ukn.
	 */
	public static int getResIdByFileType(String absolutePath){
		//文件后缀
        int fileIconId = R.drawable.ic_file_ukn;
        if(TextUtils.isEmpty(absolutePath))
        	return fileIconId;
        String tmpPath = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
        String typeStr = tmpPath.toUpperCase(Locale.getDefault());
        if("MP3".equals(typeStr)){
            fileIconId = R.drawable.ic_file_music_mp3;
        }else if( "RM".equals(typeStr) ){
            fileIconId = R.drawable.ic_file_video_rm;
        }else if ( "AI".equals(typeStr) ){
            fileIconId = R.drawable.ic_file_pic_ai;
        } else if ("APE".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_video_ape;
        } else if ("WMV".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_video_wmv;
        } else if ("XLSX".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_doc_xlsx;
        } else if ("ACC".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_music_acc;
        } else if ("MOV".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_music_mov;
        } else if ("PPTX".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_doc_pptx;
        } else if ("WMA".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_music_wma;
        } else if ("AVI".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_video_avi;
        } else if ("DOC".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_doc_doc;
        } else if ("MP4".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_video_mp4;
        } else if ("TXT".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_doc_txt;
        } else if ("APK".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_other_apk;
        } else if ("JPG".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_pic_jpg;
        } else if ("PSD".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_doc_psd;
        } else if ("XLS".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_doc_xls;
        } else if ("IPA".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_other_ipa;
        } else if ("PPT".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_doc_ppt;
        } else if ("EXE".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_other_exe;
        } else if ("PDF".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_doc_pdf;
        } else if ("DOCX".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_doc_docx;
        } else if ("PNG".equals(typeStr)) {
            fileIconId = R.drawable.ic_file_pic_png;
        }else if("RMVB".equalsIgnoreCase(typeStr)){
        	fileIconId = R.drawable.ic_file_video_rmvb;
        }
        return fileIconId;
	}
	/**
	 * The returned codes are the same values that FileImageLoader switches on when choosing how to
	 * load an icon.
	 */
	public static int getFileInfoTypeByFileType(String absolutePath){
		// 0 image, 1 music, 2 movie, 3 document, 4 apk, 6 unknown
        int fileType = 6;
        if(absolutePath == null)
        	return fileType;
		
		// MediaFile's classification is checked first, in the order audio, video, image, document,
		// and the first match returns immediately.
		MediaFile.MediaFileType mediaType = MediaFile.getFileType(absolutePath);
		if(mediaType != null){
			if(MediaFile.isAudioFileType(mediaType.fileType)){
				return 1;
			}else if(MediaFile.isVideoFileType(mediaType.fileType)){
				return 2;
			}else if(MediaFile.isImageFileType(mediaType.fileType)){
				return 0;
			}else if(MediaFile.isDocumentFileType(mediaType.fileType)){
				return 3;
			}
		}
		// The APK suffix test is reached only when MediaFile gives no type or none of the four
		// categories match.
		int apkDotPos = absolutePath.lastIndexOf('.');
		if(apkDotPos >= 0 && absolutePath.substring(apkDotPos+1).equalsIgnoreCase("APK")){
			fileType = 4;
		}
        
        return fileType;
	}
	
	public static String getFileInfoPath(String filePath) {
		if(filePath == null)
			return "";
		// The internal-storage root takes priority. The SD root is tried only when the internal
		// root is unset or empty, or the path does not start with it. Paths under neither root are
		// returned unchanged.
		if(Constacts.STORAGE_ROOT_PATH_FUSELAGE !=null&&!"".equals(Constacts.STORAGE_ROOT_PATH_FUSELAGE)
				&&filePath.startsWith(Constacts.STORAGE_ROOT_PATH_FUSELAGE)){
			filePath=filePath.replaceFirst(Constacts.STORAGE_ROOT_PATH_FUSELAGE, "/MEM");
		}else if(Constacts.STORAGE_ROOT_PATH_SDCARD!=null&&!"".equals(Constacts.STORAGE_ROOT_PATH_SDCARD)){
			if(filePath.startsWith(Constacts.STORAGE_ROOT_PATH_SDCARD))
				filePath=filePath.replaceFirst(Constacts.STORAGE_ROOT_PATH_SDCARD, "/SD");
		}
		return filePath;
	}

	/**
	 * Reverses getFileInfoPath by swapping a leading "/MEM" or "/SD" back to the configured root,
	 * provided that root is non-empty.
	 */
	public static String getFileAbsolutePath(String filePath) {
		if(Constacts.STORAGE_ROOT_PATH_FUSELAGE !=null&&!"".equals(Constacts.STORAGE_ROOT_PATH_FUSELAGE)&&filePath.startsWith("/MEM")){
			filePath = filePath.replaceFirst("/MEM", Constacts.STORAGE_ROOT_PATH_FUSELAGE);
		}else if(Constacts.STORAGE_ROOT_PATH_SDCARD!=null&&!"".equals(Constacts.STORAGE_ROOT_PATH_SDCARD)&&filePath.startsWith("/SD")){
			filePath = filePath.replaceFirst("/SD", Constacts.STORAGE_ROOT_PATH_SDCARD);
		}
		return filePath;
	}
	public static String md5(String string) {
	    try {
	        MessageDigest mdInst = MessageDigest.getInstance("md5");
	        byte[] md = mdInst.digest(string.getBytes());
	        StringBuilder sb = new StringBuilder();  
	        for (byte b : md) {  
	            // Masking with 0xff turns the signed byte into 0–255, and single-digit results get
	            // a leading zero. This way each byte yields exactly two lowercase hex characters,
	            // 32 in all.
	            int i = b & 0xff;  
	            String hexStr = Integer.toHexString(i);  
	            if (hexStr.length() == 1){  
	                sb.append("0");  
	            }  
	            sb.append(hexStr);  
	            
	        }  
	        return sb.toString();  
	    } catch (Exception e) {
	        e.printStackTrace();
	        try{
	            return "";
	        }catch(Exception e1){
	            e1.printStackTrace();
	        }
	    }
	    return "";  
	}   
	
	/**
	 * encode url
	 * @param url
	 * @return
	 */
	public static String encodeXUtilsUrl(String url) {
        if (url != null) {
			try {
				// URLEncoder produces form encoding, where a space becomes "+". The replacements
				// then restore the characters that give a URL its structure. "+" is turned into
				// "%20" before "%2B" is turned back into "+", so that real plus signs are not
				// rewritten. For example, "a b+c" goes to "a+b%2Bc", then "a%20b%2Bc", then
				// "a%20b+c". Changing "%23" to "#" and then "#" back to "%23" leaves every "#"
				// encoded.
				url = URLEncoder.encode(url, "UTF-8");
				url = url.replace("%3A",":").replace("%2F","/")
						.replace("%3F","?").replace("%3D","=").replace("%26","&").replace("%2C",",")
						.replace("%20"," ").replace("+","%20").replace("%2B","+").replace("%23","#")
						.replace("#", "%23");
            } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
            }
        }
        return url;
	}
}

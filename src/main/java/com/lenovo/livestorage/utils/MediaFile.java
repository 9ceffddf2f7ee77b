/*
 * Maps file-name extensions to a numeric file type and a MIME type, and sorts numeric types into
 * image, audio, video and document ranges. A static initializer fills sFileTypeMap once, when the
 * class loads, keyed by upper-case extension. getFileType uppercases the text after a path's last
 * dot and looks it up. The is*FileType methods test a fileType against the matching FIRST/LAST
 * bounds. Separate public MIME sets let callers classify by MIME string instead of by number.
 */
package com.lenovo.livestorage.utils;

import java.util.HashMap;
import java.util.HashSet;

public class MediaFile {
    /**
     * Each FIRST/LAST pair bounds a closed range; image types are 1 to 3 inclusive.
     */
    private static final int FIRST_IMAGE_FILE_TYPE = 1;
    private static final int LAST_IMAGE_FILE_TYPE = 3;

    private static final int FIRST_AUDIO_FILE_TYPE = 21;
    /**
     * Both audio bounds are 21, so the audio range holds a single value.
     */
    private static final int LAST_AUDIO_FILE_TYPE = 21;

    /**
     * Video types span 31 to 45 inclusive. Every video constant, including those declared further
     * down (33, 36 to 39, 45), falls inside it, so every video entry in the map passes
     * isVideoFileType.
     */
    private static final int FIRST_VIDEO_FILE_TYPE = 31;
    private static final int FILE_TYPE_MP4 = 31;
    private static final int FILE_TYPE_M4V = 32;
    private static final int FILE_TYPE_3GPP = 34;
    private static final int FILE_TYPE_MKV = 35 ;
    private static final int FILE_TYPE_ASF = 40 ;
    private static final int FILE_TYPE_MOV = 41 ;
    private static final int FILE_TYPE_MPE = 42 ;
    private static final int FILE_TYPE_VOB = 43 ;
    private static final int FILE_TYPE_MPEG = 44 ;
    private static final int LAST_VIDEO_FILE_TYPE = 45;

    /**
     * Document types span 52 to 62; the seven document constants use 52, 53, 55, 58, 60, 61 and
     * 62, all within the range.
     */
    private static final int FIRST_DOCUMENT_FILE_TYPE = 52;
	private static final int FILE_TYPE_PDF = 52;
	private static final int FILE_TYPE_DOC = 53;
	private static final int FILE_TYPE_XLS = 55;
	private static final int FILE_TYPE_PPT = 58;
	private static final int FILE_TYPE_DOCX = 60;
	private static final int FILE_TYPE_XLSX = 61;
	private static final int FILE_TYPE_PPTX = 62;
    private static final int LAST_DOCUMENT_FILE_TYPE = 62;
   
    /**
     * All three values lie in the image range 1 to 3, and all three extensions map to image/jpeg.
     */
    private static final int FILE_TYPE_JPEG = 3;
    private static final int FILE_TYPE_JPE = 1;
    private static final int FILE_TYPE_JPG = 2;
    
    private static final int FILE_TYPE_MP3 = 21;
    
    private static final int FILE_TYPE_3GP= 33;
    private static final int FILE_TYPE_AVI= 38;
    private static final int FILE_TYPE_MPG= 45;
    private static final int FILE_TYPE_WMV= 36;
    private static final int FILE_TYPE_RMVB= 37;
    private static final int FILE_TYPE_WEBM = 39;
    
    
    /**
     * Lets callers test a MIME string against a category. VIDEOTYPE and DOCUMENTTYPE also contain
     * names that no extension in the map yields, such as "video/avi" and
     * "application/mspowerpoint".
     */
    public  static HashSet<String> IMAGETYPE = new HashSet<String>() {
		{
			 add("image/jpeg");
		}
	};
    public  static HashSet<String> AUDIOTYPE = new HashSet<String>() {
		{
			add("audio/mpeg");
		}
	};
	 public static HashSet<String> VIDEOTYPE = new HashSet<String>() {
		{
			add("video/mpeg");
			add("video/quicktime");
			add("video/3gpp");
			add("video/x-ms-asf");
			add("video/mp4");
			add("video/m4v");
			add("video/x-matroska");
			add("video/webm");
			add("video/x-msvideo");
			add("video/avi");
			add("video/x-ms-wmv");
			add("video/x-pn-realvideo");
		}
	};
	 public  static HashSet<String> DOCUMENTTYPE = new HashSet<String>() {
		{
			add("application/pdf");
			add("application/msword");
			add("application/vnd.ms-excel");
			add("application/vnd.ms-powerpoint");
			add("application/mspowerpoint");
			add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		}
	};
	
    
    /**
     * An immutable pair stored per extension; every lookup of the same extension returns the same
     * instance.
     */
    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /**
     * Keys are upper-case extensions without the dot, such as "MP4"; entries are added only from
     * the static block below.
     */
    private static HashMap<String, MediaFileType> sFileTypeMap
    	= new HashMap<String, MediaFileType>();


    /**
     * HashMap.put replaces any earlier entry for the same extension, so the last registration
     * wins.
     */
    static void addFileType(String extension, int fileType, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }

    static void addFileType(String extension, int fileType, String mimeType, int mtpFormatCode) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }

    static {
        addFileType("JPE", FILE_TYPE_JPE, "image/jpeg",
        		14337);
        addFileType("JPG", FILE_TYPE_JPG, "image/jpeg",
                14337);
        addFileType("JPEG", FILE_TYPE_JPEG, "image/jpeg",
                14337);
        addFileType("MP3", FILE_TYPE_MP3, "audio/mpeg",
                12297);
        addFileType("MPEG", FILE_TYPE_MPEG, "video/mpeg",
                12299);
        addFileType("MPG", FILE_TYPE_MPG, "video/mpeg",
                12299);
        addFileType("MP4", FILE_TYPE_MP4, "video/mp4",
                12299);
        addFileType("M4V", FILE_TYPE_M4V, "video/m4v",
                12299);
        addFileType("3GP", FILE_TYPE_3GP, "video/3gpp",
                47492);
        addFileType("3GPP", FILE_TYPE_3GPP, "video/3gpp",
                47492);
        addFileType("MKV", FILE_TYPE_MKV, "video/x-matroska");
        addFileType("WEBM", FILE_TYPE_WEBM, "video/webm");
        addFileType("MPE", FILE_TYPE_MPE, "video/mpeg");
        addFileType("AVI", FILE_TYPE_AVI, "video/x-msvideo");
        addFileType("VOB", FILE_TYPE_VOB, "video/mpeg");
        addFileType("MOV", FILE_TYPE_MOV, "video/quicktime");
        addFileType("ASF", FILE_TYPE_ASF, "video/x-ms-asf");
        addFileType("RMVB", FILE_TYPE_RMVB, "video/x-pn-realvideo");
        addFileType("WMV", FILE_TYPE_WMV, "video/x-ms-wmv");
        addFileType("PDF", FILE_TYPE_PDF, "application/pdf");
        addFileType("DOC", FILE_TYPE_DOC, "application/msword");
        addFileType("XLS", FILE_TYPE_XLS, "application/vnd.ms-excel");
        addFileType("PPT", FILE_TYPE_PPT, "application/vnd.ms-powerpoint");
        addFileType("DOCX", FILE_TYPE_DOCX, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        addFileType("XLSX", FILE_TYPE_XLSX, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        addFileType("PPTX", FILE_TYPE_PPTX, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    /**
     * True only for 21, the MP3 type.
     */
    public static boolean isAudioFileType(int fileType) {
        return (fileType >= FIRST_AUDIO_FILE_TYPE &&
            fileType <= LAST_AUDIO_FILE_TYPE);
    }

    public static boolean isVideoFileType(int fileType) {
        return (fileType >= FIRST_VIDEO_FILE_TYPE &&
            fileType <= LAST_VIDEO_FILE_TYPE);
    }

    public static boolean isImageFileType(int fileType) {
        return (fileType >= FIRST_IMAGE_FILE_TYPE &&
            fileType <= LAST_IMAGE_FILE_TYPE);
    }
    /**
     * Example: FILE_TYPE_DOCX is 60, which lies within 52 to 62, so this returns true.
     */
    public static boolean isDocumentFileType(int fileType) {
        return (fileType >= FIRST_DOCUMENT_FILE_TYPE &&
            fileType <= LAST_DOCUMENT_FILE_TYPE);
    }

    /**
     * Example: "a/b.mp4" gives "MP4", which yields type 31 with "video/mp4". No dot returns null.
     * "file." looks up "" and gets null. "dir.v/file" looks up "V/FILE" and gets null, because the
     * last dot sits in a directory name. A null path throws NullPointerException.
     */
    public static MediaFileType getFileType(String path) {
        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0)
            return null;
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase());
    }

}

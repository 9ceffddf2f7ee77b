/*
 * Describes one stored file: its type code, name, size, owning client, times, URLs, media details,
 * resolution, MD5 and picture-scene counts. It carries these across Android Parcels. writeToParcel
 * writes eighteen values and createFromParcel reads them back in the same order through the widest
 * constructor, so the two methods must always change together.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
    /** 图片 **/
    public static final int PICTRUE_TYPE = 0;
    /** 音乐 **/
    public static final int MUSIC_TYPE = 1;
    /** 视频 **/
    public static final int VIDEO_TYPE = 2;
    /** 文档 **/
    public static final int DOCUMENT_TYPE = 3;
    /** 安装包 **/
    public static final int FILE_INSTALLATION_PACKAGE_TYPE = 4;
    /** 联系人 **/
    public static final int CONTACTS_TYPE = 5;
    /** 其他 **/
    public static final int OTHER_TYPE = 6;
    /**
     * 目录
     **/
    public static final int FOLDER_TYPE = 7;

    /**
     * This is only a string constant; nothing in this class reads it.
     */
    public static final String KEY_MUSIC_DATA = "MusicData";

    /**
     * fileType holds one of the *_TYPE codes above, from 0 to 7, with FOLDER_TYPE marking a
     * directory. The class stores whatever int it is given and does not check the range.
     */
    public int fileType;
    /**
     * The string fields start as empty strings, but the constructors copy their arguments as
     * given, so a null argument leaves that field null.
     */
    public String fileName = "";
    public long size;
    public String clientId = "";
    public long createTime;
    public long uploadTime;
    public String fileUrl = "";
    public String thumbnailUrl = "";
    public long duration;
    public String album = "";
    public String artist = "";
    public String filePath = "";
    public String frame = ""; // 图片的分辨率
    public String fileMD5 = "";

    /**
     * These are picture-scene values. Only the widest constructor and createFromParcel set them,
     * so objects built through the other constructors keep 0.
     */
    public int peopleCount;
    public int childrenCount;
    public int sceneryMode;
    public int petCount;


    public FileInfo() {
    }
    /**
     * The lastEditTime argument is stored in uploadTime. This constructor and the
     * thirteen-argument one leave fileMD5 empty and the four counts at 0; this one also leaves
     * frame empty.
     */
    public FileInfo(int fileType,
            String fileName, long size, String clientId,
            long createTime, long lastEditTime, String fileUrl, String thumbnailUrl,
            long duration, String album, String artist, String filePath) {
        this.fileType = fileType;
        this.fileName = fileName;
        this.size = size;
        this.clientId = clientId;
        this.createTime = createTime;
        this.uploadTime = lastEditTime;
        this.fileUrl = fileUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
        this.filePath = filePath;
    }

    public FileInfo(int fileType,
            String fileName, long size, String clientId,
            long createTime, long lastEditTime, String fileUrl, String thumbnailUrl,
            long duration, String album, String artist, String filePath, String frame) {
        this.fileType = fileType;
        this.fileName = fileName;
        this.size = size;
        this.clientId = clientId;
        this.createTime = createTime;
        this.uploadTime = lastEditTime;
        this.fileUrl = fileUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
        this.filePath = filePath;
        this.frame = frame;
    }

    /**
     * This is the only constructor createFromParcel uses. The peopleNumber, childrenNumber,
     * senceMode and petNumber arguments fill peopleCount, childrenCount, sceneryMode and petCount.
     */
    public FileInfo(int fileType, String fileName, long size, String clientId,
            long createTime, long lastEditTime, String fileUrl, String thumbnailUrl,
            long duration, String album, String artist, String filePath, String frame, String fileMD5,
            int peopleNumber, int childrenNumber, int senceMode, int petNumber) {
        this.fileType = fileType;
        this.fileName = fileName;
        this.size = size;
        this.clientId = clientId;
        this.createTime = createTime;
        this.uploadTime = lastEditTime;
        this.fileUrl = fileUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
        this.filePath = filePath;
        this.frame = frame;
        this.fileMD5 = fileMD5;
        this.peopleCount = peopleNumber;
        this.childrenCount = childrenNumber;
        this.sceneryMode = senceMode;
        this.petCount = petNumber;
    }
    /**
     * The text includes all eighteen parceled fields, so comparing it before and after a parcel
     * round trip shows any value that moved.
     */
    @Override
    public String toString() {
        return "FileInfo [fileType=" + fileType + ", fileName=" + fileName
                + ", size=" + size + ", clientId=" + clientId + ", createTime="
                + createTime + ", uploadTime=" + uploadTime + ", fileUrl="
                + fileUrl + ", thumbnailUrl=" + thumbnailUrl + ", duration="
                + duration + ", album=" + album + ", artist=" + artist
                + ", filePath=" + filePath + ", frame=" + frame + ", fileMD5="
                + fileMD5 + ", peopleCount = " + peopleCount
                + ",childrenCount = " + childrenCount + ",sceneryMode = "
                + sceneryMode + ",petCount = " + petCount + "]";
    }
    /**
     * Values are read strictly in write order: int, string, long, string, two longs, two strings,
     * long, five strings, four ints. A mismatch in type or order shifts every read that follows.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Creator<FileInfo>() {

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }

        @Override
        public FileInfo createFromParcel(Parcel source) {
            int _fileType = source.readInt();
            String _fileName = source.readString();
            long _size = source.readLong();
            String _clientId = source.readString();
            long _createTime = source.readLong();
            long _lastEditTime = source.readLong();
            String _fileUrl = source.readString();
            String _thumbnailUrl = source.readString();
            long _duration = source.readLong();
            String _album = source.readString();
            String _artist = source.readString();
            String _filePath = source.readString();
            String _frame = source.readString();
            String _fileMD5 = source.readString();
            int _peopleCount = source.readInt();
            int _childrenCount = source.readInt();
            int _sceneryMode = source.readInt();
            int _petCount = source.readInt();
            return new FileInfo(_fileType, _fileName, _size, _clientId,
                    _createTime, _lastEditTime, _fileUrl, _thumbnailUrl,
                    _duration, _album, _artist, _filePath, _frame,_fileMD5,_peopleCount,_childrenCount,_sceneryMode,_petCount);
        }
    };
    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Parcel.writeString accepts null and readString returns it as null, so null string fields
     * survive the round trip. Any new field must be added at the same position here and in
     * createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileType);
        dest.writeString(fileName);
        dest.writeLong(size);
        dest.writeString(clientId);
        dest.writeLong(createTime);
        dest.writeLong(uploadTime);
        dest.writeString(fileUrl);
        dest.writeString(thumbnailUrl);
        dest.writeLong(duration);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(filePath);
        dest.writeString(frame);
        dest.writeString(fileMD5);
        dest.writeInt(peopleCount);
        dest.writeInt(childrenCount);
        dest.writeInt(sceneryMode);
        dest.writeInt(petCount);
    }

}

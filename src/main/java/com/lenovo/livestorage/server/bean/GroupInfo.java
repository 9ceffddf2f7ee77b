/*
 * Describes one group of files by an id, a display name and a file count, and carries the group
 * across Android Parcels. Those three values are written and read in one fixed order.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The SORTTYPE codes 1 to 9 and the SCENE_FILTER strings are constants only. Nothing in this class
 * reads them, and they are not written to the parcel.
 */
public class GroupInfo implements Parcelable {
    /**
     * 按设备分组
     */
    public static final int SORTTYPE_DEVICES = 1;
    /**
     * 按日期分组
     */
    public static final int SORTTYPE_DATE = 2;
    /**
     * 按时长分组
     */
    public static final int SORTTYPE_DURATION = 3;
    /**
     * 按文件夹分组
     */
    public static final int SORTTYPE_FOLER = 4;
    /**
     * 按专辑分组
     */
    public static final int SORTTYPE_ALBUM = 5;
    /**
     * 按艺人分组
     */
    public static final int SORTTYPE_ARTIST = 6;
    /**
     * 按类型分组
     */
    public static final int SORTTYPE_TYPE = 7;
    /**
     * 按名字分组
     */
    public static final int SORTTYPE_NAME = 8;
    /**
     * 按大小分组
     */
    public static final int SORTTYPE_SIZE = 9;

    /**
     * 图片场景分类-所有图片
     */
    public static final String SCENE_FILTER_ALL = "";
    /**
     * 图片场景分类-人物图片
     */
    public static final String SCENE_FILTER_PEOPLE = "People";
    /**
     * 图片场景分类-人群图片
     */
    public static final String SCENE_FILTER_PEOPLES = "Peoples";
    /**
     * 图片场景分类-孩童图片
     */
    public static final String SCENE_FILTER_CHILDREN = "Children";
    /**
     * 图片场景分类-海滩图片
     */
    public static final String SCENE_FILTER_SEASIDE = "Waterfront";
    /**
     * 图片场景分类-宠物图片
     */
    public static final String SCENE_FILTER_PET = "Pet";
    /**
     * 图片场景分类-美食图片
     */
    public static final String SCENE_FILTER_DELICACY = "Food";
    /**
     * 图片场景分类-城市夜景图片
     */
    public static final String SCENE_FILTER_CITYNIGHT = "CityNight";
    /**
     * 图片场景分类-登山图片
     */
    public static final String SCENE_FILTER_MOUNTAINS = "Mountain";

    /**
     * groupId stays null when the object is built with the two-argument constructor. writeString
     * and readString carry that null through the parcel unchanged.
     */
    public String groupId;
    public String groupName;
    public int fileNum;

    /**
     * Leaves both strings null and fileNum at 0.
     */
    public GroupInfo() {
    }

    public GroupInfo(String groupName, int fileNum) {
        this.groupName = groupName;
        this.fileNum = fileNum;
    }

    public GroupInfo(String groupId, String groupName, int fileNum) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.fileNum = fileNum;
    }

    @Override
    public String toString() {
        return "GroupInfo [groupId=" + groupId + ", groupName=" + groupName + ", fileNum="
                + fileNum + "]";
    }

    /**
     * Reads groupId, groupName and fileNum in the order writeToParcel writes them and rebuilds the
     * object through the three-argument constructor. Changing the order on one side only would
     * swap the id and the name.
     */
    public static final Parcelable.Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }

        @Override
        public GroupInfo createFromParcel(Parcel source) {
            String _groupId = source.readString();
            String _GroupName = source.readString();
            int _fileNum = source.readInt();

            return new GroupInfo(_groupId, _GroupName, _fileNum);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Exactly three values are written here. A new field must be added here and in
     * createFromParcel at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeInt(fileNum);
    }
}

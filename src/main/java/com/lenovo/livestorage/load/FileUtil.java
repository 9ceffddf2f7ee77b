package com.lenovo.livestorage.load;

import android.content.Context;

import com.lenovo.livestorage.bean.LoadTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the load package.
 */
public class FileUtil {

    /** Names of the files uploaded by hand (the completed uploads of the transfer list). */
    public static List<String> getFileNames(Context context) {
        List<String> names = new ArrayList<String>();
        LoadManager manager = LoadService.getDownloadManager(context);
        if (manager != null) {
            for (LoadTaskInfo task : manager.getLoadCompleteInfoList()) {
                if (task.isUpload()) {
                    names.add(task.getFileName());
                }
            }
        }
        return names;
    }
}

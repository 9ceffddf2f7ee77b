/*
 * Watches a folder and all its non-hidden subfolders, with one FileObserver per folder, and calls
 * BackupManager.doFileModify when a file is finished writing or moved in. A single instance is
 * kept per path; asking for another path stops the old watchers and replaces the instance.
 * startWatching walks the tree from scratch, and new subfolders created later are added from
 * inside the event callback. mObservers holds every observer created, so stopWatching can stop and
 * clear them all.
 */
package com.lenovo.livestorage.load;

import android.os.FileObserver;

import com.lenovo.livestorage.LiveStorageApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches a folder tree (hidden folders left out) and tells the BackupManager of each new file.
 */
public class RecursiveFileObserver {
    private static RecursiveFileObserver instance;
    private final String mPath;
    private final List<FileObserver> mObservers = new ArrayList<FileObserver>();

    private RecursiveFileObserver(String path) {
        mPath = path;
    }

    public static synchronized RecursiveFileObserver getInstance(String dir) {
        // The same path reuses the watcher; a new path stops the old observers first so they stop
        // firing.
        if (instance == null || !instance.mPath.equals(dir)) {
            if (instance != null) {
                instance.stopWatching();
            }
            instance = new RecursiveFileObserver(dir);
        }
        return instance;
    }

    public synchronized void startWatching() {
        // Clearing first keeps repeated calls from putting two observers on the same folder.
        stopWatching();
        watchTree(new File(mPath));
    }

    public synchronized void stopWatching() {
        for (FileObserver observer : mObservers) {
            observer.stopWatching();
        }
        mObservers.clear();
    }

    private void watchTree(File dir) {
        watch(dir.getPath());
        // listFiles gives null when the folder can't be read, which ends the walk at this folder.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A folder whose name starts with a dot is skipped together with everything under
                // it.
                if (child.isDirectory() && !child.getName().startsWith(".")) {
                    watchTree(child);
                }
            }
        }
    }

    /**
     * Synchronized because onEvent also reaches here through watchTree, so mObservers is guarded
     * on both paths.
     */
    private synchronized void watch(final String dir) {
        FileObserver observer = new FileObserver(dir, FileObserver.CREATE | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String name) {
                // Hidden entries are ignored, matching the walk in watchTree.
                if (name == null || name.startsWith(".")) {
                    return;
                }
                File file = new File(dir, name);
                if (file.isDirectory()) {
                    // Only a newly created folder gets watched; a folder moved in (MOVED_TO) is
                    // not added.
                    if ((event & FileObserver.CREATE) != 0) {
                        watchTree(file);
                    }
                } else if ((event & (FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO)) != 0) {
                    // The getter returns null when no manager exists and no one is logged in; the
                    // event is then dropped.
                    BackupManager manager = LoadService.getBackupManager(LiveStorageApplication.getInstance());
                    if (manager != null) {
                        manager.doFileModify();
                    }
                }
            }
        };
        observer.startWatching();
        mObservers.add(observer);
    }
}

/*
 * Shows a file-type icon in an ImageView at once, then, for file types 0 to 2, asks a
 * LocalFileIconLoader for a per-file icon, after cancelling any earlier request for that view. The
 * helper passes itself to the loader as the finish listener, though its callback does nothing.
 */
package com.lenovo.livestorage.local;

import android.content.Context;
import android.widget.ImageView;

import com.lenovo.livestorage.util.FormatUtil;

public class LocalFileIconHelper implements LocalFileIconLoader.IconLoadFinishListener {

    private static final String LOG_TAG = "FileIconHelper";
    private LocalFileIconLoader mIconLoader;

    public LocalFileIconHelper(Context context) {
        mIconLoader = new LocalFileIconLoader(context, this);
    }

    public void setIcon(String filePath, ImageView fileImage, long modifiedDate) {
        boolean set;
        int id = FormatUtil.getResIdByFileType(filePath);
        fileImage.setImageResource(id);
        fileImage.setTag(filePath);
        mIconLoader.cancelRequest(fileImage);

        int type = FormatUtil.getFileInfoTypeByFileType(filePath);

        switch (type) {
            case 0:
            case 1:
            case 2:
                set = mIconLoader.loadIcon(fileImage, filePath, type, modifiedDate);
                break;
            default:
                // Other types keep the type icon and never reach the loader.
                set = true;
                break;
        }

        // A false result from loadIcon puts the type icon back on the view.
        if (!set) {
            fileImage.setImageResource(id);
        }
    }

    public void cancelRequest(ImageView fileImage) {
        mIconLoader.cancelRequest(fileImage);
    }

    public void stop() {
        mIconLoader.stop();
    }

    @Override
    public void onIconLoadFinished(ImageView fileView) {
    }
}

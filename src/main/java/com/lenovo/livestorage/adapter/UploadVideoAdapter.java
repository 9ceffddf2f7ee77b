/*
 * Feeds a list view of selectable local videos, one row per VideoInfo showing an icon, name,
 * duration, file modification time and a checkbox. The checked state lives on each VideoInfo
 * rather than in the views, so getView re-syncs recycled rows from the data and a selection
 * survives scrolling. Changes made by a row click or by setSelectedAll are reported to the
 * registered listener with the new state, and getSelectVideoInfo and isCheckedAll read the same
 * flags back. setVideo does not call notifyDataSetChanged, so the rows shown change only after a
 * refresh is requested.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.fragment.SelectUploadVideoFilesFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadVideoAdapter extends BaseAdapter
{
    private Context mContext;

    /**
     * Starts empty so getCount returns 0 before setVideo is called.
     */
    private List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();

    private SelectUploadVideoFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener;

    private FileIconHandler handler;

    public UploadVideoAdapter(Context context)
    {
        this.mContext = context;
        // The icon handler is fetched once per adapter and reused for every row bound in getView.
        handler = FileIconHandler.getInstance(mContext);
    }

    public void setVideo(List<VideoInfo> videoInfos)
    {
        // Keeps the caller's list object itself, so later changes to that list show through here
        // and in the selection methods.
        this.videoInfos = videoInfos;
    }

    public void setOnCheckBoxChangedListener(SelectUploadVideoFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener)
    {
        this.checkBoxChangedListener = checkBoxChangedListener;
    }

    /**
     * 获取到选中需要上传的视频信息
     * 
     */
    public List<VideoInfo> getSelectVideoInfo()
    {
        LogUtil.d("SELECT", "video.getSelectAudioInfo()...");
        // A new list in display order; it is empty when nothing is checked or no videos are set.
        List<VideoInfo> selectVideoInfos = new ArrayList<VideoInfo>();
        for (VideoInfo videoInfo : videoInfos)
        {
            if (videoInfo.isChecked())
            {
                LogUtil.d("SELECT", "music.getSelectAudioInfo()... fileName = " + videoInfo.getFileName() + " isChecked");
                selectVideoInfos.add(videoInfo);
            }
        }
        return selectVideoInfos;

    }

    /**
     * 全选/取消全选所有的视频信息
     */
    public void setSelectedAll(boolean isChecked)
    {
        for (VideoInfo videoInfo : videoInfos)
        {
            videoInfo.setChecked(isChecked);
        }
        // The listener is told once for the whole batch, with the single new state, rather than
        // once per item.
        if (checkBoxChangedListener != null)
        {
            checkBoxChangedListener.onCheckBoxChangerListener(isChecked);
        }

    }

    /**
     * 获取到当前适配器的所有视频是否被选中的标志
     */
    public boolean isCheckedAll()
    {
        // 查看是否所有的文件都已经被选中
        boolean allChecked = true;
        // Stops at the first unchecked item; an empty list leaves allChecked true, so it reports
        // all checked.
        for (VideoInfo videoInfo : videoInfos)
        {
            if (!videoInfo.isChecked())
            {
                allChecked = false;
                return allChecked;
            }
        }
        return allChecked;
    }

    @Override
    public int getCount()
    {
        return videoInfos.size();
    }

    @Override
    public VideoInfo getItem(int position)
    {
        return videoInfos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable when setVideo swaps the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is; every field below is reassigned on each call so nothing
        // from the row's previous item remains visible.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_music_adapter, parent, false);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.upload_music_image);
        handler.setFileIcon(getItem(position).getFilePath(), getItem(position).getFileId(), 0L, image, 0);

        TextView fileName = (TextView) convertView.findViewById(R.id.upload_music_fileName);
        fileName.setText(getItem(position).getFileName());

        TextView duration = (TextView) convertView.findViewById(R.id.upload_music_duration);
        duration.setText(FormatUtil.getDurationString(getItem(position).getDuration()));

        TextView createTime = (TextView) convertView.findViewById(R.id.upload_music_createtime);
        File file = new File(getItem(position).getFilePath());
        // The time comes from the local file's last-modified stamp; when the path is missing or
        // names a directory the text is cleared so a recycled row does not keep another video's
        // time.
        if (file.exists() && file.isFile())
        {
            createTime.setText(FormatUtil.getTimeString(file.lastModified()));
        } else {
            createTime.setText("");
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.upload_music_checkbox);

        // Syncs the box to the model; setChecked does not fire the click listener set below, so
        // binding does not report a change.
        checkBox.setChecked(getItem(position).isChecked());

        // A fresh listener is set on every bind so it captures the row's current position. It
        // flips the stored flag rather than reading the box, e.g. stored false becomes true and
        // the listener receives true.
        checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isChecked = getItem(position).isChecked();
                LogUtil.d("SELECT", "video.onClick()..." + "fileName = " + getItem(position).getFileName() + " isChecked = " + isChecked);
                getItem(position).setChecked(!isChecked);
                if (checkBoxChangedListener != null)
                {
                    checkBoxChangedListener.onCheckBoxChangerListener(!isChecked);
                }
            }
        });

        return convertView;
    }

}

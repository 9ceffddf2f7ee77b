/*
 * Shows finished upload and download tasks as list rows, one row per task. The constructor and
 * notifyData copy the task manager's completed list into loadCompleteInfoList, so the list shown
 * changes only when notifyData runs. getView makes or reuses a LoadItemViewHolder whose views are
 * filled in by annotation injection. The holder's open button goes to the server folder for
 * uploads, or to the local parent folder for downloads. Its delete button removes the task through
 * the manager, tells the listener, and copies the list again.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.activity.MyDownLoadActivity;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.local.LocalFileIconHelper;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.NotifyTranferCompleteListUpdateListener;
import com.lenovo.livestorage.utils.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferCompleteAdapter extends BaseAdapter{
    
    private static final String TAG = TransferCompleteAdapter.class
            .getSimpleName();   
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * Copy of the manager's completed tasks, made by the constructor and by notifyData; it is
     * empty when there is no manager.
     */
    public List<LoadTaskInfo> loadCompleteInfoList;
    private Context context;
    private NotifyTranferCompleteListUpdateListener mNotifyListUpdateListener;
    private LoadManager loadManager;
    private List<FileInfo> fileInfos;
    private FileIconHandler handler;
    private LocalFileIconHelper mLocalFileIconHelper;

    /**
     * The manager may be null, and then the list starts empty.
     */
    public TransferCompleteAdapter(Context context, LoadManager loadManager,NotifyTranferCompleteListUpdateListener notifyListUpdateListener) {
        this.loadManager = loadManager;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);    
        this.handler=FileIconHandler.getInstance(context);     
        this.mNotifyListUpdateListener=notifyListUpdateListener;
        mLocalFileIconHelper = new LocalFileIconHelper(context);  
        loadCompleteInfoList=new ArrayList<LoadTaskInfo>(loadManager == null ? new ArrayList<LoadTaskInfo>() : loadManager.getLoadCompleteInfoList());       
    }
    
    public void removeNotifyListUpdateListener(){
        mNotifyListUpdateListener=null;
    }

    /** Ends the thread that loads the local files' icons. */
    public void stopIconLoader(){
        mLocalFileIconHelper.stop();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no items.
        return loadCompleteInfoList == null ? 0 : loadCompleteInfoList.size();
    }

    @Override
    public LoadTaskInfo getItem(int position) {
        return loadCompleteInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoadTaskInfo loadInfo = loadCompleteInfoList.get(position);
        View view = null;
        if (convertView == null) {
             view = mInflater.inflate(
                    R.layout.transfer_complete_item, null);
            LoadItemViewHolder holder = new LoadItemViewHolder(loadInfo);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
            holder.refresh();
        } else {
            view = convertView;
            LoadItemViewHolder holder = (LoadItemViewHolder) view.getTag();
            holder.update(loadInfo);
        }

        return view;
    }
    
    /**
     * The listener is told before the list is copied again, which lets the screen react to the
     * change as well.
     */
    public void notifyUpdateData(){  
        if(mNotifyListUpdateListener!=null){
            mNotifyListUpdateListener.onNotifyUpdateListener();
        }   
        this.notifyData();
    }

    
    /**
     * The list is swapped for a new copy rather than changed in place, so rows already built keep
     * their own task objects until they are bound again.
     */
    public void notifyData(){
       loadCompleteInfoList=new ArrayList<LoadTaskInfo>(loadManager == null ? new ArrayList<LoadTaskInfo>() : loadManager.getLoadCompleteInfoList());       
        this.notifyDataSetChanged();
        
    }
    

    /**
     * Holds the injected views of one row together with the task they show now; update changes
     * that task when the row is reused.
     */
    public class LoadItemViewHolder {
       
        @ViewInject(R.id.file_message)
        TextView mFileMessage;
        
        @ViewInject(R.id.file_name)
        TextView mFileName;
        
        @ViewInject(R.id.iv_item_group_icon)
        ImageView mIcon;
        
        @ViewInject(R.id.transfer_dir)
        ImageView dirBtn;
        
        @ViewInject(R.id.transfer_delete)
        ImageView removeBtn;
          
        @ViewInject(R.id.last_modify)
        TextView time;
        
        @ViewInject(R.id.transfer_type)
        ImageView mTransferTypeIcon;

        private LoadTaskInfo loadInfo;

        public LoadItemViewHolder(LoadTaskInfo loadInfo) {
            this.loadInfo = loadInfo;
        }
        
        @SuppressWarnings("unused")
        @OnClick(R.id.transfer_dir)
        public void openFile(View view) {
            if(loadInfo.isUpload()) {
                LogUtil.d("open", "server path : "+loadInfo.getServerPath());
                AllFileActivity.startAllFileActivity(context,loadInfo.getServerPath());
            } else {
                String path = loadInfo.getFilePath();
                String parentPath = Environment
                        .getExternalStorageDirectory().getAbsolutePath() + "/LiveStorage/download";
                boolean isOpen = true;
                File file = new File(path);
                
                if (!file.exists()) {
                    isOpen = false;
                } else {
                    parentPath = file.getParent();
                }
                
                if (isOpen) {
                  // For example, with a file at /sdcard/Music/a.mp3, the folder /sdcard/Music is
                  // opened with mode 1.
                  MyDownLoadActivity.startMyDownLoadActivity(context, parentPath, 1);
                }
            }
            
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.transfer_delete)
        public void remove(View view) {
            try {
                loadManager.removeLoadComplete(loadInfo);
                if(mNotifyListUpdateListener!=null){
                    mNotifyListUpdateListener.onNotifyUpdateListener();
                }            
               notifyData();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }

       
        
        public void update(LoadTaskInfo loadInfo) {
            this.loadInfo = loadInfo;
            this.refresh();
        }

        public void refresh() {
        	// The icon for the file type is set first, so the row has a picture while the async
        	// loader below gets the real icon.
        	int id = FormatUtil.getResIdByFileType(loadInfo.getFileName());
        	mIcon.setImageResource(id);
        	mTransferTypeIcon.setImageResource(loadInfo.isUpload() ? R.drawable.ic_transfer_type_upload : R.drawable.ic_transfer_type_download);
            if(loadInfo.isUpload()){
                // An upload's icon is made from its local file path; the zero arguments fill the
                // handler's other parameters. A download's icon loader also gets the file's
                // last-modified time.
                handler.setFileIcon(loadInfo.getFilePath(),0L, 0L,mIcon,0);
            } else {
                mLocalFileIconHelper.setIcon(loadInfo.getFilePath(), mIcon, loadInfo.getLastModified());
            }
            mFileName.setText(loadInfo.getFileName());
            time.setText(Util.formatDateString(context, loadInfo.getTaskCompleteTime()));
            
            mFileMessage.setText(Util.convertStorage(loadInfo.getFileLength()));
        }
    }

}

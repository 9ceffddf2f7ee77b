/*
 * Shows upload and download tasks that are still active as list rows, with progress, state and a
 * pause or resume control. The constructor and notifyData copy the manager's loading list. Each
 * getView gives the row's task a fresh LoadRequestCallBack that keeps a weak reference to the
 * row's holder. Transfer events arrive through that callback, are moved to the main thread, and
 * call refresh on the holder, which draws the whole row from the task's current state. When
 * refresh sees a finished task, it copies the list again and tells the listener that the completed
 * list has grown.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.NotifyTranferCompleteListUpdateListener;
import com.lenovo.livestorage.utils.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TransmissionAdapter extends BaseAdapter{
    
    private static final String TAG = TransmissionAdapter.class
            .getSimpleName();
    private Context context;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Copy of the manager's loading tasks, made when the adapter is created and again in
     * notifyData; it stays empty when there is no manager.
     */
    private List<LoadTaskInfo> mLoadTaskInfoList = new ArrayList<LoadTaskInfo>();
    private NotifyTranferCompleteListUpdateListener mNotifyListUpdateListener;
    private LoadManager loadManager;
    private FileIconHandler handler;
    private Drawable drawableNormal;
    private Drawable drawableFailed;
    /**
     * Name of the connected server, shown in the destination text of uploads; it is empty when the
     * application has no server info.
     */
    private String serviceName;


    public TransmissionAdapter(Context context,LoadManager loadManager,NotifyTranferCompleteListUpdateListener notifyListUpdateListener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.loadManager=loadManager;
        // With a null manager, the empty list made at the field is copied.
        this.mLoadTaskInfoList=new ArrayList<LoadTaskInfo>(loadManager == null ? mLoadTaskInfoList : loadManager.getLoadingInfoList());
        this.mImageLoader = ImageLoader.getInstance();
        handler=FileIconHandler.getInstance(context);
        this.mNotifyListUpdateListener=notifyListUpdateListener;
        ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
        serviceName = "";
        if(info !=null ) {
           serviceName = info.serviceName;
        }
    
        drawableNormal = context.getResources().getDrawable(R.drawable.transfer_seekbar_img);
        drawableFailed = context.getResources().getDrawable(R.drawable.transfer_failed_seekbar_img);
    }   
    
    public void removeNotifyListUpdateListener(){
        mNotifyListUpdateListener=null;
    }

    @Override
    public int getCount() {
        return mLoadTaskInfoList.size();
    }

    @Override
    public LoadTaskInfo getItem(int position) {
        return mLoadTaskInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoadTaskInfo loadInfo = mLoadTaskInfoList.get(position);
        View view = null;
        if (convertView == null) {
             view = mInflater.inflate(
                    R.layout.transmission_item, null);
            LoadItemViewHolder holder = new LoadItemViewHolder(loadInfo);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
            holder.refresh();
        } else {
            view = convertView;
            LoadItemViewHolder holder = (LoadItemViewHolder) view.getTag();
            holder.update(loadInfo);
        }    
        // Each time a task is bound, it gets a new callback that points weakly at the holder now
        // showing it. Progress events therefore redraw the row that is on screen, and the callback
        // does not keep a holder alive after its row is gone.
        loadInfo.setCallback(new LoadRequestCallBack());
        loadInfo.getCallback().setUserTag(
                new WeakReference<LoadItemViewHolder>(
                        (LoadItemViewHolder) view.getTag()));

        return view;
    }
    
    public void notifyUpdateData(){
        if(mNotifyListUpdateListener!=null){
            mNotifyListUpdateListener.onNotifyUpdateListener();
        }
        this.notifyData();
    }

    
    /**
     * When there is no manager, the current list is copied onto itself, so the rows stay the same.
     */
    public void notifyData(){
       this.mLoadTaskInfoList=new ArrayList<LoadTaskInfo>(loadManager == null ? mLoadTaskInfoList : loadManager.getLoadingInfoList());
       this.notifyDataSetChanged();  
      
    }

    /**
     * Holds the injected views of one row and the task they show. Progress callbacks reach it
     * through a weak reference and call refresh.
     */
    public class LoadItemViewHolder {
        
       @ViewInject(R.id.tranfer_seekbar)
       ProgressBar seekBar;
       
       @ViewInject(R.id.tranfer_fail_seekbar)
       ProgressBar failSeekBar;
       
       
       @ViewInject(R.id.transfer_contral)
        ImageView stopBtn;
        
        @ViewInject(R.id.transfer_delete)
        ImageView removeBtn;

        @ViewInject(R.id.file_name)
        TextView mFileName;

        @ViewInject(R.id.trafer_message)
        TextView state;
  
        @ViewInject(R.id.file_size)
        TextView size;
        
        @ViewInject(R.id.iv_item_group_icon)
        ImageView mIcon;
        
        @ViewInject(R.id.transfer_type)
        ImageView mTransferTypeIcon;

        private LoadTaskInfo loadInfo;

        public LoadItemViewHolder(LoadTaskInfo loadInfo) {
            this.loadInfo = loadInfo;
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.transfer_contral)
        public void stop(View view) {
            HttpHandler.State state = loadInfo.getState();
            switch (state) {
            case WAITING:
            case STARTED:
            case LOADING: // 停止任务
                try {
                    loadManager.stopLoad(loadInfo);
                } catch (DbException e) {
                    LogUtils.e(e.getMessage(), e);
                }
                break;
            case FAILURE:
            case CANCELLED: // 开始任务
                if(LoginService.getInstance()!=null && LoginService.getInstance().isLogined()){
                    loadInfo.setState(HttpHandler.State.WAITING);
                    loadManager.dealLoadTask();
                    notifyData();
                }else{
                    ToastUtils.showLong(context, R.string.common_error_network_interrupt);
                }
                
                break;
            default:
                break;
            }
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.transfer_delete)
        public void remove(View view) {
            // When the database removal fails, it is only logged, and the row is not removed from
            // the list.
            try {
                loadManager.removeLoading(loadInfo);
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
        
        
        /**
         * Every view is first set to the in-progress look, and then the state switch below changes
         * only what differs. This is needed because rows are recycled and may still show a
         * previous task's failed or finished look.
         */
        public void refresh() {
            String fileName = loadInfo.getFileName();
            mFileName.setText(fileName);
            mTransferTypeIcon.setImageResource(loadInfo.isUpload() ? R.drawable.ic_transfer_type_upload : R.drawable.ic_transfer_type_download);

              // The download destination is the name of the local file's parent folder. For
              // example, /sdcard/download/a.mp3 shows "download". It falls back to "unknown" when
              // the path is empty or has no parent, and uploads show the server name.
              String downLoadFileParentName = context.getString(R.string.common_unknown);
              if(!loadInfo.isUpload()) {
                  String downloadPath = loadInfo.getFilePath();
                  if(!TextUtils.isEmpty(downloadPath)) {
                      File file = new File(downloadPath);
                      File parentFile = file.getParentFile();
                      if(parentFile != null) {
                          downLoadFileParentName = parentFile.getName();
                      }
                  }
              }
              state.setText(loadInfo.isUpload() ? context.getString(R.string.transferpage_upload_to)
                      + " " + serviceName : context.getString(R.string.transferpage_download_to) + " " + downLoadFileParentName);
              state.setTextColor(context.getResources().getColor(R.color.trasfer_list_item_gary));
              
              // The percentage is the transferred amount times 100, divided by the length. For
              // example, 250 of 1000 gives 25. When the length is zero or below, the bars show 0
              // and the size shows "unknown", so nothing is divided by zero.
              if (loadInfo.getFileLength() > 0) {         
                  seekBar.setProgress((int) (loadInfo.getProgress() * 100 / loadInfo.getFileLength()));
                  failSeekBar.setProgress((int) (loadInfo.getProgress() * 100 / loadInfo.getFileLength()));
                  this.size.setText(Util.convertStorage(loadInfo.getFileLength()));
              } else {
                  seekBar.setProgress(0);
                  failSeekBar.setProgress(0);
                  this.size.setText(R.string.common_unknown);
              }
              stopBtn.setVisibility(View.VISIBLE);
              seekBar.setVisibility(View.VISIBLE);
              // The red failure bar is drawn with the same progress and is hidden unless the task
              // has failed.
              failSeekBar.setVisibility(View.GONE);
              stopBtn.setImageResource(R.drawable.transfer_btn_pause);

            HttpHandler.State stateValues = loadInfo.getState();
            switch (stateValues) {
            case WAITING:
                stopBtn.setImageResource(R.drawable.transfer_btn_pause);
            	break;
            case STARTED:
                stopBtn.setImageResource(R.drawable.transfer_btn_pause);
            	break;
            case LOADING:
                stopBtn.setImageResource(R.drawable.transfer_btn_pause);
            	break;
            // A failed task shows the red bar, the failure icon, and red failure text in place of
            // the destination line.
            case FAILURE:
                failSeekBar.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.drawable.transfer_btn_failed);
                state.setText(loadInfo.isUpload() ? R.string.transferpage_upload_failed : R.string.transferpage_download_failed);
                state.setTextColor(context.getResources().getColor(R.color.trasfer_list_item_red));
            	break;
            case CANCELLED:
                // A cancelled task shows the play icon, so a tap resumes it through stop.
                stopBtn.setImageResource(R.drawable.transfer_btn_play);
            	break;
				case SUCCESS:
					LogUtil.d("TAG", "success -- ");
					// A finished task hides its bar and control. notifyUpdateData then copies the
					// loading list again, and the second listener call lets the completed list
					// load the new entry.
					failSeekBar.setVisibility(View.GONE);
					stopBtn.setVisibility(View.INVISIBLE);
        			seekBar.setVisibility(View.INVISIBLE);
					notifyUpdateData();
					if(mNotifyListUpdateListener!=null){
            			mNotifyListUpdateListener.onNotifyAddCompleteListListener();
					}
					break;
            default:
            	break;
            }
    		// The icon for the file type is the placeholder. An upload replaces it with an icon
    		// made from the local file, and a music, video or picture download replaces it with a
    		// server thumbnail. Other downloads keep the placeholder.
    		int id = FormatUtil.getResIdByFileType(fileName);
    		 int fileType=FormatUtil.getFileInfoTypeByFileType(fileName);
    		 mIcon.setImageResource(id);
    		 if(loadInfo.isUpload()){
                 handler.setFileIcon(loadInfo.getFilePath(),0L, 0L,mIcon,0);
             }else if(fileType==FileInfo.MUSIC_TYPE||fileType==FileInfo.VIDEO_TYPE||fileType==FileInfo.PICTRUE_TYPE){  
                 
                 String songCoverUrl = loadInfo.getThumbnailUrl();
                 // Stays null when the task has no thumbnail URL. Otherwise it is the encoded form
                 // of the URL, which NetUtils turns into the full thumbnail address.
                 String encodedCoverUrl = null ;
                 if(null !=songCoverUrl){
                     encodedCoverUrl = FormatUtil.encodeXUtilsUrl(songCoverUrl);
                 }
                 
                 String thumbnailUrl  = NetUtils.getRecentFileInfothumbnailUrl(encodedCoverUrl);
                 LogUtil.d(TAG, "thumbnail : "+thumbnailUrl);
                 if (mImageLoader != null) {
                     LogUtil.d(TAG, "mImageLoader != null");
                     // The display options use the same type icon as their placeholder, so the row
                     // keeps its icon while the image loads or if loading fails.
                     imageOptions = DisplayImageOptionsFactory.getImageOption(FormatUtil.getResIdByFileType(loadInfo.getFileName()));
                     mImageLoader.displayImage(thumbnailUrl, mIcon, imageOptions);
                 }
             }
           }
    }

    /**
     * Gets transfer events for one task. Each event posts refreshListItem to the main looper,
     * because the views may only be changed on the UI thread. None of the handlers read the
     * event's own values: refresh reads progress and state from the holder's task.
     */
    private class LoadRequestCallBack extends RequestCallBack<File> {
        
        /**
         * The holder's file path, saved by refreshListItem and used only in log messages; it stays
         * null until the first refresh.
         */
        private String name;

		@SuppressWarnings("unchecked")
        private void refreshListItem() {
        	LogUtil.d("TAG", "usertag = " + userTag);
		    if(userTag != null) {
		        WeakReference<LoadItemViewHolder> tag = (WeakReference<LoadItemViewHolder>) userTag;
		    	LoadItemViewHolder holder = tag.get();
		    	LogUtil.d("TAG", "holder = " + holder);
		    	if(holder != null) {
		    	   name = holder.loadInfo.getFilePath();
		        	LogUtil.d("TAG", "name = " + name);
		    		holder.refresh();
		    	}
		    }
        }
        
        @Override
        public void onStart() {
            LogUtil.d("TAG", "onStart()..." + name);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshListItem();
                }
            });
        }

        @Override
        public void onLoading(final long total, final long current, final boolean isUploading) {
            // The total and current values are only logged, because refresh reads progress from
            // the task object itself.
            LogUtil.d("TAG", "onLoading()..." + name +" : isUploading : "+isUploading +";; total : "+total  +";; current : "+current);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshListItem();
                }
            });
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            LogUtil.d("TAG", "onSuccess()..." + name);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshListItem();
                }
            });
        }

        @Override
        public void onFailure(HttpException error, final String msg) {
            LogUtil.d("TAG", "onFailure()..." + name + " : error : "+(error == null ? "null" : error.getMessage())+";; msg : "+msg);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshListItem();
                }
            });
        }
        
        @Override
        public void onCancelled() {
            LogUtil.d("TAG", "onCancelled()..." + name);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshListItem();
                }
            });
        }

    }

    
}

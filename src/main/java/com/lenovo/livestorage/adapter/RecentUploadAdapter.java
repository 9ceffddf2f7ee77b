package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.request.GetRecentShareFileListRequest;
import com.lenovo.livestorage.view.RecentItemView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Clients with recent uploads, their unread counts, and a selection while editing.
 */
public class RecentUploadAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClientInfo> mClientInfos;
	private RecentUpLoadFileDao mDao;
	private HashSet<Integer> mSelectedSet = new HashSet<Integer>();
	private boolean isEdit;

	public RecentUploadAdapter(Context context, List<ClientInfo> clientInfos, RecentUpLoadFileDao dao) {
		mContext = context;
		mClientInfos = clientInfos;
		mDao = dao;
	}

	public void refreshData(List<ClientInfo> clientInfos) {
		mClientInfos = clientInfos;
		notifyDataSetChanged();
	}

	public Set<Integer> getSelectedSet() {
		return mSelectedSet;
	}

	public List<ClientInfo> getSelectedClientInfos() {
		List<ClientInfo> list = new ArrayList<ClientInfo>();
		for (Integer position : mSelectedSet) {
			list.add(getItem(position));
		}
		return list;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean edit) {
		isEdit = edit;
		mSelectedSet.clear();
		notifyDataSetChanged();
	}

	public void addOrRemoveSelected(int position) {
		if (!mSelectedSet.remove(position)) {
			mSelectedSet.add(position);
		}
		notifyDataSetChanged();
	}

	public void allSelect(boolean select) {
		mSelectedSet.clear();
		for (int i = 0; select && i < getCount(); i++) {
			mSelectedSet.add(i);
		}
		notifyDataSetChanged();
	}

	public void cancelAllSelect() {
		allSelect(false);
	}

	@Override
	public int getCount() {
		return mClientInfos == null ? 0 : mClientInfos.size();
	}

	@Override
	public ClientInfo getItem(int position) {
		return mClientInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.recent_upload_item, parent, false);
		ClientInfo info = getItem(position);
		((ImageView) v.findViewById(R.id.file_image)).setImageResource(RecentItemView.getClientIcon(info.clientType));
		((TextView) v.findViewById(R.id.file_name)).setText(info.clientName);
		int unread = mDao == null ? 0 : mDao.getAllBackupFileUnReadCount(info.id);
		TextView unreadView = (TextView) v.findViewById(R.id.unread_count);
		unreadView.setText(String.valueOf(unread));
		unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		CheckBox cb = (CheckBox) v.findViewById(R.id.file_checkbox);
		cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		cb.setChecked(mSelectedSet.contains(position));
		return v;
	}

	public interface SendRequestLisener {
		void onSendRequestLisener(GetRecentShareFileListRequest request);
	}
}

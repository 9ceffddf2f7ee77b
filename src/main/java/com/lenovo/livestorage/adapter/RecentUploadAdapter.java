/*
 * Rows of clients for the edit-mode list. Each row is built through EditListAdapter.row and shows
 * the client's type icon, its name and an unread badge counted by the DAO. The selection comes
 * back as ClientInfo objects.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.request.GetRecentShareFileListRequest;
import com.lenovo.livestorage.view.RecentItemView;

import java.util.List;

/**
 * Clients with recent uploads, their unread counts, and a selection while editing.
 */
public class RecentUploadAdapter extends EditListAdapter<ClientInfo> {
	private RecentUpLoadFileDao mDao;

	public RecentUploadAdapter(Context context, List<ClientInfo> clientInfos, RecentUpLoadFileDao dao) {
		super(context, clientInfos);
		mDao = dao;
	}

	public List<ClientInfo> getSelectedClientInfos() {
		// Items come in the selection set's iteration order, not in row order.
		return getSelectedItems();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = row(position, convertView, parent, R.layout.recent_upload_item);
		ClientInfo info = getItem(position);
		((ImageView) view.findViewById(R.id.file_image)).setImageResource(RecentItemView.getClientIcon(info.clientType));
		((TextView) view.findViewById(R.id.file_name)).setText(info.clientName);
		// A null DAO counts as 0, which hides the badge; otherwise the DAO is queried on every
		// bind.
		int unread = mDao == null ? 0 : mDao.getAllBackupFileUnReadCount(info.id);
		TextView unreadView = (TextView) view.findViewById(R.id.unread_count);
		unreadView.setText(String.valueOf(unread));
		unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return view;
	}

	/**
	 * Callback that receives a GetRecentShareFileListRequest.
	 */
	public interface SendRequestLisener {
		void onSendRequestLisener(GetRecentShareFileListRequest request);
	}
}

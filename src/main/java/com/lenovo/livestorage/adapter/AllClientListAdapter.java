/*
 * Adapter over a list of ClientInfo: one row per client with the client type's icon, name and file
 * total in parentheses, recycling convertView. The list field is public and read live, so anyone
 * who replaces or changes it must call notifyDataSetChanged; a null list counts as empty.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.view.RecentItemView;

import java.util.List;

/**
 * Backup clients; each row's icon carries its ClientInfo as tag.
 */
public class AllClientListAdapter extends BaseAdapter {
	private Context mContext;
	public List<ClientInfo> repClientsInfo;

	public AllClientListAdapter(Context context, List<ClientInfo> clientInfos) {
		mContext = context;
		repClientsInfo = clientInfos;
	}

	@Override
	public int getCount() {
		return repClientsInfo == null ? 0 : repClientsInfo.size();
	}

	@Override
	public ClientInfo getItem(int position) {
		// Assumes a non-null list; getCount returns 0 for null, so the list view never asks for an
		// item then.
		return repClientsInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.all_client_list_item, parent, false);
		ClientInfo info = getItem(position);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_music_item_group_icon);
		icon.setImageResource(RecentItemView.getClientIcon(info.clientType));
		// The row's ClientInfo is tagged on the icon so that a handler holding the icon view can
		// find its client; recycled rows get the tag overwritten on every bind.
		icon.setTag(info);
		((TextView) view.findViewById(R.id.all_client_item_name)).setText(info.clientName);
		((TextView) view.findViewById(R.id.all_client_item_count)).setText("(" + info.clientFileTotal + ")");
		return view;
	}
}

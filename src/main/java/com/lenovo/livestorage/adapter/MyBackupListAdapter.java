/*
 * Two fixed rows built from the NAMES and ICONS arrays by position, each with a count taken from
 * fileNumArray. The array is public, so a caller can replace it and redraw.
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

/**
 * The two destination areas of the file editor: all files (tag 0) and my backup (tag 1), with
 * their file counts from fileNumArray (slot 5 all files, slot 4 backup).
 */
public class MyBackupListAdapter extends BaseAdapter {
	private static final int[] NAMES = { R.string.common_title_allfiles, R.string.common_title_mybackup };
	private static final int[] ICONS = { R.drawable.ic_all_files, R.drawable.ic_my_backup };
	private Context mContext;
	public int[] fileNumArray;

	public MyBackupListAdapter(Context context, int[] newBackupNumArray, int[] fileNumArray) {
		mContext = context;
		this.fileNumArray = fileNumArray;
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands for the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.my_backup_list_item, parent, false);
		ImageView img = (ImageView) view.findViewById(R.id.backup_item_img);
		img.setImageResource(ICONS[position]);
		// The image carries its row position as a tag for whoever reads the view later.
		img.setTag(position);
		((TextView) view.findViewById(R.id.backup_item_name)).setText(NAMES[position]);
		((TextView) view.findViewById(R.id.backup_item_count)).setText(fileNumArray == null ? ""
				: "(" + fileNumArray[position == 0 ? 5 : 4] + ")");
		return view;
	}
}

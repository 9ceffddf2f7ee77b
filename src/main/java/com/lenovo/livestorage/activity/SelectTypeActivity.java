/*
 * Shows a grid built from three parallel arrays indexed by position: TAB_INDEX, NAMES and ICONS.
 * Tapping a cell starts SelectUploadActivity with that cell's tabIndex and closes this screen, so
 * back from the picker does not return here. Cancel just closes.
 */
package com.lenovo.livestorage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;

/**
 * A grid of the five file types; each opens SelectUploadActivity on its tab.
 */
public class SelectTypeActivity extends BaseActivity {
    /**
     * These values match the cases SelectUploadActivity switches on: 0 pictures, 16 music, 32
     * video, 48 documents, 64 other files. All three arrays must keep the same length and order,
     * since the count is TAB_INDEX.length.
     */
    private static final int[] TAB_INDEX = {0, 16, 32, 48, 64};
    private static final int[] NAMES = {R.string.common_title_picture, R.string.common_title_music,
            R.string.common_title_video, R.string.common_title_document, R.string.uploadpage_filetype_otherfiles};
    private static final int[] ICONS = {R.drawable.ic_picture_backup, R.drawable.ic_music_backup,
            R.drawable.ic_video_backup, R.drawable.ic_documents_backup, R.drawable.ic_file_ukn};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecttype);
        GridView grid = (GridView) findViewById(R.id.select_upload_grid);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return TAB_INDEX.length;
            }

            public Object getItem(int position) {
                return TAB_INDEX[position];
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when one is given, rebinding its icon and name.
                View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.select_upload_adapter, parent, false);
                ((ImageView) view.findViewById(R.id.select_upload_adapter_image)).setImageResource(ICONS[position]);
                ((TextView) view.findViewById(R.id.select_upload_adapter_name)).setText(NAMES[position]);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(SelectTypeActivity.this, SelectUploadActivity.class).putExtra("tabIndex", TAB_INDEX[position]));
                finish();
            }
        });
        findViewById(R.id.select_upload_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Searches the server by walking a queue of keys (mPending). In folder mode the queue starts with
 * the target folder, and every folder met on a page is appended, so the walk goes level by level.
 * In type mode a group-info request fills the queue with group ids. request polls the next key and
 * asks for pages of PAGE files, and onPage keeps the files whose lower-cased name contains mKey,
 * asking for the following page only while pages come back full. mRequest marks the one reply that
 * is awaited, so replies to older or superseded requests are dropped. bind and ResultAdapter build
 * the screen and are also reused by SearchLocalFilesActivity.
 */
package com.lenovo.livestorage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.request.GetGroupInfoRequest;
import com.lenovo.livestorage.server.request.GetServerFileOnCategoryRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedDirAllFileRequest;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.FileViewInteractionHub;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Finds server files whose names contain the typed text: under a folder (walking it and its
 * subfolders) or of one file type (all its groups). A tapped result opens as in the browsing screens.
 */
public class SearchFilesActivity extends BaseActivity implements GetSpecifiedDirAllFileRequest.GetSpecifiedDirAllFileRequestListener,
		GetGroupInfoRequest.GetGroupInfoRequestListener,
		GetServerFileOnCategoryRequest.GetServerFileOnCategoryRequestListener {
	/**
	 * Intent extra keys are package-private so that bind and SearchLocalFilesActivity can read
	 * them; whether EXTRA_DIR is present decides the search mode.
	 */
	static final String EXTRA_DIR = "search_dir";
	static final String EXTRA_TYPE = "search_type";
	static final String EXTRA_TITLE = "search_title";
	/**
	 * Size of each list request; a reply with exactly this many files is taken to mean that more
	 * may follow.
	 */
	private static final int PAGE = 50;

	private ResultAdapter mAdapter;
	private FileViewInteractionHub mHub;
	private String mTargetDir;
	private int mFileType;
	/**
	 * Trimmed, lower-cased search text, matched as a substring of lower-cased file names.
	 */
	private String mKey;
	/** The awaited request; replies to older ones are dropped. */
	private RequestBase mRequest;
	/** Folders (or group ids) still to list. */
	private final LinkedList<String> mPending = new LinkedList<String>();

	public static Intent getIntent(Context context, String targetDir, String title) {
		return new Intent(context, SearchFilesActivity.class).putExtra(EXTRA_DIR, targetDir)
				.putExtra(EXTRA_TITLE, title);
	}

	/**
	 * Without EXTRA_DIR, mTargetDir stays null and the search runs over all groups of this file
	 * type.
	 */
	public static Intent getIntent(Context context, int fileType, String title) {
		return new Intent(context, SearchFilesActivity.class).putExtra(EXTRA_TYPE, fileType)
				.putExtra(EXTRA_TITLE, title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTargetDir = getIntent().getStringExtra(EXTRA_DIR);
		// Defaults to 0 when only a folder was given; mTargetDir, not this value, decides the
		// mode.
		mFileType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		mHub = new FileViewInteractionHub(this);
		// bind builds the whole UI; the Searcher sends its search and tap events back into this
		// activity.
		mAdapter = bind(this, new Searcher() {
			@Override
			public void search(String key) {
				startSearch(key);
			}

			@Override
			public void open(FileInfo file) {
				openFile(file);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With mRequest cleared, any reply that arrives later fails the request != mRequest check,
		// so no UI is touched after destruction.
		mRequest = null;
	}

	private void startSearch(String key) {
		mKey = key;
		// A new search forgets the previous queue; its reply still in flight is dropped once
		// mRequest is replaced.
		mPending.clear();
		if (mTargetDir != null) {
			mPending.add(mTargetDir);
			// A null key makes request poll the folder just queued, starting at index 0.
			request(null, 0);
		} else {
			// Type mode first asks for the type's groups (date-sorted, all clients);
			// onGroupInfoGeted queues their ids and starts listing them.
			GetGroupInfoRequest request = new GetGroupInfoRequest(this);
			request.reqFileType = mFileType;
			request.reqGroupType = GroupInfo.SORTTYPE_DATE;
			request.reqClientId = GetGroupInfoRequest.REQUEST_CLIENTID_ALL;
			sendRequest(mRequest = request);
		}
	}

	/**
	 * Passes the hub the results of the tapped file's fileType, in list order, as the list that
	 * goes with the file.
	 */
	private void openFile(FileInfo file) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		for (FileInfo result : mAdapter.mFiles) {
			if (result.fileType == file.fileType) list.add(result);
		}
		mHub.openFile(file, list);
	}

	/** Asks for the page at start of key (a folder, or a group id), or for the next pending key. */
	private void request(String key, int start) {
		// A null key takes the next queued key. An empty queue ends the search: mRequest is
		// cleared so late replies are ignored, and done shows the no-result hint if nothing
		// matched.
		if (key == null && (key = mPending.poll()) == null) {
			mRequest = null;
			mAdapter.done();
			return;
		}
		// Folder mode lists the entries of one folder; type mode lists the files of one group.
		if (mTargetDir != null) {
			GetSpecifiedDirAllFileRequest request = new GetSpecifiedDirAllFileRequest(this);
			request.reqTargetDir = key;
			request.reqStartIndex = start;
			request.reqCount = PAGE;
			mRequest = request;
		} else {
			GetServerFileOnCategoryRequest request = new GetServerFileOnCategoryRequest(this);
			request.reqMediaType = mFileType;
			request.reqSortMode = GroupInfo.SORTTYPE_DATE;
			request.reqStartIndex = start;
			request.reqCount = PAGE;
			request.reqClientId = GetServerFileOnCategoryRequest.REQUEST_CLIENTID_ALL;
			request.reqGroupId = key;
			mRequest = request;
		}
		sendRequest(mRequest);
	}

	/** Shows the matching files of a page and queues its folders; a full page asks for the next. */
	private void onPage(RequestBase request, int result, List<FileInfo> files, String key, int start) {
		// Drops stale replies, from an earlier search or after onDestroy.
		if (request != mRequest) return;
		if (result == 0) {
			for (FileInfo f : files) {
				// Folders are queued instead of being matched, so a folder's own name never
				// appears in the results.
				if (f.fileType == FileInfo.FOLDER_TYPE) {
					mPending.add(f.filePath);
				} else if (f.fileName.toLowerCase(Locale.getDefault()).contains(mKey)) {
					mAdapter.add(f);
				}
			}
			// Example: a folder of 120 files is read at starts 0, 50 and 100; the first two
			// replies hold 50 and ask for more, and the third holds 20 and moves on. A folder of
			// exactly 50 costs one more request, which returns an empty page.
			if (files.size() == PAGE) {
				request(key, start + PAGE);
				return;
			}
		}
		// A failed page (nonzero result) skips the rest of this key and goes on with the queue.
		request(null, 0);
	}

	@Override
	public void onSpecifiedDirAllFileGeted(GetSpecifiedDirAllFileRequest request) {
		// The request keeps the key and start it was sent with, so onPage can ask for the page
		// after it.
		onPage(request, request.repResult, request.repFileInfoList, request.reqTargetDir, request.reqStartIndex);
	}

	@Override
	public void onServerFileGeted(GetServerFileOnCategoryRequest request) {
		onPage(request, request.repResult, request.repFileInfoList, request.reqGroupId, request.reqStartIndex);
	}

	@Override
	public void onGroupInfoGeted(GetGroupInfoRequest request) {
		if (request != mRequest) return;
		// On a nonzero result nothing is queued, so request(null, 0) ends the search at once with
		// the no-result hint.
		if (request.repResult == 0) {
			for (GroupInfo g : request.repGroupInfoList) mPending.add(g.groupId);
		}
		request(null, 0);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// A network error ends the whole search, not just the current key; results found so far
		// stay listed.
		if (request != mRequest) return;
		mRequest = null;
		mAdapter.done();
		Toast.makeText(this, R.string.common_error_network_interrupt, Toast.LENGTH_SHORT).show();
	}

	/** What the shared search screen asks of its activity; key is lower case. */
	interface Searcher {
		void search(String key);
		void open(FileInfo file);
	}

	/** Sets up activity_searchfiles (search bar, title, result list) for a searcher. */
	static ResultAdapter bind(final Activity activity, final Searcher searcher) {
		// requestWindowFeature must come before setContentView, or Android throws.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.setContentView(R.layout.activity_searchfiles);
		((TextView) activity.findViewById(R.id.search_files_title)).setText(activity.getIntent().getStringExtra(EXTRA_TITLE));
		final EditText input = (EditText) activity.findViewById(R.id.et_search_input);
		final ResultAdapter adapter = new ResultAdapter(activity);
		ListView list = (ListView) activity.findViewById(R.id.search_files_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index mFiles directly, since the adapter shows the list in order.
				searcher.open(adapter.mFiles.get(position));
			}
		});
		// One listener serves all three buttons and the keyboard action; any view other than back
		// or clear, the input field included, starts a search.
		final View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_search_back) {
					activity.finish();
				} else if (v.getId() == R.id.btn_search_delete) {
					input.setText("");
				} else {
					// Example: "  Photo " becomes "photo". Blank input does nothing, leaving the
					// previous results and hint as they were.
					String key = input.getText().toString().trim().toLowerCase(Locale.getDefault());
					if (key.length() > 0) {
						// start clears the old rows and shows the searching hint before any result
						// can be added.
						adapter.start();
						searcher.search(key);
					}
				}
			}
		};
		for (int id : new int[] { R.id.btn_search_back, R.id.btn_search_delete, R.id.btn_search_go }) {
			activity.findViewById(id).setOnClickListener(click);
		}
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The EditText falls into the search branch because its id is neither back nor
				// clear; returning true consumes every editor action.
				click.onClick(v);
				return true;
			}
		});
		return adapter;
	}

	/** The result rows (item_searchfile_file); the hint tells "searching" and "nothing found". */
	static class ResultAdapter extends BaseAdapter {
		/**
		 * Package-private so that openFile and the item click can read the results directly.
		 */
		final ArrayList<FileInfo> mFiles = new ArrayList<FileInfo>();
		private final Activity mActivity;
		private final TextView mHint;

		ResultAdapter(Activity activity) {
			mActivity = activity;
			mHint = (TextView) activity.findViewById(R.id.search_files_hint);
		}

		void start() {
			mFiles.clear();
			notifyDataSetChanged();
			mHint.setText(R.string.searchpage_searching);
			mHint.setVisibility(View.VISIBLE);
		}

		void add(FileInfo file) {
			mFiles.add(file);
			notifyDataSetChanged();
		}

		void done() {
			mHint.setText(R.string.searchpage_no_result);
			// The hint switches to "no result" but is visible only when nothing was added;
			// otherwise it hides.
			mHint.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are refilled in place; only a missing view is inflated.
			if (view == null) view = mActivity.getLayoutInflater().inflate(R.layout.item_searchfile_file, parent, false);
			// The second line is the parent folder with its trailing slash, e.g. "/a/b/c.jpg"
			// gives "/a/b/"; a path with no '/' gives "" because lastIndexOf returns -1.
			FileInfo file = mFiles.get(position);
			((ImageView) view.findViewById(R.id.iv_item_search_file_icon))
					.setImageResource(FormatUtil.getResIdByFileType(file.fileName));
			((TextView) view.findViewById(R.id.tv_item_search_file_name)).setText(file.fileName);
			((TextView) view.findViewById(R.id.tv_item_search_file_second))
					.setText(file.filePath.substring(0, file.filePath.lastIndexOf('/') + 1));
			((TextView) view.findViewById(R.id.tv_item_search_file_third)).setText(Formatter.formatFileSize(mActivity,
					file.size) + "  " + FormatUtil.getDateString(file.createTime, FormatUtil.DATE_FORMAT_STR1));
			return view;
		}
	}
}

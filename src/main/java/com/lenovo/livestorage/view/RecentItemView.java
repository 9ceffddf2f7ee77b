/*
 * A row that shows either a recent file (default icon and file name) or a client (type icon and
 * client name) and reports a tap with whichever it holds. An unread badge shows the count only
 * when it is above zero, and it pops in with a scale animation if isDoAnimation was turned on. The
 * child views must already be inflated before either initView call.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.server.bean.ClientInfo;

/**
 * One recent item on the home screen: a visited file or a client with its unread count.
 */
public class RecentItemView extends LinearLayout implements View.OnClickListener {
	private RecentFileInfo mFileInfo;
	private ClientInfo mClientInfo;
	private OnClickRecentItemViewListener mListener;
	private boolean isDoAnimation;

	public RecentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void initView(RecentFileInfo info, OnClickRecentItemViewListener listener) {
		mFileInfo = info;
		mListener = listener;
		((ImageView) findViewById(R.id.device_icon)).setImageResource(R.drawable.file_icon_default);
		((TextView) findViewById(R.id.device_name)).setText(info.fileName);
	}

	public void initView(ClientInfo info, OnClickRecentItemViewListener listener) {
		mClientInfo = info;
		mListener = listener;
		((ImageView) findViewById(R.id.device_icon)).setImageResource(getClientIcon(info.clientType));
		((TextView) findViewById(R.id.device_name)).setText(info.clientName);
	}

	public static int getClientIcon(int clientType) {
		// PC and iPhone get their own icons; any other type falls back to the Android icon.
		return clientType == ClientInfo.CLIENT_TYPE_PC ? R.drawable.client_type_pc
				: clientType == ClientInfo.CLIENT_TYPE_IPHONE ? R.drawable.client_type_iphone : R.drawable.client_type_android;
	}

	public void setUnreadCount(int count) {
		TextView unread = (TextView) findViewById(R.id.unread_count);
		unread.setText(String.valueOf(count));
		// A count of zero or below hides the badge but still sets its text.
		unread.setVisibility(count > 0 ? VISIBLE : GONE);
		if (count > 0 && isDoAnimation) {
			// Scales from nothing to full size around the badge centre.
			ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(300);
			unread.startAnimation(anim);
		}
	}

	public void isDoAnimation(boolean doAnimation) {
		isDoAnimation = doAnimation;
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		// The client is checked first, so a view initialised with both reports the client; with
		// neither set, a null file is passed.
		if (mClientInfo != null) {
			mListener.onClickItemView(mClientInfo);
		} else {
			mListener.onClickItemView(mFileInfo);
		}
	}

	public interface OnClickRecentItemViewListener {
		void onClickItemView(RecentFileInfo fileInfo);

		void onClickItemView(ClientInfo info);
	}
}

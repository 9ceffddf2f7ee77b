/*
 * Shows a progress dialog in a custom layout and keeps the message text itself, so the message can
 * be set before or after the view exists.
 */
package com.lenovo.livestorage.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.livestorage.R;

/** The app's busy dialog (layout progress_dialog_layout); Back cancels it. */
public class LiveStorageProgressDialog extends ProgressDialog {
	private CharSequence mMessage;
	private TextView mMessageView;

	public LiveStorageProgressDialog(Context context, boolean cancelOnTouchOutside) {
		super(context);
		setCancelable(true);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog_layout);
		mMessageView = (TextView) findViewById(R.id.message);
		// Applies a message that was set before onCreate, when the view did not exist yet.
		mMessageView.setText(mMessage);
	}

	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		mMessage = message;
		// Before onCreate the view is null; the text is only stored here and shown later by
		// onCreate.
		if (mMessageView != null)
			mMessageView.setText(message);
	}
}

/*
 * Builds a custom-styled dialog from one inflated layout. It can hold a title, a message, a custom
 * view or text-input field, a single- or multi-choice list and up to three buttons. Callers
 * configure a Builder, whose setters mostly just store values, then call create() or show().
 * create() inflates the layout, looks up its views, fills the panels in a fixed order and links
 * the new dialog back to the builder. The dialog's own getters and setters forward to that
 * builder. Choice lists use an inner adapter that keeps each row's checked state and reports row
 * clicks to the caller's listeners.
 */
package com.lenovo.livestorage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * mBuilder is assigned only in Builder.create(), and every forwarding method below reads it, so
 * these methods rely on the dialog having been produced by a Builder.
 */
public class LiveStorageAlertDialog extends Dialog {
	public static final String TAG = LiveStorageAlertDialog.class.getSimpleName();
    private Builder mBuilder;
	/**
	 * Cached as the row view's tag in getView so a recycled row skips the findViewById lookups;
	 * each row shows either rb or cb, depending on the adapter's mode.
	 */
	static class SingleOrMultiViewHolder {
		TextView tv;
		RadioButton rb;
		CheckBox cb;
	}

	/**
	 * Consulted only by the positive button, after its callbacks; returning false keeps the dialog
	 * open, and a missing listener means the dialog closes.
	 */
	public interface DialogCloseListener {
		boolean isCloseDialog();
	}
	
	/**
	 * Receives the builder's current inputText and the dialog when the positive button is clicked,
	 * after the positive button's own listener has run.
	 */
	public static interface InputModeTextUpdateListener {
	    
	    public void textUpdate(String text, LiveStorageAlertDialog dialog);
	}

	public LiveStorageAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public LiveStorageAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Returns the builder's button for DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or
	 * BUTTON_NEUTRAL, and null for any other value.
	 */
	public Button getButton(int whichButton) {
	    return mBuilder.getButton(whichButton);
	}
	@Override
	public void setTitle(CharSequence title){
		mBuilder.setTitle(title);
	}
	/**
	 * A non-empty message is shown at once and hides the list; an empty one leaves both panels as
	 * they were.
	 */
	public void setMessage(CharSequence message){
		mBuilder.setMessage(message);
	}
	/**
	 * Finds the value TextView of a row built by setFileDetailView, whose rows are tagged with
	 * their key. It searches two levels below the custom container: each child (the TableLayout)
	 * and that child's children (the rows). It returns null when no tag equals the given key or
	 * when there is no container.
	 */
	public TextView getFileDetailvalueView(String tag){
		TextView textView = null;
		if(mBuilder.getView()!=null){
			
			for(int i = 0 ;i<mBuilder.getView().getChildCount();i++){
				// setViewPanel leaves exactly one child in custom, so for a detail dialog this is
				// the TableLayout holding the rows.
				ViewGroup vg = (ViewGroup) mBuilder.getView().getChildAt(i);
				if(vg!= null){
					for(int j = 0; j <vg.getChildCount();j++){
						View v = vg.getChildAt(j);
						if(v!=null&&tag.equals(v.getTag())){
							textView = (TextView) v.findViewById(R.id.dialog_detail_item_value);
							break;
						}
					}
				}
			}
			LogUtil.d("DirDetailed", "mBuilder.getView() != null");
		}else{
			LogUtil.d("DirDetailed", "mBuilder.getView() == null");
		}
		return textView;
	}

	/**
	 * Setters only store values; the view fields stay null until create() calls initViews.
	 * Afterwards setTitle and setMessage also redraw their panels immediately.
	 */
	public static class Builder {
	    private CharSequence message;
        /**
         * Read by the adapter's initSelect in multi mode, indexed in parallel with mItems.
         */
        private boolean[] mCheckedItems;
        private boolean mIsMultiChoice;
        private LinearLayout buttonLayout;
        private boolean cancelable;
        private TextView msgTextView;
        private CharSequence title;
        private TextView mTitleView;
        private Button mButtonNeutral;
        private String mButtonNeutralText;
        DialogInterface.OnClickListener mButtonNeutralListener;
        private Button mButtonNegative;
        DialogInterface.OnClickListener mButtonNegativeListener;
        private String mButtonNegativeText;
        Button mButtonPositive;
        DialogInterface.OnClickListener mButtonPositiveListener;
        private String mButtonPositiveText;
        /**
         * custom holds the caller's view, and customPanel is its wrapper, hidden when there is no
         * view to show.
         */
        private FrameLayout custom;
        private FrameLayout customPanel;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * The four spacing values are applied as padding on custom only when this flag is set,
         * through the five-argument setView.
         */
        private boolean mViewSpacingSpecified;
        private int mViewSpacingBottom;
        private int mViewSpacingRight;
        private int mViewSpacingTop;
        private int mViewSpacingLeft;
        private View mView;
        private LinearLayout mButtonLayout;
        private EditText mEditText;
        private View buttonLayoutLine;
        /**
         * Index of the preselected row in single-choice mode; -1 matches no index, so no row
         * starts checked.
         */
        private int mCheckedItem;
        DialogInterface.OnClickListener mItemOnClickListener;
        boolean mIsSingleChoice;
        private ListView mListView;
        private ListAdapter mAdapter;
        private CharSequence[] mItems;
        private DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        private View buttonGapLine1;
        private View buttonGapLine2;
        private Resources mResources;
        private Context context;
        private LinearLayout titleLayoutPanel;
        DialogCloseListener mDialogCloseListener;
        private boolean isInputMode;
        /**
         * Latest text of the input field, filled from the initial text and then by the watcher;
         * handed to textUpdate on a positive click.
         */
        String inputText;
        InputModeTextUpdateListener mInputModeTextUpdateListener;
        private int theme;


	    /**
	     * A theme of -1 makes create() use R.style.liveStorageDialogStyle. The dialog is
	     * cancelable and has no preselected row by default.
	     */
	    public Builder(Context context) {
            mCheckedItem = -1;
            mViewSpacingSpecified = false;
            cancelable = true;
            isInputMode = false;

            theme = -1;
			this.context = context;
		}

		/**
		 * Same defaults as the other constructor, except that the given theme is kept; passing -1
		 * here also selects the default style.
		 */
		public Builder(Context context, int theme) {
            mCheckedItem = -1;
            mViewSpacingSpecified = false;
            cancelable = true;
            isInputMode = false;

			this.context = context;
			this.theme = theme;
		}

		public void setIsDialogCloseListener(DialogCloseListener listener) {
			mDialogCloseListener = listener;
		}

		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		public Context getContext() {
			return context;
		}

		/**
		 * Shows one radio button per item. Clicking an unchecked row checks it and clears the
		 * rest, then the listener gets the row index; the adapter never dismisses the dialog.
		 */
		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
			mItems = items;
			mItemOnClickListener = listener;
			mCheckedItem = checkedItem;
			mIsSingleChoice = true;
			return this;
		}

		/**
		 * Used when no item array is set. create() then installs this adapter as it is and sends
		 * row clicks to the listener. checkedItem is stored but only read by the builder's own
		 * adapter, which this path does not create.
		 */
		public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, OnClickListener listener) {
            mAdapter = adapter;
            LogUtil.d(TAG, " this.mAdapter = adapter, adapter == null : " + (adapter == null));
            mItemOnClickListener = listener;
            mCheckedItem = checkedItem;
            mIsSingleChoice = true;
            return this;
        }

		/**
		 * If checkedItems is non-null it must be at least as long as items, because initSelect
		 * reads one entry per item. With null or empty items no list is set up.
		 */
		public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
			mItems = items;
			mOnCheckboxClickListener = listener;
			mCheckedItems = checkedItems;
			mIsMultiChoice = true;
			return this;
		}

		public Builder setView(View v) {
			mView = v;
			return this;
		}
		
		/**
		 * Replaces any view set earlier with the input layout, and create() hides the message in
		 * this mode. It takes effect only if called before create(), because setViewPanel places
		 * mView while the dialog is built.
		 */
		public Builder enterInputMode(InputModeTextUpdateListener listener, int maxLength, 
                CharSequence hint, CharSequence text){
		    
		    isInputMode = true;

		    setView(LayoutInflater.from(getContext()).inflate(R.layout.live_storage_input_dialog_view, null));

            mEditText = (EditText) mView.findViewById(R.id.custom_dialog_content);
            // A maxLength of 0 or less sets no limit. With 10, the width is capped at about 10 ems
            // and LengthFilter cuts any typed or pasted text beyond 10 characters.
            if (maxLength > 0) {
                mEditText.setMaxEms(maxLength);
                mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(
                        maxLength)});
            }
            if (!TextUtils.isEmpty(hint)) {
                mEditText.setHint(hint);
            }
            // The initial text is set before the watcher is attached, so it never reaches the
            // watcher, whose body uses mButtonPositive; that field stays null until create() looks
            // the buttons up. inputText takes it here instead.
            if (!TextUtils.isEmpty(text)) {
                mEditText.setText(text);
                inputText = text.toString();
            }
            // The positive button only reacts while the input is not empty
            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    LogUtil.d("TextWatcher", "--" + s.toString());
                    inputText = s.toString();
                    if(TextUtils.isEmpty(s.toString())){
                        mButtonPositive.setFocusable(false);
                        mButtonPositive.setClickable(false);
                    }else{
                        mButtonPositive.setFocusable(true);
                        mButtonPositive.setClickable(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {

                 }
            });
            // Called on a positive click with inputText, after the positive button's listener.
            mInputModeTextUpdateListener = listener;
		    return this;		    
		}

		/**
		 * The spacing values are pixel paddings for the custom container, applied in setViewPanel.
		 */
		public Builder setView(View v, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
				int viewSpacingBottom) {
			mView = v;
			mViewSpacingSpecified = true;
			mViewSpacingLeft = viewSpacingLeft;
			mViewSpacingTop = viewSpacingTop;
			mViewSpacingRight = viewSpacingRight;
			mViewSpacingBottom = viewSpacingBottom;
			return this;
		}

		/**
		 * Builds one table row per entry, in the map's iteration order, which for LinkedHashMap is
		 * insertion order. Each row is tagged with its key so getFileDetailvalueView can find it.
		 * A null or empty value displays R.string.common_unknown.
		 */
		public Builder setFileDetailView(LinkedHashMap<String, String> map) {
			String unknown = context.getString(R.string.common_unknown);
			String path = context.getString(R.string.dialog_details_path);
			LayoutInflater inflater = LayoutInflater.from(context);
			
			TableLayout tl = (TableLayout) inflater.inflate(R.layout.dialog_details_content, null);
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				TableRow tableRow = (TableRow) inflater.inflate(R.layout.dialog_details_content_item, tl,
						false);
				TextView textView = (TextView) tableRow.findViewById(R.id.dialog_detail_item_key);
				TextView textViewValue = (TextView) tableRow.findViewById(R.id.dialog_detail_item_value);
				LogUtil.d(TAG, "key=" + key + " value=" + value+" ;  "+path);
				// This is a substring test, so any key containing the R.string.dialog_details_path
				// text gets the distinct value colour, not only a key equal to it.
				if(!TextUtils.isEmpty(key)&&key.contains(path)){
				    textViewValue.setTextColor(context.getResources().getColor(R.color.textcolor_dialog_details_path));
				}
				textView.setText(key);
				textViewValue.setText(TextUtils.isEmpty(value) ? unknown : value);
				tableRow.setTag(key);
				tl.addView(tableRow);
			}
			int padding = getContext().getResources().getDimensionPixelSize(
					R.dimen.padding_twenty);
			// The left and right padding come from a dimension resource, while the top and bottom
			// 30 are raw pixels passed straight through.
			setView(tl, padding, 30, padding, 30);
			return this;
		}

		/**
		 * Before create() this only stores the message; after it, the message panel is redrawn at
		 * once.
		 */
		public Builder setMessage(CharSequence message) {
			this.message = message;
			if (msgTextView != null)
				setMessagePanel();
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage((String) context.getText(message));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			if (mTitleView != null)
				setTitlePanel();
			return this;
		}

		public Builder setTitle(int title) {
			return setTitle((String) context.getText(title));
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			return setPositiveButton((String) context.getText(positiveButtonText), listener);
		}

		/**
		 * Null or empty text hides this button in create(). With a null listener, a click still
		 * runs textUpdate and the close check.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.mButtonPositiveText = positiveButtonText;
			this.mButtonPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			return setNegativeButton((String) context.getText(negativeButtonText), listener);
		}

		public Builder setNeutralButton(int textId, OnClickListener listener) {
			return setNeutralButton((String) context.getText(textId), listener);
		}

		/**
		 * The text is cast to String; null or empty text hides the neutral button.
		 */
		public Builder setNeutralButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			mButtonNeutralText = (String) text;
			mButtonNeutralListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			cancelListener = onCancelListener;
			return this;
		}
		/**
		 * Null or empty text hides this button; a click always dismisses the dialog after the
		 * listener runs.
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.mButtonNegativeText = negativeButtonText;
			this.mButtonNegativeListener = listener;
			return this;
		}
		
		/**
		 * Returns one of the buttons on the dialog.
		 */
		public Button getButton(int whichButton) {
		    
		    switch(whichButton){
		    case DialogInterface.BUTTON_POSITIVE:
		        return mButtonPositive;
		    case DialogInterface.BUTTON_NEGATIVE:
		        return mButtonNegative;
		    case DialogInterface.BUTTON_NEUTRAL:
		        return mButtonNeutral;
		    default:
                return null;
		    }
		}
		
		/**
		 * Returns the custom container, which is null until create() has run initViews.
		 */
		public ViewGroup getView(){
			return custom;
		}

		/**
		 * Calling create() twice on one builder makes both dialogs share it, and its view fields
		 * then point at the second layout.
		 */
		public LiveStorageAlertDialog create() {
			
			// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
			
			LiveStorageAlertDialog dialog = new LiveStorageAlertDialog(context,
					theme == -1 ? R.style.liveStorageDialogStyle : theme);
			
			View view = inflater.inflate(R.layout.live_storage_custom_dialog, null);
			
			dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			initViews(view);
			if (cancelListener != null)
				dialog.setOnCancelListener(cancelListener);
			// The order matters. setChoicePanel runs after setMessagePanel so that a choice list
			// hides the message. setButtonsPanel reads the visibility of the custom panel and the
			// list, so it follows them. setListViewPadding reads the button row and the title, so
			// it comes last.
			setMessagePanel();
			setTitlePanel();
			setViewPanel();
			setChoicePanel(dialog);
			setButtonsPanel(dialog);
			setListViewPadding();
			
			// The input field takes the message's place, so the message stays hidden even if one
			// was set.
			if(isInputMode){
			    msgTextView.setVisibility(View.GONE);
			}
			
			dialog.setContentView(view);
			// Centres the window, fixes its width from R.dimen.dialog_width and lightens the
			// background dim to 0.2.
			Window window = dialog.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_width);
			window.setAttributes(layoutParams);
			dialog.setCancelable(cancelable);
			window.setDimAmount(0.2F);
			// Links the dialog to this builder so that the dialog's getButton, setTitle,
			// setMessage and getFileDetailvalueView reach the views looked up above.
			dialog.mBuilder = this;
			return dialog;
		}

		/**
		 * Runs only when both the list and the button row were found in the layout.
		 */
		private void setListViewPadding() {
			if (mListView != null && mButtonLayout != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int padding = context.getResources().getDimensionPixelSize(
						R.dimen.dialog_listview_padding);
				int top = padding;
				int bottom = padding;
				// A visible button row or title drops that side's margin, so
				// the list gets padding only on an edge with nothing next to it.
				if (mButtonLayout.getVisibility() == View.VISIBLE)
					bottom = 0;
				if (titleLayoutPanel.getVisibility() == View.VISIBLE)
					top = 0;
				layoutParams.setMargins(0, top, 0, bottom);
				mListView.setLayoutParams(layoutParams);
			}
		}

		/**
		 * Needs initViews to have run, since it touches mListView as well as msgTextView.
		 */
		private void setMessagePanel() {
			if (!TextUtils.isEmpty(message)) {
				msgTextView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				msgTextView.setText(message);
			}
		}

		/**
		 * Before initViews this does nothing, because titleLayoutPanel is still null.
		 */
		private void setTitlePanel() {
			if (titleLayoutPanel != null) {
				if (TextUtils.isEmpty(title)) {
					titleLayoutPanel.setVisibility(View.GONE);
					return;
				}
				mTitleView.setText(title);
				titleLayoutPanel.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Single choice wins over multi choice. Single choice with items builds the inner adapter,
		 * which handles row clicks itself. Otherwise the caller's adapter, possibly null, is
		 * installed with an item-click listener. Multi choice is shown only when there are items.
		 */
		private void setChoicePanel(final LiveStorageAlertDialog liveStorageAlertDialog) {
			if (mIsSingleChoice) {
				msgTextView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if(mItems!= null&&mItems.length > 0){
				    mAdapter = new MySingleOrMultiAdapter(mItems, context,
	                        liveStorageAlertDialog, mItemOnClickListener);
	                mListView.setAdapter(mAdapter);
				}else{
                    mListView.setAdapter(mAdapter);
				    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(AdapterView<?> parent, View view, int position,
	                            long id) {
	                        mItemOnClickListener.onClick(liveStorageAlertDialog, position);
	                        if (!mIsSingleChoice)
	                            liveStorageAlertDialog.dismiss();
	                    }
	                });
				}
			} else if (mIsMultiChoice && mItems != null && mItems.length > 0) {
				msgTextView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter = new MySingleOrMultiAdapter(mItems, context, liveStorageAlertDialog,
						mOnCheckboxClickListener);
				mListView.setAdapter(mAdapter);
			}
		}

		/**
		 * Each create() inflates a fresh layout, and these lookups overwrite every view field with
		 * views from it.
		 */
		private void initViews(View view) {
			mButtonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
			buttonLayout = (LinearLayout) view.findViewById(R.id.dialog_buttons);
			msgTextView = (TextView) view.findViewById(R.id.dialog_msg);
			mTitleView = (TextView) view.findViewById(R.id.dialog_title);
			mButtonPositive = (Button) view.findViewById(R.id.dialog_confirm);
			mButtonNegative = (Button) view.findViewById(R.id.dialog_cancel);
			mButtonNeutral = (Button) view.findViewById(R.id.dialog_middle);
			mListView = (ListView) view.findViewById(R.id.dialog_lv);
			titleLayoutPanel = (LinearLayout) view.findViewById(R.id.dialog_title_panel);
			buttonGapLine1 = view.findViewById(R.id.button_gap_line_1);
			buttonGapLine2 = view.findViewById(R.id.button_gap_line_2);
			customPanel = (FrameLayout) view.findViewById(R.id.customPanel);
			custom = (FrameLayout) view.findViewById(R.id.custom);
			buttonLayoutLine = view.findViewById(R.id.button_layout_gap_line);
			mResources = getContext().getResources();
		}

		private void setButtonsPanel(final LiveStorageAlertDialog liveStorageAlertDialog) {
			int buttonCount = 0;
			Button lastButton = null;
			if (!TextUtils.isEmpty(mButtonNegativeText)) {
				mButtonNegative.setText(mButtonNegativeText);
				mButtonNegative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (mButtonNegativeListener != null)
							mButtonNegativeListener.onClick(liveStorageAlertDialog,
									DialogInterface.BUTTON_NEGATIVE);
	                    LogUtil.d("UnicomAlertDialog", "mDialogCloseListener==null--"
	                            + "mDialogCloseListener.isCloseDialog()");
						liveStorageAlertDialog.dismiss();
					}
				});
				buttonCount++;
				lastButton = mButtonNegative;
			} else {
				mButtonNegative.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mButtonPositiveText)) {
				mButtonPositive.setText(mButtonPositiveText);
				mButtonPositive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (mButtonPositiveListener != null)
							mButtonPositiveListener.onClick(liveStorageAlertDialog,
									DialogInterface.BUTTON_POSITIVE);
						// On a positive click the listener runs first, then textUpdate, then the
						// close check.
						if (mInputModeTextUpdateListener != null) {
						    mInputModeTextUpdateListener.textUpdate(inputText,liveStorageAlertDialog);
						}
						if (mDialogCloseListener == null
								|| mDialogCloseListener.isCloseDialog()) {

	                        LogUtil.d("UnicomAlertDialog", "mDialogCloseListener==null||"
	                                + "mDialogCloseListener.isCloseDialog()");
							liveStorageAlertDialog.dismiss();
						
						}
					}
				});
				buttonCount++;
				lastButton = mButtonPositive;
				
				// In input mode with an empty field the positive button starts neither clickable nor
				// focusable; the watcher in enterInputMode turns it on once the field holds at least
				// one character.
				if(isInputMode && TextUtils.isEmpty(inputText)){
                    mButtonPositive.setFocusable(false);
                    mButtonPositive.setClickable(false);
				}
			} else {
				mButtonPositive.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mButtonNeutralText)) {
				mButtonNeutral.setText(mButtonNeutralText);
				mButtonNeutral.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (mButtonNeutralListener != null)
							mButtonNeutralListener.onClick(liveStorageAlertDialog,
									DialogInterface.BUTTON_NEUTRAL);
						liveStorageAlertDialog.dismiss();
					}
				});
				buttonGapLine2.setVisibility(View.VISIBLE);
				buttonCount++;
				lastButton = mButtonNeutral;
			} else {
				mButtonNeutral.setVisibility(View.GONE);
			}

            LogUtil.d("mButtonLayout", "mButtonLayout : "
                    + mButtonLayout.getWidth() + "-"
                    + getContext().getResources().getDisplayMetrics().density);
			// When buttonCount is 1, lastButton has always been set, so the second test cannot
			// change the outcome.
			if (buttonCount == 1 && lastButton != null) {
				buttonGapLine1.setVisibility(View.GONE);
				buttonGapLine2.setVisibility(View.GONE);
			} else if (buttonCount == 0){
				mButtonLayout.setVisibility(View.GONE);
			} else if (buttonCount == 2)
				buttonGapLine1.setVisibility(View.GONE);
			
			// Hides the line above the buttons when the dialog shows buttons and a title with no
			// message, custom view or list, leaving nothing above the row to separate it from.
			if(mButtonLayout.getVisibility() == View.VISIBLE
			        && TextUtils.isEmpty(message)&&!TextUtils.isEmpty(title)
			        && customPanel.getVisibility() == View.GONE 
			        && mListView.getVisibility() == View.GONE){
			    buttonLayoutLine.setVisibility(View.GONE);
			}
		}

		/**
		 * With no view, the wrapper is hidden. Otherwise custom is cleared first so that mView is
		 * its only child, which getFileDetailvalueView relies on.
		 */
		private void setViewPanel() {
			if (mView == null || custom == null) {
				customPanel.setVisibility(View.GONE);
				return;
			}
			if(custom.getChildCount() > 0){
				custom.removeAllViews();
			}
			
			custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (mViewSpacingSpecified)
				custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight,
						mViewSpacingBottom);
		}

		/**
		 * Returns the shown dialog so the caller can keep using getButton and the other forwarding
		 * methods.
		 */
		public LiveStorageAlertDialog show() {
			LiveStorageAlertDialog liveStorageAlertDialog = create();
			liveStorageAlertDialog.show();
			return liveStorageAlertDialog;
		}

		/**
		 * One row per item, with either a radio button or a checkbox. Checked state lives in
		 * mSelectedArray, keyed by position, and not in the ListView's own choice mode.
		 */
		public class MySingleOrMultiAdapter extends BaseAdapter {
			private CharSequence[] mItems;
			private LayoutInflater mInflater;
			Dialog mDialog;
			DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
			DialogInterface.OnClickListener mItemOnClickListener;
			boolean isSingleMode;
			SparseBooleanArray mSelectedArray;

			public MySingleOrMultiAdapter(CharSequence[] items, Context context, Dialog dialog,
					OnClickListener itemOnClickListener) {
				mSelectedArray = new SparseBooleanArray();
				isSingleMode = true;
				mItems = items;
				mDialog = dialog;
				mItemOnClickListener = itemOnClickListener;
				mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
				// Reads the builder's mCheckedItem at construction time, so later changes to it do
				// not reach an existing adapter.
				initSelect(mCheckedItem);
			}

			public MySingleOrMultiAdapter(CharSequence[] items, Context context, Dialog dialog,
					OnMultiChoiceClickListener onCheckboxClickListener) {
				mSelectedArray = new SparseBooleanArray();
				isSingleMode = false;
				mItems = items;
				mDialog = dialog;
				mOnCheckboxClickListener = onCheckboxClickListener;
				mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
				// With isSingleMode false, initSelect takes each row's state from mCheckedItems, so
				// this index has no effect.
				initSelect(0);
			}

			/**
			 * Resets the whole array. In single mode only selectIndex ends up true, so an index
			 * outside the range leaves every row unchecked. In multi mode each row takes the
			 * caller's checked state (none when no array was given). Null or empty items leave
			 * the array empty.
			 */
			final void initSelect(int selectIndex) {
				if (mItems == null || mItems.length <= 0)
					return;
				for (int i = 0; i < mItems.length; i++) {
					if (i == selectIndex && isSingleMode)
						mSelectedArray.put(i, true);
					else
						mSelectedArray.put(i, !isSingleMode && mCheckedItems != null && mCheckedItems[i]);
				}

			}

			@Override
			public int getCount() {
				// Assumes mItems is non-null; setChoicePanel builds this adapter only when the
				// array is non-empty.
				return mItems.length;
			}

			@Override
			public Object getItem(int position) {
				return mItems[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final SingleOrMultiViewHolder holder;
				// A convert view is reused only when it is a RelativeLayout; anything else is
				// inflated anew with a new holder.
				if (convertView != null && (convertView instanceof RelativeLayout)
						) {
					holder = (SingleOrMultiViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.custom_dialog_listview_item, null,
							false);
					holder = new SingleOrMultiViewHolder();
					holder.tv = (TextView) convertView.findViewById(R.id.tv);
					holder.rb = (RadioButton) convertView.findViewById(R.id.rb);
					holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
					convertView.setTag(holder);
				}
				holder.tv.setText(mItems[position]);
				if (isSingleMode) {
					holder.cb.setVisibility(View.GONE);
					holder.rb.setVisibility(View.VISIBLE);
					holder.rb.setChecked(mSelectedArray.get(position));
				} else {
					holder.rb.setVisibility(View.GONE);
					holder.cb.setVisibility(View.VISIBLE);
					holder.cb.setChecked(mSelectedArray.get(position));
				}
				// The listener is set again on each bind so the captured position matches the row
				// now shown.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						boolean isChecked = mSelectedArray.get(position);
						if (isSingleMode) {
							// Example: with rows 0 to 2 and row 1 checked, clicking row 2 makes
							// initSelect(2) set row 2 true and the others false, redraws the list,
							// then reports position 2. Clicking an already checked row skips the
							// redraw but still reports the click.
							if (!isChecked) {
								initSelect(position);
								notifyDataSetChanged();
							}
							if (mItemOnClickListener != null)
								mItemOnClickListener.onClick(mDialog, position);
						} else {
							// Multi mode flips the row's state, redraws the list, and reports the
							// new state to the checkbox listener.
							mSelectedArray.put(position, !isChecked);
							notifyDataSetChanged();
							if (mOnCheckboxClickListener != null) {
								mOnCheckboxClickListener.onClick(mDialog, position, !isChecked);
							}
						}
					}
				});
				return convertView;
			}

		}

	}

}

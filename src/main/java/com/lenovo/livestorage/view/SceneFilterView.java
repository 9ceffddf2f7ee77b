/*
 * Inflates a panel of check boxes in one container, each tagged with its scene name. setScene
 * checks the boxes whose tag is in the given set. The "all" button only clears the checks, cancel
 * hides the view and calls onSelectCancle, and any other click (OK) hides it and passes the
 * checked tags to onSelectFinish. A listener must be set before any button is used.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lenovo.livestorage.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Picture scene choice: one check box a scene (its tag is the scene name), "all" clears them;
 * OK hands over the chosen set (empty = all pictures), cancel or back hides the view.
 */
public class SceneFilterView extends LinearLayout implements View.OnClickListener {
	public interface OnSelectListener {
		void onSelectFinish(Set<String> scene);

		void onSelectCancle();
	}

	private OnSelectListener mListener;
	private ViewGroup mScenes;

	public SceneFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.scene_filter_layout, this);
		// Every child of this container is cast to CheckBox, so it must hold only check boxes.
		mScenes = (ViewGroup) findViewById(R.id.scene_filter_all_container);
		findViewById(R.id.scene_filter_all).setOnClickListener(this);
		findViewById(R.id.scene_filter_btn_ok).setOnClickListener(this);
		findViewById(R.id.scene_filter_btn_cancel).setOnClickListener(this);
	}

	public void setScene(Set<String> scene) {
		for (int i = 0; i < mScenes.getChildCount(); i++) {
			CheckBox cb = (CheckBox) mScenes.getChildAt(i);
			cb.setChecked(scene.contains(cb.getTag()));
		}
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	public void setViewGone() {
		setVisibility(View.GONE);
		mListener.onSelectCancle();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.scene_filter_all) {
			setScene(new HashSet<String>());
		} else if (v.getId() == R.id.scene_filter_btn_cancel) {
			setViewGone();
		} else {
			Set<String> scene = new HashSet<String>();
			for (int i = 0; i < mScenes.getChildCount(); i++) {
				CheckBox cb = (CheckBox) mScenes.getChildAt(i);
				if (cb.isChecked())
					scene.add((String) cb.getTag());
			}
			setVisibility(View.GONE);
			mListener.onSelectFinish(scene);
		}
	}
}

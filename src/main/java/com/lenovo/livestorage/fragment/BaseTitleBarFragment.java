package com.lenovo.livestorage.fragment;

/**
 * Fragment with its own title bar (common_title_layout), driven by the shared TitleManager.
 */
public abstract class BaseTitleBarFragment extends BaseFragment {
	TitleManager mTitleManager;

	abstract void initTitle();

	@Override
	public void onResume() {
		super.onResume();
		mTitleManager = TitleManager.getInstance();
		mTitleManager.initView(getView());
		mTitleManager.initSearchListener(null);
		mTitleManager.initGobackListener(new TitleManager.GobackListener() {
			@Override
			public void goBack() {
				getActivity().onBackPressed();
			}
		});
		initTitle();
	}
}

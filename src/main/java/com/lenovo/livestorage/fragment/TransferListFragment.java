/*
 * Transfer list screen with two tabs, in-progress and completed transfers, each a ListView whose
 * adapter reads the shared LoadManager. onSelectTab records the chosen tab and from it sets list
 * visibility, tab styling, the empty view and the title bar actions. setEmptyView runs again
 * whenever an adapter calls back through the update listener. The title's right text opens a
 * confirm dialog that clears every entry of the selected tab, and the one-item title menu pauses
 * or starts all transfers. List refreshes requested after clearing, or by other components, go
 * through mHandler as messages.
 */
package com.lenovo.livestorage.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.TransferCompleteAdapter;
import com.lenovo.livestorage.adapter.TransmissionAdapter;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.NotifyTranferCompleteListUpdateListener;
import com.lidroid.xutils.exception.DbException;

public class TransferListFragment extends BaseTitleBarFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, NotifyTranferCompleteListUpdateListener, TitleManager.TransferMenuListener {

    private enum TAB_TYPE {
        TRANSMISSION, TRANSFERCOMPLETE
    }

    /**
     * Stays null until the first onResume, which then selects the transmission tab.
     */
    private TAB_TYPE mSelectType = null;
    private Button tabTransmission;
    private Button tabtransferComplete;
    private ListView lvTransmission;
    private ListView lvTransferComplete;
    private TextView mEmptyView;

    private TransmissionAdapter transmissionAdapter;
    private TransferCompleteAdapter transferCompleteAdapter;

    private LoadManager loadManager;

    /**
     * Message codes for mHandler. The two clear codes refresh a list only if its tab is still the
     * selected one.
     */
    protected static final int NOTIFY_TRANSFERLIST_UPDATE = 1;
    protected static final int CLEAR_TRANSMISSION_FILE = 2;
    protected static final int CLEAR_TRANSFER_COMPLETE_FILE = 3;

    /**
     * Built without an explicit Looper, so callbacks run on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_TRANSFERLIST_UPDATE:
                    transmissionAdapter.notifyUpdateData();
                    break;

                case CLEAR_TRANSMISSION_FILE:
                    // After a clear, the list is refreshed only when its tab is on screen.
                    // Otherwise onResume or selecting the tab again refreshes the screen.
                    if (mSelectType == TAB_TYPE.TRANSMISSION) {
                        transmissionAdapter.notifyUpdateData();
                    }
                    break;
                case CLEAR_TRANSFER_COMPLETE_FILE:
                    if (mSelectType == TAB_TYPE.TRANSFERCOMPLETE) {
                        transferCompleteAdapter.notifyUpdateData();
                    }
                    break;

                default:
                    break;

            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }

    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are not applied from a
        // container.
        View view = inflater.inflate(R.layout.activity_transferlist, null);
        // loadManager can be null. setEmptyView and both title-menu methods check for that before
        // using it.
        loadManager = LoadService.getDownloadManager(getActivity().getApplicationContext());
        initView(view);
        return view;
    }

    private void initView(View view) {
        tabTransmission = (Button) view.findViewById(R.id.transmission);
        tabtransferComplete = (Button) view.findViewById(R.id.transfer_complete);
        lvTransmission = (ListView) view.findViewById(R.id.lv_transmission);
        lvTransferComplete = (ListView) view.findViewById(R.id.lv_transfer_complete);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        // The fragment passes itself to both adapters as their update listener, so adapter changes
        // come back through onNotifyUpdateListener and onNotifyAddCompleteListListener.
        transmissionAdapter = new TransmissionAdapter(getActivity(), loadManager, this);
        transferCompleteAdapter = new TransferCompleteAdapter(getActivity(), loadManager, this);
        lvTransmission.setAdapter(transmissionAdapter);
        lvTransmission.setOnItemClickListener(this);
        lvTransferComplete.setAdapter(transferCompleteAdapter);
        lvTransferComplete.setOnItemClickListener(this);
        tabTransmission.setOnClickListener(this);
        tabtransferComplete.setOnClickListener(this);
    }

    private void onSelectTab(TAB_TYPE type) {
        // mSelectType is set first because setEmptyView and every line below read it.
        mSelectType = type;
        setEmptyView();
        boolean transmissionSelected = mSelectType == TAB_TYPE.TRANSMISSION;
        tabTransmission.setSelected(transmissionSelected);
        tabtransferComplete.setSelected(!transmissionSelected);
        lvTransmission.setVisibility(transmissionSelected ? View.VISIBLE : View.GONE);
        lvTransferComplete.setVisibility(transmissionSelected ? View.GONE : View.VISIBLE);

        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        tabTransmission.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                transmissionSelected ? R.dimen.recent_selected_text_size : R.dimen.recent_normal_text_size));
        tabtransferComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                transmissionSelected ? R.dimen.recent_normal_text_size : R.dimen.recent_selected_text_size));
        if (mTitleManager != null) {
            // The right title action reads "cancel all" on the transmission tab and "delete all"
            // on the completed tab.
            mTitleManager.setRightTextViewMessage(transmissionSelected ? R.string.transferpage_cancel_all
                    : R.string.transferpage_delete_all);
        }

    }

    private void setEmptyView() {
        mEmptyView.setText(mSelectType == TAB_TYPE.TRANSMISSION ? R.string.transferpage_nodata_transfering
                : R.string.transferpage_nodata_transfered);
        if (loadManager != null) {
            // The empty view appears when the selected tab's own count is zero. For example, on
            // the transmission tab with 0 loading and 5 completed items it still shows, and the
            // right action is disabled. When the list has items, the right action is enabled and
            // the upload button shows only on the transmission tab. With no loadManager the empty
            // view is hidden and both title actions are turned off.
            if ((mSelectType == TAB_TYPE.TRANSMISSION && loadManager.getLoadingInfoListCount() == 0)
                    || (mSelectType == TAB_TYPE.TRANSFERCOMPLETE && loadManager.getLoadCompleteInfoListCount() == 0)) {
                mEmptyView.setVisibility(View.VISIBLE);

                if (mTitleManager != null) {
                    mTitleManager.setRightTextViewEnable(false);
                    mTitleManager.setUpLoadButtonVisitble(false);
                }
            } else {
                mEmptyView.setVisibility(View.GONE);
                if (mTitleManager != null) {
                    mTitleManager.setRightTextViewEnable(true);
                    if (mSelectType == TAB_TYPE.TRANSMISSION) {
                        mTitleManager.setUpLoadButtonVisitble(true);
                    } else {
                        mTitleManager.setUpLoadButtonVisitble(false);
                    }
                }
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            if (mTitleManager != null) {
                mTitleManager.setRightTextViewEnable(false);
                mTitleManager.setUpLoadButtonVisitble(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transmission:
                onSelectTab(TAB_TYPE.TRANSMISSION);
                break;
            case R.id.transfer_complete:
                onSelectTab(TAB_TYPE.TRANSFERCOMPLETE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_transmission:
                break;
            case R.id.lv_transfer_complete:
                break;

            default:
                break;
        }

    }

    /**
     * Replaced by a new dialog each time the confirm action is triggered.
     */
    private LiveStorageAlertDialog mConfirmDialog;

    private void showConfirmDialog() {
        // Building a new dialog on each call means its title, message and button text match the
        // tab selected now.
        mConfirmDialog = createConfirmDialog();
        mConfirmDialog.show();
    }

    private LiveStorageAlertDialog createConfirmDialog() {
        return new LiveStorageAlertDialog.Builder(getActivity())
                .setTitle(
                        mSelectType == TAB_TYPE.TRANSMISSION ? R.string.dialog_cleartransfering_transfering
                                : R.string.dialog_cleartransfered_transfered)
                .setMessage(
                        mSelectType == TAB_TYPE.TRANSMISSION ? R.string.dialog_cleartransfering_title
                                : R.string.dialog_cleartransfered_title)
                .setPositiveButton(
                        mSelectType == TAB_TYPE.TRANSMISSION ? R.string.common_button_confirm
                                : R.string.common_button_delete, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // On success, the matching clear message is sent so the list
                                    // is refreshed through the handler. If removal throws
                                    // DbException, no message is sent and the list is not
                                    // refreshed.
                                    if (mSelectType == TAB_TYPE.TRANSMISSION) {
                                        loadManager.removeAllLoading();
                                        mHandler.sendEmptyMessage(CLEAR_TRANSMISSION_FILE);
                                    } else {
                                        loadManager.removeAllLoadComplete();
                                        mHandler.sendEmptyMessage(CLEAR_TRANSFER_COMPLETE_FILE);
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(R.string.common_button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).create();
    }

    @Override
    void initTitle() {
        // Clicking the title's right text opens the clear-all confirmation for the current tab.
        mTitleManager.showTransferListTitle(new TitleManager.TitleTextViewListener() {

            @Override
            public void onClicked(View view) {
                showConfirmDialog();
            }
        });
        // The initial label matches the transmission tab, which is the default tab on the first
        // resume.
        mTitleManager.setRightTextViewMessage(R.string.transferpage_cancel_all);
        mTitleManager.initTransferListMenu(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        transmissionAdapter.notifyDataSetChanged();
        // The first resume defaults to the transmission tab. Later resumes apply the stored tab
        // again, which rechecks the empty view against current counts.
        if (mSelectType == null) {
            onSelectTab(TAB_TYPE.TRANSMISSION);
        } else {
            onSelectTab(mSelectType);
        }
        
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped so the handler never refreshes adapters after destroy. The
        // adapters' update listeners are then detached and the icon loader thread ends.
        showProgress(false);
        mHandler.removeMessages(CLEAR_TRANSMISSION_FILE);
        mHandler.removeMessages(CLEAR_TRANSFER_COMPLETE_FILE);
        mHandler.removeMessages(NOTIFY_TRANSFERLIST_UPDATE);
        // Adapters are created only in initView, so they are null if the view was never built.
        if (transferCompleteAdapter != null) {
            transferCompleteAdapter.removeNotifyListUpdateListener();
            transferCompleteAdapter.stopIconLoader();
        }
        if (transmissionAdapter != null) {
            transmissionAdapter.removeNotifyListUpdateListener();
        }
        super.onDestroy();
    }
    
    @Override
    public void onNotifyUpdateListener() {
        // Only the empty view and the title action states are recomputed here. The adapters
        // refresh themselves.
        setEmptyView();
    }

    @Override
    public void onNotifyAddCompleteListListener() {
        // A new completed entry reloads the completed adapter and then rechecks the empty view
        // against the new counts.
        if (transferCompleteAdapter != null) {
            transferCompleteAdapter.notifyData();
        }
        setEmptyView();
    }

    @Override
    public String[] initTransferMenu() {
        // The menu has a single entry whose label is fixed when it is built: "pause all" while any
        // transfer is running, "start all" otherwise, and "start all" when there is no
        // loadManager.
        boolean isLoading = false;
        if (loadManager != null) {
            isLoading = loadManager.hasLonding();
        }
        return new String[] { mActivity.getString(isLoading ? R.string.transferpage_pause_all
                : R.string.transferpage_start_all) };
    }

    @Override
    public void onSelectedTransferMenuItem(int position) {
        if (loadManager != null) {
            // The running state is read again on selection, so the action follows the current
            // state even if the menu label is stale.
            boolean isLoading = loadManager.hasLonding();
            try {
                switch (position) {
                    case 0:
                        if (isLoading) {
                            loadManager.stopAllLoading();
                        } else {
                            // Starting needs a logged-in LoginService. Otherwise a
                            // network-interrupted toast is shown and nothing is started.
                            if (LoginService.getInstance() != null
                                    && LoginService.getInstance().isLogined()) {
                                loadManager.startAllLoading();
                            } else {
                                ToastUtils.showLong(mActivity,
                                        R.string.common_error_network_interrupt);
                            }
                        }
                        // The transmission list is refreshed after the tap whether or not anything
                        // was started or stopped.
                        if (transmissionAdapter != null) {
                            transmissionAdapter.notifyData();
                        }
                        break;

                    default:
                        break;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Refresh request for other components. The message makes the adapter update run on mHandler's
     * looper.
     */
    public void notifyTransferListUpdate() {
        if(mHandler != null){
            mHandler.sendEmptyMessage(NOTIFY_TRANSFERLIST_UPDATE);
        }
    }

}

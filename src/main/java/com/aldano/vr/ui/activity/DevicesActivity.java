/*
 * Loads the user's devices from the server into a grid, lets the user pick one, and sends the pick
 * when the screen is left. initData checks the network, then getDevicesApi parses the response
 * with Gson and passes it to initRequestData. That method fills mData, marks the device the server
 * has as the user's, and shows its name. Tapping a cell checks only that device and stores its id
 * in currentId. onBackPressed sends the update when currentId is set. An EmptyLayout covering the
 * grid shows the loading, error, empty and content states.
 */
package com.aldano.vr.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.base.LSAdapter;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.util.NetUtils;
import com.aldano.library.widget.RippleView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.entry.DeviceResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.ui.cell.DeviceCell;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.util.DMG;

import java.util.ArrayList;
import java.util.List;

public class DevicesActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {

    private static final String TAG = "DevicesActivity";
    private TextView currentDivice;
    private GridView gridDevice;
    private DeviceAdapter adapter;
    /**
     * Stays 0 until the user taps a device; the server's current device does not set it, so
     * leaving without a tap sends no update.
     */
    private int currentId;
    private EmptyLayout emptyView;
    /**
     * Created on the first non-empty response; initRequestData appends to it and hands it to the
     * adapter.
     */
    private List<DeviceResult.Item.Device> mData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_devices;
    }

    @Override
    public void initView() {
        currentDivice = (TextView) findViewById(R.id.current_device);
        gridDevice = (GridView) findViewById(R.id.grid_divice);
        adapter = new DeviceAdapter();
    }

    @Override
    public void initData() {
        gridDevice.setAdapter(adapter);
        gridDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Example: for dids 3, 5 and 7, tapping 5 checks 5, clears 3 and 7, shows its name
                // and sets currentId to 5.
                DeviceResult.Item.Device current = mData.get(position);
                for (DeviceResult.Item.Device device : mData) {
                    if (current.getDid() == device.getDid()) {
                        device.isChecked = true;
                    } else {
                        device.isChecked = false;
                    }
                }
                currentDivice.setText(RT.getString(R.string.da_current_device, current.getDname()));
                currentId = current.getDid();
                adapter.notifyDataSetChanged();
            }
        });
        emptyView = new EmptyLayout(this, gridDevice);
        // With an empty loading text, the loading state shows no message.
        emptyView.setLoadingText("");
        emptyView.setErrorButtonShow(true);
        emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
        emptyView.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network type 0 counts as offline: the retry shows a toast and makes no request.
                if (NetUtils.getNetWorkType(DevicesActivity.this) == 0) {
                    DMG.showToast(RT.getString(R.string.error_net_error));
                } else {
                    emptyView.showLoading();
                    getDevicesApi();
                }
            }
        });
        RippleView close = (RippleView) findViewById(R.id.device_icon);
        close.setOnRippleCompleteListener(this);
        // The same offline check runs at startup and shows the error view, whose retry button
        // fetches the list again.
        if (NetUtils.getNetWorkType(this) == 0) {
            emptyView.setErrorText(RT.getString(R.string.error_net_error));
            emptyView.showError();
        } else {
            getDevicesApi();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.device_icon:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The update request is sent before the screen closes. Its callback hides the loading dialog
     * and shows the error of a failed update.
     */
    @Override
    public void onBackPressed() {
        // Without a tap there is nothing to update.
        if (currentId != 0) {
            updateDevicesApi();
        }
        super.onBackPressed();
    }

    private void updateDevicesApi() {
        showLoadingDialog();
        API_User.ins().updateUserDevice(RT.getUser().getUid(), currentId, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String response, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                // Only failures are reported, as a toast with the message for the error code.
                if (ResponseResult.ResultStatus.OK != errcode) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                }
                return false;
            }
        });
    }

    private void getDevicesApi() {
        emptyView.showLoading();
        // Gson returns null for an empty response, which comes with an error code and so shows the
        // error view as well.
        API_User.ins().getUserDevice(RT.getUser().getUid(), TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String response, int errcode, String errmsg, int id, boolean formcache) {
                Gson gson = new Gson();
                DeviceResult result = gson.fromJson(response, DeviceResult.class);
                // Proceeds when the body parsed or the code is an error. If the code is OK but the
                // body parses to null, neither branch runs and the view stays as it was.
                if (result != null || ResponseResult.ResultStatus.OK != errcode) {
                    if (ResponseResult.ResultStatus.OK != errcode) {
                        emptyView.showError();
                        DMG.showToast(RT.getErrorMessage(errcode));
                    } else {
                        initRequestData(result);
                    }
                }
                return false;
            }
        });
    }

    class DeviceAdapter extends LSAdapter<DeviceResult.Item.Device> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells come from the cell_device layout; convertView is reused when the grid
                // supplies one.
                convertView = LayoutInflater.from(DevicesActivity.this).inflate(R.layout.cell_device, null);
            }
            // Data is bound only when the inflated root is a DeviceCell.
            if (convertView instanceof DeviceCell) {
                ((DeviceCell) convertView).onGetData(getItem(position), position, this);
            }
            return convertView;
        }
    }

    private void initRequestData(DeviceResult result) {
        // Each level must be non-null and the list non-empty; otherwise the empty state is shown.
        if (result != null && result.getData() != null && result.getData().getDeviceList() != null && result.getData().getDeviceList().size() != 0) {
            currentDivice.setVisibility(View.VISIBLE);
            emptyView.showContent();
            if (mData == null) {
                mData = new ArrayList<>();
            }
            mData.addAll(result.getData().getDeviceList());
            String deviceName = "";
            if (result.getData().getUserDevice() == null) {
                // With no user device set, the label shows a single space as the name.
                currentDivice.setText(RT.getString(R.string.da_current_device, " "));
            } else {
                for (DeviceResult.Item.Device device : mData) {
                    // Marks the device whose did equals the user's deviceId. If several match, the
                    // last one gives the name.
                    if (device.getDid() == result.getData().getUserDevice().getDeviceId()) {
                        device.isChecked = true;
                        deviceName = device.getDname();
                    }
                }

                currentDivice.setText(RT.getString(R.string.da_current_device, deviceName));
            }
            // The adapter gets mData itself, so the checks made later on item clicks show up after
            // notifyDataSetChanged.
            adapter.setData(mData);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.showEmpty();
        }
    }
}

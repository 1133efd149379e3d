package com.cyvalor.eunited.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.profile.device.DeviceCheckResponse;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Device checks against the web backend (deviceCheck): "add" registers this device for a user
 * after a login, "check" asks the backend about this device and user (state "fail" when they do not
 * go together), maintenance included.
 */
public class LoginAccessController {

    public interface DeviceCheckCallBack {
        void onDeviceSuccess(DeviceCheckResponse response);

        void onDeviceFail();
    }

    public static void add(Context context, LoginUser user) {
        deviceCheck(context, user, "add").enqueue(new Callback<DeviceCheckResponse>() {
            @Override
            public void onResponse(Call<DeviceCheckResponse> call, Response<DeviceCheckResponse> response) {
            }

            @Override
            public void onFailure(Call<DeviceCheckResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the progress dialog while it asks. The dialog is also closed here, as a later
     * showProgressDialog (the store's) takes AppUtils' one slot and the callers' dismiss would miss it.
     */
    public static void check(Activity activity, LoginUser user, final DeviceCheckCallBack callBack) {
        AppUtils.INSTANCE.showProgressDialog(activity);
        final Dialog progress = AppUtils.INSTANCE.getMProgressDialog();
        deviceCheck(activity, user, "check").enqueue(new Callback<DeviceCheckResponse>() {
            @Override
            public void onResponse(Call<DeviceCheckResponse> call, Response<DeviceCheckResponse> response) {
                progress.dismiss();
                if (response.isSuccessful() && response.body() != null && !"fail".equals(response.body().getState())) {
                    callBack.onDeviceSuccess(response.body());
                } else {
                    callBack.onDeviceFail();
                }
            }

            @Override
            public void onFailure(Call<DeviceCheckResponse> call, Throwable t) {
                progress.dismiss();
                callBack.onDeviceFail();
            }
        });
    }

    private static Call<DeviceCheckResponse> deviceCheck(Context context, LoginUser user, String type) {
        return ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).checkDevice(user.getUserID(), user.getDeviceID(), type,
                AppUtils.INSTANCE.getDeviceType(context), "Android", AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION());
    }
}

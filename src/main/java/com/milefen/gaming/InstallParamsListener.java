package com.milefen.gaming;

import android.util.Log;

import com.google.gson.Gson;
import com.sh.sdk.shareinstall.listener.AppGetInstallListener;
import com.milefen.gaming.h.LocalConfigManager;

import java.util.Date;
import java.util.Map;

class InstallParamsListener implements AppGetInstallListener {

    final GameSDK sdk;

    InstallParamsListener(GameSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onGetInstallFinish(String s) {
        Log.w("YolooShare", "installparams: " + s + " " + (new Date()));
        int inviterId = 0;
        try {
            Gson gson = new Gson();
            // userId must be a JSON string of digits; for example, {"userId":"42"} gives inviter
            // id 42. Null or bad JSON, a missing key or a parse failure leaves the inviter id at 0.
            Map<String, String> map = gson.fromJson(s, Map.class);
            if (map.containsKey("userId")) {
                inviterId = Integer.parseInt(map.get("userId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first report sets the inviter id.
        synchronized (sdk) {
            if (!sdk.installReported) {
                Log.w("YolooShare", "install: " + (new Date()));
                LocalConfigManager.getInstance().setInviterId(inviterId);
                sdk.installReported = true;
            }
        }
    }
}

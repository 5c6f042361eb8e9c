package com.milefen.gaming;

import android.util.Log;

import com.milefen.gaming.h.LocalConfigManager;

import java.util.Date;
import java.util.TimerTask;

/**
 * Timer fallback: marks the install as reported with inviter id 0 if no install params arrived
 * first.
 */
class InstallReportTask extends TimerTask {

    final GameSDK sdk;

    InstallReportTask(GameSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        // Whichever of this task and InstallParamsListener runs first sets the inviter id; the
        // other then does nothing.
        synchronized (sdk) {
            if (!sdk.installReported) {
                Log.w("YolooShare", "configShareInstall: " + new Date());
                sdk.installReported = true;
                LocalConfigManager.getInstance().setInviterId(0);
            }
        }
    }
}

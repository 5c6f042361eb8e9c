// Stand-in for the ShareInstall install-attribution SDK: it answers with the install params set in
// the system property "shareinstall.params" (e.g. {"userId":"42"}), or null when none are set.
package com.sh.sdk.shareinstall;

import com.sh.sdk.shareinstall.listener.AppGetInstallListener;

public class ShareInstall {

    public static void getInstallParams(AppGetInstallListener listener) {
        listener.onGetInstallFinish(System.getProperty("shareinstall.params"));
    }
}

// Stand-in for the ShareInstall install-attribution SDK: the callback that receives the install
// params.
package com.sh.sdk.shareinstall.listener;

public interface AppGetInstallListener {
    void onGetInstallFinish(String params);
}

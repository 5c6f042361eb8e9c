/*
 * Takes the intent WeChat starts this activity with and lets the shared IWXAPI dispatch it to the
 * callbacks here. Each response goes on to YolooShare, and the activity closes itself at once, so
 * it shows nothing.
 */
package com.solnevik.numgame.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.milefen.gaming.YolooShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback activity: WeChat starts it with its answer, which goes on to YolooShare.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = YolooShare.getApi();
        // With no API available, the intent is dropped, but finish still runs, so the activity
        // does not stay open either way.
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        YolooShare.handleResponse(resp);
    }
}

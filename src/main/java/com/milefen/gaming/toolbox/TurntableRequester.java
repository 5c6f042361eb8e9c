package com.milefen.gaming.toolbox;

import android.content.Context;

import java.io.IOException;

/**
 * Blocking client for the turntable endpoint; the HTTP work is done by ToolboxRequester.
 */
public class TurntableRequester {
    private final ToolboxRequester requester;

    public TurntableRequester(Context context) {
        requester = new ToolboxRequester(context);
    }

    /**
     * Signed. The reply data holds sd, ed and conf.
     */
    ApiResult login() throws IOException {
        return requester.post("/turntable/login", requester.newRequest());
    }
}

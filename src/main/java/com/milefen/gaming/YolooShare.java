/*
 * Connects the game to the WeChat app for login and for sharing an image to Moments. initialize
 * creates the API object, or leaves it null when there is no app id. Each request stores its
 * listener in a static field and sends a request through the API. handleResponse later takes that
 * listener, clears it, and reports the result. A login reply also goes through Toolbox.wxLogin to
 * get the profile.
 */
package com.milefen.gaming;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.utils.AssetFileStore;
import com.milefen.gaming.utils.Logger;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * WeChat login and share to Moments. Requests go to the WeChat app; its answers come back through
 * the game's WXEntryActivity, which hands them to handleResponse.
 */
public class YolooShare {
    private static Logger logger = new Logger(YolooShare.class.getSimpleName());
    /**
     * Kept for locating the share image and for the Toolbox login call; it is set even when WeChat
     * stays off.
     */
    private static Application application;
    /**
     * Null when no app id was given; both requests check this before sending.
     */
    private static IWXAPI api;
    /**
     * At most one pending listener of each kind. A new request replaces an earlier pending one,
     * and the earlier one then gets no reply.
     */
    private static YolooWXLoginListener loginListener;
    private static YolooShareListener shareListener;

    public interface YolooWXLoginListener {
        void onLoginSuccess(String nickName, int sex, String headUrl);

        void onLoginFailure(Exception e);
    }

    public interface YolooShareListener {
        void onStart();

        void onShareSuccess();

        void onShareFailure(Exception e);
    }

    /**
     * Without a WeChat app id, login and share report a failure.
     */
    public static void initialize(Application app, String wechatAppId) {
        application = app;
        if (TextUtils.isEmpty(wechatAppId)) {
            logger.info("WECHAT_APPID not set: WeChat login and share are off");
            return;
        }
        api = WXAPIFactory.createWXAPI(app, wechatAppId, true);
        // The app id is registered with WeChat before any request is sent.
        api.registerApp(wechatAppId);
    }

    public static IWXAPI getApi() {
        return api;
    }

    public static void requestLoginWechat(YolooWXLoginListener listener) {
        if (api == null) {
            listener.onLoginFailure(new IllegalStateException("WeChat is not set up"));
            return;
        }
        loginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "yoloo_login";
        logger.debug("WeChat auth sent: " + api.sendReq(req));
    }

    /**
     * Shares the image that Toolbox.loadShareImg stored at login.
     */
    public static void shareToMoments(YolooShareListener listener) {
        listener.onStart();
        File file = AssetFileStore.getFile(application, "share", "to_share.png");
        // bitmap is null when WeChat is off, when the file is absent, or when decoding fails. In
        // each case the listener fails at once and no request goes out.
        Bitmap bitmap = api == null || !file.exists() ? null : BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            listener.onShareFailure(new IllegalStateException("WeChat or the share image is missing"));
            return;
        }
        shareListener = listener;
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond time gives each share request its own transaction id.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        // The timeline scene is the one that posts to Moments.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        logger.debug("WeChat share sent: " + api.sendReq(req));
    }

    /**
     * WeChat's answer to a login or a share request.
     */
    public static void handleResponse(BaseResp resp) {
        // A reply is acted on only when a request of the same kind is waiting. Other replies,
        // including duplicates, are dropped.
        if (resp instanceof SendAuth.Resp && loginListener != null) {
            YolooWXLoginListener listener = loginListener;
            // The listener is cleared before it is called, so each request gets exactly one
            // outcome.
            loginListener = null;
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                listener.onLoginFailure(new Exception("WeChat auth failed: " + resp.errCode + " " + resp.errStr));
                return;
            }
            // WeChat supplies only an auth code. The nickname, sex and avatar URL come from the
            // Toolbox call, whose success or failure is passed straight on.
            Toolbox.getInstance(application).wxLogin(((SendAuth.Resp) resp).code, new Toolbox.WXLoginListener() {
                @Override
                public void onWxLoginSuccess(String nickName, int sex, String headUrl) {
                    listener.onLoginSuccess(nickName, sex, headUrl);
                }

                @Override
                public void onWxLoginFailure(Exception e) {
                    listener.onLoginFailure(e);
                }
            });
        } else if (resp instanceof SendMessageToWX.Resp && shareListener != null) {
            YolooShareListener listener = shareListener;
            shareListener = null;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onShareSuccess();
            } else {
                listener.onShareFailure(new Exception("WeChat share failed: " + resp.errCode + " " + resp.errStr));
            }
        }
    }
}

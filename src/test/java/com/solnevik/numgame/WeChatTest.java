/*
 * Drives WeChat login and Moments sharing through RedEnvelopeHelper, answering each request by
 * handing a response object to the game's WXEntryActivity. login and share turn the listener
 * callbacks into strings in an AtomicReference, which TestHost.await waits on while running the
 * main looper. The order of steps matters: a granted login, a denied one, a share that fails
 * because no image exists yet, then the red-envelope login that stores the image, and a share that
 * succeeds.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.utils.AssetFileStore;
import com.solnevik.numgame.redenvelope.LoginListener;
import com.solnevik.numgame.redenvelope.YolooShareListener;
import com.solnevik.numgame.redenvelope.YolooWXLoginListener;
import com.solnevik.numgame.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * WeChat login and share to Moments; the test plays the WeChat app by answering through the
 * game's WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer();
    }

    static void weChatAnswers(BaseResp resp) {
        // Each answer creates a new WXEntryActivity, taken only through onCreate, and calls onResp
        // on it directly.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    static AtomicReference<String> login(RedEnvelopeHelper helper) {
        AtomicReference<String> result = new AtomicReference<>();
        helper.requestLoginWechat(new YolooWXLoginListener() {
            @Override
            public void onLoginSuccess(String nickName, int sex, String headUrl) {
                // GameServer names a WeChat user "wx_" plus the auth code and gives sex 1 or 2, so
                // code-7 yields "wx_code-7/1" or "wx_code-7/2".
                result.set(nickName + "/" + sex);
            }

            @Override
            public void onLoginFailure(Exception e) {
                // Setting a non-null marker on failure too means await returns instead of timing
                // out.
                result.set("failed");
            }
        });
        return result;
    }

    static AtomicReference<String> share(RedEnvelopeHelper helper) {
        AtomicReference<String> result = new AtomicReference<>();
        helper.shareToMoments(new YolooShareListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onShareSuccess() {
                result.set("shared");
            }

            @Override
            public void onShareFailure(Exception e) {
                result.set("failed");
            }
        });
        return result;
    }

    @Test
    public void loginWithWeChatAndShareTheImage() throws Exception {
        // The activity is set up first, so the helper calls below have an activity and a started
        // SDK to work with.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        RedEnvelopeHelper helper = RedEnvelopeHelper.getInstance();

        AtomicReference<String> granted = login(helper);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "code-7";
        weChatAnswers(auth);
        // Only the prefix is checked, since the server derives the sex from the code's hash.
        assertTrue(TestHost.await(granted).startsWith("wx_code-7/"));

        AtomicReference<String> denied = login(helper);
        SendAuth.Resp refusal = new SendAuth.Resp();
        refusal.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // The refusal carries no code; the test expects the denied errCode to reach
        // onLoginFailure.
        weChatAnswers(refusal);
        assertEquals("failed", TestHost.await(denied));

        // no share image before the login stored it
        assertEquals("failed", TestHost.await(share(helper)));

        AtomicReference<String> loggedIn = new AtomicReference<>();
        // This is the red-envelope login, separate from the WeChat one; success and failure both
        // set a value, so await ends either way.
        helper.login(new LoginListener() {
            @Override
            public void onSuccess(boolean isNew, int balance, RedEnvelopeConfig config, String reply) {
                loggedIn.set(reply);
            }

            @Override
            public void onFailure(Exception e) {
                loggedIn.set("failed");
            }
        });
        TestHost.await(loggedIn);
        // the login stores the image after its callback, on its worker thread
        TestHost.idleUntil(() -> AssetFileStore.exists(RuntimeEnvironment.getApplication(), "share", "to_share.png"));
        AtomicReference<String> shared = share(helper);
        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        sent.errCode = BaseResp.ErrCode.ERR_OK;
        // The share is answered as successful, so onShareSuccess is expected now that the image
        // exists.
        weChatAnswers(sent);
        assertEquals("shared", TestHost.await(shared));
    }
}

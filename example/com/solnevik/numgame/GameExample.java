/*
 * Walks the game's calls end to end on the JVM. It starts a local game server, points the SDK at
 * it through system properties, and builds the game's activity. Then it drives RedEnvelopeHelper
 * in the order the game would. After each asynchronous call, await pumps the main looper until a
 * listener has stored its result in the shared answer slot. For WeChat login and share, the test
 * builds WXEntryActivity itself and feeds it the reply, after the request has registered its
 * listener.
 */
package com.solnevik.numgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.solnevik.numgame.redenvelope.*;
import com.solnevik.numgame.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import gameserver.GameServer;

/**
 * The example: it plays the Unity game's scripts on the Android host. The stand-in game server
 * runs in-process, Robolectric starts the manifest's UntiyApplication, the game's activity is
 * built, and then the example makes the calls the game's Unity scripts make through
 * RedEnvelopeHelper, printing one line per call with each callback's values. Where WeChat would
 * answer, it plays the WeChat app by handing the answer to WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Shared by both class hooks: started before the test and stopped after it.
     */
    private static GameServer server;
    /**
     * One slot for the latest callback result; null means no callback has answered yet. An
     * AtomicReference lets a listener running off the test thread hand its text to the polling
     * loop.
     */
    private static final AtomicReference<String> answer = new AtomicReference<>();

    @BeforeClass
    public static void startServer() {
        // The server is created and started before anything reads its URL.
        server = new GameServer(0, null); // bundled config, free port
        server.start();
        // ServerConfig reads "yoloo.server" once, when that class is first loaded, so the property
        // has to be set here before the application or activity touches it.
        System.setProperty("yoloo.server", server.getUrl());
        System.setProperty("shareinstall.params", "{\"userId\":\"42\"}");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void answer(String values) {
        answer.set(values);
    }

    private static void paid(Object amount, Object balance) {
        answer.set("amount=" + amount + " balance=" + balance);
    }

    private static void failed(Exception e) {
        answer.set("failed: " + e);
    }

    /** Runs the main looper, as Android's main loop would, until the callback has answered. */
    private static void await(String call) throws InterruptedException {
        // The limit is 15000 ms, polled every 20 ms, so about 750 rounds before the AssertionError
        // names the call that got no callback.
        long deadline = System.currentTimeMillis() + 15000;
        while (answer.get() == null) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError(call + ": no callback");
            // Idling runs whatever has been queued on the main looper, which lets callbacks
            // delivered there fire while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // getAndSet(null) prints the answer and clears the slot in one step, so the next await
        // cannot see a stale result.
        System.out.println(call + " -> " + answer.getAndSet(null));
    }

    private static void print(String call, Object value) {
        System.out.println(call + " -> " + value);
    }

    @Test
    public void playsTheGameScripts() throws Exception {
        // setup takes the activity through its start-up lifecycle, which must happen before
        // RedEnvelopeHelper.getInstance is used.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        RedEnvelopeHelper game = RedEnvelopeHelper.getInstance();

        game.login(new LoginListener() {
            public void onSuccess(boolean isNew, int balance, RedEnvelopeConfig config, String conf) {
                answer("isNew=" + isNew + " balance=" + balance + " config=" + conf);
            }
            public void onFailure(Exception e) { failed(e); }
        });
        await("login");

        game.startLevel("3");
        game.finishLevel("3");
        // These calls take no listener, so there is nothing to await and only a note is printed.
        print("startLevel(3)/finishLevel(3)", "no callback: level events queued for the heartbeat");

        game.claimRedEnvelope(3, "level 3", new ClaimRedEnvelopeDelListener() {
            public void onSuccess(boolean opened, boolean next) { answer("opened=" + opened + " next=" + next); }
            public void onFailure(Exception e) { failed(e); }
        }, "levelcoin_free");
        // Each await directly follows its call, so at most one answer is pending at a time.
        await("claimRedEnvelope");

        game.openRedEnvelope(new OpenRedEnvelopeListener() {
            public void onSuccess(Integer amount, Integer balance) { paid(amount, balance); }
            public void onFailure(Exception e) { failed(e); }
        }, "levelcoin_free");
        await("openRedEnvelope");

        game.openRedEnvelopeDouble(new AppDoubleRedEnvelopeListener() {
            public void onSuccess(Integer amount, Integer balance) { paid(amount, balance); }
            public void onFailure(Exception e) { failed(e); }
        }, "levelcoin_free");
        await("openRedEnvelopeDouble");

        // Synchronous getters are printed at once, with no await.
        print("getAccountBalance", game.getAccountBalance());

        game.applyForWithdrawal("cash", "", "", 30, new ApplyForWithdrawalListener() {
            public void onSuccess(String orderId, Integer amount) { answer("orderId=" + orderId + " amount=" + amount); }
            public void onFailure(Exception e) { failed(e); }
        });
        await("applyForWithdrawal");

        game.getAllWithdrawalRecords(new GetAllWithdrawalRecordsListener() {
            public void onSuccess(String records) { answer("records=" + records); }
            public void onFailure(Exception e) { failed(e); }
        });
        await("getAllWithdrawalRecords");

        game.ToCompleteThetask("play_3", new MissionToolsDailyListener() {
            public void onSuccess(int amount, int balance) { paid(amount, balance); }
            public void onFailure(Exception e) { failed(e); }
        });
        await("ToCompleteThetask(play_3)");

        game.DoubleToCompleteThetask(new MissionToolsMissionMultipleListener() {
            public void onSuccess(int amount, int balance) { paid(amount, balance); }
            public void onFailure(Exception e) { failed(e); }
        });
        await("DoubleToCompleteThetask");

        game.GetAchievement("level_10", new AchievementListener() {
            public void onAcceptAchievement(int amount, int balance) { paid(amount, balance); }
            public void onAchievementFailure(Exception e) { failed(e); }
        });
        await("GetAchievement(level_10)");

        print("allowSign", game.allowSign());
        game.GetSign(new SigninListener() {
            public void onSigninSuccess(int amount, int balance) { paid(amount, balance); }
            public void onFailure(Exception e) { failed(e); }
        });
        await("GetSign");
        // Printed after GetSign so that its value reflects the sign-in just made.
        print("allowMultiple", game.allowMultiple());

        print("IsInterstitial", game.IsInterstitial());
        print("YolooConfigGetBoolean(flag)", game.YolooConfigGetBoolean("flag", false));

        game.requestLoginWechat(new YolooWXLoginListener() {
            public void onLoginSuccess(String nickName, int sex, String headUrl) {
                answer("nickName=" + nickName + " sex=" + sex + " headUrl=" + headUrl);
            }
            public void onLoginFailure(Exception e) { failed(e); }
        });
        SendAuth.Resp auth = new SendAuth.Resp(); // the WeChat app grants the auth code
        auth.errCode = 0;
        auth.code = "example-code";
        // The reply is delivered only after requestLoginWechat has stored its listener.
        // YolooShare.handleResponse ignores an auth reply that arrives while no listener is
        // waiting.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(auth);
        await("requestLoginWechat");

        // shareToMoments calls onStart before anything else, so the builder already holds "started
        // " when success or failure appends the outcome.
        StringBuilder share = new StringBuilder();
        game.shareToMoments(new YolooShareListener() {
            public void onStart() { share.append("started "); }
            public void onShareSuccess() { answer(share + "shared"); }
            public void onShareFailure(Exception e) { answer(share + "failed: " + e); }
        });
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp(); // the WeChat app shares
        shared.errCode = 0;
        // If the share request failed early because the image or API was missing, the listener has
        // already been cleared and this reply is ignored.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(shared);
        await("shareToMoments");
    }
}

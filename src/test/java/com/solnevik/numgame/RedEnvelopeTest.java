/*
 * Logs in before each test against a server with daily limit 3, p1 [5, 25], no p2 and
 * max_give_up_times 4. Each test then drives claims, opens, doubles, multiple claims, withdrawals
 * or the turntable login through listener callbacks. Calls returns each callback's arguments as an
 * Object array, and a refusal as its reply code.
 */
package com.solnevik.numgame;

import static com.solnevik.numgame.Calls.ok;
import static com.solnevik.numgame.Calls.refused;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.gaming.toolbox.CommonConfig;
import com.milefen.gaming.toolbox.TurntableTools;
import com.solnevik.numgame.redenvelope.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;

/**
 * Red envelopes, withdrawals and the turntable through RedEnvelopeHelper. Each test logs
 * in first and uses its own scenes; only one test withdraws, so none depends on the order.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest {
    RedEnvelopeHelper h;
    String reply;

    @BeforeClass
    public static void startServer() throws Exception {
        // These changes show up in the login reply as "5* 25", the default p2 part, and 4.
        TestHost.startServer(c -> {
            c.addProperty("dailyLimit", 3);
            JsonObject re = c.getAsJsonObject("conf").getAsJsonObject("config");
            re.add("p1", JsonParser.parseString("[5, 25]"));
            re.remove("p2");
            re.addProperty("max_give_up_times", 4);
        });
    }

    @Before
    public void login() throws Exception {
        h = Calls.game();
        reply = Calls.login(h);
    }

    @Test
    public void loginRepliesItsConfigOrTheDefaultsAndEnables() {
        // p1 from the config, p2 (absent) from the defaults
        assertEquals("5* 25#0* 0* 0* 10* 20* 30* 60* 80* 100#4#1", reply);
        // isEnabled is true even for a scene name never used.
        assertTrue(h.isEnabled("any"));
    }

    @Test
    public void claimAtTwoLevelsThenOpenAndDoubleOnce() throws Exception {
        int b = h.getAccountBalance();
        // Both claims succeed; the open below pays for the level-3 claim, the last one made.
        assertArrayEquals(new Object[]{true, true}, ok(ClaimRedEnvelopeDelListener.class, l -> h.claimRedEnvelope(2, "", l, "pass")));
        ok(ClaimRedEnvelopeDelListener.class, l -> h.claimRedEnvelope(3, "", l, "pass"));
        assertTrue(h.hasUnopenedRedEnvelope("pass"));
        // the last claimed: 10 + 5 * 3
        assertArrayEquals(new Object[]{25, b + 25}, ok(OpenRedEnvelopeListener.class, l -> h.openRedEnvelope(l, "pass")));
        assertEquals(b + 25, h.getAccountBalance());
        assertFalse(h.hasUnopenedRedEnvelope("pass"));
        // The double pays the same 25 again, bringing the balance to b + 50; a second double for
        // the scene is refused with code 1.
        assertArrayEquals(new Object[]{25, b + 50}, ok(AppDoubleRedEnvelopeListener.class, l -> h.openRedEnvelopeDouble(l, "pass")));
        assertEquals(1, refused(AppDoubleRedEnvelopeListener.class, l -> h.openRedEnvelopeDouble(l, "pass")));
    }

    @Test
    public void openWithNothingUnopenedClaimsThenOpens() throws Exception {
        int b = h.getAccountBalance();
        // auto has no claim yet, so the open below has to claim before it opens.
        assertFalse(h.hasUnopenedRedEnvelope("auto"));
        // a multiple claim at level 1: (10 + 5) * 2
        assertArrayEquals(new Object[]{30, b + 30}, ok(OpenRedEnvelopeListener.class, l -> h.openRedEnvelope(l, "auto")));
    }

    @Test
    public void claimMultipleKeepsADailyLimitPerScene() throws Exception {
        // With daily limit 3, the second value counts down 2, 1, 0, and the fourth is true only
        // while some remain.
        for (int remain = 2; remain >= 0; remain--) {
            assertArrayEquals(new Object[]{true, remain, 2, remain > 0, 5},
                    ok(ClaimMultipleRedEnvelopeListener.class, l -> h.claimMultipleRedEnvelope(4, "", l, "limited")));
        }
        // A fourth claim returns false with 0 left; the limit is per scene, so fresh below starts
        // again at 2.
        assertArrayEquals(new Object[]{false, 0, 2, false, 5},
                ok(ClaimMultipleRedEnvelopeListener.class, l -> h.claimMultipleRedEnvelope(4, "", l, "limited")));
        assertTrue(h.hasUnopenedRedEnvelope("limited"));
        assertFalse(h.hasUnopenedRedEnvelope("fresh"));
        assertArrayEquals(new Object[]{true, 2, 2, true, 5},
                ok(ClaimMultipleRedEnvelopeListener.class, l -> h.claimMultipleRedEnvelope(4, "", l, "fresh")));
    }

    @Test
    public void withdrawalsNeedW1AndTheBalanceAndListAsRecords() throws Exception {
        ok(ClaimRedEnvelopeDelListener.class, l -> h.claimRedEnvelope(10, "", l, "cash"));
        int b = (Integer) ok(OpenRedEnvelopeListener.class, l -> h.openRedEnvelope(l, "cash"))[1]; // >= 60
        // Asking for one more than the balance is refused with code 1.
        assertEquals(1, refused(ApplyForWithdrawalListener.class, l -> h.applyForWithdrawal("", "", "", b + 1, l)));
        Object[] first = ok(ApplyForWithdrawalListener.class, l -> h.applyForWithdrawal("", "", "", 30, l));
        // 30 plus b - 35 takes b - 5 in all, which leaves 5.
        Object[] second = ok(ApplyForWithdrawalListener.class, l -> h.applyForWithdrawal("", "", "", b - 35, l));
        assertEquals(5, h.getAccountBalance());
        // below W1 (30) nothing is sent: this null listener would fail before the records reply
        h.applyForWithdrawal("", "", "", 1, null);
        String records = (String) ok(GetAllWithdrawalRecordsListener.class, h::getAllWithdrawalRecords)[0];
        // Records read as id*digits*amount entries joined by &, in the order they were applied.
        assertTrue(records, records.matches(first[0] + "\\*\\d+\\*30&" + second[0] + "\\*\\d+\\*" + (b - 35)));
    }

    @Test
    public void turntableLoginGivesAWeekAndItsConfig() throws Exception {
        Object[] v = ok(TurntableTools.LoginListener.class, l -> TurntableTools.getInstance(RuntimeEnvironment.getApplication()).login(l));
        LocalDate today = LocalDate.now();
        // The week runs from today through today plus 6 days, seven days in all.
        assertArrayEquals(new Object[]{true, today.toString(), today.plusDays(6).toString()}, Arrays.copyOf(v, 3));
        // freeSpins reads as the Double 3.0, so an int 3 would not equal it.
        assertEquals(3.0, ((CommonConfig) v[3]).getAll().get("freeSpins"));
    }
}

package com.solnevik.numgame;

import static org.junit.Assert.assertTrue;

import com.milefen.gaming.toolbox.RedEnvelopeException;
import com.solnevik.numgame.redenvelope.LoginListener;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Plays the game's scripts: each call hands in a listener that keeps its callback's arguments
 * (or the exception of a failure) in an AtomicReference, and waits for them.
 */
final class Calls {
    static RedEnvelopeHelper game() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        return RedEnvelopeHelper.getInstance();
    }

    static <T> Object call(Class<T> type, Consumer<T> call) throws InterruptedException {
        AtomicReference<Object> r = new AtomicReference<>();
        call.accept(type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.invoke(r, a);
            r.set(a.length == 1 && a[0] instanceof Exception ? a[0] : a);
            return null;
        })));
        return TestHost.await(r);
    }

    static <T> Object[] ok(Class<T> type, Consumer<T> call) throws InterruptedException {
        Object v = call(type, call);
        if (v instanceof Exception) throw new AssertionError(v);
        return (Object[]) v;
    }

    /** The reply code of a refusal, or -1 for one made on this side. */
    static <T> int refused(Class<T> type, Consumer<T> call) throws InterruptedException {
        Object v = call(type, call);
        assertTrue(String.valueOf(v), v instanceof Exception);
        return v instanceof RedEnvelopeException ? ((RedEnvelopeException) v).getResult().getCode() : -1;
    }

    /** RedEnvelopeHelper.login's reply string. */
    static String login(RedEnvelopeHelper h) throws InterruptedException {
        return (String) ok(LoginListener.class, h::login)[3];
    }
}

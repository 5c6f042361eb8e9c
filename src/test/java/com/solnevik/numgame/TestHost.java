package com.solnevik.numgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import gameserver.GameServer;

/**
 * Test host: the stand-in server on a free port, with the bundled config made quick (1 s
 * heartbeat and interstitial gap) and edited by the test, and a main loop that runs until a
 * callback has arrived.
 */
public final class TestHost {
    public static GameServer server;
    public static String configPath;

    /**
     * Call from @BeforeClass, before the app starts, so that ServerConfig reads yoloo.server.
     */
    public static GameServer startServer(Consumer<JsonObject> edit) throws Exception {
        JsonObject config = JsonParser.parseReader(new InputStreamReader(
                TestHost.class.getResourceAsStream("/gameserver/config.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject remote = config.getAsJsonObject("remote");
        remote.addProperty("interval", 1);
        remote.getAsJsonObject("extras").addProperty("interstitial_gap", 1);
        edit.accept(config);
        File file = File.createTempFile("gameserver", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        configPath = file.getPath();
        server = new GameServer(0, configPath);
        server.start();
        System.setProperty("yoloo.server", server.getUrl());
        return server;
    }

    public static GameServer startServer() throws Exception {
        return startServer(config -> { });
    }

    /**
     * Runs the main looper, as Android's main loop would, until done or 30 s have passed.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the value that a callback sets.
     */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        idleUntil(() -> result.get() != null);
        return result.get();
    }
}

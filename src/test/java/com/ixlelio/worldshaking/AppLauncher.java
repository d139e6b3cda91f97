package com.ixlelio.worldshaking;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (mvn -q test-compile exec:java [-Dexec.args="MENU ENTRY TITLE"]): starts the backend
 * stand-in, starts the app from its launcher under Robolectric as the system does, runs it until the tabs
 * show the stand-in's content, optionally opens a drawer entry by its title, and writes a picture of the
 * screen to target/app-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    static String entry = System.getProperty("menu.entry", "");

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("menu.entry", String.join(" ", args));
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        System.out.println("Backend stand-in at " + AppHost.backend.getUrl());
    }

    @After
    public void tearDown() {
        AppHost.stopBackend();
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch();
        System.out.println("Started " + screen.getClass().getName() + ": " + AppHost.texts(screen.getWindow().getDecorView()));
        if (!entry.isEmpty()) {
            if (!AppHost.openDrawerEntry((WorldShaking) screen, entry)) throw new IllegalArgumentException("No menu entry " + entry);
            AppHost.waitFor(() -> false, 1500);
            Activity next = AppHost.followStartedActivity(screen);
            if (next != null) screen = next;
            AppHost.waitFor(() -> false, 3000);
            System.out.println("Opened " + entry + " in " + screen.getClass().getName() + ": " + AppHost.texts(screen.getWindow().getDecorView()));
        }
        // The app's delayed messages (the image loader's delivery, the 1 s that a list keeps "Loading…" after a
        // page) run on the device's clock, which AppHost.waitFor does not move: 2 s of it pass before the picture.
        for (int i = 0; i < 20; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            AppHost.waitFor(() -> false, 50);
        }
        File file = new File(System.getProperty("screenshot.file", "target/app-screen.png"));
        AppHost.screenshot(screen, file.getPath());
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}

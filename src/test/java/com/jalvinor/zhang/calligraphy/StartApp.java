package com.jalvinor.zhang.calligraphy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The start command (build/start): runs the app from its LAUNCHER activity, taps what the system
 * property "taps" lists (one per line) and prints each screen it reaches to target/screens.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        try (PrintWriter out = new PrintWriter(new FileWriter("target/screens.txt"))) {
            AppDriver app = new AppDriver().launch();
            out.println(app.screen());
            for (String tap : System.getProperty("taps", "").split("\n")) {
                if (tap.isEmpty()) {
                    continue;
                }
                out.println("> " + tap);
                out.println(tap.equals("back") ? app.back().screen() : app.tap(tap).screen());
            }
        }
    }
}

/*
 * Tests the app's first screens through AppDriver: launch starts the launcher activity, a tap
 * answers its privacy prompt, and current() or screen() shows where the app ended up. Agreeing
 * leads to MainActivity and its tabs, and declining leaves no activity. A later launch in the same
 * test finds the earlier agreement and goes straight to MainActivity. The last test holds every
 * Kotlin IO worker so that the start screen's background step cannot run until the test releases
 * it.
 */
package com.jalvinor.zhang.calligraphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvinor.zhang.calligraphy.activity.MainActivity;
import com.jalvinor.zhang.calligraphy.activity.StartActivity;

import java.util.concurrent.CountDownLatch;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void agreeingToPrivacyGoesThroughLauncherToMainWithFourTabs() throws Exception {
        // launch settles the main looper until 400 ms pass with nothing running, so current() is
        // the screen the app stopped on.
        AppDriver app = new AppDriver().launch();
        assertTrue(app.current() instanceof StartActivity);
        assertNotNull(app.find("同意"));

        app.tap("同意");

        // screen() as the message lists the front activity and its texts when the assertion fails.
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        for (String tab : new String[] {"首页", "表情", "壁纸", "我的"}) {
            assertNotNull(tab, app.find(tab));
        }
    }

    @Test
    public void disagreeingClosesAndAgreeingIsRemembered() throws Exception {
        AppDriver first = new AppDriver().launch();
        first.tap("不同意");
        // With an empty activity stack, screen() begins with "(app closed)"; splitting on ":"
        // keeps just that header.
        assertEquals("(app closed)", first.screen().split(":")[0]);

        // A new driver only restarts activities and clears the event bus, so what the app stored
        // on this agreement is still there for the next launch.
        new AppDriver().launch().tap("同意");
        AppDriver again = new AppDriver().launch();
        assertTrue(again.screen(), again.current() instanceof MainActivity);
    }

    @Test
    public void privacyShowsWhenTheStartsBackgroundStepEndsAfterTheScreenIsUp() throws Exception {
        // Every IO worker is busy, as on a slow phone: StartActivity's background step waits.
        CountDownLatch slow = new CountDownLatch(1);
        // Dispatchers.IO allows max(64, cores) threads by default; each task here blocks one of
        // them on the latch, so later IO work waits in the queue.
        for (int i = 0; i < Math.max(64, Runtime.getRuntime().availableProcessors()); i++) {
            Dispatchers.getIO().dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                try {
                    slow.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        AppDriver app = new AppDriver().launch();
        assertNull(app.find("同意"));

        // Releases every blocked worker; settle then runs the queued step before the tap looks for
        // the prompt.
        slow.countDown();
        app.settle().tap("同意");
        assertTrue(app.screen(), app.current() instanceof MainActivity);
    }
}

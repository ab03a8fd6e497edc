/*
 * Checks the screens that call the backend: ad config at launch, the update dialog or promo card
 * on MainActivity, the switch values, the support QQ and the policy page. Most tests use the stub
 * server at R.string.server_url and compare what the app applied with that server's properties
 * files under stubs/server/data. serveOwn instead points ApiConfig.baseUrl at a local HttpServer
 * that either forwards a call to the stub or answers 500. freshProcess resets ApiConfig and
 * AdConfig before and after every test, and stopOwnServer closes the local server.
 */
package com.jalvinor.zhang.calligraphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.jalvinor.zhang.calligraphy.activity.MainActivity;
import com.jalvinor.zhang.calligraphy.activity.PrivacyActivity;
import com.jalvinor.zhang.calligraphy.ad.AdConfig;
import com.jalvinor.zhang.calligraphy.common.ApiConfig;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.VipCenterActivity;
import com.jalvinor.zhang.calligraphy.util.SwitchConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issue 3: the screens that talk to the backend, against the stub server and its data files
 * (stubs/server); a server of the test's own stands for a failing one.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    /**
     * Channel keys in the data files are this plus ".xiaomi." or ".oppo." and the field name.
     */
    private static final String PACKAGE = "com.jalvinor.zhang.calligraphy";
    /**
     * Set only by serveOwn; stays null in tests that use the stub server.
     */
    private HttpServer own;

    /** App statics outlive a test in Robolectric: each test starts (and leaves them) as a new process. */
    @Before
    @After
    public void freshProcess() {
        // Clears any address serveOwn set, so the next test starts without that redirect.
        ApiConfig.baseUrl = null;
        ApiConfig.kefuQq = "";
        ApiConfig.appKey = "YOUR_UMENG_APP_KEY";
        // Resets the ad fields so the assertions see only what this test's launch applied.
        AdConfig.setSplashCodeId("YOUR_SPLASH_CODE_ID");
        AdConfig.adDisabled = false;
        AdConfig.showSplashAd = true;
    }

    @After
    public void stopOwnServer() {
        // Only tests that called serveOwn have a server; stop(0) closes it without waiting for
        // open exchanges.
        if (own != null) {
            own.stop(0);
        }
    }

    @Test
    public void launcherAppliesServedAdConfigForItsChannelThenOpensMain() throws Exception {
        AppDriver app = new AppDriver().launch().tap("同意");

        assertTrue(app.screen(), app.current() instanceof MainActivity);
        Properties ads = data("ads.properties");
        // The launch is expected to pick the xiaomi entries, read as PACKAGE + ".xiaomi." + field.
        String xiaomi = PACKAGE + ".xiaomi.";
        assertEquals(ads.getProperty(xiaomi + "splashCodeId"), AdConfig.getSplashCodeId());
        assertEquals(ads.getProperty(xiaomi + "umengId"), ApiConfig.appKey);
        // Its xiaomi field (2.3.6) keeps ads on; the huawei field's 2.3.7 is another channel's.
        assertEquals("2.3.7", ads.getProperty(xiaomi + "huawei"));
        assertFalse(AdConfig.adDisabled);
    }

    @Test
    public void closeAdFromServerTurnsAdsOffWhateverTheChannelField() throws Exception {
        // The stub server's config of the oppo package (closeAd=1, isShowSplashAd=1) answers.
        String oppo = stubUrl() + "api/queryAdIdByPackage?packageName=" + PACKAGE + ".oppo";
        // Only the ad config query is forwarded, to the stub's oppo answer; every other path gets
        // a 500.
        serveOwn(path -> path.endsWith("queryAdIdByPackage") ? call(oppo, null) : null);

        AppDriver app = new AppDriver().launch().tap("同意");

        assertTrue(app.screen(), app.current() instanceof MainActivity);
        // The splash id matches the oppo entry, so the served answer sets it, whichever channel
        // the build has.
        assertEquals(data("ads.properties").getProperty(PACKAGE + ".oppo.splashCodeId"), AdConfig.getSplashCodeId());
        assertTrue(AdConfig.adDisabled);
        assertFalse(AdConfig.showSplashAd);
    }

    @Test
    public void failingServerTriesAdConfigThreeTimesThenOpensMain() throws Exception {
        // Atomic because the server's handler runs on its own thread; it counts only ad config
        // requests.
        AtomicInteger tries = new AtomicInteger();
        serveOwn(path -> {
            if (path.endsWith("queryAdIdByPackage")) {
                tries.incrementAndGet();
            }
            return null;
        });

        // On a phone an error nobody handles ends the app.
        List<Throwable> crashes = new ArrayList<>();
        // Errors that reach this thread's uncaught handler during launch are collected here rather
        // than failing the run.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        AppDriver app;
        try {
            app = new AppDriver().launch().tap("同意");
        } finally {
            // Restored in finally so the collecting handler never outlives this test.
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }

        assertTrue(app.screen(), app.current() instanceof MainActivity);
        // Comparing toString puts any collected errors into the failure message.
        assertEquals("[]", crashes.toString());
        assertEquals(3, tries.get());
    }

    @Test
    public void newerVersionOnServerShowsUpdateDialogInsteadOfPromo() throws Exception {
        // nanoTime makes the notes unique, so only this test's setting can match the dialog's
        // message.
        String notes = "BackendTest " + System.nanoTime();
        // A form POST that changes state on the shared stub server; the finally block sets the
        // version back.
        call(stubUrl() + "admin/setUpdate", "versionName=2.4.0&isRenew=0&renewContent=" + URLEncoder.encode(notes, "UTF-8"));
        try {
            AppDriver app = new AppDriver().launch().tap("同意");

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(app.screen(), dialog != null && dialog.isShowing());
            // The dialog's context wraps the front activity, so the dialog shows over the screen
            // the driver ended on.
            assertSame(app.current(), ((ContextWrapper) dialog.getContext()).getBaseContext());
            assertEquals("发现新版本 V2.4.0", shadowOf(dialog).getTitle().toString());
            assertEquals(notes, shadowOf(dialog).getMessage().toString());
            assertNull(app.screen(), app.find("开通会员"));
        } finally {
            // Sets only versionName back, so later tests see no newer version.
            call(stubUrl() + "admin/setUpdate", "versionName=2.3.7");
        }
    }

    @Test
    public void noUpdateShowsServersPromoCardThatOpensVipCenter() throws Exception {
        AppDriver app = new AppDriver().launch().tap("同意");

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(app.screen(), app.find("开通会员"));
        // tap climbs from the matching text to the nearest ancestor with a click listener.
        app.tap("开通会员");
        assertTrue(app.screen(), app.current() instanceof VipCenterActivity);
    }

    @Test
    public void switchValuesAreReadFromServer() throws Exception {
        // Empties both switches so the wait below can tell when the server's values have been
        // applied.
        setStatic(SwitchConfig.class, "payReferer", "");
        setStatic(SwitchConfig.class, "needVip", false);

        // setup() runs MainActivity directly, without the launcher or the privacy prompt.
        Robolectric.buildActivity(MainActivity.class).setup();
        // waitFor gives up silently after about 5 s; the assertions below then report a failure.
        waitFor(() -> !SwitchConfig.getPayReferer().isEmpty());

        Properties switches = data("switch.properties");
        assertEquals(switches.getProperty("payReferer"), SwitchConfig.getPayReferer());
        assertEquals(Boolean.parseBoolean(switches.getProperty("if_need_vip")), SwitchConfig.getNeedVip());
    }

    @Test
    public void aboutUsShowsSupportQqFromServer() throws Exception {
        // "#recycler_mine[1]" taps the second child of the view with id recycler_mine.
        AppDriver app = new AppDriver().launch().tap("同意").tap("我的").tap("#recycler_mine[1]");

        String qq = data("app.properties").getProperty("kefuQq");
        // find matches whole texts only, so the label and the number must be exactly this string.
        assertNotNull(app.screen(), app.find("客服QQ: " + qq));
    }

    @Test
    public void policyPageComesFromServerAndBackGoesBackInPageFirst() throws Exception {
        // openPolicy returns an activity that is created but never resumed.
        PrivacyActivity page = openPolicy();
        WebView webView = page.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);

        // The served page is the stub URL, then "m/", then the policy file's value for this
        // package.
        String served = stubUrl() + "m/" + data("policy.properties").getProperty(PACKAGE + ".policy");
        assertEquals(served, web.getLastLoadedUrl());
        // No script is evaluated when the page comes from the server.
        assertNull(web.getLastEvaluatedJavascript());

        // A link followed inside the page: back returns to the policy, a second back leaves.
        web.pushEntryToHistory(served);
        // Two history entries make goBack possible, so the first back stays on the page.
        web.pushEntryToHistory(served + "#sdk");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(served, webView.getOriginalUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failingServerGivesLocalPolicyPageFilledInByTheApp() throws Exception {
        // Every request fails with a 500.
        serveOwn(path -> null);

        ShadowWebView web = shadowOf((WebView) openPolicy().findViewById(R.id.webView));

        assertEquals("file:///android_asset/privacy_policy.html", web.getLastLoadedUrl());
        assertEquals("setQQ('或者添加QQ：123456789与我们取得联系。')", web.getLastEvaluatedJavascript());
        // The local page (with its scripts) defines every function the app calls on it.
        String page = asset("privacy_policy.html");
        // Appends each script file the page references, so functions defined in those count too.
        for (Matcher script = Pattern.compile("<script src=\"(.+?)\"").matcher(page); script.find(); ) {
            page += asset(script.group(1));
        }
        for (String function : new String[] {"setOSVersion", "setAppVersion", "setPhoneModel", "setPhoneBrand",
                "setSDKVersion", "setCompany", "textModify", "setVipContent", "setNotice", "setQQ"}) {
            assertTrue(function, page.contains("function " + function + "("));
        }
    }

    /** PrivacyActivity type 0, its pages reported as loaded, once the server has answered. */
    private static PrivacyActivity openPolicy() throws Exception {
        // Type 0 asks PrivacyActivity for the policy page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", 0);
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).create().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        // Reports page loads as finished, so code waiting on the WebView client can go on.
        web.performSuccessfulPageLoadClientCallbacks();
        // A URL is loaded once the server has answered or failed.
        waitFor(() -> web.getLastLoadedUrl() != null);
        // One more idle runs main-thread work posted after that load, such as the evaluated
        // script.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Points the app at a server of the test's own: answer(path) is the body, null an HTTP 500. */
    private void serveOwn(Function<String, byte[]> answer) throws IOException {
        // Port 0 takes any free port on the loopback address.
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", exchange -> {
            // The path has no query string, which is why the handlers test it with endsWith.
            byte[] body = answer.apply(exchange.getRequestURI().getPath());
            // A length of -1 sends headers with no body; otherwise the body has a fixed length.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        own.start();
        // Ends in "/" so the app can append API paths directly.
        ApiConfig.baseUrl = "http://127.0.0.1:" + own.getAddress().getPort() + "/";
    }

    private static String stubUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    /** A GET, or a form POST; the answer's body. */
    private static byte[] call(String url, String form) {
        try {
            // setDoOutput turns the request into a POST carrying the form bytes.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                // A non-2xx answer makes getInputStream throw, which surfaces here as an
                // UncheckedIOException.
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Properties data(String name) throws IOException {
        Properties properties = new Properties();
        // The path is relative, resolved against the test's working directory.
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data", name), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        return properties;
    }

    private static String asset(String name) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on this class itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idling the looper and sleeping 25 ms, about 5 s in all.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}

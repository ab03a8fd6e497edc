/*
 * Exercises the fonts screens end to end under Robolectric: the type tabs and the paged all-fonts
 * list, downloading with progress, applying into the theme folder, the preview screen, the
 * download list and the all-files-access gate. Expected font names and sizes come from the same
 * local server at port 8765 that the app lists from. signIn registers accounts there and puts the
 * logged-in User into UserSession before the next main() launch. Offline cases point
 * ApiConfig.baseUrl at a dead address, and storeBack sets it back to null after every test. Dialog
 * texts are collected through tap, which reports only the dialogs shown during that tap.
 */
package com.jalvinor.zhang.calligraphy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.gson.Gson;
import com.jalvinor.zhang.calligraphy.activity.ApplyHelpActivity;
import com.jalvinor.zhang.calligraphy.activity.DownloadListActivity;
import com.jalvinor.zhang.calligraphy.activity.FontPreviewActivity;
import com.jalvinor.zhang.calligraphy.activity.MainActivity;
import com.jalvinor.zhang.calligraphy.activity.StartActivity;
import com.jalvinor.zhang.calligraphy.adapter.FontsAdapter;
import com.jalvinor.zhang.calligraphy.adapter.FontsTypeAdapter;
import com.jalvinor.zhang.calligraphy.common.ApiConfig;
import com.jalvinor.zhang.calligraphy.common.Md5Util;
import com.jalvinor.zhang.calligraphy.common.UserSession;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.User;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.LoginIndexActivity;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.VipCenterActivity;
import com.jalvinor.zhang.calligraphy.util.oss.OssFile;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Issue 5: fonts list, download, install, preview and download list, against the stub server's store. */
@RunWith(RobolectricTestRunner.class)
public class FontsTest {
    /**
     * Loopback port 1, used as ApiConfig.baseUrl to make store and download requests fail.
     */
    private static final String OFFLINE = "http://127.0.0.1:1/";

    @After
    public void storeBack() {
        // The tests use null to bring the reachable store back, so resetting here keeps an offline
        // base URL from leaking into the next test.
        ApiConfig.baseUrl = null;
    }

    /**
     * Without a form the request is a plain GET; with one the form is written as the body, which
     * makes HttpURLConnection POST. The body comes back as UTF-8 text, and an error status makes
     * getInputStream throw.
     */
    private static String server(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The store's listing for one font type, queried with the URL-encoded prefix "字体/<type>"; each
     * entry carries fileName and size.
     */
    private static JSONArray store(String type) throws Exception {
        return new JSONArray(server("oss/list?prefix=" + URLEncoder.encode("字体/" + type, "UTF-8"), null));
    }

    /**
     * The file name of entry i for a type; each call fetches the listing again.
     */
    private static String font(String type, int i) throws Exception {
        return store(type).getJSONObject(i).getString("fileName");
    }

    /** Signs in (as the login screens do) a server account, VIP or not. */
    private static void signIn(String name, int vip) throws Exception {
        // The password is hashed with Md5Util, sent on both register and login, and set on the
        // User before it goes into UserSession.
        String pwd = Md5Util.md5("fonts-pass");
        server("api/doRegisterOnNew", "loginType=1&username=" + name + "&pwd=" + pwd);
        server("admin/setVip", "username=" + name + "&vip=" + vip);
        // The User is parsed from the "obj" object of the login response.
        User user = new Gson().fromJson(new JSONObject(server("api/doLoginOnNew", "username=" + name + "&pwd=" + pwd))
                .getJSONObject("obj").toString(), User.class);
        user.setPassword(pwd);
        UserSession.getInstance().setUser(user);
    }

    /** The 首页 tab of a fresh start (privacy agreed, VIP promo card closed). */
    private static AppDriver main() throws Exception {
        AppDriver app = new AppDriver().launch();
        // Stays on the start screen for at most 10 rounds, tapping the agree button when it can be
        // found and otherwise only letting work settle.
        for (int i = 0; i < 10 && app.current() instanceof StartActivity; i++) {
            (app.find("同意") != null ? app.tap("同意") : app).settle();
        }
        Dialog promo = ShadowDialog.getLatestDialog();
        if (promo != null && promo.isShowing()) {
            app.back();
        }
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        return app;
    }

    /**
     * The app's font download folder, as App reports it; downloads() counts every entry there,
     * whatever its name.
     */
    private static File download(String name) {
        return new File(App.getInstance().getDownloadPath(), name);
    }

    private static int downloads() {
        return new File(App.getInstance().getDownloadPath()).list().length;
    }

    /**
     * Where applying a font copies it: a theme folder under external storage.
     */
    private static File installed(String name) {
        return new File(Environment.getExternalStorageDirectory(), "MIUI/theme/" + name);
    }

    /**
     * Row counts laid-out child views of the list, and id picks a view inside that row.
     */
    private static View row(AppDriver app, String list, int row, int id) {
        return ((ViewGroup) app.find(list)).getChildAt(row).findViewById(id);
    }

    /** Taps (a view in row n of a list); returns the texts of the dialogs and tips that showed. */
    private static String tap(AppDriver app, String what, int... rowAndId) throws Exception {
        // Counts dialogs already shown so that only the ones this tap opened are reported.
        int from = ShadowDialog.getShownDialogs().size();
        if (rowAndId.length == 0) {
            app.tap(what);
        } else {
            // Row buttons are clicked directly and then settled, because they are reached by row
            // and id rather than by a selector.
            row(app, what, rowAndId[0], rowAndId[1]).performClick();
            app.settle();
        }
        StringBuilder out = new StringBuilder();
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (Dialog d : all.subList(from, all.size())) {
            // A dialog that holds the pb_download bar gets its progress appended, read after the
            // tap settled, so a download reads like "正在下载字体…(37%)|下载成功|".
            ProgressBar bar = d.findViewById(R.id.pb_download);
            out.append(text(d.getWindow().getDecorView())).append(bar == null ? "" : "(" + bar.getProgress() + "%)").append('|');
        }
        return out.toString();
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Sets all-files access; with an app, as the user's answer on the settings page it opened. */
    private static void allFilesAccess(int mode, AppDriver app) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Sets the all-files-access app op for this app's uid and package, which the shadow
        // AppOpsManager then reports to the app.
        ctx.getSystemService(AppOpsManager.class).setMode("android:manage_external_storage", ctx.getApplicationInfo().uid, ctx.getPackageName(), mode);
        if (app != null) {
            // Delivers a result for the all-files-access settings intent to the current activity,
            // with result code 0 and no data, as if the user had come back from that page.
            shadowOf(app.current()).receiveResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + ctx.getPackageName())), 0, null);
            app.settle();
        }
    }

    @Test
    public void listsEachTypeFromTheStoreAndAllLoadsTheNextTypeOnScrollUntilTheLast() throws Exception {
        AppDriver app = main();
        List<String> all = new ArrayList<>();
        List<?> types = ((FontsTypeAdapter) ((RecyclerView) app.find("#recycler_fonts_type")).getAdapter()).getData();
        // The first type entry is skipped; every other entry is a store prefix whose file names
        // are appended in order, and that list is what 全部 must finally show.
        for (Object type : types.subList(1, types.size())) {
            JSONArray files = store((String) type);
            for (int i = 0; i < files.length(); i++) {
                all.add(files.getJSONObject(i).getString("fileName"));
            }
        }
        app.tap("宋体");
        // A font row shows its file name without ".ttf".
        assertNotNull(app.screen(), app.find(font("宋体", 1).replace(".ttf", "")));
        app.tap("全部");
        RecyclerView list = (RecyclerView) app.find("#recycler_fonts");
        FontsAdapter fonts = (FontsAdapter) list.getAdapter();
        // Scrolls to the last row and settles, for at most 20 rounds, until the load-more module
        // reports End.
        for (int i = 0; i < 20 && fonts.getLoadMoreModule().getLoadMoreStatus() != LoadMoreStatus.End; i++) {
            list.scrollToPosition(fonts.getItemCount() - 1);
            app.settle();
        }
        List<String> shown = new ArrayList<>();
        for (OssFile font : fonts.getData()) {
            shown.add(font.getFileName());
        }
        assertEquals(all, shown);
    }

    @Test
    public void unreachableStoreShowsTheErrorTipUntilALoadedTypeIsShownAgain() throws Exception {
        // With the store offline from launch, the first type shows the network error tip.
        ApiConfig.baseUrl = OFFLINE;
        AppDriver app = main();
        assertNotNull(app.screen(), app.find("网络异常，加载失败"));
        // 黑体 loads while the store is up, then the store goes offline again and 宋体 fails.
        ApiConfig.baseUrl = null;
        app.tap("黑体");
        ApiConfig.baseUrl = OFFLINE;
        app.tap("宋体");
        assertNotNull(app.screen(), app.find("网络异常，加载失败"));
        app.tap("黑体");
        // Going back to the loaded 黑体 while still offline clears the error and shows its fonts
        // again.
        assertNull(app.screen(), app.find("网络异常，加载失败"));
        assertNotNull(app.screen(), app.find(font("黑体", 0).replace(".ttf", "")));
    }

    @Test
    public void freeRowDownloadsWithProgressSaysDownloadedThenAppliesIntoTheTheme() throws Exception {
        AppDriver app = main();
        JSONObject first = store("黑体").getJSONObject(0);
        String name = first.getString("fileName");
        String shown = tap(app, "下载");
        // One tap shows a progress dialog with a nonzero percent, then a success dialog, and
        // nothing else.
        assertTrue(shown, shown.matches("正在下载字体…\\([1-9]\\d*%\\)\\|下载成功\\|"));
        // The saved file must be as long as the size the store lists.
        assertEquals(first.getLong("size"), download(name).length());
        // A second tap only says the font is already downloaded.
        assertEquals("字体已下载|", tap(app, "下载"));
        // 应用 on a downloaded font opens the help screen and copies the file into the theme folder
        // at full size.
        app.tap("应用");
        assertTrue(app.screen(), app.current() instanceof ApplyHelpActivity);
        assertEquals(first.getLong("size"), installed(name).length());

        app.back();
        // Applying row 1, which was never downloaded, downloads it first and then installs it.
        tap(app, "#recycler_fonts", 1, R.id.apply);
        assertTrue(app.screen(), app.current() instanceof ApplyHelpActivity);
        assertTrue(download(font("黑体", 1)).exists() && installed(font("黑体", 1)).exists());
    }

    @Test
    public void failedDownloadSaysSoAndLeavesNoFile() throws Exception {
        AppDriver app = main();
        ApiConfig.baseUrl = OFFLINE;
        // A failed download ends with the network-failure dialog; the same happens from the
        // preview's install button.
        assertTrue(tap(app, "下载").endsWith("下载失败，请检查网络是否异常|"));
        app.tap("#recycler_fonts[0]");
        assertTrue(tap(app, "#qib_install").endsWith("下载失败，请检查网络是否异常|"));
        assertTrue(app.screen(), app.current() instanceof FontPreviewActivity);
        // Neither failure leaves any entry in the download folder.
        assertEquals(0, downloads());
    }

    @Test
    public void aDownloadEndingAfterTheMainScreenClosedIsDroppedWithoutACrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // A default handler is swapped in to record exceptions thrown on any thread, and it is
        // restored in the finally block.
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A server socket on a free loopback port with a backlog of 1 takes the download request
        // and holds it unanswered.
        try (ServerSocket store = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppDriver app = main();
            ApiConfig.baseUrl = "http://127.0.0.1:" + store.getLocalPort() + "/";
            tap(app, "下载");
            try (Socket download = store.accept()) {
                // The main screen is finished while the download is still waiting on its response.
                app.current().finish();
                app.settle();
                // Only now does the download get its answer, a 404, so it ends after the screen is
                // gone.
                download.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                // Gives the download's thread time to handle the response before the checks.
                Thread.sleep(500);
            }
            assertNull(app.current());
            // No thread may have thrown while the late result came in.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    @Test
    public void gatedRowsSendLoggedOutToLoginNonVipToVipCenterAndLetVipDownload() throws Exception {
        AppDriver app = main();
        // Row 3's download while signed out opens login, and so does installing from the first 宋体
        // font's preview.
        tap(app, "#recycler_fonts", 3, R.id.download);
        assertTrue(app.screen(), app.current() instanceof LoginIndexActivity);
        app.back().tap("宋体").tap("#recycler_fonts[0]").tap("#qib_install");
        assertTrue(app.screen(), app.current() instanceof LoginIndexActivity);

        // A signed-in non-VIP account is sent to the VIP center by 应用 and downloads nothing.
        signIn("fonts5plain", 0);
        app = main().tap("宋体").tap("应用");
        assertTrue(app.screen(), app.current() instanceof VipCenterActivity);
        assertEquals(0, downloads());

        // A VIP account's 下载 on 宋体 saves that type's first font, and it is the folder's only file.
        signIn("fonts5vip", 1);
        main().tap("宋体").tap("下载");
        assertTrue(download(font("宋体", 0)).exists());
        assertEquals(1, downloads());
    }

    @Test
    public void previewShowsTitleAndImageInstallsDownloadingFirstAndDeletesOnConfirm() throws Exception {
        // The preview title is the font name without ".ttf", and its image is 320 wide.
        AppDriver app = main().tap("#recycler_fonts[0]");
        String name = font("黑体", 0);
        assertEquals(name.replace(".ttf", ""), ((QMUITopBarLayout) app.find("#topBar")).getTopBar().getTitle().toString());
        assertEquals(320, ((ImageView) app.find("#iv_font_content")).getDrawable().getIntrinsicWidth());
        // Installing from the preview downloads the font first, then installs it.
        app.tap("#qib_install");
        assertTrue(app.screen(), app.current() instanceof ApplyHelpActivity);
        assertTrue(download(name).exists() && installed(name).exists());

        // Cancelling the delete keeps the file; confirming it removes both the download and the
        // installed copy and stays on the preview.
        app.back().tap("#qib_download").tap("取消");
        assertTrue(download(name).exists());
        app.tap("#qib_download").tap("确定");
        assertTrue(app.screen(), app.current() instanceof FontPreviewActivity);
        assertFalse(download(name).exists() || installed(name).exists());
    }

    @Test
    public void downloadListShowsFontsWithIconsInstallsDeletesAndPreviewDeleteRemovesTheRow() throws Exception {
        // The empty list first shows its empty message.
        AppDriver app = main().tap("#download_list");
        assertNotNull(app.screen(), app.find("暂无下载字体"));
        app.back();
        tap(app, "#recycler_fonts", 0, R.id.download);
        tap(app, "#recycler_fonts", 1, R.id.download);
        // A file created directly in the download folder does not add a row: the list still counts
        // the two downloaded fonts.
        assertTrue(download("other.ttf").createNewFile());
        app.tap("#download_list");
        assertEquals(2, ((RecyclerView) app.find("#recycler_download")).getAdapter().getItemCount());
        // Row names, with ".ttf" added back, give the file names to check on disk.
        String first = ((TextView) row(app, "#recycler_download", 0, R.id.tvFontName)).getText() + ".ttf";
        String second = ((TextView) row(app, "#recycler_download", 1, R.id.tvFontName)).getText() + ".ttf";

        // 安装 on the first row installs it; 删除 then 确定 removes both copies and its row.
        app.tap("安装");
        assertTrue(app.screen(), app.current() instanceof ApplyHelpActivity);
        assertTrue(installed(first).exists());
        app.back().tap("删除").tap("确定");
        assertFalse(download(first).exists() || installed(first).exists());
        assertNull(app.screen(), app.find(first.replace(".ttf", "")));

        // Deleting the remaining font from its preview returns to the download list, which is now
        // empty.
        app.tap("#recycler_download[0]").tap("#qib_download").tap("确定");
        assertTrue(app.screen(), app.current() instanceof DownloadListActivity);
        assertFalse(download(second).exists());
        assertNotNull(app.screen(), app.find("暂无下载字体"));
    }

    @Test
    public void withoutAllFilesAccessNothingDownloadsAndTheListAsksForItUntilGranted() throws Exception {
        AppDriver app = main();
        // Access is denied before the tap, and the settings page the download opened is answered
        // with a denial too.
        allFilesAccess(AppOpsManager.MODE_IGNORED, null);
        app.tap("下载");
        allFilesAccess(AppOpsManager.MODE_IGNORED, app);
        assertEquals(0, downloads());
        app.tap("#download_list");
        assertNotNull(app.screen(), app.find("需要存储权限才能查看已下载的字体"));
        // 去授权 opens settings; granting access there makes the list drop its request and show the
        // empty message.
        app.tap("去授权");
        allFilesAccess(AppOpsManager.MODE_ALLOWED, app);
        assertNull(app.screen(), app.find("去授权"));
        assertNotNull(app.screen(), app.find("暂无下载字体"));
    }
}

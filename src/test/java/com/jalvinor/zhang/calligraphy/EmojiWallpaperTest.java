/*
 * Drives the app through its emoji and wallpaper tabs with AppDriver under Robolectric. It checks
 * what each list holds against the bundled assets, which page a preview opens at, that favourites
 * outlast a second launch, and what gets saved into the public Pictures folder. Each test starts
 * from main(), which launches an app, accepts the prompt if it is shown and closes the promo
 * dialog. Every launched driver is kept in apps, so closeApps can back out of it afterwards. The
 * gated-download case sets up accounts on a local HTTP server at port 8765.
 */
package com.jalvinor.zhang.calligraphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvinor.zhang.calligraphy.activity.EmojiListActivity;
import com.jalvinor.zhang.calligraphy.activity.EmojiPreviewActivity;
import com.jalvinor.zhang.calligraphy.activity.MainActivity;
import com.jalvinor.zhang.calligraphy.activity.WallpaperListActivity;
import com.jalvinor.zhang.calligraphy.activity.WallpaperPreviewActivity;
import com.jalvinor.zhang.calligraphy.common.Md5Util;
import com.jalvinor.zhang.calligraphy.entity.EmojiTypeModel;
import com.jalvinor.zhang.calligraphy.entity.WallpaperModel;
import com.jalvinor.zhang.calligraphy.entity.WallpaperTypeModel;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.LoginIndexActivity;
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.VipCenterActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 6: emoji and wallpapers browsed, favourited and downloaded, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class EmojiWallpaperTest {
    /**
     * Tip text that tapForTip is expected to return after a first, successful save; THERE is the
     * tip for a file already saved.
     */
    private static final String SAVED = "已下载至：Pictures/书法字体";
    private static final String THERE = "已下载：Pictures/书法字体";

    /**
     * Every driver made by main(), including the second launch in the restart tests, so that each
     * one is closed after the test.
     */
    private final List<AppDriver> apps = new ArrayList<>();

    /** Closes the test's apps: the event bus outlives a test and would hand them later ad events. */
    @After
    public void closeApps() throws Exception {
        for (AppDriver app : apps) {
            // Backs out while an activity is still current, with at most 9 presses, so a screen
            // that ignores back cannot loop forever.
            for (int i = 0; i < 9 && app.current() != null; i++) {
                app.back();
            }
        }
    }

    /** The main screen after agreeing to the privacy dialog, with the VIP promo card closed. */
    private AppDriver main() throws Exception {
        AppDriver app = new AppDriver().launch();
        apps.add(app);
        // The agreement prompt is tapped only when its button can be found, so launches that skip
        // it still reach the main screen.
        if (app.find("同意") != null) {
            app.tap("同意");
        }
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        // A promo dialog counts only if it is the latest dialog and still showing; one back press
        // closes it before the tab is used.
        Dialog promo = ShadowDialog.getLatestDialog();
        if (promo != null && promo.isShowing()) {
            app.back();
        }
        return app;
    }

    private static String[] assets(String folder) throws Exception {
        return RuntimeEnvironment.getApplication().getAssets().list(folder);
    }

    /**
     * The data list behind a RecyclerView's adapter, found by selector; for emoji lists its items
     * are URL strings, for wallpaper lists WallpaperModel objects.
     */
    private static List<?> rows(AppDriver app, String list) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) app.find(list)).getAdapter()).getData();
    }

    /**
     * The adapter position of the first fully visible item, which is the page a preview pager
     * shows; it is -1 while no item is fully in view.
     */
    private static int page(AppDriver app, String list) {
        return ((LinearLayoutManager) ((RecyclerView) app.find(list)).getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private static String title(AppDriver app) {
        return String.valueOf(((QMUITopBarLayout) app.find("#topBar")).getTopBar().getTitle());
    }

    /** Taps; the text of the last tip shown. */
    private static String tapForTip(AppDriver app, String what) throws Exception {
        // Clearing the shadow first means the loop sees only dialogs shown by this tap; each
        // QMUITipDialog found overwrites tip, so the last one wins, and "" comes back when no tip
        // appeared.
        ShadowDialog.reset();
        app.tap(what);
        String tip = "";
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            tip = shown instanceof QMUITipDialog ? text(shown.getWindow().getDecorView()) : tip;
        }
        return tip;
    }

    private static String text(View view) {
        // Joins the text of every TextView in the tree, depth first; a tip layout holding an icon
        // and one label yields just that label.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Where downloads are expected: a 书法字体 folder inside the public Pictures directory.
     */
    private static File pictures(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "书法字体"), name);
    }

    private static void server(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Only the status is checked; the response body is never read.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void emojiTabShowsTheTypesCategoryTabsFillTheGridAndATypeOpensItsList() throws Exception {
        AppDriver app = main().tap("表情");
        String[] types = {"日常斗图", "修仙系列", "滚动文字", "暴漫搞笑", "猫猫系列", "天线宝宝", "小猪佩奇", "那我+1"};
        List<?> cards = rows(app, "#recycler_emoji_type1");
        assertEquals(types.length, cards.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], ((EmojiTypeModel) cards.get(i)).getTitle());
            // A type card's icon must be the third file listed in that type's asset folder.
            assertEquals("file:///android_asset/emoji/" + types[i] + "/" + assets("emoji/" + types[i])[2], ((EmojiTypeModel) cards.get(i)).getIcon());
        }
        // The grid under the category tabs starts on 全部, whose expected size is the sum of the
        // four category folders' file counts.
        int all = 0;
        for (String category : new String[] {"暴漫熊猫", "沙雕小蓝人", "要饭", "道歉"}) {
            all += assets("emoji/" + category).length;
        }
        assertEquals(all, rows(app, "#recycler_emoji").size());
        app.tap("道歉");
        assertEquals(assets("emoji/道歉").length, rows(app, "#recycler_emoji").size());
        // The filtered grid lists the 道歉 files in asset order, so row 0 is the first listed file's
        // URL.
        assertEquals("file:///android_asset/emoji/道歉/" + assets("emoji/道歉")[0], rows(app, "#recycler_emoji").get(0));
        app.tap("全部");
        assertEquals(all, rows(app, "#recycler_emoji").size());

        app.tap("日常斗图");
        assertTrue(app.screen(), app.current() instanceof EmojiListActivity);
        assertEquals("日常斗图", title(app));
        assertEquals(assets("emoji/日常斗图").length, rows(app, "#recycler_emoji").size());
        app.tap("#recycler_emoji[2]");
        assertTrue(app.screen(), app.current() instanceof EmojiPreviewActivity);
        // The preview opens on the tapped item: tapping index 2 leaves page 2 fully visible.
        assertEquals(2, page(app, "#recycler_emoji"));
    }

    @Test
    public void emojiFavouriteIsListedSurvivesARestartAndIsRemoved() throws Exception {
        AppDriver app = main().tap("表情").tap("#qmui_common_icon_topbar_ic_shelf");
        assertEquals("收藏列表", title(app));
        assertNotNull(app.screen(), app.find("暂无收藏表情"));
        // Backs out of the empty favourites list, opens a 小猪佩奇 emoji and favourites it; the
        // button's selected state shows it took.
        app.back().tap("小猪佩奇").tap("#recycler_emoji[1]").tap("收藏");
        assertTrue(app.find("收藏").isSelected());

        // A second launch reads the favourite back, showing it outlasts the first app instance.
        app = main().tap("表情").tap("#qmui_common_icon_topbar_ic_shelf");
        String url = "file:///android_asset/emoji/小猪佩奇/" + assets("emoji/小猪佩奇")[1];
        assertEquals(Collections.singletonList(url), rows(app, "#recycler_emoji"));
        assertTrue(app.tap("#recycler_emoji[0]").find("收藏").isSelected());
        // Tapping 收藏 again on a favourite clears its selected state.
        assertFalse(app.tap("收藏").find("收藏").isSelected());
        app.back();
        // Back returns to the favourites list, which must now be empty and show the empty message.
        assertTrue(app.current() instanceof EmojiListActivity);
        assertEquals(0, rows(app, "#recycler_emoji").size());
        assertNotNull(app.screen(), app.find("暂无收藏表情"));
    }

    @Test
    public void freeEmojiDownloadsToPicturesOnceThenReportsItIsThere() throws Exception {
        AppDriver app = main().tap("表情").tap("道歉").tap("#recycler_emoji[2]");
        assertEquals(SAVED, tapForTip(app, "下载"));
        // The saved file is named after the asset file with ".png" appended.
        File file = pictures(assets("emoji/道歉")[2] + ".png");
        assertTrue(file.getPath(), file.isFile());
        // Exactly one path went to the media scanner, the saved file's.
        assertEquals(Collections.singleton(file.getPath()), ShadowMediaScannerConnection.getSavedPaths());
        // A second tap on the same emoji reports it is already there instead of saving again.
        assertEquals(THERE, tapForTip(app, "下载"));
    }

    @Test
    public void midScrollCollectAndDownloadWaitForAWholeEmoji() throws Exception {
        AppDriver app = main().tap("表情").tap("道歉").tap("#recycler_emoji[2]");
        RecyclerView pager = (RecyclerView) app.find("#recycler_emoji");
        // Scrolling half a page leaves two items each half visible, so no item is fully visible.
        pager.scrollBy(pager.getWidth() / 2, 0);
        assertEquals(-1, page(app, "#recycler_emoji"));
        // With no whole emoji in view, download shows no tip, and the next line shows collect
        // leaves the button unselected.
        assertEquals("", tapForTip(app, "下载"));
        assertFalse(app.tap("收藏").find("收藏").isSelected());
    }

    @Test
    public void wallpaperTabShowsBannerRowsAndOpensPreviewsListsAndFavourites() throws Exception {
        AppDriver app = main().tap("壁纸");
        String[] types = {"风景", "卡通", "明星", "炫酷", "萌宠", "游戏", "影视", "汽车", "美女"};
        List<?> rows = rows(app, "#recycler_wallpaper_type");
        assertEquals(types.length, rows.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], ((WallpaperTypeModel) rows.get(i)).getTitle());
        }
        // The banner opens a six-item preview at its last page, whose URL is 6_6.png.
        app.tap("#qiv2_banner");
        assertTrue(app.current() instanceof WallpaperPreviewActivity);
        assertEquals(6, rows(app, "#recycler_wallpaper").size());
        assertEquals(5, page(app, "#recycler_wallpaper"));
        assertEquals("file:///android_asset/wallpaperImg/6_6.png", ((WallpaperModel) rows(app, "#recycler_wallpaper").get(5)).getUrl());

        // #btn_3 opens the preview at index 2, whose URL is 1_3.png.
        app.back().tap("#btn_3");
        assertEquals(2, page(app, "#recycler_wallpaper"));
        assertEquals("file:///android_asset/wallpaperImg/1_3.png", ((WallpaperModel) rows(app, "#recycler_wallpaper").get(2)).getUrl());

        // Selector index 2 here opens the 卡通 list, which is data element 1 of the type rows, so
        // its size is compared with rows.get(1).
        app.back().tap("#recycler_wallpaper_type[2]");
        assertTrue(app.screen(), app.current() instanceof WallpaperListActivity);
        assertEquals("卡通", title(app));
        assertEquals(((WallpaperTypeModel) rows.get(1)).getData().size(), rows(app, "#recycler_wallpaper").size());
        // Tapping list item 1 opens the preview at page 1.
        assertEquals(1, page(app.tap("#recycler_wallpaper[1]"), "#recycler_wallpaper"));
        assertTrue(app.current() instanceof WallpaperPreviewActivity);

        // Two backs leave the preview and the list, back to the wallpaper tab and its favourites
        // button.
        app.back().back().tap("#topbar_collect");
        assertEquals("收藏列表", title(app));
        assertNotNull(app.screen(), app.find("暂无收藏壁纸"));
    }

    @Test
    public void wallpaperFavouriteIsListedSurvivesARestartAndIsRemoved() throws Exception {
        // #btn_2 opens a preview whose current wallpaper, 1_2.png, is favourited.
        AppDriver app = main().tap("壁纸").tap("#btn_2").tap("收藏");
        assertTrue(app.find("收藏").isSelected());

        app = main().tap("壁纸").tap("#topbar_collect");
        List<?> saved = rows(app, "#recycler_wallpaper");
        assertEquals(1, saved.size());
        assertEquals("file:///android_asset/wallpaperImg/1_2.png", ((WallpaperModel) saved.get(0)).getUrl());
        assertTrue(app.tap("#recycler_wallpaper[0]").find("收藏").isSelected());
        // Un-favouriting and backing out leaves the favourites list empty.
        app.tap("收藏").back();
        assertEquals(0, rows(app, "#recycler_wallpaper").size());
        assertNotNull(app.screen(), app.find("暂无收藏壁纸"));
    }

    @Test
    public void freeWallpaperDownloadsToPicturesOnceThenReportsItIsThere() throws Exception {
        AppDriver app = main().tap("壁纸").tap("#btn_3");
        assertEquals(SAVED, tapForTip(app, "下载"));
        File file = pictures("1_3.png");
        assertTrue(file.isFile());
        assertEquals(Collections.singleton(file.getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(THERE, tapForTip(app, "下载"));
    }

    @Test
    public void fourthDownloadAsksForLoginThenVipAndSavesOnlyForVip() throws Exception {
        // A name built from nanoTime, such as "ew123456789", so each run registers an account that
        // does not exist yet.
        String name = "ew" + System.nanoTime() % 1_000_000_000L;
        // The password is hashed with Md5Util before it is posted.
        server("api/doRegisterOnNew", "loginType=1&username=" + name + "&pwd=" + Md5Util.md5("secret12"));
        // Item 3 of 道歉 is gated: tapping its download while signed out opens the login screen.
        AppDriver app = main().tap("表情").tap("道歉").tap("#recycler_emoji[3]").tap("下载");
        assertTrue(app.screen(), app.current() instanceof LoginIndexActivity);
        app.tap("其他方式登录").tap("账号密码登录").tap("同意")
                .tap("#login_account=" + name).tap("#login_password=secret12").tap("登录");
        assertTrue(app.screen(), app.current() instanceof EmojiPreviewActivity);
        // Signed in but not VIP, the same download opens the VIP center, and so does a gated
        // wallpaper.
        app.tap("下载");
        assertTrue(app.screen(), app.current() instanceof VipCenterActivity);
        app.back().back().tap("壁纸").tap("#btn_4").tap("下载");
        assertTrue(app.screen(), app.current() instanceof VipCenterActivity);
        // None of the refused downloads reached the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        // After the account is made VIP, a fresh launch saves the same emoji and reports it saved.
        server("admin/setVip", "username=" + name + "&vip=1");
        app = main().tap("表情").tap("道歉").tap("#recycler_emoji[3]");
        assertEquals(SAVED, tapForTip(app, "下载"));
        assertTrue(pictures(assets("emoji/道歉")[3] + ".png").isFile());
    }
}

package com.jalvinor.zhang.calligraphy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalvinor.zhang.calligraphy.entity.WallpaperModel;
import com.jalvinor.zhang.calligraphy.util.AssetUtils;
import com.jalvinor.zhang.calligraphy.util.EmojiUtils;
import com.jalvinor.zhang.calligraphy.util.ThemeUtils;
import com.jalvinor.zhang.calligraphy.util.WallpaperUtils;
import com.jalvinor.zhang.calligraphy.util.oss.DownloadCallback;
import com.jalvinor.zhang.calligraphy.util.oss.OssDownloader;
import com.jalvinor.zhang.calligraphy.util.oss.OssFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class D2ScratchTest {
    private <T> T waitUi(AtomicReference<T> ref) throws Exception {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return ref.get();
    }

    @Test
    public void ossAndTheme() throws Exception {
        AtomicReference<List<OssFile>> list = new AtomicReference<>();
        CountDownLatch l1 = new CountDownLatch(1);
        OssDownloader.Companion.getInstance().listFiles("字体/黑体", files -> { list.set(files); l1.countDown(); return kotlin.Unit.INSTANCE; });
        assertTrue(l1.await(10, TimeUnit.SECONDS));
        System.out.println("LIST " + list.get().size() + " " + list.get().get(0).getFileName() + " " + list.get().get(0).getFileId());
        assertEquals(4, list.get().size());

        AtomicReference<File> done = new AtomicReference<>();
        AtomicLong progress = new AtomicLong();
        CountDownLatch l2 = new CountDownLatch(1);
        OssDownloader.Companion.getInstance().download(list.get().get(0).getFileId(), new DownloadCallback<File>() {
            @Override public void onProgress(long current, long total) { progress.set(current * 1000 + (total == current ? 1 : 0)); }
            @Override public void onComplete(File f) { done.set(f); l2.countDown(); }
        });
        assertTrue(l2.await(10, TimeUnit.SECONDS));
        System.out.println("DL " + done.get() + " " + done.get().length() + " progress " + progress.get());
        assertTrue(done.get().exists());
        assertEquals(1, progress.get() % 1000);

        CountDownLatch l3 = new CountDownLatch(1);
        OssDownloader.Companion.getInstance().download("字体/黑体/nope.ttf", new DownloadCallback<File>() {
            @Override public void onProgress(long c, long t) { }
            @Override public void onComplete(File f) { done.set(f); l3.countDown(); }
        });
        assertTrue(l3.await(10, TimeUnit.SECONDS));
        assertNull(done.get());

        File font = new File(App.getInstance().getDownloadPath2(), list.get().get(0).getFileName());
        AtomicReference<Boolean> ok = new AtomicReference<>();
        ThemeUtils.INSTANCE.installFont(font, r -> { ok.set(r); return kotlin.Unit.INSTANCE; });
        for (int i = 0; i < 100 && ok.get() == null; i++) Thread.sleep(20);
        assertTrue(ok.get());
        File installed = new File(android.os.Environment.getExternalStorageDirectory(), "MIUI/theme/" + font.getName());
        System.out.println("INSTALLED " + installed + " " + installed.exists());
        ThemeUtils.INSTANCE.deleteFont(font, true);
        assertFalse(font.exists());
        assertFalse(installed.exists());
    }

    @Test
    public void emojiAndWallpaper() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String d : new String[]{"", "emoji", "emoji/道歉", "wallpaper", "fontIcons"}) System.out.println("ASSETS[" + d + "] " + java.util.Arrays.toString(activity.getAssets().list(d)));
        try { System.out.println("OPEN " + activity.getAssets().open("wallpaper/1.json").available()); } catch (Exception e) { System.out.println("OPEN failed " + e); }
        AtomicReference<List<String>> emojis = new AtomicReference<>();
        EmojiUtils.INSTANCE.loadEmoji("道歉", activity, l -> { emojis.set(l); return kotlin.Unit.INSTANCE; });
        System.out.println("EMOJI " + waitUi(emojis));
        assertEquals(4, emojis.get().size());
        String url = emojis.get().get(0);
        try { java.io.InputStream in = activity.getAssets().open("emoji/道歉/01"); byte[] b = new byte[12]; System.out.println("HEAD read=" + in.read(b) + " " + java.util.Arrays.toString(b)); } catch (Exception e) { System.out.println("HEAD fail " + e); }
        assertEquals("png", AssetUtils.INSTANCE.getExtension(activity, url.replace("file:///android_asset/", "")));
        assertFalse(EmojiUtils.INSTANCE.isCollected(url));
        EmojiUtils.INSTANCE.addCollection(url);
        EmojiUtils.INSTANCE.addCollection(url);
        assertTrue(EmojiUtils.INSTANCE.isCollected(url));
        emojis.set(null);
        EmojiUtils.INSTANCE.loadEmoji("收藏列表", activity, l -> { emojis.set(l); return kotlin.Unit.INSTANCE; });
        assertEquals(1, waitUi(emojis).size());

        AtomicReference<List<WallpaperModel>> walls = new AtomicReference<>();
        WallpaperUtils.INSTANCE.loadWallpaper(6, activity, l -> { walls.set(l); return kotlin.Unit.INSTANCE; });
        assertEquals(6, waitUi(walls).size());
        String wurl = walls.get().get(5).getUrl();
        System.out.println("WALL " + wurl);
        WallpaperUtils.INSTANCE.addCollection(wurl);
        assertFalse(EmojiUtils.INSTANCE.isCollected(wurl));
        walls.set(null);
        WallpaperUtils.INSTANCE.loadWallpaper(0, activity, l -> { walls.set(l); return kotlin.Unit.INSTANCE; });
        assertEquals(wurl, waitUi(walls).get(0).getUrl());
        WallpaperUtils.INSTANCE.removeCollection(wurl);
        EmojiUtils.INSTANCE.removeCollection(url);
        assertFalse(WallpaperUtils.INSTANCE.isCollected(wurl));
        assertFalse(EmojiUtils.INSTANCE.isCollected(url));
    }

    @Test
    public void screens() throws Exception {
        AppDriver app = new AppDriver().launch();
        app.tap("同意");
        System.out.println("SCREEN-HOME " + app.screen());
        app.tap("窄黑体");
        System.out.println("SCREEN-PREVIEW " + app.screen());
        app.back();
        app.tap("表情");
        System.out.println("SCREEN-EMOJI " + app.screen());
        app.tap("道歉");
        app.tap("暴漫熊猫");
        System.out.println("SCREEN-EMOJI-TYPE " + app.screen());
        app.tap("日常斗图");
        System.out.println("SCREEN-EMOJI-LIST " + app.screen());
        app.back();
        app.tap("壁纸");
        System.out.println("SCREEN-WALL " + app.screen());
        app.tap("游戏");
        System.out.println("SCREEN-WALL-LIST " + app.screen());
    }
}

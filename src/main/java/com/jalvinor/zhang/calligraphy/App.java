package com.jalvinor.zhang.calligraphy;

import android.app.Application;
import android.os.Environment;

import org.litepal.LitePal;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.File;

/**
 * The application. Holds the one instance for code without a Context, and the folders that
 * downloads are saved to.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        // Requests subscribed without an error handler (the promo card, the VIP price list) log a
        // failed request instead of closing the app.
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
    }

    /**
     * Folder that fonts are downloaded to: Download/&lt;app name&gt; on shared storage. Created on
     * first use.
     */
    public String getDownloadPath() {
        return folder(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Folder that emojis and wallpapers are saved to: Pictures/&lt;app name&gt; on shared storage.
     * Created on first use.
     */
    public String getImgPath() {
        return folder(Environment.DIRECTORY_PICTURES);
    }

    private String folder(String type) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

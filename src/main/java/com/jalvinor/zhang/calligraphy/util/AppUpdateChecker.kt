package com.jalvinor.zhang.calligraphy.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.entity.AppUpdateModel
import com.jalvinor.zhang.calligraphy.entity.AppUpdateResp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp
import java.lang.ref.WeakReference

/**
 * Asks the server whether a newer version than this one exists, and offers it in a dialog on the
 * screen in front.
 */
object AppUpdateChecker {
    /**
     * Version of this build, as AboutUsActivity shows it.
     */
    private const val VERSION_NAME = "2.3.7"

    /**
     * The activity in front, for the dialog.
     */
    private var resumed: WeakReference<Activity>? = null

    private val tracker = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumed = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                if (resumed?.get() === activity) resumed = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * The callback gets the server's code on the main thread: 200 when a newer version was
     * offered (the dialog is shown), another code when there is none, -1 when the server can't
     * be reached.
     */
    @JvmStatic
    fun checkAppUpdate(callback: (Int) -> Unit) {
        // On the App running now, once: a new App (each test in Robolectric) is tracked too.
        App.getInstance().unregisterActivityLifecycleCallbacks(tracker)
        App.getInstance().registerActivityLifecycleCallbacks(tracker)
        RxHttp.postForm("api/checkAppUpdate")
            .add("packageName", App.getInstance().packageName)
            .add("versionName", VERSION_NAME)
            .add("channel", App.getInstance().getString(R.string.app_channel))
            .asClass(AppUpdateResp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 200) showUpdateDialog(it.obj)
                callback(it.code)
            }, {
                it.printStackTrace()
                callback(-1)
            })
    }

    /**
     * isRenew 1 is a required update: the dialog has no "later" button and can't be cancelled.
     */
    private fun showUpdateDialog(update: AppUpdateModel) {
        val activity = resumed?.get() ?: return
        val builder = AlertDialog.Builder(activity)
            .setTitle("发现新版本 V${update.versionName}")
            .setMessage(update.renewContent)
            .setPositiveButton("立即更新") { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.apkUrl)))
            }
        if (update.isRenew == 1) {
            builder.setCancelable(false)
        } else {
            builder.setNegativeButton("以后再说", null)
        }
        builder.show()
    }
}

/*
 * Launch screen that installs the splash screen early and keeps it visible while keepSplashVisible
 * is true. A coroutine clears that flag on the IO dispatcher, then on the main thread marks itself
 * done. It shows the privacy dialog right away if the activity is resumed, and otherwise leaves
 * that to onResume. Accepting, or a dialog that is not shown, reports the policy grant and moves
 * on to LauncherActivity. Declining finishes the activity.
 */
package com.jalvinor.zhang.calligraphy.activity

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.lifecycle.Lifecycle
import com.umeng.commonsdk.UMConfigure
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.base.BaseActivity
import com.jalvinor.zhang.calligraphy.view.PrivacyDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    private lateinit var mCoroutineScope: CoroutineScope
    /**
     * Written only on the main thread. Once it is true, every later onResume calls showPrivacy
     * again.
     */
    private var coroutineDone = false
    private lateinit var mSplashScreen: SplashScreen
    /**
     * An AtomicBoolean because the IO coroutine clears it while the splash keep condition reads
     * it.
     */
    private val keepSplashVisible = AtomicBoolean(true)

    /**
     * Both callbacks remove the splash view when a provider is given. Every call shown here passes
     * null, so those removes do nothing.
     */
    private class StartPrivacyListener(
        private val provider: SplashScreenViewProvider?,
        private val activity: StartActivity
    ) : PrivacyDialog.OnClickBottomListener {
        override fun onNegtiveClick() {
            provider?.remove()
            activity.finish()
        }

        override fun onPositiveClick() {
            provider?.remove()
            activity.launchLauncher()
        }
    }

    private fun showPrivacy(provider: SplashScreenViewProvider?) {
        // PrivacyDialog.showPrivacy reports whether a dialog was shown. When it returns false, the
        // launcher starts at once with no user choice.
        val shown = PrivacyDialog.showPrivacy(this, StartPrivacyListener(provider, this))
        if (!shown) {
            provider?.remove()
            launchLauncher()
        }
    }

    override fun onPreCreate() {
        super.onPreCreate()
        // Stored so init can attach the keep-on-screen condition.
        mSplashScreen = installSplashScreen()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun init() {
        mSplashScreen.setKeepOnScreenCondition { keepSplashVisible.get() }
        // The scope runs on Main with a SupervisorJob. onDestroy cancels it, so a pending
        // main-thread block does not run after destroy.
        mCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        mCoroutineScope.launch(Dispatchers.IO) {
            keepSplashVisible.compareAndSet(true, false)
            // Set on the main thread, where onResume reads it; a screen that is already resumed
            // shows the dialog here.
            withContext(Dispatchers.Main) {
                coroutineDone = true
                // If the activity is not yet resumed, onResume shows the dialog instead.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) showPrivacy(null)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (coroutineDone) {
            showPrivacy(null)
        }
    }

    private fun launchLauncher() {
        // Reports the grant before starting the launcher. overridePendingTransition(0, 0) after
        // finish removes the exit animation.
        UMConfigure.submitPolicyGrantResult(App.getInstance(), true)
        startActivity<LauncherActivity>()
        finish()
        overridePendingTransition(0, 0)
    }

}

/*
 * Shows one of several policy or agreement pages in a web view, picked by the integer "type" extra
 * that start passes in. Types 0 and 3 ask the server for a page path and load it under the API
 * base URL. On a non-200 code or a request error, they set loadFailed and fall back to a bundled
 * asset page. Each time a page finishes loading, injectPageData pushes device and app values into
 * the page's JavaScript, except for type 0 when the server page loaded. Back presses walk the web
 * view's history before the screen closes.
 */
package com.jalvinor.zhang.calligraphy.activity

import android.content.Context
import android.os.Build
import android.view.KeyEvent
import com.rxjava.rxlife.RxLife
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.ad.AdSdk
import com.jalvinor.zhang.calligraphy.base.BaseActivity
import com.jalvinor.zhang.calligraphy.common.ApiConfig
import com.jalvinor.zhang.calligraphy.loginAndVip.model.ChannelIdConfig
import com.jalvinor.zhang.calligraphy.loginAndVip.model.PolicyInfoModel
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context does nothing, so callers need no null check.
            if (context == null) return
            context.startActivity<PrivacyActivity>(
                "type" to type
            )
        }
    }

    /**
     * Selects the page: 2 purchase notes, 3 third-party SDK list, 4 to 7 user info pages, 0
     * privacy policy, and any other value the user agreement. It comes from the "type" extra,
     * which defaults to 0 when missing.
     */
    private var pageType = 0
    /**
     * Set to true only when the server lookup fails, and never reset. The page-finished listener
     * reads it to decide whether a type 0 page needs injection.
     */
    private var loadFailed = false

    /**
     * Shows a loading indicator, then posts to the SDK endpoint for type 3 or the policy endpoint
     * otherwise. The result arrives on the main thread, and the subscription is tied to this
     * activity's lifecycle through RxLife.
     */
    private fun loadPolicyInfo() {
        showLoading("加载中...")
        val isSdk = pageType == 3
        RxHttp.postForm(if (isSdk) "api/getPrivateSdkInfo" else "api/getPolicyInfo")
            .add("umengid", "com.jalvinor.zhang.calligraphy")
            .add("channelId", ChannelIdConfig.value)
            .asParser(object : SimpleParser<PolicyInfoModel>() {})
            .to(RxLife.toMain(this))
            .subscribe(Consumer<PolicyInfoModel> { policyInfoModel ->
                hideLoading()
                println("onNext: $policyInfoModel")
                if (policyInfoModel.code == 200) {
                    val infoModel = policyInfoModel.obj
                    // The URL is built as base URL + "m/" + pageUrl. For example, pageUrl "p.html"
                    // gives base + "m/p.html". loadFailed stays false here, so a type 0 page gets
                    // no injection.
                    webView.loadUrl(ApiConfig.getBaseUrl() + "m/" + infoModel.pageUrl)
                } else {
                    // 接口调取失败，使用本地缓存页面
                    loadFailed = true
                    // A non-200 code falls back to the bundled page, which is then injected by the
                    // page-finished listener.
                    loadPolicyPage()
                }
            }, Consumer<Throwable> { throwable ->
                hideLoading()
                // Set before loadPolicyPage so the listener sees it once the fallback page
                // finishes.
                loadFailed = true
                throwable.printStackTrace()
                println("onError: $Unit")
                // 接口调取失败，使用本地缓存页面
                loadPolicyPage()
            })
    }

    /**
     * Type 3 gets the SDK list asset. The only other caller here is type 0, which gets the privacy
     * asset.
     */
    private fun loadPolicyPage() {
        if (pageType == 3) {
            webView.loadUrl("file:///android_asset/policy_sdk_list.html")
        } else {
            webView.loadUrl("file:///android_asset/privacy_policy.html")
        }
    }

    /**
     * 页面参数注入
     */
    private fun injectPageData() {
        // Each call assumes the loaded page defines the named JavaScript function, and each result
        // callback is empty. The values are spliced into single-quoted JavaScript string literals.
        webView.evaluateJavascript("setOSVersion('${Build.VERSION.RELEASE}')") { }
        webView.evaluateJavascript("setAppVersion('2.3.7')") { }
        webView.evaluateJavascript("setPhoneModel('${Build.MODEL}')") { }
        webView.evaluateJavascript("setPhoneBrand('${Build.BRAND}')") { }
        webView.evaluateJavascript("setSDKVersion('${Build.VERSION.SDK_INT}')") { }
        webView.evaluateJavascript("setCompany('${getString(R.string.company)}')") { }
        webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") { }
        webView.evaluateJavascript("setVipContent('随心安装字体、丰富表情包、海量壁纸、无广告打扰')") { }
        // The extra notice about turning off personalised ads is injected only for restricted
        // channels.
        if (AdSdk.isRestrictedChannel()) {
            webView.evaluateJavascript("setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')") { }
        }
        // Matches the channel string resource against a fixed literal. Only that channel gets the
        // extra contact line.
        val isXiaomiChannel = "xiaomi" == getString(R.string.channel)
        if (isXiaomiChannel) {
            webView.evaluateJavascript("setQQ('或者添加QQ：123456789与我们取得联系。')") { }
        }
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        pageType = intent.getIntExtra("type", 0)
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Type 0 injects only after a fallback load, because the server page needs no injection.
        // Every other type injects after each finished load.
        webView.setOnPageFinishedListener {
            if (pageType == 0) {
                // 只有使用本地缓存页面才执行页面注入方法，接口访问成功无需注入
                if (loadFailed) {
                    injectPageData()
                }
            } else {
                injectPageData()
            }
        }
        // Consumes back only on key down and only while the web view has history. Returning false
        // otherwise lets the activity handle the key.
        webView.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                && webView.canGoBack()
            ) {
                webView.goBack()
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
        // Types 3 and 0 go through the server lookup. Every other type loads a fixed asset
        // directly.
        when (pageType) {
            2 -> {
                // 购买须知
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            3 -> {
                // 第三方信息共享清单
                topBar.setTitle("第三方信息共享清单")
                loadPolicyInfo()
            }
            4 -> {
                // 用户资料信息
                topBar.setTitle("用户资料信息")
                webView.loadUrl("file:///android_asset/policy_user_info.html")
            }
            5 -> {
                // 身份信息
                topBar.setTitle("用户身份信息")
                webView.loadUrl("file:///android_asset/policy_user_id_card_info.html")
            }
            6 -> {
                // 用户服务内容信息
                topBar.setTitle("用户服务内容信息")
                webView.loadUrl("file:///android_asset/policy_user_service_info.html")
            }
            7 -> {
                // 设备信息
                topBar.setTitle("设备信息")
                webView.loadUrl("file:///android_asset/policy_user_device_info.html")
            }
            0 -> {
                topBar.setTitle("隐私政策")
                loadPolicyInfo()
            }
            else -> {
                // 用户协议
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    /**
     * The top bar's back button uses this same history walk, so it also steps back inside the web
     * view before leaving.
     */
    override fun doOnBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.doOnBackPressed()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }
}

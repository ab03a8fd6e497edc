/*
 * Signs the user in through a Huawei account, WeChat OAuth, carrier one-click phone login, or a
 * separate code-login screen, and sends each third-party identity into one backend flow.
 * registerAndLogin posts the identity to api/doRegisterOnNew, and a server code of 1 falls back to
 * loginByAccount on api/doLoginOnNew. On success the user is stored in UserSession with the MD5
 * password, the VIP center may open for purchase flows, and the activity finishes. One-click login
 * depends on prefetchState, which init fills by observing the quick-login live data and starting a
 * number prefetch before any click.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer

import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.rxjava.rxlife.RxLife
import com.sdk.Unicorn.base.module.manager.SDKManager
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.common.ApiConfig
import com.jalvinor.zhang.calligraphy.common.Md5Util
import com.jalvinor.zhang.calligraphy.common.QuickLoginManager
import com.jalvinor.zhang.calligraphy.common.UserSession
import com.jalvinor.zhang.calligraphy.common.WeChatAuth
import com.jalvinor.zhang.calligraphy.activity.PrivacyActivity
import com.jalvinor.zhang.calligraphy.base.BaseActivity
import com.jalvinor.zhang.calligraphy.loginAndVip.model.ApiModel
import com.jalvinor.zhang.calligraphy.loginAndVip.model.MobileLoginCheckModel
import com.jalvinor.zhang.calligraphy.loginAndVip.wechatpay.WechatLoginModel
import com.jalvinor.zhang.calligraphy.loginAndVip.wechatpay.WechatUserInfo

import io.reactivex.rxjava3.functions.Consumer

import java.util.HashMap
import java.util.UUID

import kotlinx.android.synthetic.main.activity_login_index.*

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class LoginIndexActivity : BaseActivity() {
    /**
     * Read from the "isBuy" extra in init; when true and the logged-in user has isVip == 0, the
     * VIP center is opened just before finishing.
     */
    private var isBuy = false
    /**
     * Written by the live-data observer in init and set back to 0 by resetLoginState;
     * onMobileLoginClick branches on it to log in, report and retry, or ask the user to wait.
     */
    private var prefetchState = 0 // 0-正在预取号; 1-预取号成功; 2-预取号失败
    /**
     * Launches the interactive Huawei sign-in page after silent sign-in fails; it is registered in
     * init because AndroidX requires launchers to be registered before the activity is started.
     */
    private lateinit var mHuaweiLogin: ActivityResultLauncher<Intent>
    /**
     * Opens LoginCodeActivity, and closes this screen too only when that screen returns RESULT_OK;
     * any other result leaves this screen open.
     */
    private lateinit var mOtherLogin: ActivityResultLauncher<Intent>

    override fun getLayoutId(): Int {
        return 2131427424
    }

    /**
     * Order matters here: both launchers are registered, and the prefetch observer is attached
     * before prefetchMobileNumber is called, so the first prefetch result is not missed.
     */
    override fun init() {
        topBar.addLeftImageButton(2131558477, 2131231708).setOnClickListener { finish() }
        topBar.setBottomDividerAlpha(0)

        // A missing extra counts as false, so no VIP redirect happens.
        isBuy = intent.getBooleanExtra("isBuy", false)

        // The Huawei button shows only when both checks hold: a build string resource reads
        // "huawei" and QMUIDeviceHelper reports Huawei hardware.
        login_huawei.setVisibility(if ("huawei" == getString(2131755082) && QMUIDeviceHelper.isHuawei()) View.VISIBLE else View.GONE)

        mHuaweiLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A result without a data intent is ignored, with no loading indicator or error shown.
            if (it.data == null) return@registerForActivityResult
            val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(it.data)
            if (authAccountTask.isSuccessful) {
                val authAccount = authAccountTask.result
                loginWithHuaweiAccount(authAccount)
            } else {
                val apiException: Exception = authAccountTask.exception
                // The exception is cast to ApiException so its status code can be turned into
                // readable text by ApiConfig.getErrorMessage.
                val statusCode = (apiException as ApiException).statusCode
                showErrorFor(topBar, "华为账号登录失败\n" + ApiConfig.getErrorMessage(statusCode))
            }
        }

        // An empty app id hides the WeChat button; otherwise the app is registered with the WeChat
        // SDK so startWechatLogin can use it.
        if ("YOUR_WECHAT_APP_ID".isEmpty()) {
            login_wechat.setVisibility(View.GONE)
        } else {
            // 通过appId将应用注册到微信
            WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID")
        }

        // Observation is bound to this activity's lifecycle; null emissions are skipped, and
        // isPrefetchResult maps to state 1 for success or 2 for failure.
        QuickLoginManager.getInstance().getMobileLiveData().observe(this, Observer {
            if (it == null) return@Observer
            prefetchState = if (it.isPrefetchResult) 1 else 2
        })
        QuickLoginManager.getInstance().prefetchMobileNumber()

        mOtherLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }

    /**
     * Dispatches on the clicked view by comparing it with the layout's synthetic view properties;
     * views not listed do nothing.
     */
    fun loginIndexBtnClick(v: View) {
        when (v) {
            login_huawei -> {
                startHuaweiLogin()
            }
            login_wechat -> {
                startWechatLogin()
            }
            login_mobile -> {
                onMobileLoginClick()
            }
            login_other -> {
                // isBuy is passed on to the code-login screen.
                val intent = Intent(mContext, LoginCodeActivity::class.java).also {
                    it.putExtra("isBuy", isBuy)
                }
                mOtherLogin.launch(intent)
            }
            login_privacy_policy -> {
                // The privacy-policy entry passes 0 and the user-agreement entry passes 1.
                PrivacyActivity.start(mContext, 0)
            }
            login_user_agreement -> {
                PrivacyActivity.start(mContext, 1)
            }
            login_policy->{
                // The selected state of login_policy_agree is the consent flag that the Huawei,
                // WeChat and one-click paths check before doing anything; the code-login path does
                // not check it. The icon is swapped to match the new state.
                login_policy_agree.setSelected(!login_policy_agree.isSelected());
                if(login_policy_agree.isSelected()){
                    login_policy_agree.setImageResource(2131558483);
                }else{
                    login_policy_agree.setImageResource(2131558482);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 微信登录
    ///////////////////////////////////////////////////////////////////////////
    private fun startWechatLogin() {
        // Without consent, an error is shown and no SDK call is made.
        if (!login_policy_agree.isSelected) {
            showErrorFor(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }
        // The SDK is initialised before each login attempt; a returned auth code moves on to
        // requestWechatToken, while errors and cancels only show a message.
        WeChatAuth.init(this, "YOUR_WECHAT_APP_ID")
        WeChatAuth.getInstance().login(object : WeChatAuth.AuthCallback {
            override fun onSuccess(code: String) {
                requestWechatToken(code)
            }

            override fun onError() {
                this@LoginIndexActivity.showErrorFor(topBar, "登录失败");
            }

            override fun onCancel() {
                this@LoginIndexActivity.showErrorFor(topBar, "用户取消");
            }
        })
    }

    /**
     * Trades the auth code for an openid and access token through the OAuth endpoint built from
     * the wechat_api_url resource. The loading indicator shown here stays up through
     * fetchWechatUserInfo and registerAndLogin, and only failure branches or the backend response
     * hide it.
     */
    private fun requestWechatToken(code: String) {
        showLoading("正在登录")

        val requestWechatTokenUrl = String.format(getString(R.string.wechat_api_url) + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code)
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle.
        RxHttp.get(requestWechatTokenUrl).asClass(WechatLoginModel::class.java).to(RxLife.toMain(this))
            .subscribe(Consumer<WechatLoginModel> {
                val openId = it.openid
                val accessToken = it.access_token
                fetchWechatUserInfo(openId, accessToken)
            }, Consumer<Throwable> {
                hideLoading()
                showErrorFor(topBar, "登录失败，请重试")
            })
    }

    private fun fetchWechatUserInfo(openid: String, accessToken: String) {
        val fetchWechatUserInfoUrl = String.format(getString(R.string.wechat_api_url) + "sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            accessToken, openid)
        RxHttp.get(fetchWechatUserInfoUrl).asClass(WechatUserInfo::class.java).to(RxLife.toMain(this))
            .subscribe(Consumer<WechatUserInfo> {
                // An empty errcode counts as success. The openid serves as both username and
                // password, and loginType "2" marks WeChat for the backend.
                if (it.errcode.isNullOrEmpty()) {
                    registerAndLogin(it.nickname, it.openid, it.openid, "2") // 微信
                } else {
                    hideLoading()
                    showErrorFor(topBar, "登录失败，请重试")
                }
            }, Consumer<Throwable> {
                hideLoading()
                showErrorFor(topBar, "登录失败，请重试")
            })
    }

    ///////////////////////////////////////////////////////////////////////////
    // 一键登录
    ///////////////////////////////////////////////////////////////////////////
    // 本机号码一键登录入口
    private fun onMobileLoginClick() {
        // Consent is checked before the prefetch state is looked at.
        if (!login_policy_agree.isSelected) {
            showErrorFor(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }
        when (prefetchState) {
            1 -> {
                showLoading("正在登录")
                startOneClickLogin()
            }
            2 -> {
                // 预取号失败，提示后重新预取号
                showErrorFor(topBar, QuickLoginManager.getInstance().getMobileModel().msg.ifEmpty { "获取本机号码失败\n请检查移动数据是否开启" });
                // Starts a fresh prefetch, so a later click can succeed once the observer sets
                // state 1.
                resetLoginState()
            }
            0 -> {
                showErrorFor(topBar, "正在获取本机号码, 请稍后")
            }
        }
    }

    // 启动本机号码一键登录
    private fun startOneClickLogin() {
        // The loading indicator from onMobileLoginClick stays up until verifyOneClick's result or
        // one of these callbacks hides it.
        QuickLoginManager.getInstance().loginByPhone(object : QuickLoginTokenListener() {
            override fun onGetTokenSuccess(YDToken: String, accessCode: String) {
                println("MobileLogin: onGetTokenSuccess")
                // 关闭一键登录页面
                QuickLoginManager.getInstance().quitLoginActivity()
                // 释放连接
                SDKManager.releaseConnect(App.getInstance())
                verifyOneClick(YDToken, accessCode)
            }

            override fun onGetTokenError(YDToken: String, msg: String) {
                println("MobileLogin: onGetTokenError: $msg")
                hideLoading()
                QuickLoginManager.getInstance().quitLoginActivity()
                showErrorFor(topBar,if (msg.isEmpty()) "登陆失败" else msg)
                // After a token error the prefetch is restarted; cancelling does not do this, so
                // prefetchState stays 1 and the user can try again at once.
                resetLoginState()
            }

            override fun onCancelGetToken() {
                hideLoading()
                showErrorFor(topBar, "取消本机号码一键登录")
            }
        })
    }

    /**
     * State goes to 0 first, so clicks during the new prefetch get "please wait". Then the
     * connection is released, cached results are cleared, and a new prefetch begins, whose outcome
     * the observer in init records.
     */
    private fun resetLoginState() {
        prefetchState = 0
        SDKManager.releaseConnect(App.getInstance())
        QuickLoginManager.getInstance().clearCache()
        QuickLoginManager.getInstance().prefetchMobileNumber()
    }

    private fun verifyOneClick(token: String, accessToken: String) {
        // 校验一键登录token
        val param: MutableMap<String, String> = HashMap()
        param["token"] = token
        param["accessToken"] = accessToken
        param["secretId"] = "YOUR_ONECLICK_SECRET_ID"
        param["businessId"] = "YOUR_ONECLICK_BUSINESS_ID"
        param["version"] = "v1"
        param["timestamp"] = System.currentTimeMillis().toString()
        param["nonce"] = UUID.randomUUID().toString().replace("-", "")
        val request = RxHttp.postForm(getString(R.string.oneclick_api_url) + "v1/oneclick/check")
        request.addAll(param)
        // Md5Util.signParams combines the secret key with the parameter map to build the request
        // signature.
        request.add("signature", Md5Util.signParams("YOUR_ONECLICK_SECRET_KEY", param))
        request.asClass(MobileLoginCheckModel::class.java).to(RxLife.toMain(this)).subscribe(Consumer<MobileLoginCheckModel> {
                // Code 200 gives the verified phone number, used as nickname, username and
                // password, with loginType "5". Other codes restart the prefetch, but a network
                // error does not.
                if (it.code == 200) {
                    val phone = it.`data`.phone
                    registerAndLogin(phone, phone, phone, "5")
                } else {
                    hideLoading()
                    resetLoginState()
                    println("${it.code}, ${it.msg}")
                    showErrorFor(topBar, "登录失败，请重试")
                }
            }, Consumer<Throwable> {
                hideLoading()
                showErrorFor(topBar, "网络异常，请重试！")
            })
    }

    ///////////////////////////////////////////////////////////////////////////
    // 华为登录
    ///////////////////////////////////////////////////////////////////////////
    private fun startHuaweiLogin() {
        if (!login_policy_agree.isSelected) {
            showErrorFor(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }
        val authParams = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .createParams()
        val service = AccountAuthManager.getService(this, authParams) // 根据请求参数创建账号服务对象
        // 显式调用silentSignIn使用静默授权进行登录
        val authAccountTask = service.silentSignIn()
        authAccountTask.addOnSuccessListener { account -> loginWithHuaweiAccount(account) }
        // 静默登录失败时拉起华为账号登录页
        authAccountTask.addOnFailureListener { e ->
            if (e is ApiException) {
                val signInIntent = service.getSignInIntent()
                // This extra asks the Huawei sign-in page to open fullscreen.
                signInIntent.putExtra("intent.extra.isfullscreen", true)
                mHuaweiLogin.launch(signInIntent)
            } else {
                showErrorFor(topBar, "华为账号登录失败")
            }
        }
    }

    /**
     * Both the silent and the interactive Huawei paths end here, so loading is shown once. The
     * openid is both username and password, and loginType "4" marks Huawei.
     */
    private fun loginWithHuaweiAccount(authAccount: AuthAccount) {
        showLoading("正在登录")
        registerAndLogin(authAccount.displayName, authAccount.openId, authAccount.openId, "4")
    }

    ///////////////////////////////////////////////////////////////////////////
    // 账号登录注册
    ///////////////////////////////////////////////////////////////////////////
    //注册登录
    private fun registerAndLogin(nickName: String, username: String, password: String, loginType: String) {
        // The raw password is hashed once here; the same hash is sent as pwd and later saved on
        // the user object.
        val md5Password = Md5Util.md5(password)
        val url = "api/doRegisterOnNew"
        val request = RxHttp.postForm(url)
        request.add("appid", "YOUR_APP_ID")
        request.add("username", username)
        request.add("pwd", md5Password)
        request.add("loginType", loginType)
        request.add("nickName", nickName)
        request.add("appname", getString(R.string.app_name))
        request.add("packageName", App.getInstance().getPackageName())
        request.asClass(ApiModel::class.java).to(RxLife.toMain(this)).subscribe(Consumer<ApiModel> {
            // Code 200 ends the flow. Code 1 keeps the loading indicator up and retries as a plain
            // login with the unhashed password, which loginByAccount hashes itself. Any other code
            // shows the server message, or a network message when it is empty.
            if (it.code == 200) {
                hideLoading()
                QuickLoginManager.getInstance().clearCache()
                Toast.makeText(this@LoginIndexActivity, "登录成功", Toast.LENGTH_SHORT).show()
                val user = it.obj
                user.password = md5Password
                UserSession.getInstance().setUser(user)
                // Only a user with isVip == 0 who came from a purchase flow is sent to the VIP
                // center. The activity finishes in every success case.
                if (isBuy && user.isVip == 0) {
                    startActivity<VipCenterActivity>()
                }
                finish()
            } else if (it.code == 1) {
                // 注册返回1时改为直接登录
                loginByAccount(username, password, loginType)
            } else {
                hideLoading()
                if (TextUtils.isEmpty(it.msg)) {
                    showErrorFor(topBar, "网络异常，请重试！")
                } else {
                    showErrorFor(topBar, it.msg)
                }
            }
        }, Consumer<Throwable> {
            hideLoading()
            showErrorFor(topBar, "网络异常，请重试！")
        })
    }

    //账号登录
    private fun loginByAccount(username: String, pwd: String, loginType: String) {
        // Hashes the password the same way as registerAndLogin, so both endpoints receive
        // identical pwd values for the same identity.
        val md5Password = Md5Util.md5(pwd)
        val url = "api/doLoginOnNew"
        val request = RxHttp.postForm(url)
        request.add("appid", "YOUR_APP_ID")
        request.add("username", username)
        request.add("pwd", md5Password)
        request.add("loginType", loginType)
        request.add("appname", getString(R.string.app_name))
        request.add("packageName", App.getInstance().getPackageName())
        request.asClass(ApiModel::class.java).to(RxLife.toMain(this)).subscribe(Consumer<ApiModel> {
            // Loading is hidden before the result is checked, covering both success and server
            // error.
            hideLoading()
            if (it.code == 200) {
                QuickLoginManager.getInstance().clearCache()
                Toast.makeText(this@LoginIndexActivity, "登录成功", Toast.LENGTH_SHORT).show()
                val user = it.obj
                user.password = md5Password
                UserSession.getInstance().setUser(user)
                if (isBuy && user.isVip == 0) {
                    startActivity<VipCenterActivity>()
                }
                finish()
            } else {
                if (TextUtils.isEmpty(it.msg)) {
                    showErrorFor(topBar, "网络异常，请重试！")
                } else {
                    showErrorFor(topBar, it.msg)
                }
            }
        }, Consumer<Throwable> {
            hideLoading()
            showErrorFor(topBar, "登录失败")
        })
    }

    /**
     * start does nothing when context is null; otherwise it launches this screen with the isBuy
     * flag as an extra.
     */
    companion object {
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            if (context != null) {
                context.startActivity<LoginIndexActivity>("isBuy" to isBuy)
            }
        }
    }
}

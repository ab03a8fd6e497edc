package com.jalvinor.zhang.calligraphy.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.rxjava.rxlife.RxLife
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.activity.PrivacyActivity
import com.jalvinor.zhang.calligraphy.base.BaseActivity
import com.jalvinor.zhang.calligraphy.common.UserSession
import com.jalvinor.zhang.calligraphy.loginAndVip.model.ApiModel
import com.jalvinor.zhang.calligraphy.loginAndVip.model.CodeLoginModel
import kotlinx.android.synthetic.main.activity_login_code.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/**
 * Login with a phone number and a verification code the server sends to it. A login here, or in
 * LoginPasswordActivity opened from here, answers RESULT_OK, which closes the login index too.
 */
class LoginCodeActivity : BaseActivity() {
    private var isBuy = false
    private lateinit var mPasswordLogin: ActivityResultLauncher<Intent>
    private var countDown: CountDownTimer? = null

    override fun getLayoutId(): Int = R.layout.activity_login_code

    override fun init() {
        topBar.setTitle("验证码登录")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        isBuy = intent.getBooleanExtra("isBuy", false)

        mPasswordLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        login_send_code.setOnClickListener { sendCode() }
        login.setOnClickListener { attemptLogin() }
        login_turn_password.setOnClickListener {
            mPasswordLogin.launch(Intent(mContext, LoginPasswordActivity::class.java).putExtra("isBuy", isBuy))
        }
        login_policy_agree.setOnClickListener {
            login_policy_agree.isSelected = !login_policy_agree.isSelected
            login_policy_agree.setImageResource(
                if (login_policy_agree.isSelected) R.drawable.ic_policy_agree else R.drawable.ic_policy_disagree
            )
        }
        login_privacy_policy.setOnClickListener { PrivacyActivity.start(mContext, 0) }
        login_user_agreement.setOnClickListener { PrivacyActivity.start(mContext, 1) }
    }

    private fun sendCode() {
        val phone = login_phone.text.toString().trim()
        if (!phone.matches(Regex("1\\d{10}"))) {
            showErrorFor(topBar, "请输入正确的手机号")
            return
        }
        showLoading("正在发送")
        RxHttp.postForm("api/sendCode")
            .add("appid", "YOUR_APP_ID")
            .add("phone", phone)
            .asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    showTip(topBar, "验证码已发送")
                    startCountDown()
                } else {
                    showErrorFor(topBar, it.msg.ifEmpty { "验证码发送失败" })
                }
            }, {
                hideLoading()
                showErrorFor(topBar, "网络异常，请重试！")
            })
    }

    /**
     * The send button stays off for 60 s, showing the seconds left.
     */
    private fun startCountDown() {
        login_send_code.isEnabled = false
        countDown = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                login_send_code.text = "${millisUntilFinished / 1000}s后重新获取"
            }

            override fun onFinish() {
                login_send_code.isEnabled = true
                login_send_code.text = "获取验证码"
            }
        }.start()
    }

    private fun attemptLogin() {
        val phone = login_phone.text.toString().trim()
        if (phone.isEmpty()) {
            showTip(topBar, "请输入手机号")
            return
        }
        val code = login_code.text.toString().trim()
        if (code.isEmpty()) {
            showTip(topBar, "请输入验证码")
            return
        }
        if (!login_policy_agree.isSelected) {
            showTip(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }
        showLoading("正在登录")
        RxHttp.postForm("api/doCodeLogin")
            .add("appid", "YOUR_APP_ID")
            .add("phone", phone)
            .add("code", code)
            .add("loginType", "6")
            .add("appname", getString(R.string.app_name))
            .add("packageName", App.getInstance().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    // The server sends the account's md5 password, so the session can log in again.
                    val user = it.obj
                    UserSession.getInstance().setUser(user)
                    if (isBuy && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showErrorFor(topBar, it.msg.ifEmpty { "登录失败" })
                }
            }, {
                hideLoading()
                showErrorFor(topBar, "网络异常，请重试！")
            })
    }

    override fun onDestroy() {
        countDown?.cancel()
        super.onDestroy()
    }
}

/*
 * Password login screen: it toggles password visibility and policy consent, checks the account,
 * password and consent, then posts the username with an MD5 hash of the password to the login
 * endpoint. On success it stores the returned user in UserSession and finishes with RESULT_OK.
 * init reads the isBuy extra into fromBuy, which the success handler later uses to decide whether
 * to open the VIP center. The loading indicator is shown in attemptLogin and hidden in both the
 * success and error callbacks of login.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.ui

import android.app.Activity
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import com.rxjava.rxlife.RxLife
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.common.Md5Util
import com.jalvinor.zhang.calligraphy.common.UserSession
import com.jalvinor.zhang.calligraphy.activity.PrivacyActivity
import com.jalvinor.zhang.calligraphy.base.BaseActivity
import com.jalvinor.zhang.calligraphy.loginAndVip.model.ApiModel
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_login_password.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class LoginPasswordActivity:BaseActivity() {

    /**
     * Set once in init from the isBuy extra; when true, a successful login by a user whose isVip
     * is 0 also opens VipCenterActivity.
     */
    private var fromBuy = false

    override fun getLayoutId(): Int = R.layout.activity_login_password

    override fun init() {
        topBar.addLeftImageButton(2131558477, 2131231708).setOnClickListener {
            finish()
        }
        topBar.setBottomDividerAlpha(0)
        fromBuy = intent.getBooleanExtra("isBuy", false)
    }

    /**
     * Dispatches by comparing v against the layout's view references; a view that matches none of
     * them is ignored.
     */
    fun loginPasswordBtnClick(v: View) {
        if (v == login_password_op) {
            // The icon's selected state is the only record of visibility: selected shows plain
            // text with the display icon, unselected masks it.
            login_password_op.isSelected = !login_password_op.isSelected
            if (login_password_op.isSelected) {
                login_password_op.setImageResource(R.drawable.ic_display)
                login_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                login_password_op.setImageResource(R.drawable.ic_invisible)
                login_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the text after the transformation method changes.
            login_password.setSelection(login_password.length())
        } else if (v == login_turn_code) {
            // Just closes this screen, without setting a result.
            finish()
        } else if (v == login) {
            attemptLogin()
        } else if (v == login_privacy_policy) {
            PrivacyActivity.start(mActivity, 0)
        } else if (v == login_user_agreement) {
            PrivacyActivity.start(mActivity, 1)
        }else if (v == login_policy) {
            // Consent is held only as this view's selected state, which attemptLogin checks before
            // any request is made.
            login_policy_agree.isSelected = !login_policy_agree.isSelected
            if (login_policy_agree.isSelected) {
                login_policy_agree.setImageResource(R.drawable.ic_policy_agree)
            } else {
                login_policy_agree.setImageResource(R.drawable.ic_policy_disagree)
            }
        }
    }

    /**
     * Checks the account, then the password, then consent, and stops at the first failure with a
     * tip; loading is shown only when all three pass.
     */
    private fun attemptLogin() {
        val account = login_account.text.toString()
        if (account.isEmpty()) {
            showTip(topBar,"请输入账号")
            return
        }
        val password = login_password.text.toString()
        if (password.isEmpty()) {
            showTip(topBar,"请输入密码")
            return
        }
        if (!login_policy_agree.isSelected) {
            showTip(topBar,"请阅读并同意隐私政策和用户协议")
            return
        }
        showLoading("正在登录")

        login(account, password)
    }

    /**
     * The response is delivered on the main thread and bound to this activity's lifecycle through
     * RxLife.
     */
    private fun login(username: String, password: String) {
        //密码加密
        val md5Password = Md5Util.md5(password)
        val param = RxHttp.postForm("api/doLoginOnNew")
        param.add("appid", "YOUR_APP_ID")
        param.add("username", username)
        param.add("pwd", md5Password)
        param.add("loginType", "1")
        param.add("appname", getString(R.string.app_name))
        param.add("packageName", App.getInstance().getPackageName())
        param.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer<ApiModel> {
                hideLoading()
                // Only code 200 counts as success; any other code shows the server's msg, or a
                // generic network tip when msg is null or empty.
                if (it.code == 200) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = it.obj
                    // The server's user object gets the hash written into its password field
                    // before it becomes the session user.
                    user.password = md5Password
                    UserSession.getInstance().setUser(user)
                    //未开通会员时跳转会员页面
                    if (fromBuy && user.isVip == 0) {
                        // Opened only for a purchase-flow login by a non-VIP user; this screen
                        // still finishes right after.
                        startActivity<VipCenterActivity>()
                    }

                    // The caller receives RESULT_OK whether or not the VIP screen was started.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    if (TextUtils.isEmpty(it.msg)) {
                        showTip(topBar,"网络异常，请重试！")
                    } else {
                        showTip(topBar,it.msg)
                    }
                }
            }, Consumer<Throwable> {
                // Request and parsing errors end here, so loading is hidden just as on success.
                hideLoading()
                showTip(topBar,"登录失败")
            })

    }
}

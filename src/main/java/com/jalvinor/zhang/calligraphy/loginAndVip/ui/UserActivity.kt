package com.jalvinor.zhang.calligraphy.loginAndVip.ui

import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.base.BaseActivity
import com.jalvinor.zhang.calligraphy.common.UserSession
import kotlinx.android.synthetic.main.activity_user.*

/**
 * User center: the signed-in user's account, id and VIP state, and logout.
 */
class UserActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_user

    override fun init() {
        topBar.setTitle("个人中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val user = UserSession.getInstance().user
        if (user == null) {
            finish()
            return
        }
        // Account logins ("1") show the username, the others the nickname, as on the 我的 tab.
        user_name.text = if ("1" == user.loginType) user.username else user.nickName
        user_id.text = "ID：${user.id}"
        user_vip.text = if (UserSession.getInstance().isVip) "VIP会员" else "普通用户"
        user_logout.setOnClickListener {
            // Posts UserEvent, so the 我的 tab goes back to "登录/注册".
            UserSession.getInstance().logout()
            finish()
        }
    }
}

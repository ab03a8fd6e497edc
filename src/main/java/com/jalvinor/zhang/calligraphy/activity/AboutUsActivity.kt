/*
 * Builds the about screen: it titles the top bar, wires its back button, writes a fixed version
 * label, and shows or hides the customer-service lines depending on ApiConfig.enabled.
 */
package com.jalvinor.zhang.calligraphy.activity

import android.annotation.SuppressLint
import android.view.View
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.common.ApiConfig
import com.jalvinor.zhang.calligraphy.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    companion object {
        /**
         * Back goes through onBackPressed, so the default back handling runs.
         */
        private val onBackClicked: (AboutUsActivity, View) -> Unit = { activity, _ ->
            activity.onBackPressed()
        }
    }

    override fun getLayoutId() = R.layout.activity_about_us
    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClicked(this, it) }
        tv_app_version.text = "V2.3.7"
        // When disabled, both service views are set to GONE so they take no layout space; when
        // enabled, they are made visible and filled, with the contact taken from ApiConfig.kefuQq.
        if (ApiConfig.enabled) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE
            tv_customer_service.text = "客服QQ: ${ApiConfig.kefuQq}"
            tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE
        }
    }
}

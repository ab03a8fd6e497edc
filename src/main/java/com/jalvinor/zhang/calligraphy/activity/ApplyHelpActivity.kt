/*
 * Shows the screen reached after a font is installed: a titled top bar whose back button finishes
 * the activity, built on AdActivity rather than BaseActivity.
 */
package com.jalvinor.zhang.calligraphy.activity

import android.view.View
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.ad.AdActivity
import kotlinx.android.synthetic.main.activity_apply_help.*

class ApplyHelpActivity : AdActivity() {
    companion object {
        private val onBackClicked: (ApplyHelpActivity, View) -> Unit = { activity, _ ->
            activity.finish()
        }
    }

    override fun getLayoutId() = R.layout.activity_apply_help
    override fun init() {
        topBar.setTitle("安装成功")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClicked(this, it) }
    }
}

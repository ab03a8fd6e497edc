/*
 * Builds the main screen: four bottom tabs tied to a non-swipeable pager of four fragments. init
 * sets up the tabs before the pager, restores the user session and loads switch values. It then
 * runs the update check, whose callback may fetch a VIP card config. If that config returns code
 * 200 and an image URL, the image is loaded and shown in a VIP dialog that leads to the VIP
 * center. onResume removes bottom ad views for VIP users.
 */
package com.jalvinor.zhang.calligraphy.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.rxjava.rxlife.RxLife
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.common.UserSession
import com.jalvinor.zhang.calligraphy.ad.AdActivity
import com.jalvinor.zhang.calligraphy.adapter.FragmentAdapter
import com.jalvinor.zhang.calligraphy.base.BaseFragment
import com.jalvinor.zhang.calligraphy.fragment.EmojiFragment
import com.jalvinor.zhang.calligraphy.fragment.HomeFragment
import com.jalvinor.zhang.calligraphy.fragment.WallpaperFragment
import com.jalvinor.zhang.calligraphy.loginAndVip.model.VipCardConfigModel
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.MineFragment
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.VipCenterActivity
import com.jalvinor.zhang.calligraphy.loginAndVip.ui.VipDialogs
import com.jalvinor.zhang.calligraphy.util.AppUpdateChecker
import com.jalvinor.zhang.calligraphy.util.SwitchConfig
import kotlinx.android.synthetic.main.activity_main.*
import rxhttp.wrapper.param.RxHttp

class MainActivity : AdActivity() {
    override fun getLayoutId() = R.layout.activity_main

    /**
     * The same builder is reused for every tab. Each call overwrites only the icons and text, so
     * the size and colors set in setupTabs apply to all tabs.
     */
    private fun buildTab(builder: QMUITabBuilder, normal: Int, selected: Int, title: String): QMUITab {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normal))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selected))
        builder.setText(title)
        return builder.build(this)
    }

    private fun setupPager() {
        val fragments = ArrayList<BaseFragment>()
        fragments.add(HomeFragment())
        fragments.add(EmojiFragment())
        fragments.add(WallpaperFragment())
        fragments.add(MineFragment())
        // The fragment order must match the tab order added in setupTabs.
        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // A limit of 4, the fragment count, keeps every page alive, so switching tabs never
        // recreates a fragment.
        pager.offscreenPageLimit = fragments.size
        // The false argument keeps the tabs built in setupTabs instead of replacing them with
        // adapter titles.
        tabs.setupWithViewPager(pager, false)
    }

    private fun setupTabs() {
        // With swiping off, pages change only through tab taps.
        pager.setSwipeable(false)
        val textSize = QMUIDisplayHelper.dp2px(this, 10)
        val builder = tabs.tabBuilder()
        builder.setSelectedIconScale(1F)
        builder.setTextSize(textSize, textSize)
        builder.setColor(Color.parseColor("#B8B8B8"), Color.parseColor("#FFB92A"))
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)
        tabs.addTab(buildTab(builder, R.drawable.tab_home_normal, R.drawable.tab_home_selected, "首页"))
        tabs.addTab(buildTab(builder, R.drawable.tab_emoji_normal, R.drawable.tab_emoji_selected, "表情"))
        tabs.addTab(buildTab(builder, R.drawable.tab_wallpaper_normal, R.drawable.tab_wallpaper_selected, "壁纸"))
        tabs.addTab(buildTab(builder, R.drawable.tab_mine_normal, R.drawable.tab_mine_selected, "我的"))
        // Refreshes the segment after the four tabs are added.
        tabs.notifyDataChanged()
    }

    private fun loadVipCardConfig() {
        // VIP users never see the card, so the request is skipped.
        if (UserSession.getInstance().isVip) return
        RxHttp.postForm("api/vip/queryVipCardConfig")
            .add("key", "YOUR_APP_KEY")
            .asClass(VipCardConfigModel::class.java)
            .to(RxLife.toMain(this@MainActivity))
            .subscribe { config -> showVipBanner(config) }
    }

    private fun showVipBanner(config: VipCardConfigModel) {
        // Only a code of 200 with a non-empty image URL leads to a dialog.
        if (config.code != 200) return
        val imageUrl = config.obj.imageUrl
        if (imageUrl == null || imageUrl.isEmpty()) return
        Glide.with(mContext).load(config.obj.imageUrl)
            .into(object : CustomTarget<Drawable>() {
                // The dialog opens only once the image has loaded, with the loaded drawable.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    VipDialogs.show(mContext, resource, object : VipDialogs.VipDialogListener {
                        override fun onVipCenterClick() {
                            VipCenterActivity.start(mContext)
                        }
                    })
                }

                // Nothing to release, because the drawable goes to the dialog rather than into a
                // view held here.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    override fun init() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)

        // Tabs are built before the pager is bound to them.
        setupTabs()
        setupPager()
        // The user is restored before the update callback reads isVip in loadVipCardConfig.
        UserSession.getInstance().restoreUser()
        SwitchConfig.loadSwitchValues()
        AppUpdateChecker.checkAppUpdate { value ->
            if (value != 200) loadVipCardConfig()
        }
    }

    //Vip开通后自动消除广告
    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a VIP bought on another screen clears the ads on return.
        if (UserSession.getInstance().isVip) {
            if (ad_bottom.childCount > 0) {
                ad_bottom.removeAllViews()
            }
        }
    }
}

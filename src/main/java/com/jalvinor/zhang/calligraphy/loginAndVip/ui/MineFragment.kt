/*
 * Profile tab: it shows the session user's name or a login prompt, lists menu entries keyed by
 * drawable IDs, and routes taps to the user, VIP, about, privacy, chat or login screens.
 * refreshUserInfo runs in initViews and again on every UserEvent delivered by EventBus on the main
 * thread. For a logged-in user it also fetches VIP pricing into VipConfigHolder. The list is built
 * once in initViews; only the personalization entry changes afterwards, swapped in place with
 * setData. Entries that need a session fall back to LoginIndexActivity when no user is logged in.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.ui

import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.rxjava.rxlife.RxLife
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.common.UserSession
import com.jalvinor.zhang.calligraphy.activity.AboutUsActivity
import com.jalvinor.zhang.calligraphy.activity.PrivacyActivity
import com.jalvinor.zhang.calligraphy.ad.AdSdk
import com.jalvinor.zhang.calligraphy.adapter.LoginMineAdapter
import com.jalvinor.zhang.calligraphy.base.BaseFragment
import com.jalvinor.zhang.calligraphy.chat.KefuManager
import com.jalvinor.zhang.calligraphy.loginAndVip.model.UserEvent
import com.jalvinor.zhang.calligraphy.loginAndVip.model.VipConfigModel
import com.jalvinor.zhang.calligraphy.util.VipConfigHolder
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class MineFragment : BaseFragment() {

    /**
     * Created in initViews; its items are drawable IDs that serve both as icons and as the keys
     * the click handler switches on.
     */
    private lateinit var mAdapter: LoginMineAdapter

    /**
     * Set to true once the clear-cache entry has started a chat for a logged-in user.
     */
    private var hasClearedCache = false

    override fun getLayoutId(): Int = R.layout.fragment_mine

    private fun refreshUserInfo() {
        if (UserSession.getInstance().isLoggedIn()) {
            val user = UserSession.getInstance().getUser()
            // Users whose loginType is "1", the value the password login sends, show their
            // username; all others show nickName.
            if ("1" == user.loginType) {
                tv_personal.text = user.username
            } else {
                tv_personal.text = user.nickName
            }
            // Pricing is refetched every time a logged-in user is refreshed, so each UserEvent
            // triggers a new request.
            loadVipPrice()
        } else {
            tv_personal.text = "登录/注册"
        }
    }

    private fun loadVipPrice() {
        if (UserSession.getInstance().isLoggedIn()) {
            // Checks login again itself, and a response whose code is not 200 leaves the held
            // config unchanged.
            val param = RxHttp.postForm("api/queryVipPriceByKey")
            param.add("key", "YOUR_APP_ID")
            param.add("userId", UserSession.getInstance().getUserId())
            param.add("isNewOld", 1)
            param.add("bullet", "welcome_page")
            param.asClass(VipConfigModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe(Consumer<VipConfigModel>{
                    if (it.code == 200) {
                        VipConfigHolder.setVipConfig(it)
                    }
                })
        }
    }

    override fun initViews() {
        // Registered before the first refresh so that later UserEvents update the header.
        registerEventBus()
        refreshUserInfo()
        tv_personal.setOnClickListener {
            openUserCenter()
        }
        iv_vip.setOnClickListener {
            openVipCenter()
        }

        val items: MutableList<Int> =
            mutableListOf(
                R.drawable.shape_user_ly,
                R.drawable.ic_about_us,
                R.drawable.ic_private_understand,
                R.drawable.ic_service_agreement,
                R.drawable.ic_clear_cache
            )
        // 仅在需要时显示个性化推荐开关
        if (AdSdk.isRestrictedChannel()) {
            // The initial icon follows the current personal-ad setting, so an enabled setting
            // starts as ic_personalization_open.
            if (AdSdk.isPersonalAdsEnabled()) {
                items.add(R.drawable.ic_personalization_open)
            } else {
                items.add(R.drawable.ic_personalization_close)
            }
        }

        mAdapter = LoginMineAdapter(items)
        // Looks up the drawable ID at the tapped position and switches on it; since IDs are the
        // keys, each entry must appear only once in items.
        mAdapter.setOnItemClickListener { _, _, i ->
            val id = mAdapter.getItem(i)
            when (id) {
                R.drawable.shape_user_ly -> {
                    openUserCenter()
                }
                R.drawable.ic_about_us -> {
                    requireActivity().startActivity<AboutUsActivity>()
                }
                R.drawable.ic_private_understand -> {
                    PrivacyActivity.start(getActivity(), 0)
                }
                R.drawable.ic_service_agreement -> {
                    PrivacyActivity.start(getActivity(), 1)
                }
                R.drawable.ic_clear_cache -> {
                    // A logged-in user gets KefuManager's chat; otherwise the login index screen
                    // opens with false.
                    if (UserSession.getInstance().isLoggedIn()) {
                        KefuManager.getInstance().startChat()
                        hasClearedCache = true
                    } else {
                        LoginIndexActivity.start(mContext,false)
                    }
                }
                R.drawable.ic_personalization_open, R.drawable.ic_personalization_close -> {
                    // Branches on the stored setting rather than the tapped icon: when enabled,
                    // position i becomes the close icon and setPersonalAds(false) is called, and
                    // the reverse when disabled.
                    if (AdSdk.isPersonalAdsEnabled()) {
                        mAdapter.setData(i, R.drawable.ic_personalization_close)
                        AdSdk.setPersonalAds(false)
                        Toast.makeText(requireActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                    } else {
                        mAdapter.setData(i, R.drawable.ic_personalization_open)
                        AdSdk.setPersonalAds(true)
                        Toast.makeText(requireActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        recycler_mine.setLayoutManager(LinearLayoutManager(context))
        (recycler_mine.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_mine.adapter = mAdapter
    }

    private fun openUserCenter() {
        if (UserSession.getInstance().isLoggedIn()) {
            requireActivity().startActivity<UserActivity>()
        } else {
            LoginIndexActivity.start(context,false)
        }
    }

    /**
     * Of the login fallbacks, only this one passes true to LoginIndexActivity.start.
     */
    private fun openVipCenter() {
        if (UserSession.getInstance().isLoggedIn()) {
            requireActivity().startActivity<VipCenterActivity>()
        } else {
            LoginIndexActivity.start(getContext(),true)
        }
    }


    /**
     * Runs on the main thread for each posted UserEvent, so a login or logout elsewhere updates
     * the header while this fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserInfo()
    }
}

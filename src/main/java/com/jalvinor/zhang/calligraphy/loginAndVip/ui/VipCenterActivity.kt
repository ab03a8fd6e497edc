package com.jalvinor.zhang.calligraphy.loginAndVip.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.rxjava.rxlife.RxLife
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.activity.PrivacyActivity
import com.jalvinor.zhang.calligraphy.adapter.VipConfigAdapter
import com.jalvinor.zhang.calligraphy.base.BaseActivity
import com.jalvinor.zhang.calligraphy.common.UserSession
import com.jalvinor.zhang.calligraphy.loginAndVip.model.CodeLoginModel
import com.jalvinor.zhang.calligraphy.loginAndVip.model.VipConfigModel
import com.jalvinor.zhang.calligraphy.util.VipConfigHolder
import kotlinx.android.synthetic.main.activity_vip_center.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/**
 * VIP center: the price list (from VipConfigHolder, else api/queryVipPriceByKey), one selected
 * item, and buying it. A purchase creates an order on the server and then asks whether it was
 * paid; only a paid order makes the user VIP.
 */
class VipCenterActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context?) {
            context?.startActivity<VipCenterActivity>()
        }
    }

    private lateinit var mAdapter: VipConfigAdapter

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun init() {
        topBar.setTitle("会员中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        mAdapter = VipConfigAdapter()
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.selectPosition(position) }
        vip_goods.layoutManager = LinearLayoutManager(mContext)
        vip_goods.adapter = mAdapter
        vip_buy.setOnClickListener { buy() }
        vip_notice.setOnClickListener { PrivacyActivity.start(mContext, 2) }

        val cached = VipConfigHolder.getVipConfig()
        if (cached != null && cached.obj.isNotEmpty()) {
            mAdapter.setList(cached.obj)
        } else {
            loadGoods()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs on return from login, so the state line follows the session.
        showUserState()
    }

    private fun showUserState() {
        val session = UserSession.getInstance()
        val user = session.user
        vip_user.text = when {
            user == null -> "未登录"
            session.isVip -> "${if ("1" == user.loginType) user.username else user.nickName}：VIP会员"
            else -> "${if ("1" == user.loginType) user.username else user.nickName}：未开通会员"
        }
    }

    private fun loadGoods() {
        showLoading("加载中...")
        RxHttp.postForm("api/queryVipPriceByKey")
            .add("key", "YOUR_APP_ID")
            .add("userId", UserSession.getInstance().userId)
            .add("isNewOld", 1)
            .add("bullet", "welcome_page")
            .asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    VipConfigHolder.setVipConfig(it)
                    mAdapter.setList(it.obj)
                } else {
                    showErrorFor(topBar, it.msg.ifEmpty { "会员价格加载失败" })
                }
            }, {
                hideLoading()
                showErrorFor(topBar, "网络异常，加载失败")
            })
    }

    private fun buy() {
        if (!UserSession.getInstance().isLoggedIn()) {
            // false: after login the user comes back to this page instead of a second one.
            LoginIndexActivity.start(mContext, false)
            return
        }
        if (mAdapter.data.isEmpty()) {
            showErrorFor(topBar, "暂无会员商品")
            return
        }
        val goods = mAdapter.getItem(mAdapter.selectedPosition)
        showLoading("正在支付")
        RxHttp.postForm("api/vip/createOrder")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.getInstance().userId)
            .add("goodsId", goods.id)
            .add("vipType", goods.vipType)
            .add("price", goods.productPrice)
            .asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                if (it.code == 200) {
                    queryOrder(it.obj)
                } else {
                    hideLoading()
                    showErrorFor(topBar, it.msg.ifEmpty { "下单失败" })
                }
            }, {
                hideLoading()
                showErrorFor(topBar, "网络异常，请重试！")
            })
    }

    /**
     * Asks the billing side whether the order was paid. Unpaid leaves the user as they are.
     */
    private fun queryOrder(orderNo: String) {
        RxHttp.postForm("api/vip/queryOrder")
            .add("orderNo", orderNo)
            .asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200 && "paid" == it.desc) {
                    // Reads the user again from the server, which now has the membership.
                    UserSession.getInstance().restoreUser(true)
                    showSuccessTip(topBar, "开通成功")
                } else {
                    showErrorFor(topBar, "支付未完成")
                }
            }, {
                hideLoading()
                showErrorFor(topBar, "支付未完成")
            })
    }
}

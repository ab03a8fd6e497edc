/*
 * Shows a four-column grid of emoji for the title passed as "Title", falling back to "收藏列表" when
 * the extra is absent. That default title alone gets an empty-state view and a reload in onResume.
 * The first load is posted to recycler_emoji, and firstLoad stays true until that posted block
 * runs, so an onResume that comes before it does not start a second load. Tapping a cell opens
 * EmojiPreviewActivity at that position with the grid's current items.
 */
package com.jalvinor.zhang.calligraphy.activity

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.ad.AdActivity
import com.jalvinor.zhang.calligraphy.adapter.EmojiAdapter
import com.jalvinor.zhang.calligraphy.util.EmojiUtils
import kotlinx.android.synthetic.main.activity_emoji_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * @Desc:表情列表
 */
class EmojiListActivity : AdActivity() {
    private var title = ""
    private lateinit var adapter: EmojiAdapter
    private var firstLoad = true
    override fun init() {
        // The resolved title is compared in init and onResume to decide the collection-only
        // behaviour, and it is also passed to EmojiUtils.loadEmoji as the list key.
        title = intent.getStringExtra("Title") ?: "收藏列表"
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        adapter = EmojiAdapter()
        if (title == "收藏列表") {
            adapter.setEmptyView(getEmptyView())
        }
        // adapter.data is copied into an ArrayList because EmojiPreviewActivity.start takes an
        // ArrayList for the intent extra.
        adapter.setOnItemClickListener { _, _, position ->
            EmojiPreviewActivity.start(mContext, position, ArrayList(adapter.data))
        }
        val manager = GridLayoutManager(mContext, 4)
        recycler_emoji.layoutManager = manager
        recycler_emoji.adapter = adapter
        recycler_emoji.post {
            // Cleared before loading so that from now on onResume refreshes the collection list.
            firstLoad = false
            showLoading("正在加载")
            EmojiUtils.loadEmoji(title, mActivity) {
                hideLoading()
                adapter.replaceData(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the collection list on return from the preview screen, without a loading
        // dialog, so collections added or removed there show up.
        if (title == "收藏列表" && !firstLoad) {
            EmojiUtils.loadEmoji(title, mActivity) {
                adapter.replaceData(it)
            }
        }
    }

    /**
     * Built in code rather than inflated, and filling the whole parent so the text centres in the
     * empty grid.
     */
    private fun getEmptyView(): View {
        return TextView(mContext).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            text = "暂无收藏表情"
            textSize = 20f
            textColor = Color.GRAY
            gravity = Gravity.CENTER
            paint.isFakeBoldText = true
        }
    }

    override fun getLayoutId() = R.layout.activity_emoji_list

    companion object {
        /**
         * The title defaults to the collection list, so callers that pass no title open it.
         */
        fun start(context: Context?, title: String = "收藏列表") {
            context?.startActivity<EmojiListActivity>("Title" to title)
        }
    }
}

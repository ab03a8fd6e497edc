/*
 * Shows the wallpapers for one index in a three-column grid, titled from the "Title" extra. The
 * first load is posted to the recycler and shows a loading indicator. Index 0 gets an empty view
 * saying there are no saved wallpapers. After that first load, it is reloaded quietly on every
 * resume, so changes made in the preview show up. Tapping an item opens WallpaperPreviewActivity
 * with the index and the tapped position.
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
import com.jalvinor.zhang.calligraphy.adapter.WallpaperListAdapter
import com.jalvinor.zhang.calligraphy.util.WallpaperUtils
import kotlinx.android.synthetic.main.activity_wallpaper_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class WallpaperListActivity : AdActivity() {
    companion object {
        fun start(context: Context?, index: Int, title: String) {
            if (context == null) return
            context.startActivity<WallpaperListActivity>("Index" to index, "Title" to title)
        }
    }

    /**
     * Replaced in init by the "Index" extra, which defaults to 1 when missing.
     */
    private var index: Int = 0
    private lateinit var mAdapter: WallpaperListAdapter
    /**
     * Stays true until the posted first load runs. This stops onResume, which runs before that
     * post, from loading the list a second time when the screen opens.
     */
    private var firstLoad = true

    private fun createEmptyView(): View {
        val textView = TextView(mContext)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        textView.text = "暂无收藏壁纸"
        textView.textSize = 20F
        textView.textColor = Color.GRAY
        textView.gravity = Gravity.CENTER
        textView.paint.isFakeBoldText = true
        return textView
    }

    override fun init() {
        topBar.setTitle(intent.getStringExtra("Title"))
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        index = intent.getIntExtra("Index", 1)
        mAdapter = WallpaperListAdapter()
        // Only index 0 can come back empty, so only it gets the empty view.
        if (index == 0) mAdapter.setEmptyView(createEmptyView())
        mAdapter.setOnItemClickListener { _, _, position ->
            WallpaperPreviewActivity.start(mContext, index, position)
        }
        recycler_wallpaper.layoutManager = GridLayoutManager(mContext, 3)
        recycler_wallpaper.adapter = mAdapter
        // Queued on the view, so it runs after init and after the first onResume. That is when
        // firstLoad is cleared.
        recycler_wallpaper.post {
            firstLoad = false
            showLoading("正在加载")
            WallpaperUtils.loadWallpaper(index, mActivity) {
                hideLoading()
                mAdapter.setList(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (index == 0) {
            if (!firstLoad) {
                // The refresh shows no loading indicator and replaces the whole list with the new
                // result.
                WallpaperUtils.loadWallpaper(index, mActivity) {
                    mAdapter.setList(it)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wallpaper_list
    }
}

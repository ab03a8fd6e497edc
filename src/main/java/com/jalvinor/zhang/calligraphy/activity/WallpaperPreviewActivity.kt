/*
 * Shows the wallpapers of one category as a vertical list that snaps one page at a time, keeps the
 * collect icon in step with the fully visible wallpaper, and lets the user collect or download it.
 * A button click stores the wallpaper url in wallpaperUrl and the button in selectedButton, then
 * waits for onAdDismissed, which it either calls directly or leaves to follow registerAdPage.
 * handleSelectedAction reads that pending pair and runs toggleCollection, or asks for permission
 * and then runs downloadWallpaper. The toggle and every download outcome end in clearSelection, so
 * a later ad dismissal does not repeat the action.
 */
package com.jalvinor.zhang.calligraphy.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionRequester
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.ad.AdActivity
import com.jalvinor.zhang.calligraphy.adapter.WallpaperPreviewAdapter
import com.jalvinor.zhang.calligraphy.util.FileHelper
import com.jalvinor.zhang.calligraphy.util.WallpaperUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_wallpaper_preview.*
import org.jetbrains.anko.startActivity

class WallpaperPreviewActivity : AdActivity() {
    companion object Launcher {
        fun start(context: Context?, index: Int, position: Int) {
            // The extras keys "Index" and "Position" must match the keys read in init and
            // loadWallpapers.
            context?.startActivity<WallpaperPreviewActivity>("Index" to index, "Position" to position)
        }
    }

    /**
     * Empty means no action is pending. It is set by the click handlers and reset by
     * clearSelection.
     */
    private var wallpaperUrl = ""
    /**
     * Compared by identity with the two buttons in handleSelectedAction; null means nothing is
     * pending.
     */
    private var selectedButton: View? = null

    /**
     * 广告后续动作
     */
    override fun onAdDismissed() {
        super.onAdDismissed()
        // Acts only when a click has recorded both a url and a button. A dismissal with nothing
        // pending, or one that comes after clearSelection, does nothing. Posting queues the action
        // on the main thread after the current work.
        if (wallpaperUrl.isNotEmpty() && selectedButton != null) {
            topBar.post { handleSelectedAction() }
        }
    }

    /**
     * 初始化视图
     */
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener(::finishOnClick)
        val manager = LinearLayoutManager(mContext)
        recycler_wallpaper.layoutManager = manager
        val adapter = WallpaperPreviewAdapter()
        recycler_wallpaper.run {
            this.adapter = adapter
            //每次只滚动一页，类似 ViewPager
            PagerSnapHelper().attachToRecyclerView(this)
            //监听滚动，停止滚动时，更新图片收藏状态
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Once the snap has settled, one page should fill the view. If no item is
                        // fully visible, this returns -1 and the range check below filters it out.
                        val position = manager.findFirstCompletelyVisibleItemPosition()
                        if (position in 0 until adapter.itemCount) {
                            val wallpaper = adapter.getItem(position)
                            refreshCollectionState(wallpaper.url)
                        }
                    }
                }
            })
        }

        // Falls back to category 1 when the extra is missing.
        val index = intent.getIntExtra("Index", 1)
        // Posted, so loading starts after init has finished setting up the views.
        recycler_wallpaper.post { loadWallpapers(index, adapter) }

        qib_collection.setOnClickListener {
            onCollectionClicked(manager, adapter, it)
        }

        qib_download.setOnClickListener {
            onDownloadClicked(manager, adapter, it)
        }

    }

    override fun getLayoutId() = R.layout.activity_wallpaper_preview


    /**
     * 刷新收藏状态
     */
    private fun refreshCollectionState(url: String) {
        val isCollected = WallpaperUtils.isCollected(url)
        if (isCollected) {
            qib_collection.isSelected = true
            qib_collection.setImageResource(R.mipmap.ic_collection_true)
        } else {
            qib_collection.isSelected = false
            qib_collection.setImageResource(R.mipmap.ic_collection_false)
        }
    }

    /**
     * 加载壁纸
     */
    private fun loadWallpapers(index: Int, adapter: WallpaperPreviewAdapter) {
        showLoading("正在加载")
        WallpaperUtils.loadWallpaper(index, mActivity) {
            hideLoading()
            adapter.setList(it)
            // For example, Position 5 with 10 items refreshes the icon for item 5 and scrolls
            // there. Position 0 needs no scroll because the list starts at the top. An
            // out-of-range value leaves the list at the top and the icon unchanged.
            val position = intent.getIntExtra("Position", 0)
            if (position in it.indices) {
                val wallpaper = adapter.getItem(position)
                refreshCollectionState(wallpaper.url)
                //如果索引大于0
                if (position > 0) {
                    //定位到某一页
                    recycler_wallpaper.scrollToPosition(position)
                }
            }
        }
    }

    /**
     * 关闭Activity
     */
    private fun finishOnClick(v: View) {
        finish()
    }

    /**
     * 下载壁纸
     */
    private fun downloadWallpaper() {
        val dirPath = App.getInstance().imgPath
        // The substring keeps the slash, so ".../a/b.jpg" gives "/b.jpg", which supplies the
        // separator when joined to dirPath.
        val fileName = wallpaperUrl.substring(wallpaperUrl.lastIndexOf("/"))
        val filePath = dirPath + fileName
        val cacheFile = File(filePath)
        //直接显示下载提示
        if (cacheFile.exists()) {
            showSuccessTip(topBar, "已下载：Pictures/${getString(R.string.app_name)}")
            clearSelection()
            return
        }
        showLoading("正在下载")
        // downloadOnly delivers Glide's cached file, which is then copied to filePath.
        Glide.with(mContext)
                .downloadOnly()
                .load(wallpaperUrl)
                .into(object : CustomTarget<File>() {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        hideLoading()
                        if (FileHelper.copyFile(resource, cacheFile)) {
                            showSuccessTip(topBar, "已下载至：Pictures/${getString(R.string.app_name)}")
                            //通知更新系统相册
                            MediaUtils.refreshSystemMedia(mContext, filePath)
                        } else {
                            showErrorFor(topBar, "下载壁纸失败，请稍后再试")
                        }
                        clearSelection()
                    }

                    // The resource is a file, so there is no drawable to release here.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        hideLoading()
                        showErrorFor(topBar, "下载壁纸失败，请检查网络是否正常")
                        clearSelection()
                    }
                })
    }

    /**
     * 清理选中状态
     */
    private fun clearSelection() {
        wallpaperUrl = ""
        selectedButton = null
    }

    /**
     * 处理选中的操作
     */
    private fun handleSelectedAction() {
        // Matches selectedButton against each button by identity; a null value matches neither
        // branch.
        when (selectedButton) {
            qib_collection -> toggleCollection()
            qib_download -> {
                // downloadWallpaper runs only from onGranted; this code does not handle a denial.
                PermissionRequester.request(this, "用于下载壁纸至本地。",
                        object : PermissionRequester.PermissionCallback {
                            override fun onGranted() {
                                downloadWallpaper()
                            }
                        }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        }
    }

    /**
     * 添加或移除收藏
     */
    private fun toggleCollection() {
        // Takes the button's selected flag, set by refreshCollectionState, as the current
        // collected state instead of asking WallpaperUtils again.
        if (qib_collection.isSelected) {
            qib_collection.isSelected = false
            qib_collection.setImageResource(R.mipmap.ic_collection_false)
            WallpaperUtils.removeCollection(wallpaperUrl)
        } else {
            qib_collection.isSelected = true
            qib_collection.setImageResource(R.mipmap.ic_collection_true)
            WallpaperUtils.addCollection(wallpaperUrl)
        }
        clearSelection()
    }

    /**
     * 收藏
     */
    private fun onCollectionClicked(manager: LinearLayoutManager, adapter: WallpaperPreviewAdapter, v: View) {
        // Takes the wallpaper from the fully visible page, the same rule the scroll listener uses.
        val position = manager.findFirstCompletelyVisibleItemPosition()
        // 滚动中或列表为空时没有完整可见的项
        if (position !in 0 until adapter.itemCount) return
        wallpaperUrl = adapter.getItem(position).url
        selectedButton = qib_collection
        // Calls onAdDismissed directly, so the collect toggle runs at once with no ad.
        onAdDismissed()
    }

    /**
     * 下载
     */
    private fun onDownloadClicked(manager: LinearLayoutManager, adapter: WallpaperPreviewAdapter, v: View) {
        val position = manager.findFirstCompletelyVisibleItemPosition()
        // 滚动中或列表为空时没有完整可见的项
        if (position !in 0 until adapter.itemCount) return
        wallpaperUrl = adapter.getItem(position).url
        selectedButton = qib_download

        /**
         * 只有前几个可以直接操作
         */
        if (position < 3) {
            onAdDismissed()
        } else {
            registerAdPage()
        }
    }
}

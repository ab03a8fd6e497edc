/*
 * Pages sideways through the emoji URLs passed as "Data", one item per snap, and keeps the
 * collection button in step with the fully visible item. The collection and download buttons store
 * currentEmoji and selectedView, then run the action through onAdDismissed. Downloads at position
 * 3 or later call registerAdPage instead. onAdDismissed dispatches on selectedView, and
 * toggleCollection and every finished download path call resetState, so a later onAdDismissed with
 * nothing stored does nothing. Downloading picks a file extension, skips files already saved,
 * fetches the image through Glide's downloadOnly, copies it under imgPath and asks the media
 * scanner to index it.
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
import com.jalvinor.zhang.calligraphy.adapter.EmojiPreviewAdapter
import com.jalvinor.zhang.calligraphy.util.AssetUtils
import com.jalvinor.zhang.calligraphy.util.EmojiUtils
import com.jalvinor.zhang.calligraphy.util.FileHelper
import kotlinx.android.synthetic.main.activity_emoji_preview.*
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * @Desc:表情预览
 */
class EmojiPreviewActivity : AdActivity() {
    private var currentEmoji = ""
    private var selectedView: View? = null
    override fun init() {
        // With no list there is nothing to page through, so the screen closes and returns before
        // any view setup.
        val datas = intent.getStringArrayListExtra("Data")
        if (datas.isNullOrEmpty()) {
            finish()
            return
        }
        topBar.setTitle("表情包")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val manager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        recycler_emoji.layoutManager = manager
        val adapter = EmojiPreviewAdapter()
        recycler_emoji.adapter = adapter
        // The snap helper settles one item per page, so when scrolling goes idle the first fully
        // visible item is the page being shown.
        PagerSnapHelper().attachToRecyclerView(recycler_emoji)
        recycler_emoji.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Returns a negative value (NO_POSITION) while no item is fully visible, hence
                    // the range check.
                    val position = manager.findFirstCompletelyVisibleItemPosition()
                    if (position >= 0 && position < adapter.itemCount) {
                        updateCollectionState(adapter.getItem(position))
                    }
                }
            }
        })
        adapter.replaceData(datas)
        val position = intent.getIntExtra("Position", 0)
        // An out-of-range position leaves the button in its layout state, for example Position 12
        // with 10 items. scrollToPosition jumps without a drag, so the state is set here instead
        // of waiting for the idle callback. Position 0 is already on screen, so no scroll is
        // needed.
        if (position >= 0 && position < datas.size) {
            updateCollectionState(adapter.getItem(position))
            if (position > 0) {
                recycler_emoji.scrollToPosition(position)
            }
        }
        qib_collection.setOnClickListener {
            val position = manager.findFirstCompletelyVisibleItemPosition()
            // 滚动中没有完整可见的项
            if (position !in 0 until adapter.itemCount) return@setOnClickListener
            currentEmoji = adapter.getItem(position)
            selectedView = qib_collection
            onAdDismissed()
        }
        qib_download.setOnClickListener {
            val position = manager.findFirstCompletelyVisibleItemPosition()
            // 滚动中没有完整可见的项
            if (position !in 0 until adapter.itemCount) return@setOnClickListener
            currentEmoji = adapter.getItem(position)
            selectedView = qib_download
            // Items 0, 1 and 2 download at once. From index 3 on, registerAdPage is called
            // instead.
            if (position < 3) {
                onAdDismissed()
            } else {
                registerAdPage()
            }
        }
    }

    override fun onAdDismissed() {
        super.onAdDismissed()
        // Both fields must be set by a button click; after resetState this guard turns a dismissal
        // with no pending action into a no-op.
        if (currentEmoji.isNotEmpty() && selectedView != null) {
            topBar.post {
                if (selectedView == qib_collection) {
                    toggleCollection()
                } else if (selectedView == qib_download) {
                    // Only the granted case is handled, and it starts the download.
                    PermissionRequester.request(
                        this, "用于下载表情至本地。",
                        object : PermissionRequester.PermissionCallback {
                            override fun onGranted() {
                                downloadEmoji()
                            }
                        }, "android.permission.MANAGE_EXTERNAL_STORAGE"
                    )
                }
            }
        }
    }

    /**
     * 切换表情收藏状态
     */
    private fun toggleCollection() {
        // isSelected holds the collected state, kept current by updateCollectionState and flipped
        // here together with the icon.
        if (qib_collection.isSelected) {
            qib_collection.isSelected = false
            qib_collection.setImageResource(R.mipmap.ic_collection_normal)
            EmojiUtils.removeCollection(currentEmoji)
        } else {
            qib_collection.isSelected = true
            qib_collection.setImageResource(R.mipmap.ic_collection)
            EmojiUtils.addCollection(currentEmoji)
        }
        resetState()
    }

    /**
     * 下载表情
     */
    private fun downloadEmoji() {
        // Stripping the asset prefix turns a bundled asset URL into a path relative to the assets
        // folder. URLs without the prefix pass through unchanged.
        var extension = AssetUtils.getExtension(
            this,
            currentEmoji.replace("file:///android_asset/", "")
        )
        // With no detectable extension the saved file is named as a jpg.
        if (extension.isNullOrEmpty()) {
            extension = "jpg"
        }
        // The name is everything from the last "/" plus the extension. For example, "emoji/cat"
        // with "png" gives imgPath + "/cat.png".
        val path = App.getInstance().imgPath + currentEmoji.substring(currentEmoji.lastIndexOf("/"))
            .plus(".$extension")
        val file = File(path)
        // An existing file counts as already downloaded, so no fetch runs.
        if (file.exists()) {
            showSuccessTip(topBar, "已下载：Pictures/${getString(R.string.app_name)}")
            resetState()
            return
        }
        showLoading("正在下载")
        // downloadOnly gives Glide's cached copy as a File, which is then copied to the target
        // path.
        Glide.with(mContext).downloadOnly().load(currentEmoji)
            .into(object : CustomTarget<File>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                    showErrorFor(topBar, "下载表情失败，请检查网络是否正常")
                    resetState()
                }

                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    hideLoading()
                    if (FileHelper.copyFile(resource, file)) {
                        showSuccessTip(
                            topBar,
                            "已下载至：Pictures/${getString(R.string.app_name)}"
                        )
                        // Scanning only after a successful copy lets the gallery list the new
                        // file.
                        MediaUtils.scanFile(mContext, path)
                    } else {
                        showErrorFor(topBar, "下载表情失败，请稍后再试")
                    }
                    resetState()
                }

                // The File is copied in onResourceReady and not kept, so nothing is cleared here.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * 重置状态
     */
    private fun resetState() {
        // Clearing both fields makes the guard in onAdDismissed fail until a button stores a new
        // action.
        currentEmoji = ""
        selectedView = null
    }

    /**
     * 设置收藏状态
     */
    private fun updateCollectionState(url: String) {
        // The selected flag and the icon are set together because toggleCollection reads
        // isSelected to choose add or remove.
        if (EmojiUtils.isCollected(url)) {
            qib_collection.isSelected = true
            qib_collection.setImageResource(R.mipmap.ic_collection)
        } else {
            qib_collection.isSelected = false
            qib_collection.setImageResource(R.mipmap.ic_collection_normal)
        }
    }

    override fun getLayoutId() = R.layout.activity_emoji_preview

    companion object {
        /**
         * Position and Data are the extras read back in init. An empty list makes the screen
         * finish at once.
         */
        fun start(context: Context?, position: Int, datas: ArrayList<String>) {
            context?.startActivity<EmojiPreviewActivity>(
                "Position" to position,
                "Data" to datas
            )
        }
    }
}

/*
 * Home screen fragment that lists fonts from per-type folders fetched through OssDownloader, with
 * a horizontal row of type tabs above the list, and lets the user preview, download or install a
 * font. Fetched lists are cached per type in fontsCache. The first tab starts with the 黑体 list and
 * appends each later type on load-more. A download or apply click stores the row in
 * selectedPosition. It then calls registerAdPage, or goes straight to onAdDismissed for the first
 * three rows of the first two tabs. onAdDismissed asks for storage permission, then reuses a file
 * already in the download folder or downloads it, and installTheme passes the file to ThemeUtils.
 */
package com.jalvinor.zhang.calligraphy.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.utils.permission.PermissionRequester
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.activity.ApplyHelpActivity
import com.jalvinor.zhang.calligraphy.activity.DownloadListActivity
import com.jalvinor.zhang.calligraphy.activity.FontPreviewActivity
import com.jalvinor.zhang.calligraphy.ad.AdFragment
import com.jalvinor.zhang.calligraphy.adapter.FontsAdapter
import com.jalvinor.zhang.calligraphy.adapter.FontsTypeAdapter
import com.jalvinor.zhang.calligraphy.util.ThemeUtils
import com.jalvinor.zhang.calligraphy.util.oss.DownloadCallback
import com.jalvinor.zhang.calligraphy.util.oss.OssDownloader
import com.jalvinor.zhang.calligraphy.util.oss.OssFile
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.support.v4.startActivity
import java.io.File

class HomeFragment : AdFragment() {

    private lateinit var fontsAdapter: FontsAdapter
    /**
     * Registered in onAttach; onPreviewResult runs when the launched preview screen returns.
     */
    private lateinit var turnPreviewLauncher: ActivityResultLauncher<Intent>
    /**
     * Row opened in preview, or -1 when no preview result is pending; used to rebind only that row
     * on return.
     */
    private var previewPosition = -1
    /**
     * Row whose download or apply is pending; -1 means none, and then onAdDismissed does nothing.
     */
    private var selectedPosition = -1
    /**
     * True when the pending action is apply, so a found or downloaded file goes on to
     * installTheme, which resets it.
     */
    private var applyAfterDownload = false
    /**
     * Index in fontsTypes of the last type merged into the 全部 list; starts at 1 because the first
     * load of 全部 already fetches 黑体, which is at index 1.
     */
    private var loadMoreTypeIndex = 1

    /**
     * 字体类型
     */
    private val fontsTypes = arrayListOf("全部", "黑体", "宋体", "仿宋", "楷体", "圆体", "书法体", "标题体", "艺术体", "像素风", "拼音字体")

    /**
     * 字体类型与具体内容映射缓存
     */
    private val fontsCache = HashMap<String, MutableList<OssFile>>()

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initViews() {
        topBar.setTitle("首页")
        // Folder button in the top bar opens the list of downloaded fonts.
        topBar.addRightImageButton(R.drawable.ic_folder, R.id.download_list).setOnClickListener { openDownloadList(it) }
        val fontsTypeAdapter = FontsTypeAdapter()
        fontsTypeAdapter.setOnItemClickListener { adapter, view, position ->
            onFontTypeClicked(fontsTypeAdapter, adapter, view, position)
        }
        recycler_fonts_type.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (recycler_fonts_type.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_fonts_type.adapter = fontsTypeAdapter
        fontsTypeAdapter.setList(fontsTypes)

        fontsAdapter = FontsAdapter()
        // Only taps on these two child views reach onFontItemChildClicked; other taps on the row
        // open the preview.
        fontsAdapter.addChildClickViewIds(R.id.apply, R.id.download)
        fontsAdapter.setOnItemChildClickListener { adapter, view, position: Int ->
            onFontItemChildClicked(fontsTypeAdapter, adapter, view, position)
        }
        fontsAdapter.setOnItemClickListener { adapter, view, position ->
            onFontItemClicked(fontsTypeAdapter, adapter, view, position)
        }
        recycler_fonts.layoutManager = LinearLayoutManager(mContext)
        (recycler_fonts.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_fonts.adapter = fontsAdapter
        // Fires when the list is scrolled to its end; onLoadMoreRequested decides whether more can
        // come.
        fontsAdapter.loadMoreModule.setOnLoadMoreListener {
            onLoadMoreRequested(fontsTypeAdapter)
        }

        // Initial content matches tab 0, the 全部 tab.
        loadFontsForType(fontsTypes[0])
    }

    /**
     * 加载更多
     */
    private fun onLoadMoreRequested(fontsTypeAdapter: FontsTypeAdapter) {
        // Only the 全部 tab pages; every other tab shows one fetched list and ends load-more at
        // once.
        if (fontsTypeAdapter.selectedPosition == 0) {
            // With 11 types the last index is 10: at 9, loadNextFontType raises it to 10 and loads
            // that type, and the next request fails 10 < 10 and ends.
            if (loadMoreTypeIndex < fontsTypes.size - 1) {
                loadNextFontType()
            } else {
                fontsAdapter.loadMoreModule.loadMoreEnd()
            }
        } else {
            fontsAdapter.loadMoreModule.loadMoreEnd()
        }
    }

    /**
     * 点击预览字体
     */
    private fun onFontItemClicked(fontsTypeAdapter: FontsTypeAdapter, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Kept so onPreviewResult can rebind this row after the preview closes.
        previewPosition = position
        val ossFile = fontsAdapter.getItem(position)
        // The flag is true by the same rule that routes apply and download through registerAdPage:
        // tab index 2 or more, or row 3 or more. For example, tab 1 row 2 gives false and tab 0
        // row 3 gives true.
        turnPreviewLauncher.launch(
            FontPreviewActivity.newOssIntent(
                mContext,
                ossFile,
                fontsTypeAdapter.selectedPosition >= 2 || position >= 3
            )
        )
    }

    /**
     * 点击下载/应用字体
     */
    private fun onFontItemChildClicked(fontsTypeAdapter: FontsTypeAdapter, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.apply -> {
                applyAfterDownload = true
                selectedPosition = position
                // Items at positions 0–2 in the first two type tabs skip registerAdPage and go
                // straight on through onAdDismissed.
                if (fontsTypeAdapter.selectedPosition >= 2 || position >= 3) {
                    registerAdPage()
                } else {
                    onAdDismissed()
                }
            }
            // Same path as apply, except that an existing file only shows a tip and a finished
            // download is not installed.
            R.id.download -> {
                applyAfterDownload = false
                selectedPosition = position
                if (fontsTypeAdapter.selectedPosition >= 2 || position >= 3) {
                    registerAdPage()
                } else {
                    onAdDismissed()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Every row is bound again whenever the fragment resumes, for example after returning from
        // another screen.
        fontsAdapter.notifyDataSetChanged()
    }

    override fun onAdDismissed() {
        super.onAdDismissed()
        // Nothing to do when no row is pending.
        if(selectedPosition == -1){
            return
        }
        // Posted to topBar's message queue, so the permission request runs on a later main-thread
        // pass rather than inside this callback.
        topBar.post { requestPermission() }
    }

    /**
     * 查询文件是否存在，不存在则下载
     */
    private fun requestPermission() {
        PermissionRequester.request(mActivity, "用于下载字体至本地。",
            object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    val ossFile = fontsAdapter.getItem(selectedPosition)
                    // A file with the same name in the app's download folder counts as already
                    // downloaded.
                    val localFile = File(App.getInstance().downloadPath + "/" + ossFile.fileName)
                    if (localFile.exists()) {//文件已存在
                        if (applyAfterDownload) {
                            installTheme(localFile)
                        } else {
                            showTip(topBar, "字体已下载")
                        }
                    } else {
                        downloadSelectedFont()
                    }
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    /**
     * 下载字体
     */
    private fun downloadSelectedFont() {
        // Back and outside touches cannot close this dialog; only onComplete dismisses it.
        val dialog = Dialog(mContext, R.style.dialog_download).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setContentView(R.layout.dialog_download)
            show()
        }
        // The same selectedPosition is read again in onComplete for notifyItemChanged.
        val selectedFile = fontsAdapter.getItem(selectedPosition)
        OssDownloader.getInstance().download(selectedFile.fileId, object : DownloadCallback<File> {
            override fun onProgress(current: Long, total: Long) {
                super.onProgress(current, total)
                // Runs on the UI thread, and is skipped if the fragment no longer has an activity.
                activity?.runOnUiThread {
                    // Percent minus one, so a finished transfer shows 99 until onComplete closes
                    // the dialog. For example, 512 of 2048 bytes gives 25 − 1 = 24.
                    val progress = (current.toFloat() / total * 100 - 1).toInt()
                    dialog.findViewById<ProgressBar>(R.id.pb_download).progress = progress
                }
            }

            override fun onComplete(file: File?) {
                activity?.runOnUiThread {
                    dialog.dismiss()
                    // A null file is how the downloader reports failure.
                    if (file == null) {
                        showTip(topBar, "下载失败，请检查网络是否异常")
                    } else {
                        showTip(topBar, "下载成功")
                        // Rebinds the row now that the file exists locally.
                        fontsAdapter.notifyItemChanged(selectedPosition)
                        if (applyAfterDownload) {
                            installTheme(file)
                        }
                    }
                    // Cleared on success and on failure alike, so a later onAdDismissed will not start
                    // the same download again.
                    selectedPosition = -1
                }
            }
        })
    }

    private fun onFontTypeClicked(fontsTypeAdapter: FontsTypeAdapter, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The list reloads only when selectPosition returns true; otherwise the click is ignored.
        if (fontsTypeAdapter.selectPosition(position)) {
            // Jumps to the top before the new tab's list replaces the old one.
            recycler_fonts.scrollToPosition(0)
            loadFontsForType(fontsTypeAdapter.getItem(position))
        }
    }

    private fun installTheme(localFont: File) {
        // Cleared first, so a later download-only action cannot trigger an install.
        applyAfterDownload = false
        showLoading("正在安装到主题")
        // The callback's boolean reports whether the install worked; it is moved to the UI thread
        // before views are touched.
        ThemeUtils.installFont(localFont) {
            activity?.runOnUiThread {
                hideLoading()
                if (it) {
                    startActivity<ApplyHelpActivity>()
                } else {
                    showErrorFor(topBar, "安装到主题失败")
                }
            }
        }
    }

    private fun openDownloadList(view: View) {
        startActivity<DownloadListActivity>()
    }

    /**
     * If the fragment has no activity, the callback is dropped, so neither the list update nor
     * loadMoreComplete happens.
     */
    private fun dispatchFontsToMain(callback: (MutableList<OssFile>?) -> Unit, fonts: MutableList<OssFile>?) {
        activity?.runOnUiThread {
            callback(fonts)
        }
    }

    /**
     * 加载下一个字体类型
     */
    private fun loadNextFontType() {
        // Raised before the fetch, so a type whose fetch returns nothing is skipped on the next
        // load-more rather than retried.
        loadMoreTypeIndex++
        val fontType = fontsTypes[loadMoreTypeIndex]
        val fonts = fontsCache[fontType]
        // A non-empty list already cached, for example from visiting that type's own tab, is
        // appended without fetching again.
        if (fonts.isNullOrEmpty()) {
            fetchFonts(fontType) {
                if (!it.isNullOrEmpty()) {
                    fontsCache[fontType] = it
                    fontsCache[fontsTypes[0]]?.addAll(it)//加载全部分类缓存
                }
                // The whole 全部 list is set again each time; loadMoreComplete then lets the next
                // load-more request fire.
                fontsAdapter.setList(fontsCache[fontsTypes[0]])
                fontsAdapter.loadMoreModule.loadMoreComplete()
            }
        } else {
            fontsCache[fontsTypes[0]]?.addAll(fonts)//加载全部分类缓存
            fontsAdapter.setList(fontsCache[fontsTypes[0]])
            fontsAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun loadFontsForType(fontType: String) {
        val fonts = fontsCache[fontType]
        // A null or empty entry counts as a miss, so a type whose earlier load failed is fetched
        // again.
        if (fonts.isNullOrEmpty()) {
            loading_view.showLoading()
            // Clears the previous tab's rows while the fetch runs.
            fontsAdapter.setList(arrayListOf())
            // 全部 has no folder of its own; its first page is the 黑体 folder.
            val realFontType = if ("全部" == fontType) "黑体" else fontType
            fetchFonts(realFontType) {
                if (it.isNullOrEmpty()) {
                    // Nothing is cached on failure, so selecting the tab again retries the fetch.
                    loading_view.showTip("网络异常，加载失败")
                } else {
                    loading_view.hide()
                    fontsCache[fontType] = it
                    if (fontType != realFontType) {
                        // A separate copy for 黑体, so items loadNextFontType appends to the 全部 list
                        // do not appear in the 黑体 tab. For example, after 宋体 is merged, 全部 holds
                        // the 黑体 and 宋体 entries while 黑体 keeps only its own.
                        fontsCache[realFontType] = ArrayList(it)
                    }
                    fontsAdapter.setList(it)
                }
            }
        } else {
            loading_view.hide()
            fontsAdapter.setList(fonts)
        }
    }

    private fun fetchFonts(fontType: String, callback: (MutableList<OssFile>?) -> Unit) {
        // Lists the entries under the prefix 字体/ plus the type name, then hands the result to the
        // UI thread.
        OssDownloader.getInstance().listFiles("字体/${fontType}") { fonts ->
            dispatchFontsToMain(callback, fonts)
        }
    }

    private fun onPreviewResult(activityResult: ActivityResult) {
        // The result contents are ignored; only the previewed row is rebound, and the marker is
        // cleared.
        if (previewPosition != -1) {
            fontsAdapter.notifyItemChanged(previewPosition)
            previewPosition = -1
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Done in onAttach because the Activity Result API requires registration before the
        // fragment is created.
        turnPreviewLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { onPreviewResult(it) }
    }
}

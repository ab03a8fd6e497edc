/*
 * Lists downloaded font files and lets the user preview, install to the theme, or delete each one.
 * init wires the adapter, then loads files on a background thread if storage-management permission
 * is held; otherwise it shows a prompt whose button requests the permission and loads on grant.
 * selectedPosition links a click to its follow-up: the click handlers set it, then the preview
 * result or install step reads it and resets it to -1. Loading keeps only files whose base name
 * matches a PNG listed in the fontIcons assets.
 */
package com.jalvinor.zhang.calligraphy.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.utils.permission.PermissionRequester
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.ad.AdActivity
import com.jalvinor.zhang.calligraphy.adapter.DownloadAdapter
import com.jalvinor.zhang.calligraphy.util.ThemeUtils
import kotlinx.android.synthetic.main.activity_download_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import java.io.File
import kotlin.concurrent.thread

class DownloadListActivity : AdActivity() {
    /**
     * Row index of the last tap, or -1 when no follow-up is pending.
     */
    private var selectedPosition = -1
    companion object {
        private val onBackClicked: (DownloadListActivity, View) -> Unit = { activity, _ ->
            activity.finish()
        }
    }
    private lateinit var mAdapter: DownloadAdapter

    override fun getLayoutId() = R.layout.activity_download_list

    override fun init() {
        topBar.setTitle("下载列表")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClicked(this, it) }
        // 创建一个结果处理器，用于接收弹出Activity的结果
        val turnPreview = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onApplyResult)
        mAdapter = DownloadAdapter()
        // Only these two child views reach onItemChildClick; a tap elsewhere on the row goes to
        // the item click listener and opens the preview.
        mAdapter.addChildClickViewIds(R.id.layout_set_theme, R.id.layout_delete)
        mAdapter.setOnItemChildClickListener(::onItemChildClick)
        mAdapter.setOnItemClickListener {
            adapter, view, position -> onItemPreviewClick(turnPreview, adapter, view, position)
        }
        recycler_download.layoutManager = LinearLayoutManager(mContext)
        recycler_download.adapter = mAdapter
        // Without the permission the download folder is never read; topBar.post runs the first
        // load on the UI thread after init returns.
        if (XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            topBar.post { loadFontFiles() }
        } else {
            loading_view.showNoPermission()
        }

        loading_view.setBtnClickListener {
            PermissionRequester.request(
                this,"用于下载表情至本地。",
                object : PermissionRequester.PermissionCallback{
                    override fun onGranted() {
                        loadFontFiles()
                    }
                },
                Permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    override fun onRefresh(){
        super.onRefresh()
        if (XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            // Reloads only when permission is already held, showing the loading state before
            // reading files again.
            topBar.post(::reloadWithLoading)
        }
    }

    private fun reloadWithLoading() {
        loading_view.showLoading()
        loadFontFiles()
    }

    private fun onItemPreviewClick(
        turnPreview: ActivityResultLauncher<Intent>,
        adapter: BaseQuickAdapter<*, *>,
        view: View, position: Int) {
        selectedPosition = position
        val item = mAdapter.getItem(position)
        turnPreview.launch(FontPreviewActivity.newPathIntent(mContext, item.absolutePath))
    }

    private fun onApplyResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // The bounds check skips removal when the stored index no longer fits the list; with
            // position 2 in a 5-item list and RESULT_OK, row 2 is removed and the index cleared.
            if (selectedPosition >= 0 && selectedPosition < mAdapter.itemCount) {
                mAdapter.removeAt(selectedPosition)
                selectedPosition = -1
            }
        }
    }

    private fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedPosition = position
        when (view.id) {
            R.id.layout_set_theme ->
                installToTheme()
            R.id.layout_delete ->
                showDeleteConfirm(mAdapter.getItem(selectedPosition))
        }
    }

    private fun installToTheme() {
        showLoading("正在安装到主题")
        // The result is handled inside runOnUiThread so the loading dialog and tips change on the
        // main thread; true opens ApplyHelpActivity, false shows an error tip.
        ThemeUtils.installFont(mAdapter.getItem(selectedPosition)) {
            runOnUiThread {
                this.hideLoading()
                if (it) {
                    startActivity<ApplyHelpActivity>()
                } else {
                    this.showErrorFor(topBar, "安装到主题失败")
                }
            }
        }
        // Cleared right after the install starts, not in the callback; the file was already taken
        // from the adapter when installFont was called.
        selectedPosition = -1
    }


    private fun showDeleteConfirm(item: File) {
        val build = QMUIDialog.MessageDialogBuilder(mContext)
        build.setMessage("确定删除此字体吗？")
        build.addAction("取消") { dialog, _ ->
            dialog.dismiss()
        }
        build.addAction("确定") { dialog, _ ->
            dialog.dismiss()
            ThemeUtils.deleteFont(item, true)
            this.showSuccessTip(topBar, "删除成功")
            // Removes the row by the File value, not by position, so it does not depend on
            // selectedPosition.
            mAdapter.remove(item)
        }
        build.show()
    }

    /**
     * Example: a download named kai.ttf is kept only if fontIcons lists kai.png; the base name
     * ends at the first dot, so a.b.ttf is checked against a.png. Files with no dot are skipped,
     * and a missing folder or assets directory yields an empty list.
     */
    private fun loadFontFiles() {
        thread {
            val releaseList = ArrayList<File>()
            val assets = ArrayList<String>()
            this.assets.list("fontIcons")?.forEach {
                assets.add(it)
            }
            val files = File(App.getInstance().downloadPath).listFiles()
            files?.forEach {
                if (it.name.contains(".") && assets.contains(it.name.substring(0, it.name.indexOf(".")) + ".png")) {
                    releaseList.add(it)
                }
            }
            // The empty view is set after the list, so an empty result shows the no-fonts text
            // instead of a blank area.
            runOnUiThread {
                loading_view.hide()
                mAdapter.setList(releaseList)
                mAdapter.setEmptyView(createEmptyView())
            }
        }
    }

    /**
     * A new view is created on each load, filling the list area with large, centred, grey, bold
     * text.
     */
    private fun createEmptyView(): View {
        val textView = TextView(mContext)
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        textView.text = "暂无下载字体"
        textView.textSize = 20f
        textView.textColor = Color.GRAY
        textView.gravity = Gravity.CENTER
        textView.paint.isFakeBoldText = true
        return textView
    }
}

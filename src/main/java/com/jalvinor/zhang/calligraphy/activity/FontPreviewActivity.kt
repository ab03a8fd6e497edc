/*
 * Shows a preview of one font and lets the user download, delete or install it to the theme.
 * Button taps set installMode and then either open the ad page or call onAdDismissed directly.
 * onAdDismissed asks for storage permission, then installs, downloads or reports that the file is
 * already there. A download that finishes while installMode is still set goes straight on to
 * installFont. fontFile is set in init and read by every later step, so init has to run first.
 */
package com.jalvinor.zhang.calligraphy.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.doris.media.picker.utils.permission.PermissionRequester
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.ad.AdActivity
import com.jalvinor.zhang.calligraphy.util.ThemeUtils
import com.jalvinor.zhang.calligraphy.util.oss.DownloadCallback
import com.jalvinor.zhang.calligraphy.util.oss.OssDownloader
import com.jalvinor.zhang.calligraphy.util.oss.OssFile
import kotlinx.android.synthetic.main.activity_font_preview.*
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * Previews one font, from an OssFile saved under downloadPath with its fileName, or from a local
 * path. When vipRequired is set, download and install both go through the ad page first.
 */
class FontPreviewActivity : AdActivity() {
    companion object {
        /**
         * The caller chooses whether this online font needs the ad page.
         */
        fun newOssIntent(context: Context?, ossFile: OssFile, vipRequired: Boolean) =
            Intent(context, FontPreviewActivity::class.java).apply {
                putExtra("OssFile", ossFile)
                putExtra("Vip", vipRequired)
            }

        /**
         * Local fonts always get Vip false, so their actions never go through the ad page.
         */
        fun newPathIntent(context: Context?, fontPath: String) =
            Intent(context, FontPreviewActivity::class.java).apply {
                putExtra("Path", fontPath)
                putExtra("Vip", false)
            }
    }

    private var installMode = false //下载完成后是否安装到主题
    private lateinit var fontFile: File
    private var ossFile: OssFile? = null
    private var vipRequired = true //需要VIP
    private var fontName = ""

    override fun getLayoutId(): Int = R.layout.activity_font_preview

    override fun onAdDismissed() {
        super.onAdDismissed()
        // The permission request is posted to run after the current UI work.
        topBar.post {
            PermissionRequester.request(this, "用于下载字体至本地。", object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    when {
                        // Checking for the file first means an existing font is never downloaded
                        // again, whichever button was pressed.
                        fontFile.exists() -> {
                            if (installMode) installFont()
                            else showTip(topBar, "字体已下载")
                        }
                        // Only online fonts can be downloaded. A local path whose file has gone
                        // ends up at the error branch.
                        ossFile != null -> downloadFont()
                        else -> showErrorFor(topBar, "操作异常")
                    }
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    private fun downloadFont() {
        // The dialog cannot be cancelled by back or by an outside tap, so it stays up until
        // finishDownload dismisses it.
        val dialog = Dialog(mContext, R.style.DownloadProgressDialogStyle)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.dialog_font_download)
        dialog.show()
        // The non-null assertion holds because onAdDismissed calls this only when ossFile is set.
        OssDownloader.getInstance().download(ossFile!!.fileId, object : DownloadCallback<File> {

            override fun onProgress(progress: Long, total: Long) {
                super.onProgress(progress, total)
                // Callbacks may arrive off the main thread, so both progress and completion hop
                // onto the UI thread before they touch views.
                runOnUiThread {
                    updateProgress(dialog, progress, total)
                }
            }

            override fun onComplete(target: File?) {
                runOnUiThread {
                    finishDownload(dialog, target)
                }
            }
        })
    }

    private fun updateProgress(dialog: Dialog, progress: Long, total: Long) {
        val pb = dialog.findViewById<ProgressBar>(R.id.pb_download)
        // Float division, so 50 of 200 gives 25.0, and subtracting one shows 24. The bar tops out
        // at 99 when progress equals total.
        val percent = progress / total.toFloat() * 100
        pb.progress = (percent - 1).toInt()
    }

    private fun finishDownload(dialog: Dialog, target: File?) {
        dialog.dismiss()
        // A null target is treated as a failed download.
        if (target != null) {
            showTip(topBar, "下载成功")
            // The file now exists, so the button switches to delete.
            qib_download.setImageResource(R.drawable.ic_delete)
            // installMode set by the install button carries across the download, so one tap gives
            // download then install.
            if (installMode) installFont()
        } else showTip(topBar, "下载失败，请检查网络是否异常")
    }

    private fun installFont() {
        // Cleared before installing, so a later plain download does not install again.
        installMode = false
        showLoading("正在安装到主题")
        // The result arrives in a callback and is handled on the UI thread. Success opens the help
        // page for applying the font.
        ThemeUtils.installFont(fontFile) { result ->
            runOnUiThread {
                hideLoading()
                if (result) startActivity<ApplyHelpActivity>()
                else showErrorFor(topBar, "安装到主题失败")
            }
        }
    }

    override fun init() {
        val filePath = intent.getStringExtra("Path") ?: ""
        val ossFile = intent.getParcelableExtra<OssFile>("OssFile")
        // The OssFile extra wins over Path. Online fonts are stored as downloadPath/fileName, so
        // this path may not exist yet.
        if (ossFile != null) {
            this.ossFile = ossFile
            fontFile = File("${App.getInstance().downloadPath}/${this.ossFile!!.fileName}")
        } else {
            // With neither extra there is nothing to preview. The return matters because fontFile
            // is still uninitialized and is read below.
            if (filePath.isEmpty()) {
                finish()
                return
            }
            fontFile = File(filePath)
        }
        // With no Vip extra the default stays true.
        vipRequired = intent.getBooleanExtra("Vip", vipRequired)
        // Name up to the first dot (the whole name without one), e.g. "Kai.ttf" gives "Kai". It is
        // used for the title and the asset preview "fontsPreviews/Kai.png".
        fontName = fontFile.name.substringBefore(".")

        topBar.setTitle(fontName)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        qib_install.setOnClickListener {
            // Marks this as an install, so onAdDismissed or finishDownload will install.
            installMode = true
            if (vipRequired) registerAdPage()
            else onAdDismissed()
        }

        // The icon reflects the file state: delete when it exists, download otherwise.
        if (fontFile.exists()) qib_download.setImageResource(R.drawable.ic_delete)
        else qib_download.setImageResource(R.drawable.ic_download)
        qib_download.setOnClickListener {
            if (fontFile.exists()) QMUIDialog.MessageDialogBuilder(mContext).let {
                it.setMessage("确定删除此字体吗？")
                it.addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                it.addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    showTip(topBar, "删除成功")
                    // Online fonts stay on this page and can be downloaded again.
                    ThemeUtils.deleteFont(fontFile, true)
                    if (this.ossFile != null) qib_download.setImageResource(R.drawable.ic_download)
                    else {
                        // A local font has nothing left to show once deleted, so this reports
                        // RESULT_OK and closes.
                        setResult(RESULT_OK)
                        finish()
                    }
                }
                it.show()
            }
            else {
                // A plain download must not install, even if an earlier install tap left the flag
                // set.
                installMode = false
                if (vipRequired) registerAdPage()
                else onAdDismissed()
            }
        }

        // The preview comes from bundled assets keyed by fontName. If it is missing, the
        // placeholder is shown, at the image's original size.
        Glide.with(mContext)
            .load("file:///android_asset/fontsPreviews/$fontName.png")
            .placeholder(R.drawable.iv_font_placeholder).error(R.drawable.iv_font_placeholder)
            .override(Target.SIZE_ORIGINAL).into(iv_font_content)
    }
}

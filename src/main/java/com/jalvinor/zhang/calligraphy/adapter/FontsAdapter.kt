package com.jalvinor.zhang.calligraphy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalvinor.zhang.calligraphy.App
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.util.oss.OssFile
import java.io.File

class FontsAdapter : BaseQuickAdapter<OssFile, BaseViewHolder>(R.layout.item_font), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: OssFile) {
        // Whether this file exists under downloadPath decides the download button's state and
        // icon.
        val file = File(App.getInstance().downloadPath+"/"+item.fileName)

        // Font file names must contain a dot; the part before the first dot names the asset icon.
        val fileName = item.fileName.substring(0,item.fileName.indexOf("."))
        // SIZE_ORIGINAL keeps the icon at its own size, so it is not scaled down to the view.
        Glide.with(context).load("file:///android_asset/fontIcons/$fileName.png")
            .error(R.mipmap.yinzhangkui).placeholder(R.mipmap.yinzhangkui)
            .override(
                Target.SIZE_ORIGINAL
            ).into(holder.getView<ImageView>(R.id.imgFontIcon))
        holder.setText(R.id.tvFontName,fileName)
        val btnStatus = holder.getView<ImageView>(R.id.btnStatus)
        // Downloaded fonts get a disabled button, so only fonts not yet saved can be tapped.
        btnStatus.isEnabled = !file.exists()
        btnStatus.setImageResource(if (!file.exists()) R.mipmap.btn_download else R.mipmap.usering)

    }

}

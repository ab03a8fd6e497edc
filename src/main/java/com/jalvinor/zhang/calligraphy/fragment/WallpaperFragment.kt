/*
 * Shows wallpaper categories under a banner header, with a top-bar button that opens the
 * favourites list. Category data is parsed from JSON asset files on a background thread, then set
 * on the adapter on the UI thread through AdapterUpdateTask. View lookups go through a cache that
 * is emptied when the view is destroyed.
 */
package com.jalvinor.zhang.calligraphy.fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.activity.WallpaperListActivity
import com.jalvinor.zhang.calligraphy.activity.WallpaperPreviewActivity
import com.jalvinor.zhang.calligraphy.adapter.WallpaperTypeAdapter
import com.jalvinor.zhang.calligraphy.base.BaseFragment
import com.jalvinor.zhang.calligraphy.entity.WallpaperModel
import com.jalvinor.zhang.calligraphy.entity.WallpaperTypeModel
import com.jalvinor.zhang.calligraphy.util.AssetFiles

import kotlin.concurrent.thread

class WallpaperFragment : BaseFragment(){
    private val viewCache = mutableMapOf<Int,View>()

    override fun getLayoutId(): Int {
        return 2131427401
    }

    @SuppressLint("InflateParams")
    private fun createBannerView() : View{
        val view = LayoutInflater.from(mContext).inflate(2131427402,null)
        Glide.with(mContext).load("http://p3.qhimg.com/bdr/__85/t0120954cb87279deb5.jpg").into(view.findViewById<QMUIRadiusImageView2>(R.id.qiv2_banner))
        view.findViewById<QMUIRadiusImageView2>(R.id.qiv2_banner).setOnClickListener {
            WallpaperPreviewActivity.start(mContext,6,5);
        }
        return view
    }

    override fun initViews() {
        (findCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("壁纸")
        (findCachedView(R.id.topBar) as QMUITopBarLayout).addRightImageButton(2131558422, 2131231710).setOnClickListener {
            WallpaperListActivity.start(mContext,0,"收藏列表")
        }

        val adapter = WallpaperTypeAdapter()
        // Registers the four buttons so the child-click listener below fires for them.
        adapter.addChildClickViewIds(R.id.btn_1,R.id.btn_2,R.id.btn_3,R.id.btn_4)
        adapter.setOnItemChildClickListener { _, view, i ->
            val index = when(view.id){
                R.id.btn_1 ->{
                    0
                }
                R.id.btn_2 ->{
                    1
                }
                R.id.btn_3 ->{
                    2
                }
                R.id.btn_4 ->{
                    3
                }else->{
                    -1
                }
            }
            if (index!=-1){
                // The category is passed as the clicked position plus one, with the button's slot
                // as the second value.
                WallpaperPreviewActivity.start(mContext,i+1,index);
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            WallpaperListActivity.start(mContext, position + 1, adapter.getItem(position).title)
        }

        adapter.addHeaderView(createBannerView())
        (findCachedView(R.id.recycler_wallpaper_type) as RecyclerView).layoutManager = LinearLayoutManager(mContext)
        (findCachedView(R.id.recycler_wallpaper_type) as RecyclerView).adapter = adapter

        // Asset reading and JSON parsing run off the main thread; only the finished list crosses
        // back.
        thread {
            val listAll = arrayListOf<WallpaperTypeModel>()

            val types = arrayListOf("风景","卡通","明星","炫酷","萌宠","游戏","影视","汽车","美女")

            val files = mContext.assets.list("wallpaper")
            // Titles pair with files by position, so the first listed file gets the first title; a
            // null listing adds nothing.
            files?.forEachIndexed { index, name ->
                val model = WallpaperTypeModel()
                model.title = types[index]
                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // WallpaperModel objects rather than maps.
                model.data = Gson().fromJson<ArrayList<WallpaperModel>>(AssetFiles.readAssetText("wallpaper/$name"),object: TypeToken<ArrayList<WallpaperModel>>(){}.type)
                listAll.add(model)
            }

            // If the fragment is detached, activity is null and the parsed list is dropped.
            activity?.runOnUiThread(AdapterUpdateTask(adapter,listAll))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the next lookup must search the new
        // view.
        clearViews()
    }

    fun clearViews(){
        viewCache.clear()
    }

    fun findCachedView(resId : Int) : View?{
        // On a miss it searches the fragment's view; if the view or id is absent, it returns null
        // and caches nothing.
        return viewCache.getOrPut(resId, defaultValue = { view?.findViewById(resId) ?: return null})
    }
}

/*
 * Runnable that hands a finished wallpaper-type list to the adapter; WallpaperFragment posts it so
 * the update runs on the UI thread.
 */
package com.jalvinor.zhang.calligraphy.fragment

import com.jalvinor.zhang.calligraphy.adapter.WallpaperTypeAdapter
import com.jalvinor.zhang.calligraphy.entity.WallpaperTypeModel

class AdapterUpdateTask(private val adapter : WallpaperTypeAdapter, private val list : ArrayList<WallpaperTypeModel>) : Runnable{
    override fun run() {
        adapter.setList(list)
    }

}

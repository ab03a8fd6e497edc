/*
 * Builds the emoji screen from three lists: a grid of folder tiles, a horizontal label strip and a
 * grid of emoji paths. Views and click handlers are set up first. A background thread then lists
 * the bundled asset folders, fills emojiPathsByType and posts EmojiListUpdater to the UI thread.
 * Label clicks read that map, so they only find lists once the thread has stored them.
 */
package com.jalvinor.zhang.calligraphy.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jalvinor.zhang.calligraphy.R
import com.jalvinor.zhang.calligraphy.activity.EmojiListActivity
import com.jalvinor.zhang.calligraphy.activity.EmojiPreviewActivity
import com.jalvinor.zhang.calligraphy.adapter.EmojiAdapter
import com.jalvinor.zhang.calligraphy.adapter.EmojiTypeAdatper
import com.jalvinor.zhang.calligraphy.adapter.FontsTypeAdapter
import com.jalvinor.zhang.calligraphy.base.BaseFragment
import com.jalvinor.zhang.calligraphy.entity.EmojiTypeModel
import kotlinx.android.synthetic.main.fragment_emoji.*
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class EmojiFragment : BaseFragment() {
    /**
     * Keys are the tab labels, and "全部" holds every path. A label with no entry yields null.
     */
    private val emojiPathsByType = ConcurrentHashMap<String, ArrayList<String>>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_emoji
    }

    override fun initViews() {

        topBar.setTitle("表情包")
        val favouritesButton = topBar.addRightImageButton(R.drawable.topbar_logo, R.drawable.qmui_common_icon_topbar_ic_shelf)
        // Opens the list screen with no title, whereas a tile click below passes that tile's
        // folder name.
        favouritesButton.setOnClickListener {
            EmojiListActivity.start(mContext)
        }
        //第一个分类列表
        val typeAdatper = EmojiTypeAdatper()
        typeAdatper.setOnItemClickListener { adapter, _, position -> 
            EmojiListActivity.start(mContext,typeAdatper.getItem(position).title)
        }
        recycler_emoji_type1.layoutManager = GridLayoutManager(mContext, 4)
        recycler_emoji_type1.adapter = typeAdatper

        val dataAdapter = EmojiAdapter()
        recycler_emoji.layoutManager = GridLayoutManager(mContext, 4)
        recycler_emoji.adapter = dataAdapter
        // Copies the adapter's current list, so the preview gets the emoji shown under whichever
        // label was selected at click time.
        dataAdapter.setOnItemClickListener { _, _, position ->
            EmojiPreviewActivity.start(mContext, position, ArrayList(dataAdapter.data))
        }
        //第二个分类列表
        val categoryAdapter = FontsTypeAdapter()
        categoryAdapter.setOnItemClickListener { _, _, position ->
            if (categoryAdapter.selectPosition(position)) {
                // Runs only when selectPosition returned true, and looks up the clicked label in
                // the map that the loading thread fills.
                dataAdapter.setList(emojiPathsByType[categoryAdapter.getItem(position)])
            }
        }
        recycler_emoji_type2.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (recycler_emoji_type2.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_emoji_type2.adapter = categoryAdapter
        // The four labels after the first must equal the folder names loaded below, or their
        // lookups find no entry.
        categoryAdapter.setList(listOf("全部", "暴漫熊猫", "沙雕小蓝人", "要饭", "道歉"))

        //开辟线程获取数据
        thread {
            //第一个分类列表数据源
            val emojiTypeList = arrayListOf<EmojiTypeModel>()
            listOf("日常斗图", "修仙系列", "滚动文字", "暴漫搞笑", "猫猫系列", "天线宝宝", "小猪佩奇", "那我+1").forEach {
                val model = EmojiTypeModel()
                model.title = it
                // Each tile's icon is the entry at index 2 of its folder's asset listing, prefixed
                // with the asset URL root.
                val files = mContext.assets.list("emoji/$it")
                model.icon = "file:///android_asset/emoji/$it/" + files!![2]
                emojiTypeList.add(model)
            }
            //第二个分类数据源
            val allPathsList = ArrayList<String>()
            listOf("暴漫熊猫", "沙雕小蓝人", "要饭", "道歉").forEach {
                val pathList = ArrayList<String>()
                val paths = mContext.assets.list("emoji/$it")
                // A folder with no listing still gets an empty list, so its label maps to an empty
                // grid rather than to no entry.
                if (paths != null) {
                    for (i in paths.indices) {
                        pathList.add("file:///android_asset/emoji/$it/" + paths[i])
                    }
                }
                allPathsList.addAll(pathList)
                emojiPathsByType[it] = pathList
            }
            // Only the combined list is sorted; each per-folder list is a separate object and
            // keeps its asset listing order.
            if (allPathsList.size > 1) {
                allPathsList.sortWith(IconPathComparator())
            }
            // "全部" is written after the per-folder lists, so it holds all of them. Adapters are
            // then filled on the UI thread, unless the fragment is detached by then.
            emojiPathsByType["全部"] = allPathsList
            //回到主线程更新UI
            activity?.runOnUiThread(EmojiListUpdater(typeAdatper, emojiTypeList, dataAdapter, allPathsList))
        }

    }
}

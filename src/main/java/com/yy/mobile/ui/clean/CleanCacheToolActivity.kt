/*
 * Lists the cache groups from ClearCacheTool.getCacheList in a vertical RecyclerView through
 * CleanCacheAdapter, and closes when the back image is tapped. The list and adapter are built
 * lazily on first access in onCreate, so the adapter works on the same list the tool returned.
 */
package com.yy.mobile.ui.clean

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.dorlania.R
import com.yy.luoxi.framework.app.BaseAppCompatActivity
import com.yy.mobile.ui.clean.adapter.CleanCacheAdapter
import com.yy.mobile.util.perf.clear.ClearCacheTool

/**
 * 清理缓存工具
 */
class CleanCacheToolActivity : BaseAppCompatActivity() {

    private val mCacheList by lazy {
        ClearCacheTool.getCacheList()
    }

    private val cacheAdapter by lazy {
        CleanCacheAdapter(mCacheList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_cache_tool)
        // The safe calls skip setup instead of crashing when the layout lacks one of these ids.
        findViewById<RecyclerView>(R.id.rv_cache_list)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = cacheAdapter
        }
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            finish()
        }
    }
}

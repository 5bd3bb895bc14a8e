/*
 * Extension helpers for RecyclerView and View. config applies the layout manager, the fixed-size
 * flag and an optional decoration, then installs a new SdkWQuickDslAdapter that body has
 * configured. find and findTag are the lookups behind the adapter's header reuse, and
 * requireAdapter returns the current adapter cast to the DSL type.
 */
package com.oblarix.sdk.extra.add.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils

 inline fun <T> RecyclerView.config(
     noinline body: (SdkWQuickDslAdapter<T>) -> Unit,
     mHasFixedSize: Boolean = true,
     layoutManager: RecyclerView.LayoutManager,
     itemDecoration: RecyclerView.ItemDecoration? = null,
): RecyclerView {
   return this.apply {
        this.layoutManager = layoutManager
        setHasFixedSize(mHasFixedSize)
        if (itemDecoration != null) {
            addItemDecoration(itemDecoration)
        }
        // body runs inside apply before the assignment, so its callbacks are in place before the
        // adapter is attached.
        adapter = SdkWQuickDslAdapter<T>().apply(body)
    }
}
fun <T : View> View.find(id: Int): T? {
    return findViewById(id)
}

fun <T : View> View.findTag(id: String): T? {
    return this.findViewWithTag(id)
}
 inline fun <reified T> RecyclerView.requireAdapter(): SdkWQuickDslAdapter<T>? {
    if (this.adapter == null) return null
    LogUtils.dTag("RecyclerView","requireAdapter")
    // Only the adapter's class is checked; the element type T is not, and any other adapter gives
    // null.
    if (this.adapter is SdkWQuickDslAdapter<*>)
        return (this.adapter as SdkWQuickDslAdapter<T>)
   return null
}

/*
 * A multi-type list adapter that gets its item providers from a NBaseMultiProviders object,
 * registers them at construction, and also exposes that object's methods through class delegation.
 * Each row's type comes from its entity. It holds an optional lifecycle owner set by callers.
 */
package com.drarerix.numb.mythic.wouns.list.multi

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseProviderMultiAdapter

abstract class NBaseMultiAdapter<T:NewMultiItemEntity, P : NBaseItemProvider<T, NBaseViewHolder>>(
    mProviders:NBaseMultiProviders<T,P>,
    mData: MutableList<T>? = null
): NBaseProviderMultiAdapter<T,NBaseViewHolder>(mData),
    NBaseMultiProviders<T,P> by mProviders
{
    var lifecycleOwner:LifecycleOwner? = null
    private set
    // Providers are added once, in the order listItemProvider returns them.
    init {
        mProviders.listItemProvider().forEach {
            addItemProvider(it)
        }
    }

    open fun addLifecycleOwner(lifecycleOwner: LifecycleOwner?){
        this.lifecycleOwner = lifecycleOwner
    }

    // A row's view type is the entity's own itemType.
    override fun getItemType(data: List<T>, position: Int): Int = data[position].itemType

    open val jssRecyclerView:RecyclerView?
        get() = recyclerView

    // Empties the list in place and redraws every row; no per-item removal is reported.
    open fun clears(){
        data.clear()
        notifyDataSetChanged()
    }

}

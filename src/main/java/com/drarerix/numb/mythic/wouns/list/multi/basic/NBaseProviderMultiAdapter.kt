/*
 * Adapts a RecyclerView multi-type list by handing each view type to a registered
 * NBaseItemProvider, kept in a SparseArray keyed by that provider's itemViewType. Subclasses map
 * positions to types through getItemType. The adapter then asks the matching provider to create
 * holders, bind items, and receive attach and detach events. When no adapter-level click or
 * long-click listener is set, clicks on rows and on the provider's child view ids go to that
 * provider with the item and its data index. An optional fragment reference can be attached for
 * providers to read.
 */
package com.drarerix.numb.mythic.wouns.list.multi.basic

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.NewMultiItemEntity
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment

abstract class NBaseProviderMultiAdapter<T : NewMultiItemEntity, H : BaseViewHolder>(
    data: MutableList<T>? = null,
) : BaseQuickAdapter<T, H>(0, data),
  LoadMoreModule {

  /**
   * Created on first use with no lock. A second provider with the same itemViewType replaces the
   * first one in the array.
   */
  protected open val mItemProviders: SparseArray<NBaseItemProvider<T, H>> by lazy(LazyThreadSafetyMode.NONE) { SparseArray<NBaseItemProvider<T, H>>() }

  /**
   * Held until detachFragment clears it or attachFragment replaces it, and read back through
   * getAttachFragment.
   */
  private var fragment: NBaseFragment? = null

  /**
   * add the IProvider to the adapter
   * @param provider [NBaseItemProvider]
   */
  fun addItemProvider(provider: NBaseItemProvider<T, H>) {
    // The provider gets its adapter before it becomes reachable through the array.
    provider.setAdapter(this)
    mItemProviders.put(provider.itemViewType, provider)
  }

  open fun attachFragment(fragment: NBaseFragment?) {
    this.fragment = fragment
  }

  override fun bindViewClickListener(viewHolder: H, viewType: Int) {
    super.bindViewClickListener(viewHolder, viewType)
    bindClick(viewHolder)
    bindChildClick(viewHolder, viewType)
  }

  protected open fun bindChildClick(viewHolder: H, viewType: Int) {
    // Provider child handlers are wired only while no adapter-wide child click listener is set.
    // The return below leaves the whole method, so a missing provider also skips the long-click
    // wiring.
    if (getOnItemChildClickListener() == null) {
      val provider = getItemProvider(viewType) ?: return
      val viewIds = provider.getChildClickViewIds()
      provider.setAdapter(this)
      for (id in viewIds) {
        val childView: View? = viewHolder.itemView.findViewById(id)
        childView?.apply {
          if (!childView.isClickable) {
            childView.isClickable = true
          }

          setOnClickListener(View.OnClickListener { v ->
            // NO_POSITION is checked before the header count is removed, as in the other listeners.
            val adapterPosition = viewHolder.bindingAdapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) {
              return@OnClickListener
            }
            // Converts the adapter position to a data index: with one header, position 3 reads
            // data[2].
            val position = adapterPosition - headerLayoutCount
            provider.onChildClick(viewHolder, v, data[position], position)
          })
        }
      }
    }
    if (getOnItemChildLongClickListener() == null) {
      val provider = getItemProvider(viewType) ?: return
      val viewIds = provider.getChildLongClickViewIds()
      for (id in viewIds) {
        val childView: View = viewHolder.itemView.findViewById(id) ?: continue
        if (!childView.isLongClickable) {
          childView.isLongClickable = true
        }

        childView.setOnLongClickListener(View.OnLongClickListener { v ->
          val adapterPosition = viewHolder.adapterPosition
          if (adapterPosition == RecyclerView.NO_POSITION) {
            return@OnLongClickListener false
          }

          provider.onChildLongClick(
            viewHolder,
            v,
            data[adapterPosition - headerLayoutCount],
            adapterPosition - headerLayoutCount
          )
        })
      }
    }

  }

  protected open fun bindClick(viewHolder: H) {
    // Row clicks go to the provider only if no item click listener is set on the adapter.
    if (getOnItemClickListener() == null) {
      viewHolder.itemView.setOnClickListener { v ->
        val adapterPosition = viewHolder.adapterPosition
        if (adapterPosition == RecyclerView.NO_POSITION) {
          return@setOnClickListener
        }
        val position = adapterPosition - headerLayoutCount
        // The provider is chosen at click time, from the holder's current view type.
        val viewType = viewHolder.itemViewType
        val provider = mItemProviders[viewType]
        provider.onClick(viewHolder, v, data[position], position)
      }
    }
    if (getOnItemLongClickListener() == null) {
      viewHolder.itemView.setOnLongClickListener { v ->
        val adapterPosition = viewHolder.adapterPosition
        if (adapterPosition == RecyclerView.NO_POSITION) {
          return@setOnLongClickListener false
        }
        val position = adapterPosition - headerLayoutCount
        val viewType = viewHolder.itemViewType
        val provider = mItemProviders[viewType]
        provider.onLongClick(viewHolder, v, data[position], position)
      }
    }

  }

  /**
   * The non-null assertion relies on onCreateDefViewHolder having refused any view type without a
   * provider.
   */
  override fun convert(holder: H, item: T) {
    val provider = getItemProvider(holder.itemViewType)
    provider!!.convert(holder, item)
  }

  override fun convert(holder: H, item: T, payloads: List<Any>) {
    val provider = getItemProvider(holder.itemViewType)
    provider!!.convert(holder, item, payloads)
  }

  override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): H {
    val provider = getItemProvider(viewType) ?: throw IllegalStateException("ViewType: $viewType no such provider found，please use addItemProvider() first!")

    // The context is set before onCreateViewHolder so the provider can use it while building the
    // holder, and then onViewHolderCreated runs on the new holder.
    provider.setContext(parent.context)
    val viewHolder = provider.onCreateViewHolder(parent, viewType)
    provider.onViewHolderCreated(viewHolder, viewType)
    return viewHolder
  }

  public override fun onViewAttachedToWindow(holder: H) {
    super.onViewAttachedToWindow(holder)
    val provider = getItemProvider(holder.itemViewType)
    provider?.onViewAttachedToWindow(holder)
  }

  public override fun onViewDetachedFromWindow(holder: H) {
    super.onViewDetachedFromWindow(holder)
    val provider = getItemProvider(holder.itemViewType)
    provider?.onViewDetachedFromWindow(holder)
  }

  /**
   * Get view type by the position. Users should implement this method to return the custom viewType
   *
   * @param data adapter data
   * @param position 此 position 包含 headerCount, 若需要真实的 index，请用 position - headerCount
   * @return viewType  custom viewType
   */
  protected abstract fun getItemType(data: List<T>, position: Int): Int

  /**
   * Passes the full data list and the header-inclusive position straight to the subclass.
   */
  override fun getDefItemViewType(position: Int): Int {
    return getItemType(data, position)
  }

  fun detachFragment() {
    this.fragment = null
  }

  fun getAttachFragment(): NBaseFragment? = fragment

  open fun getItemProvider(viewType: Int): NBaseItemProvider<T, H>? = mItemProviders[viewType]
}

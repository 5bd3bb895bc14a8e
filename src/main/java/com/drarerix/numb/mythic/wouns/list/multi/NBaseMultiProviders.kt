/*
 * Supplies the item providers a multi-type adapter registers, in the returned order.
 */
package com.drarerix.numb.mythic.wouns.list.multi

import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider

interface NBaseMultiProviders<T:NewMultiItemEntity,P:NBaseItemProvider<T,NBaseViewHolder>>{

    fun listItemProvider():List<P>

}

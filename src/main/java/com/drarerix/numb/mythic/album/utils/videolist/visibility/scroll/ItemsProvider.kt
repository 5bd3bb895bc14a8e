/*
 * Supplies list items by position, which may be absent, plus the total count.
 */
package com.drarerix.numb.mythic.album.utils.videolist.visibility.scroll

import com.drarerix.numb.mythic.album.utils.videolist.visibility.items.ListItem

/**按位置提供列表项*/
interface ItemsProvider {
    fun getListItem(position: Int): ListItem?

    fun listItemSize(): Int
}

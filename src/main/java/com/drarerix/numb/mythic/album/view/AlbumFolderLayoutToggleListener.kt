/*
 * Single-method callback that a Kotlin lambda can implement.
 */
package com.drarerix.numb.mythic.album.view

/**文件夹弹层打开或关闭*/
fun interface AlbumFolderLayoutToggleListener {
    fun onToggle()
}

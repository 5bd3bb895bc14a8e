package com.drarerix.numb.mythic.album.utils.videolist.visibility.items

/**列表中可播放的一项*/
interface ListItem

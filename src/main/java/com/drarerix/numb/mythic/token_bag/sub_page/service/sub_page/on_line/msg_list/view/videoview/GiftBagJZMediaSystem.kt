package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**客服视频的播放内核（MediaPlayer，循环由 JZDataSource.looping 决定）*/
class GiftBagJZMediaSystem(jzvd: Jzvd) : JZMediaSystem(jzvd)

package com.drarerix.numb.mythic.album.utils

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**相册视频的播放内核（MediaPlayer 可播本地路径与网络地址，循环由 JZDataSource.looping 决定）*/
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)

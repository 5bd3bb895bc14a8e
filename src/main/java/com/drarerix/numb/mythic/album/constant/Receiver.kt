package com.drarerix.numb.mythic.album.constant

//文件data监听
const val FILE_SCAN = "file_scan"

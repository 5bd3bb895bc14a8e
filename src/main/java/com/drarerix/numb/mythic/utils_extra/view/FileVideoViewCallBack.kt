package com.drarerix.numb.mythic.utils_extra.view

/**视频上传回调*/
interface FileVideoViewCallBack {
    /**展示loading*/
    fun onShowLoading()

    /**回调url的集合*/
    fun onResult(ls: List<String>)
}

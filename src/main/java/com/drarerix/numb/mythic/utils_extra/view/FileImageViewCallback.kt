package com.drarerix.numb.mythic.utils_extra.view

/**图片上传的回调*/
interface FileImageViewCallback {
    /**展示loading*/
    fun onShowLoading()

    /**回调url的集合*/
    fun onResult(ls: List<String>)
}

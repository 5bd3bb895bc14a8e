/*
 * Ticket parsed by Gson. The three state checks compare with fixed codes, so an unknown or null
 * state makes all of them false and serviceEndUp true.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**工单：state "0" 等待中，"1" 处理中，"2" 已处理*/
data class OnLineBean(
    @SerializedName("work_id")
    val work_id: String? = null,
    @SerializedName("state")
    val state: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("media")
    val media: List<String>? = null,
    @SerializedName("queueContent")
    val queueContent: String? = null,
    /**轮询间隔，秒*/
    @SerializedName("loopTime")
    val loopTime: Long = 0L
) {
    fun onWaiting(): Boolean = state == "0"

    fun isHanding(): Boolean = state == "1"

    fun isHandOver(): Boolean = state == "2"

    /**未处理完时可结束服务，否则为继续服务*/
    fun serviceEndUp(): Boolean = !isHandOver()

    /**
     * A zero, negative or absent loopTime falls back to 2.
     */
    fun onLoopTime(): Long = if (loopTime > 0) loopTime else 2L

    /**
     * Never null, so callers can loop over it without a check.
     */
    fun mediaLs(): List<String> = media ?: emptyList()
}

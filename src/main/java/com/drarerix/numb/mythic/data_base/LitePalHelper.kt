/*
 * Stores and restores lists of OnLineMsgBean subtypes as one JSON string per mId in a LitePal
 * table. saveOnLineMsg serializes a collection into an OnLineMsgBeanWrapper row keyed by indexId.
 * findOnLineMsg reads that row back and rebuilds each element as the subtype whose itemType
 * matches. Both run asynchronously and report through listen callbacks.
 */
package com.drarerix.numb.mythic.data_base

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.crud.LitePalSupport
import com.example.litepal.withKotlin.LitePal
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

class LitePalHelper {
    companion object {
        private const val TAG = "LitePalHelper"
        @Volatile
        private var mInstance: LitePalHelper? = null

        /**
         * Synchronized so that concurrent first calls create a single instance.
         */
        @Synchronized
        fun withLitePalHelper(): LitePalHelper {
            return mInstance ?: LitePalHelper().also { mInstance = it }
        }
    }

    private fun baseSave(support: LitePalSupport) {
        support.also { litePalSupport ->
            litePalSupport.saveOrUpdate()
            litePalSupport.saveAsync().listen { Log.d(TAG, "baseSave: $it") }
        }
    }

    /**
     * Calls res from the async callback with an empty list when no row exists for mId or when the
     * stored data is not a JSON array.
     */
    fun findOnLineMsg(mId: String, res: (List<OnLineMsgBean>) -> Unit) {
        val list = ArrayList<OnLineMsgBean>()
        Log.d(TAG, "findOnLineMsg: mId $mId")
        LitePal.where("indexId = ?", mId).findAsync(OnLineMsgBeanWrapper::class.java).listen {
            Log.d(TAG, "findOnLineMsg: it $it")
            if (it.isNotEmpty()) {
                val data = it.first().data
                Log.d(TAG, "findOnLineMsg: $data")
                try {
                    val elementList = JsonParser().parse(data)
                    if (elementList is JsonArray) {
                        for (single in elementList) {
                            if (single is JsonObject) {
                                val viewType = single.get("itemType").asInt;
                                var model: OnLineMsgBean? = null
                                // If several templates share an itemType, the last one in
                                // modelList wins; an element whose itemType has no template is
                                // skipped.
                                for (template in OnLineMsgBean.modelList()) {
                                    if (viewType == template.itemType)
                                        model = template
                                }
                                if (model != null) {
                                    val clazz = model::class.java
                                    // Round-trips through JSON so the element is deserialized into
                                    // the template's runtime class and the subtype's own fields
                                    // are filled.
                                    list.add(GsonUtils.fromJson(GsonUtils.toJson(single), clazz))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Elements added before a parse failure stay in the list, so res may receive a
                    // partial result.
                    e.printStackTrace()
                }
            }
            res.invoke(list)
        }
    }

    fun saveOnLineMsg(mId: String, co: Collection<out OnLineMsgBean>) {
        // The indexId condition makes a repeat save for the same mId target the row that
        // findOnLineMsg reads.
        OnLineMsgBeanWrapper().setIndexId(mId).setData(GsonUtils.toJson(co)).saveOrUpdateAsync("indexId = ?", mId).listen {
            Log.d(TAG, "saveOnLineMsg: it $it")
        }
    }
}

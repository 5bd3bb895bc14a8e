package com.example.litepal.withKotlin

import com.example.litepal.LitePalDB

object LitePal {

    /**
     * Opens the store (the Application is found by AppGlobals).
     */
    fun initialize() {
        LitePalDB.open()
    }

    /**
     * conditions = a WHERE clause with "?" followed by its arguments.
     */
    fun where(vararg conditions: String): FluentQuery = FluentQuery(conditions.toList())
}

class FluentQuery internal constructor(private val conditions: List<String>) {

    fun <T> findAsync(clazz: Class<T>): FindExecutor<T> = FindExecutor {
        val db = LitePalDB.open()
        val table = LitePalDB.table(db, clazz)
        val list = ArrayList<T>()
        db.query(table, null, conditions.firstOrNull(), conditions.drop(1).toTypedArray(), null, null, "id").use { cursor ->
            while (cursor.moveToNext()) list.add(LitePalDB.read(cursor, clazz))
        }
        list
    }
}

/**
 * Runs a query on the store's worker thread; listen() gets the rows (never null) on the main thread.
 */
class FindExecutor<T> internal constructor(private val work: () -> List<T>) {
    fun listen(callback: (List<T>) -> Unit) {
        LitePalDB.async({
            try {
                work()
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }, callback)
    }
}

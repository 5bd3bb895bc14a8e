package com.example.litepal.crud

import android.database.sqlite.SQLiteDatabase
import com.example.litepal.LitePalDB

/**
 * Base of a stored class: its instance fields are the row.
 */
open class LitePalSupport {

    /**
     * Inserts this object as a new row; false when the database refuses it (e.g. a unique column).
     */
    private fun save(): Boolean {
        val db = LitePalDB.open()
        val table = LitePalDB.table(db, javaClass)
        return db.insertWithOnConflict(table, null, LitePalDB.values(this), SQLiteDatabase.CONFLICT_ABORT) != -1L
    }

    /**
     * conditions = a WHERE clause with "?" followed by its arguments, e.g. ("indexId = ?", id).
     * Updates the matching rows, or inserts this object when none matches or no condition is given.
     */
    fun saveOrUpdate(vararg conditions: String): Boolean {
        if (conditions.isEmpty()) return save()
        val db = LitePalDB.open()
        val table = LitePalDB.table(db, javaClass)
        val args = conditions.drop(1).toTypedArray()
        val updated = try {
            db.update(table, LitePalDB.values(this), conditions[0], args)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return updated > 0 || save()
    }

    fun saveAsync(): SaveExecutor = SaveExecutor { save() }

    fun saveOrUpdateAsync(vararg conditions: String): SaveExecutor = SaveExecutor { saveOrUpdate(*conditions) }
}

/**
 * Runs a save on the store's worker thread; listen() gets the result on the main thread.
 */
class SaveExecutor internal constructor(private val work: () -> Boolean) {
    fun listen(callback: (Boolean) -> Unit) {
        LitePalDB.async({
            try {
                work()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }, callback)
    }
}

/*
 * Maps plain model objects to SQLite rows by reflection. fields collects the storable fields of a
 * class and its superclasses, and table creates the table and its indexes the first time a class
 * is seen. values turns a model into ContentValues for a write, while read builds a model from the
 * current cursor row through its no-argument constructor. async runs work on one background thread
 * and posts each result to the main thread, in the order the work was submitted.
 */
package com.example.litepal

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Handler
import android.os.Looper
import com.example.litepal.annotation.Column
import com.example.litepal.crud.LitePalSupport
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.Executors

/**
 * The store behind LitePal: one SQLite file, one table per stored class (named after the class),
 * one column per instance field of type String, Int, Long, Boolean, Float or Double, plus "id".
 * Tables are created on first use. Values always travel as SQL parameters.
 */
internal object LitePalDB {

    private val helper by lazy {
        // The version is 1, and onCreate and onUpgrade are empty, so the schema comes only from
        // table() and never from a version upgrade.
        object : SQLiteOpenHelper(AppGlobals.getApplication(), "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }
    private val createdTables = HashSet<String>()
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <R> async(work: () -> R, callback: (R) -> Unit) {
        executor.execute {
            // An exception thrown by work is not caught here, so no callback is posted for that
            // job.
            val result = work()
            mainHandler.post { callback(result) }
        }
    }

    fun open(): SQLiteDatabase = helper.writableDatabase

    /**
     * Example: a class named UserInfo is stored in a table named userinfo.
     */
    fun tableName(clazz: Class<*>): String = clazz.simpleName.lowercase()

    fun fields(clazz: Class<*>): List<Field> {
        val list = ArrayList<Field>()
        var c: Class<*>? = clazz
        // Walks up the class hierarchy with subclass fields first, and stops before LitePalSupport
        // and Object so that their fields are never mapped.
        while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
            c.declaredFields.filter {
                !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && sqlType(it.type) != null
            }.forEach {
                it.isAccessible = true
                list.add(it)
            }
            c = c.superclass
        }
        return list
    }

    private fun sqlType(type: Class<*>): String? = when (type) {
        String::class.java -> "TEXT"
        Int::class.javaPrimitiveType, Int::class.javaObjectType,
        Long::class.javaPrimitiveType, Long::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
        Float::class.javaPrimitiveType, Float::class.javaObjectType,
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
        else -> null
    }

    @Synchronized
    fun table(db: SQLiteDatabase, clazz: Class<*>): String {
        val table = tableName(clazz)
        // add returns true only the first time a name is seen, so the CREATE statements run once
        // per table per process; IF NOT EXISTS covers tables left over from earlier runs.
        if (createdTables.add(table)) {
            // Example: a field name: String marked @Column(unique = true) and a field age: Int
            // produce ", name TEXT UNIQUE, age INTEGER".
            val columns = fields(clazz).joinToString("") { field ->
                val unique = if (field.getAnnotation(Column::class.java)?.unique == true) " UNIQUE" else ""
                ", ${field.name} ${sqlType(field.type)}$unique"
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS $table (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
            fields(clazz).filter { it.getAnnotation(Column::class.java)?.index == true }.forEach {
                db.execSQL("CREATE INDEX IF NOT EXISTS ${table}_${it.name} ON $table (${it.name})")
            }
        }
        return table
    }

    fun values(model: Any): ContentValues {
        val values = ContentValues()
        fields(model.javaClass).forEach { field ->
            when (val value = field.get(model)) {
                // A null field is written as SQL NULL, so the column is set to NULL instead of
                // being left out.
                null -> values.putNull(field.name)
                is String -> values.put(field.name, value)
                is Int -> values.put(field.name, value)
                is Long -> values.put(field.name, value)
                is Boolean -> values.put(field.name, if (value) 1 else 0)
                is Float -> values.put(field.name, value)
                is Double -> values.put(field.name, value)
            }
        }
        return values
    }

    fun <T> read(cursor: Cursor, clazz: Class<T>): T {
        // Requires a no-argument constructor; making it accessible lets a private one work too,
        // and getDeclaredConstructor throws if the class has none.
        val constructor = clazz.getDeclaredConstructor().apply { isAccessible = true }
        val model = constructor.newInstance()
        fields(clazz).forEach { field ->
            val index = cursor.getColumnIndex(field.name)
            // A column that is missing from the result or holds NULL leaves the field at whatever
            // value the constructor set.
            if (index < 0 || cursor.isNull(index)) return@forEach
            when (field.type) {
                String::class.java -> field.set(model, cursor.getString(index))
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> field.set(model, cursor.getInt(index))
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> field.set(model, cursor.getLong(index))
                // Booleans are stored as 1 or 0, so any nonzero value reads back as true.
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> field.set(model, cursor.getInt(index) != 0)
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> field.set(model, cursor.getFloat(index))
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> field.set(model, cursor.getDouble(index))
            }
        }
        return model
    }
}

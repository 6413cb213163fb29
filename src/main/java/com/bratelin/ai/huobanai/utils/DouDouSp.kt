/*
 * Stores string, boolean, int and long values in one private SharedPreferences file named
 * "dou_dou", fetching it from the context on each call. Every write commits with apply, so later
 * reads in this process see the change at once while the disk write happens in the background.
 * Readers return a caller-supplied or fixed default for missing keys.
 */
package com.bratelin.ai.huobanai.utils

import android.content.Context

object DouDouSp {

    fun put(context: Context, key: String, value: String) {
        val sharedPreferences = context.getSharedPreferences("dou_dou", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        // apply returns nothing, so a failed disk write is not reported to the caller.
        editor.apply()
    }

    /**
     * All entries go through one editor and one apply, so they land together, and an empty map
     * applies an empty edit.
     */
    fun put(context: Context, map: Map<String, String>) {
        val sharedPreferences = context.getSharedPreferences("dou_dou", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        map.forEach { entry ->
            editor.putString(entry.key, entry.value)
        }
        editor.apply()
    }

    /**
     * A missing key and a stored empty string both count as absent. For example, a stored "" with
     * value "x" becomes "x", while a stored "y" stays "y".
     */
    fun putIfNull(context: Context, key: String, value: String) {
        val prev = DouDouSp.get(context, key)
        if (prev.isNullOrEmpty()) {
            DouDouSp.put(context, key, value)
        }
    }

    fun get(context: Context, key: String): String? {
        val sharedPreferences = context.getSharedPreferences("dou_dou", Context.MODE_PRIVATE)
        // A missing key yields "" rather than null.
        return sharedPreferences.getString(key, "")
    }

    fun getBool(context: Context, key: String, defaultValue: Boolean = false): Boolean {
        val sharedPreferences = context.getSharedPreferences("dou_dou", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    fun getInt(context: Context, key: String, defaultValue: Int = 0): Int {
        val sharedPreferences = context.getSharedPreferences("dou_dou", Context.MODE_PRIVATE)
        return sharedPreferences.getInt(key, defaultValue)
    }

    fun getLong(context: Context, key: String): Long {
        val sharedPreferences = context.getSharedPreferences("dou_dou", Context.MODE_PRIVATE)
        return sharedPreferences.getLong(key, 0)
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        val sharedPreferences = context.getSharedPreferences("dou_dou", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun putInt(context: Context, key: String, value: Int) {
        val sharedPreferences = context.getSharedPreferences("dou_dou", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun putLong(context: Context, key: String, value: Long) {
        val sharedPreferences = context.getSharedPreferences("dou_dou", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }
}

/*
 * Reads screen metrics and converts between dp, sp and pixels using the current DisplayMetrics and
 * configuration of the given context. Results therefore follow that context's display and
 * orientation. The status and navigation bar heights come from platform dimen resources and are 0
 * only when the resource is missing, whether or not the bar is shown, while hasNavigationBar
 * checks the live window insets.
 */
package com.bratelin.ai.huobanai.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.TypedValue
import android.view.WindowInsets

object ScreenUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density
    fun getDensityDpi(context: Context): Int = context.resources.displayMetrics.densityDpi
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the name is not found, hence the id > 0 check.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
    fun getNavigationBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
    fun hasNavigationBar(activity: Activity): Boolean {
        // rootWindowInsets is null until the view is attached, so this returns false then.
        // WindowInsets.Type needs API 30; before it the stable bottom inset tells.
        val insets = activity.window.decorView.rootWindowInsets ?: return false
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return insets.stableInsetBottom > 0
        val navigation = insets.getInsets(WindowInsets.Type.navigationBars())
        return navigation.bottom > 0
    }

    /**
     * applyDimension returns a float that toInt truncates, e.g. 3.5dp at density 1.5 gives 5.25,
     * which becomes 5.
     */
    fun dp2px(context: Context, dpValue: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics).toInt()
    fun sp2px(context: Context, spValue: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics).toInt()
    /**
     * Adding 0.5 rounds to the nearest whole number for non-negative input, e.g. 100px at density
     * 3 gives 33.33 + 0.5, which becomes 33.
     */
    fun px2dp(context: Context, pxValue: Float): Int =
        (pxValue / getDensity(context) + 0.5f).toInt()
    /**
     * scaledDensity includes the user's font scale, e.g. density 2 at font scale 1.3 gives 2.6, so
     * 26px becomes 10.
     */
    fun px2sp(context: Context, pxValue: Float): Int =
        (pxValue / context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
}

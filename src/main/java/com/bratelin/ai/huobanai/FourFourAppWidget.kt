/*
 * Home screen widget provider that refreshes every placed instance through UpdateWidgetHelper on
 * each system update. It sends at most one update tracking event per local day, gated by a
 * timestamp kept in DouDouSp. The enable, disable and delete callbacks only send tracking events,
 * and deletions are reported once per widget id.
 */
package com.bratelin.ai.huobanai

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.bratelin.ai.huobanai.utils.DDLog
import com.bratelin.ai.huobanai.utils.DouDouSp
import com.bratelin.ai.huobanai.utils.TraceApi
import java.util.Calendar

/**
 * Implementation of App Widget functionality.
 */
class FourFourAppWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        DDLog.d("Widget", "FourFourAppWidget onUpdate")
        // The next moment an update event may be sent; each provider keeps this under its own key.
        val reportTime = DouDouSp.getLong(context, "four_four_widget_report")
        val currentTime = System.currentTimeMillis()
        if (currentTime >= reportTime) {
            // Moves the gate to the coming local midnight: an update at 15:30 on day D sets D+1
            // 00:00:00.000, so later updates that day skip the event.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            DouDouSp.putLong(context, "four_four_widget_report", calendar.timeInMillis)
            TraceApi.event3(context, "widget", mapOf("action" to "update", "type" to "FourFourWidget"))
        }
        for (appWidgetId in appWidgetIds) {
            UpdateWidgetHelper.updateWidget(context, appWidgetId, 44)
        }
    }

    override fun onEnabled(context: Context) {
        TraceApi.event3(context, "widget", mapOf("action" to "enabled", "type" to "FourFourWidget"))
    }

    override fun onDisabled(context: Context) {
        TraceApi.event3(context, "widget", mapOf("action" to "disabled", "type" to "FourFourWidget"))
    }

    /**
     * Context is nullable here, so ids are reported only when it is present.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)

        if (appWidgetIds != null) {
            for (id in appWidgetIds) {
                if (context != null) {
                    TraceApi.trackWidgetUninstall(context, id)
                }
            }
        }
    }
}

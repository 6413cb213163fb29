/*
 * Drives home-screen widgets in three size codes (22, 42, 44). installWidget asks the launcher to
 * pin a widget and parks the request data in storedInfo. updateWidget later binds that data to the
 * first widget id that arrives with no cached entry, and saves it as JSON under the widget id in
 * DouDouSp. For widgets with data, update fetches content on an IO coroutine and, on a code 0
 * reply, fills one RemoteViews with text, colour and Glide-loaded images, pushing it to
 * AppWidgetManager as each image arrives. Widgets with neither stored nor cached data get a
 * preview layout, and every step and failure is traced through TraceApi.
 */
package com.bratelin.ai.huobanai

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.bratelin.ai.huobanai.net.Widget
import com.bratelin.ai.huobanai.net.WidgetInfo
import com.bratelin.ai.huobanai.net.WidgetInfoResponse
import com.bratelin.ai.huobanai.net.toMap
import com.bratelin.ai.huobanai.utils.DouDouSp
import com.bratelin.ai.huobanai.utils.FlutterCommunicationManager
import com.bratelin.ai.huobanai.utils.TraceApi
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

object UpdateWidgetHelper {
    /**
     * Broadcast action that updateWidget sends inside the app's own package once a pending install
     * has been bound to a widget id, with EXTRA_WIDGET_UPDATE_RESULT set to true.
     */
    const val ACTION_WIDGET_UPDATE = "fun.doudou.pal.widgetinstall"
    const val EXTRA_WIDGET_UPDATE_RESULT = "fun.doudou.pal.widgetisntallResult"
    /**
     * Action on the callback intent handed to requestPinAppWidget, addressed explicitly to
     * InstallWidgetProvider.
     */
    private const val ACTION_PIN_APP_WIDGET_SUCCESS = "fun.doudou.pal.ACTION_PIN_APP_WIDGET_SUCCESS"

    /**
     * Pending install data shared between installWidget, which sets it, and updateWidget, which
     * reads it and sets it back to null once it has been written to the cache, so it binds to one
     * widget only.
     */
    var storedInfo: WidgetInfo? = null

    // 尺寸 -> (布局, 预览布局)
    private val layoutMap = mapOf(
        22 to Pair(
            R.layout.two_two_app_widget,
            R.layout.two_two_app_widget_preview
        ),
        42 to Pair(
            R.layout.four_two_app_widget,
            R.layout.four_two_app_widget_preview
        ),
        44 to Pair(
            R.layout.four_four_app_widget,
            R.layout.four_four_app_widget_preview
        ),
    )

    /**
     * Uses the same size codes as layoutMap. It chooses which provider to pin in installWidget and
     * which provider's placed ids to refresh in updateAllWidgets.
     */
    private val widgetClassMap: Map<Int, Class<out AppWidgetProvider>> = mapOf(
        22 to TwoTwoAppWidget::class.java,
        42 to FourTwoAppWidget::class.java,
        44 to FourFourAppWidget::class.java,
    )

    /**
     * Asks AppWidgetManager for every placed instance of providerClass and refreshes each one with
     * the given size code. An empty id array does nothing.
     */
    private fun updateTargetSizeWidgets(context: Context, providerClass: Class<*>, size: Int) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, providerClass))
        // 调用每个 widget 的更新逻辑
        ids.forEach { widgetId ->
            updateWidget(context, widgetId, size)
        }
    }

    // 当更新已经添加到用户手机上的某一size的widget时，没有数据更新，调用起逻辑
    @SuppressLint("MissingPermission")
    private fun updateWidgetInstalledWithoutData(
        context: Context, widgetId: Int, size: Int, previewRes: Int
    ): Boolean {
        // The "NN" type marks the path where neither pending nor cached data exists for this
        // widget.
        TraceApi.event3(
            context, "widget-update", mapOf("id" to widgetId, "size" to size, "type" to "NN")
        )
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Shows the preview layout instead of the data layout, because there is nothing to fetch
        // content with.
        val remoteViews = RemoteViews(context.packageName, previewRes)
        // The extras tell MainActivity which widget and size to load info for. The widget id is
        // also the PendingIntent request code, so each widget keeps its own intent instead of
        // FLAG_UPDATE_CURRENT overwriting one shared intent's extras.
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("widget-id", widgetId)
        intent.putExtra("from", "load-widget-info")
        intent.putExtra("size", size)

        // 设置布局中的点击事件
        remoteViews.setOnClickPendingIntent(
            R.id.root_view, PendingIntent.getActivity(
                context,
                widgetId,
                intent,
                toImmutableCompatFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        )
        // Always returns true once the preview is pushed.
        appWidgetManager.updateAppWidget(widgetId, remoteViews)
        return true
    }

    /**
     * Each of user_id, figure_id, cyber_id, size and host must be present in args, or the !!
     * throws a NullPointerException. Returns the launcher's answer to the pin request, which is
     * false where pinning is not supported.
     */
    @SuppressLint("MissingPermission")
    fun installWidget(context: Context, args: Map<String, String>): Boolean {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val userId = args["user_id"]!!
        val figureId = args["figure_id"]!!
        val cyberId = args["cyber_id"]!!
        val size = args["size"]!!
        // The host value goes through DouDouSp.putIfNull before the pin request is made.
        DouDouSp.putIfNull(context, "host", args["host"]!!)
        val extras = Bundle().apply {
            putString("user_id", userId)
            putString("cyber_id", cyberId)
            putString("figure_id", figureId)
            putString("size", size)
        }


        // Parked here until the launcher places the widget and updateWidget sees a widget id with
        // no cache entry. Its last field is left empty here.
        this.storedInfo = WidgetInfo(
            userId, cyberId, figureId, size, ""
        )
        // The size string must be numeric, or parseInt throws NumberFormatException. A number
        // without an entry, such as 41, falls back to TwoTwoAppWidget.
        val widgetClass = widgetClassMap[Integer.parseInt(size)] ?: TwoTwoAppWidget::class.java
        // The broadcast uses request code 0 with FLAG_UPDATE_CURRENT, so a second install request
        // replaces the extras of an earlier, still pending callback.
        return appWidgetManager.requestPinAppWidget(
            ComponentName(context, widgetClass), null, PendingIntent.getBroadcast(
                context,
                0,
                Intent().apply {
                    component = ComponentName(context, InstallWidgetProvider::class.java)
                    action = ACTION_PIN_APP_WIDGET_SUCCESS
                    putExtras(extras)
                },
                toImmutableCompatFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        )
    }

    /**
     * Walks the size codes in map order (22, 42, 44). The !! requires every layoutMap key to also
     * have a widgetClassMap entry.
     */
    fun updateAllWidgets(context: Context) {
        layoutMap.keys.forEach { size ->
            val widgetClass = widgetClassMap[size]!!
            updateTargetSizeWidgets(context, widgetClass, size)
            // 调用每个 widget 的更新逻辑
        }
    }

    /**
     * 根据 widgetId 的缓存数据和刚安装时暂存的 [storedInfo] 更新小部件，
     * 新安装并绑定了暂存数据时返回 true
     */
    fun updateWidget(context: Context, widgetId: Int, size: Int): Boolean {
        // The cache key is the widget id as text, e.g. widget 17 is stored under "17".
        val widgetItemStr = DouDouSp.get(context, "$widgetId")
        // An unknown size code falls back to the 2x2 layout and preview.
        val (layoutId, previewRes) = layoutMap[size] ?: Pair(
            R.layout.two_two_app_widget,
            R.layout.two_two_app_widget_preview
        )
        // 既没有暂存数据也没有缓存数据时，只显示预览布局
        if (storedInfo == null && (widgetItemStr == null || widgetItemStr.isBlank())) {
            // This path also returns true, although no pending data was bound.
            return updateWidgetInstalledWithoutData(
                context, widgetId, size, previewRes
            )
        }

        // Holds whichever of the cached entry or storedInfo ends up feeding the fetch.
        var finallyData: WidgetInfo? = null
        val gson = Gson()
        // 刚安装的小部件：把暂存数据和 widgetId 绑定，通知 Flutter 并写入缓存
        if (storedInfo != null && (widgetItemStr == null || widgetItemStr.isBlank())) {
            // Reached only when an install is pending and this widget has no cache entry yet,
            // which is how a freshly pinned widget is recognised.
            TraceApi.event3(
                context, "widget-update", mapOf("id" to widgetId, "size" to size, "type" to "first")
            )
            // Both Flutter messages carry the pending fields plus the new widget id as a string.
            FlutterCommunicationManager.sendMessageToFlutter(
                "widgetInstalled", (storedInfo?.toMap() ?: emptyMap()) + ("widgetId" to widgetId.toString())
            )
            FlutterCommunicationManager.sendMessageToFlutter(
                "widgetUpdateExposure", (storedInfo?.toMap() ?: emptyMap()) + ("widgetId" to widgetId.toString())
            )
            // setPackage limits the broadcast to receivers in this app.
            val intent = Intent(ACTION_WIDGET_UPDATE).apply {
                setPackage(context.packageName)
                putExtra(EXTRA_WIDGET_UPDATE_RESULT, true)
            }
            context.sendBroadcast(intent)
            // 更新数据
            update(context, layoutId, storedInfo?.userId, storedInfo?.cyberId, storedInfo?.size, storedInfo?.figureId, widgetId)

            // The cache entry stores a copy with the widget id filled in, so the later comparison
            // against storedInfo.widgetId can match. This must run before storedInfo is cleared on
            // the next line.
            val jsonItem = gson.toJson(storedInfo?.copy(widgetId = "$widgetId"))
            DouDouSp.put(context, "$widgetId", jsonItem)
            // Clearing here stops the next uncached widget from receiving the same install data.
            storedInfo = null
            return true
        }

        // 已有缓存数据的小部件：按缓存数据更新
        val widgetItem = gson.fromJson(widgetItemStr, WidgetInfo::class.java)
        // Exposure is reported on every refresh of an already bound widget, not only on first
        // install.
        FlutterCommunicationManager.sendMessageToFlutter(
            "widgetUpdateExposure", (widgetItem?.toMap() ?: emptyMap()) + ("widgetId" to widgetId.toString())
        )

        // The cache entry is replaced by storedInfo only when storedInfo carries a non-empty
        // widget id equal to the cached one, e.g. both "17". The value set by installWidget has an
        // empty id, so it never matches here and stays pending.
        if (!storedInfo?.widgetId.isNullOrEmpty() && storedInfo?.widgetId == widgetItem!!.widgetId) {// 比较一下
            DouDouSp.put(context, "$widgetId", gson.toJson(storedInfo))
            finallyData = storedInfo
            storedInfo = null
        } else {
            finallyData = widgetItem
        }
        update(context, layoutId, finallyData?.userId, finallyData?.cyberId, finallyData?.size, finallyData?.figureId, widgetId)
        // Returns false for every widget that already had cached data.
        return false
    }

    /**
     * Adds FLAG_IMMUTABLE to the given flags, e.g. FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT
     * | FLAG_IMMUTABLE. Android 12 and later require PendingIntents to declare mutability.
     */
    fun toImmutableCompatFlag(flag: Int): Int {
        return flag or PendingIntent.FLAG_IMMUTABLE
    }

    /**
     * Compares Build.MANUFACTURER case-insensitively, so "oppo" and "OPPO" both match.
     */
    private fun isOppoDevice(): Boolean {
        return Build.MANUFACTURER.equals("OPPO", ignoreCase = true)
    }

    /**
     * Masks uiMode down to its night bits. An undefined night mode counts as light.
     */
    private fun isDarkMode(context: Context): Boolean {
        return when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> true
            Configuration.UI_MODE_NIGHT_NO -> false
            else -> false
        }
    }

    /**
     * Returns without any request or trace when userId, cyberId or size is null or blank. figureId
     * may be null and is passed through as is.
     */
    private fun update(
        context: Context, layoutId: Int, userId: String?, cyberId: String?, size: String?, figureId: String?, widgetId: Int
    ) {
        // 验证必要数据
        if ((userId != null && userId.isNotBlank()) && (cyberId != null && cyberId.isNotBlank())
            && (size != null && size.isNotBlank()))
        {
            traceStartUpdateWidget(context, figureId, userId, cyberId, size, widgetId)
            // Each call launches into a fresh scope on the IO dispatcher. The network result
            // arrives later through the OkHttp Callback, not as the coroutine's return value.
            CoroutineScope(Dispatchers.IO).launch {
                Widget.getAppWidgetInfoAsync(context, userId, cyberId, size, figureId, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Transport failures are traced with the error code label "5xx" along with
                        // the request ids.
                        traceLoadWidgetInfoFailure(context, e, figureId, userId, cyberId, size)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val gson = Gson()
                        try {
                            // Gson returns null for a null body, and the later response.code
                            // access then throws. The outer catch traces that with code "-1".
                            val responseBody = response.body
                            val response =
                                gson.fromJson(responseBody?.string(), WidgetInfoResponse::class.java)

                            val appWidgetManager = AppWidgetManager.getInstance(context)
                            // One RemoteViews is shared by all image callbacks below. Text and
                            // visibility are set before any image arrives, and each
                            // updateAppWidget pushes the full set, including bitmaps set by
                            // earlier callbacks. Nothing reaches the widget until at least one
                            // image loads.
                            val remoteViews = RemoteViews(context.packageName, layoutId)
                            val intent = Intent(context, MainActivity::class.java)
                            // Taps on rl_widget open MainActivity with request code 0 and no
                            // extras, unlike the preview's per-widget intent.
                            remoteViews.setOnClickPendingIntent(
                                R.id.rl_widget, PendingIntent.getActivity(context, 0, intent,
                                    toImmutableCompatFlag(PendingIntent.FLAG_UPDATE_CURRENT))
                            )
                            // Only code 0 fills the views. Any other code is traced with the
                            // server's error message and code.
                            if (response.code == 0) {
                                // Bubble form: shows the cyber image and text and hides ll_tr.
                                // INVISIBLE keeps ll_tr's space in the layout.
                                if (response.payload.haveBubbleUrl) {
                                    remoteViews.setViewVisibility(R.id.cyber, View.VISIBLE);
                                    remoteViews.setViewVisibility(R.id.cyber_text, View.VISIBLE);
                                    remoteViews.setViewVisibility(R.id.ll_tr, View.INVISIBLE);
                                    // OPPO devices in dark mode always get grey. Otherwise the
                                    // payload colour gets a '#' prefix, e.g. "ff8800" becomes
                                    // "#ff8800", and a missing or malformed value falls back to
                                    // grey.
                                    val textColor = if (isOppoDevice() && isDarkMode(context)) {
                                        Color.parseColor("#7f7f7f")
                                    } else {
                                        // Attempt to parse the text color from the response payload
                                        try {
                                            Color.parseColor("#" + response.payload.text.col)
                                        } catch (e: Exception) {
                                            // Fallback to a default color in case of parsing failure
                                            Color.parseColor("#7f7f7f")
                                        }
                                    }
                                    remoteViews.setTextColor(R.id.cyber_text, textColor)
                                    // A null or empty text hides the bubble text instead of
                                    // showing an empty view.
                                    if (response.payload.text.rawText == null || response.payload.text.rawText.isEmpty()) {
                                        remoteViews.setViewVisibility(R.id.cyber_text, View.INVISIBLE);
                                    } else {
                                        remoteViews.setTextViewText(
                                            R.id.cyber_text, response.payload.text.rawText
                                        )
                                    }
                                    // Image size and corner radius come from the size code: "44"
                                    // gives 660x660 with radius 40, "22" gives 330x330 with radius
                                    // 40, and anything else, such as "42", gives 420x326 with
                                    // radius 1.
                                    val w: Int
                                    val h: Int
                                    var radius = 40
                                    if (size == "44") {
                                        w = 660
                                        h = 660
                                    } else if (size == "22") {
                                        w = 330
                                        h = 330
                                    } else {
                                        radius = 1
                                        w = 420
                                        h = 326
                                    }
                                    // The bitmap is requested at the chosen size, with rounded
                                    // corners applied before it reaches the target.
                                    Glide.with(context).asBitmap().load(response.payload.gifUrl)
                                        .override(w, h) // 设置加载图片的大小
                                        .apply(RequestOptions().transform(RoundedCorners(radius))) // 设置圆角大小
                                        .into(object : CustomTarget<Bitmap>() {
                                            override fun onResourceReady(
                                                resource: Bitmap, transition: Transition<in Bitmap>?
                                            ) {
                                                // A failure while setting or pushing the bitmap is
                                                // traced rather than thrown, since this runs in
                                                // Glide's callback outside the outer try.
                                                try {
                                                    remoteViews.setImageViewBitmap(
                                                        R.id.cyber,
                                                        resource
                                                    )
                                                    appWidgetManager.updateAppWidget(
                                                        widgetId, remoteViews
                                                    )
                                                } catch (e: Exception) {
                                                    TraceApi.event3(
                                                        context,
                                                        "load-widget-pic-failure",
                                                        mapOf("place" to "cyber")
                                                    )
                                                }

                                            }

                                            // Glide calls this whenever it clears the target, and
                                            // it is traced as a load failure for the cyber image.
                                            override fun onLoadCleared(placeholder: Drawable?) {
                                                TraceApi.event3(
                                                    context,
                                                    "load-widget-failure",
                                                    mapOf("place" to "cyber")
                                                )
                                            }
                                        })
                                } else {
                                    // Non-bubble form: hides the cyber image and text and shows
                                    // ll_tr with its own text and image.
                                    remoteViews.setViewVisibility(R.id.cyber, View.INVISIBLE);
                                    remoteViews.setViewVisibility(R.id.cyber_text, View.INVISIBLE);
                                    remoteViews.setViewVisibility(R.id.ll_tr, View.VISIBLE);
                                    // A missing or malformed colour falls back to grey, as in the bubble form.
                                    val noBubbleColor = try { Color.parseColor("#" + response.payload.text.col) } catch (e: Exception) { Color.parseColor("#7f7f7f") }
                                    remoteViews.setTextColor(R.id.no_bubble_text, noBubbleColor)
                                    // rawText is set as is here, so no null or empty check hides
                                    // this view.
                                    remoteViews.setTextViewText(R.id.no_bubble_text, response.payload.text.rawText)

                                    // Loaded at its own size with no override or corner transform,
                                    // unlike the bubble image.
                                    Glide.with(context).asBitmap().load(response.payload.gifUrl)
                                        .into(object : CustomTarget<Bitmap>() {
                                            override fun onResourceReady(
                                                resource: Bitmap, transition: Transition<in Bitmap>?
                                            ) {
                                                try {
                                                    remoteViews.setImageViewBitmap(
                                                        R.id.tr_img, resource
                                                    )
                                                    appWidgetManager.updateAppWidget(
                                                        widgetId, remoteViews
                                                    )
                                                } catch (e: Exception) {
                                                    TraceApi.event3(
                                                        context,
                                                        "load-widget-pic-failure",
                                                        mapOf("place" to "tr_img")
                                                    )
                                                }

                                            }

                                            override fun onLoadCleared(placeholder: Drawable?) {
                                                TraceApi.event3(
                                                    context,
                                                    "load-widget-failure",
                                                    mapOf("place" to "tr_img")
                                                )
                                            }
                                        })
                                }

                                // Background for every successful reply: "44" and "22" load at
                                // 330x330 with radius 30, and all other sizes at 978x489 with
                                // radius 20.
                                Glide.with(context).asBitmap().load(response.payload.backGroundUrl)
                                    .override(if (size == "44" || size == "22") 330 else 978, if (size == "44" || size == "22") 330 else 489) // 设置加载图片的大小
                                    .apply(RequestOptions().transform(RoundedCorners(if (size == "44" || size == "22") 30 else 20))) // 设置圆角大小
                                    .into(object : CustomTarget<Bitmap>() {
                                        override fun onResourceReady(
                                            resource: Bitmap, transition: Transition<in Bitmap>?
                                        ) {
                                            // Like the other targets, this pushes the whole shared
                                            // RemoteViews, so it can repaint text and images
                                            // already set.
                                            try {
                                                remoteViews.setImageViewBitmap(
                                                    R.id.widget_bg, resource
                                                )
                                                appWidgetManager.updateAppWidget(
                                                    widgetId, remoteViews
                                                )
                                            } catch (e: Exception) {
                                                TraceApi.event3(
                                                    context,
                                                    "load-widget-pic-failure",
                                                    mapOf("place" to "background")
                                                )
                                            }
                                        }

                                        // Traced with place "background" so the three image loads
                                        // can be told apart in events.
                                        override fun onLoadCleared(placeholder: Drawable?) {
                                            TraceApi.event3(
                                                context,
                                                "load-widget-failure",
                                                mapOf("place" to "background")
                                            )
                                        }
                                    })
                            } else {
                                TraceApi.event3(
                                    context, "get-widget-info-failure", mapOf(
                                        "error-msg" to response.errorMessage,
                                        "error-code" to response.errorCode
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            // Catches exceptions from parsing and view setup, traced with code
                            // "-1". Exceptions inside Glide's later callbacks are handled there
                            // instead.
                            TraceApi.event3(
                                context,
                                "get-widget-info-failure",
                                mapOf("error-msg" to e.message.toString(), "error-code" to "-1")
                            )
                        }

                    }
                })
            }
        }
    }

    /**
     * figureId null is sent as an empty string, while the other ids are passed through and may be
     * null.
     */
    private fun traceLoadWidgetInfoFailure(context: Context, e: IOException, figureId: String?, userId: String? , cyberId: String? , size: String?) {
        TraceApi.event3(
            context, "get-widget-info-failure", mapOf(
                "error-msg" to e.message.toString(),
                "error-code" to "5xx",
                "figure-id" to (figureId ?: ""),
                "uid" to userId,
                "cyber-id" to cyberId,
                "size" to size
            )
        )
    }

    /**
     * Recorded before the request starts, so each attempt can be matched against its failure or
     * success events.
     */
    private fun traceStartUpdateWidget(context: Context, figureId: String?, userId: String? , cyberId: String? , size: String?, widgetId: Int) {
        TraceApi.event3(
            context, "get-widget-info", mapOf(
                "figure-id" to (figureId ?: ""),
                "uid" to userId,
                "cyber-id" to cyberId,
                "size" to size,
                "widget-id" to widgetId
            )
        )
    }
}

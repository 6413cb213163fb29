/*
 * Builds the form for a widget status request and posts it asynchronously to api/cyber/status
 * through HttpUtils, passing along the OkHttp callback.
 */
package com.bratelin.ai.huobanai.net

import android.content.Context
import com.bratelin.ai.huobanai.utils.HttpUtils
import okhttp3.Callback

object Widget {


    fun getAppWidgetInfoAsync(context: Context, uid: String, cyberId: String, size: String, figureId: String?, callback: Callback) {


        // time_stamp is in whole Unix seconds, truncated by integer division: 1700000000999 ms
        // gives "1700000000".
        val map = mapOf(
                "user_id" to uid,
                "cyber_id" to cyberId,
                "time_stamp" to (System.currentTimeMillis() / 1000).toString(),
                "size" to size,
                "operating_system" to "android"

        )

        HttpUtils.postAsync(context, "api/cyber/status", map, callback)

    }


}

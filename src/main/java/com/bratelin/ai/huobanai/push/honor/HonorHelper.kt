/*
 * Connects the device to Honor push when the SDK reports support: init starts the SDK and requests
 * a token. Both token requests and deletions finish asynchronously in SDK callbacks, which only
 * trace the outcome. The token itself reaches onNewPushToken through HonorMsgService and is passed
 * to PushHelper as "honor".
 */
package com.bratelin.ai.huobanai.push.honor

import android.content.Context
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.bratelin.ai.huobanai.push.PushHelper
import com.bratelin.ai.huobanai.push.PushHelperInterface
import com.bratelin.ai.huobanai.utils.DDLog
import com.bratelin.ai.huobanai.utils.TraceApi
import org.koin.core.context.GlobalContext

class HonorHelper : PushHelperInterface {
    override fun deleteToken(context: Context) {
        HonorPushClient.getInstance().deletePushToken(object : HonorPushCallback<Void> {
            override fun onSuccess(data: Void?) {
                // Success is traced with code 200. This call uses the TraceApi overload without a
                // message argument.
                TraceApi.pushUnRegister(context, "honor",200)
            }

            override fun onFailure(errCode: Int, errorString: String) {
                TraceApi.pushUnRegister(context, "honor", errCode, errorString)
            }
        })
    }

    override fun getToken(context: Context) {
        HonorPushClient.getInstance().getPushToken(object : HonorPushCallback<String?> {
            override fun onSuccess(token: String?) {
                // The token given to onSuccess is not passed on here; only the outcome is traced.
                TraceApi.pushRegister(context, "honor", 200, "")
            }

            override fun onFailure(errCode: Int, errorString: String) {
                // The SDK's own error code and text are passed through unchanged, unlike the fixed
                // -1 in the HMS helper.
                TraceApi.pushRegister(context, "honor", errCode, errorString)
            }
        })
    }

    override fun init(context: Context) {
        // On unsupported devices nothing is initialised and no token is requested.
        if (HonorPushClient.getInstance().checkSupportHonorPush(context)) {
            DDLog.i("HonorPush", "[HONOR Push] init")
            HonorPushClient.getInstance().init(context, true)
            getToken(context)
        }
    }

    override fun onNewPushToken(token: String?) {
        val pushHelper = GlobalContext.get().get<PushHelper>()
        token?.let {
            pushHelper.onNewPushToken("honor" , it)
        }
    }
}

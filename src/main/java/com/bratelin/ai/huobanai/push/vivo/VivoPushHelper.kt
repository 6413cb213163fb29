/*
 * Integrates vivo push. init checks support, accepts the privacy statement in PushConfig,
 * initialises the client and then requests the registration ID. Both getToken and deleteToken
 * first turn push on and only log that state change. They then trace the result of the regid query
 * or deletion as 200 on success, or as the returned state, with -1 when that state is null. The ID
 * itself reaches onNewPushToken through VivoPushMessageReceiverImpl.onReceiveRegId and is passed
 * to PushHelper as "vivo".
 */
package com.bratelin.ai.huobanai.push.vivo

import android.content.Context
import com.bratelin.ai.huobanai.push.PushHelper
import com.bratelin.ai.huobanai.push.PushHelperInterface
import com.bratelin.ai.huobanai.utils.DDLog
import com.bratelin.ai.huobanai.utils.TraceApi
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
import com.vivo.push.util.VivoPushException
import org.koin.core.context.GlobalContext

class VivoPushHelper : PushHelperInterface {
    override fun deleteToken(context: Context) {
        PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
            override fun onStateChanged(state: Int) {
                DDLog.d("VivoPush", "onStateChanged $state")
            }
        })

        // One object implements both listener interfaces. Only onFail and onSuccess trace
        // anything, and onStateChanged is left empty.
        PushClient.getInstance(context).deleteRegid(object : IPushActionListener,
            IPushQueryActionListener {
            override fun onStateChanged(state: Int) {
            }

            override fun onFail(state: Int?) {
                // A null state is traced as -1.
                TraceApi.pushUnRegister(context, "vivo", state ?: -1)
            }
            override fun onSuccess(token: String?) {
                TraceApi.pushUnRegister(context, "vivo", 200)
            }

        })

    }

    override fun getToken(context: Context) {
        PushClient.getInstance(context.applicationContext).turnOnPush(object : IPushActionListener {
            override fun onStateChanged(state: Int) {
                DDLog.i("VivoPush", "[VIVO Push] turn on onStateChanged $state")
            }
        })
        PushClient.getInstance(context).getRegId(object : IPushQueryActionListener {
            override fun onSuccess(token: String?) {
                // The regid given to onSuccess is not forwarded; only the success is traced.
                TraceApi.pushRegister(context, "vivo", 200, "")
            }

            override fun onFail(state: Int?) {
                TraceApi.pushRegister(context, "vivo", state ?: -1, "")
            }
        })
    }

    override fun init(context: Context) {
        // 初始化
        try {
            if (PushClient.getInstance(context).isSupport) {
                val pushConfig: PushConfig = PushConfig.Builder().agreePrivacyStatement(true)
                    .build()
                TraceApi.pushInit(context, "vivo")
                PushClient.getInstance(context).initialize(pushConfig)
                getToken(context)
            }
        } catch (e: VivoPushException) {
            e.printStackTrace()
        }
    }

    override fun onNewPushToken(token: String?) {
        val pushHelper = GlobalContext.get().get<PushHelper>()
        token?.let {
            pushHelper.onNewPushToken("vivo" , it)
        }
    }

}

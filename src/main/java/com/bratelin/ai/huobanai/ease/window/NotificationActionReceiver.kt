/*
 * Handles the "STOP_SERVICE_ACTION" broadcast by stopping EasyWindowService and then bringing
 * MainActivity to the front; every other action is ignored.
 */
package com.bratelin.ai.huobanai.ease.window

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bratelin.ai.huobanai.MainActivity

class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "STOP_SERVICE_ACTION" -> {
                // 停止服务
                val serviceIntent = Intent(context, EasyWindowService::class.java)
                context.stopService(serviceIntent)
                
                // 拉起应用到前台
                val launchIntent = Intent(context, MainActivity::class.java).apply {
                    // NEW_TASK is needed because a receiver's context is not an activity.
                    // CLEAR_TOP reuses an existing MainActivity rather than stacking another on
                    // top of it.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                context.startActivity(launchIntent)
            }
        }
    }
}

/*
 * Answers whether this app holds usage access by asking AppOpsManager about its own uid and
 * package, and opens the system usage-access settings so the user can grant it; both need the
 * application instance, and without it the check is false.
 */
package com.bratelin.ai.huobanai.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.provider.Settings
import com.bratelin.ai.huobanai.DouDouApp

/**
 * Usage access, which telling the app in the foreground needs.
 */
object TopAppTracker {
    fun hasAppOpsPermission(): Boolean {
        val context = DouDouApp.instance ?: return false
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Only MODE_ALLOWED counts; a default, ignored or errored mode all give false.
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    fun requestUsagePermission() {
        DouDouApp.instance?.startActivity(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

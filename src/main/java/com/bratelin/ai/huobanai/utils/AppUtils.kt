/*
 * Finds the app store that matches this device's maker and opens this app's page in it.
 * jumpToAppStore() checks Build.MANUFACTURER, then uses getVersionCode to confirm that the
 * matching store package is installed or above a fixed version. Only then does it call that
 * vendor's jump method, which builds a details URI from the app's own package name and starts an
 * ACTION_VIEW intent.
 */
package com.bratelin.ai.huobanai.utils

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import com.bratelin.ai.huobanai.DouDouApp

object AppUtils {
    /**
     * The comparison ignores case, so "HONOR" and "Honor" both match.
     */
    fun isHonorDevice() = Build.MANUFACTURER.equals("honor", true)
    fun isOppoDevice() = Build.MANUFACTURER.equals("oppo", true)
    fun isVivoDevice() = Build.MANUFACTURER.equals("vivo", true)
    fun isXiaomiDevice() = Build.MANUFACTURER.equals("xiaomi", true)

    // Opens the vendor app store matching this device; false when none is usable
    fun jumpToAppStore(): Boolean {
        try {
            if (isVivoDevice() && isOpenVivo()) {
                jumpToViVoAppStoreDetailUpdate()
                return true
            } else if (isXiaomiDevice() && getVersionCode(XIAOMI_APP_STORE) != 0L) {
                jumpToXiaoMiAppStoreDetailUpdate()
                return true
            } else if (isOppoDevice() && (getVersionCode(OPPO_APP_STORE) != 0L || getVersionCode(HEYTAP_APP_STORE) != 0L)) {
                jumpToOppoAppStoreDetailUpdate()
                return true
            } else if (isHonorDevice() && isOpenHONOR()) {
                jumpToHonorAppStoreDetailUpdate()
                return true
            }
        } catch (e: Exception) {
            // Any exception thrown while launching is reported as false instead of being passed
            // on.
            return false
        }
        return false
    }

    fun getVersionCode(packageName: String): Long {
        return try {
            val packageInfo: PackageInfo? =
                DouDouApp.instance?.packageManager?.getPackageInfo(packageName, 0)
            // longVersionCode is available from API 28; older releases widen the int versionCode
            // to Long.
            if (Build.VERSION.SDK_INT >= 28) {
                packageInfo?.longVersionCode ?: 0
            } else {
                packageInfo?.versionCode?.toLong() ?: 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun isOpenVivo() = getVersionCode(VIVO_APP_STORE) > 3100

    fun jumpToViVoAppStoreDetailUpdate() {
        val uri =
            Uri.parse("vivomarket://details?id=${DouDouApp.instance?.packageName}&th_name=self_update")
        jumpToAppStore(uri)
    }

    fun jumpToXiaoMiAppStoreDetailUpdate() {
        val uri =
            Uri.parse("market://details?id=${DouDouApp.instance?.packageName}")
        jumpToAppStore(uri)
    }

    fun jumpToOppoAppStoreDetailUpdate() {
        val uri =
            Uri.parse("market://details?id=${DouDouApp.instance?.packageName}&atd=true")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags =
            (Intent.FLAG_ACTIVITY_CLEAR_TOP) or
                    (Intent.FLAG_ACTIVITY_NEW_TASK)
        // This starts from the current activity with request code 999; if there is no current
        // activity, nothing opens, yet jumpToAppStore() still returns true.
        AppManager.getCurrentActivity()?.startActivityForResult(intent, 999)
    }

    fun isOpenHONOR() = getVersionCode(HONOR_APP_STORE) > 160029301

    fun jumpToHonorAppStoreDetailUpdate() {
        val uri = Uri.parse("market://details?id=${DouDouApp.instance?.packageName}")
        jumpToAppStore(uri)
    }

    private fun jumpToAppStore(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        // NEW_TASK is required because the intent starts from the application context, not from an
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        DouDouApp.instance?.startActivity(intent)
    }


    private const val VIVO_APP_STORE = "com.bbk.appstore"
    private const val XIAOMI_APP_STORE = "com.xiaomi.market"
    private const val OPPO_APP_STORE = "com.oppo.market"
    private const val HEYTAP_APP_STORE = "com.heytap.market"
    private const val HONOR_APP_STORE = "com.hihonor.appmarket"
}

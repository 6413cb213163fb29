/*
 * Keeps no state; the reply is just the result of the store jump.
 */
package update

import com.bratelin.ai.huobanai.utils.AppUtils

/**
 * The app-store update check is AppUtils.jumpToAppStore: it opens the update page of this
 * vendor's store and answers whether it could.
 */
object AppStoreUpdater {
    fun checkUpdate(): Boolean = AppUtils.jumpToAppStore()
}

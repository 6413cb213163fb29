/*
 * A content provider used only for its onCreate, which starts Koin with the application context.
 * Every data method answers null or 0. PushHelper is registered by type, and each vendor helper as
 * a PushHelperInterface under its own name, so PushHelper can fetch each one by name.
 */
package com.bratelin.ai.huobanai.push

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.bratelin.ai.huobanai.push.hms.HmsHelper
import com.bratelin.ai.huobanai.push.honor.HonorHelper
import com.bratelin.ai.huobanai.push.oppo.OppoPushHelper
import com.bratelin.ai.huobanai.push.vivo.VivoPushHelper
import com.bratelin.ai.huobanai.push.xiaomi.MiPushHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Starts Koin before the app's onCreate, with PushHelper and the vendor helpers under the names
 * in KoinInitProviderKt. It serves no data.
 */
class KoinInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Koin can be started once per process, and a second startKoin throws, so no other code
        // may start it.
        startKoin {
            // A provider's context is set by the time onCreate runs, so the non-null assertion
            // holds here.
            androidContext(context!!.applicationContext)
            modules(module {
                // Each single is created on first lookup and shared afterwards.
                single { PushHelper() }
                single<PushHelperInterface>(named(KoinInitProviderKt.MI_PUSH_HELPER_NAME)) { MiPushHelper() }
                single<PushHelperInterface>(named(KoinInitProviderKt.VIVO_PUSH_HELPER_NAME)) { VivoPushHelper() }
                single<PushHelperInterface>(named(KoinInitProviderKt.HW_PUSH_HELPER_NAME)) { HmsHelper() }
                single<PushHelperInterface>(named(KoinInitProviderKt.HONOR_PUSH_HELPER_NAME)) { HonorHelper() }
                single<PushHelperInterface>(named(KoinInitProviderKt.OPPO_PUSH_HELPER_NAME)) { OppoPushHelper() }
            })
        }
        // Returning true reports that the provider loaded.
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}

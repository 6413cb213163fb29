/*
 * Robolectric tests of the app channel's methods; each launches MainActivity and calls methods as
 * Dart would through call. They cover the profile in TraceApi and the prefs, prefs reaching
 * RetrofitClient, package and device queries, app-op checks, proxy settings, language switching on
 * both SDK paths, app-store updates by manufacturer, REST error codes, HttpUtils, the clipboard,
 * APM parameters and logging. Shared process state is put back after each test: Koin is stopped,
 * any started backend is shut down, and tests that change system properties, SDK_INT or the
 * default locale restore them in finally blocks.
 */
package com.bratelin.ai.huobanai

import android.app.AppOpsManager
import android.app.LocaleManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Process
import android.provider.Settings
import backend.BackendServer
import com.bratelin.ai.huobanai.api.GameList
import com.bratelin.ai.huobanai.model.ArticleBean
import com.bratelin.ai.huobanai.model.CommonResponse
import com.bratelin.ai.huobanai.model.GameByPackageBean
import com.bratelin.ai.huobanai.net.ResultState
import com.bratelin.ai.huobanai.net.RetrofitClient
import com.bratelin.ai.huobanai.net.safeApiCall
import com.bratelin.ai.huobanai.net.syncApiCall
import com.bratelin.ai.huobanai.utils.ApmUtil
import com.bratelin.ai.huobanai.utils.AppUtils
import com.bratelin.ai.huobanai.utils.ClipboardUtil
import com.bratelin.ai.huobanai.utils.DDLog
import com.bratelin.ai.huobanai.utils.DouDouSp
import com.bratelin.ai.huobanai.utils.HttpUtils
import com.bratelin.ai.huobanai.utils.SpUtils
import com.bratelin.ai.huobanai.utils.TraceApi
import com.bytedance.apm.insight.ApmInsight
import com.bytedance.applog.AppLog
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.Call as HttpCall
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * Untyped endpoints that take any path, so syncApiCall can be fed a success, an HTTP error and
     * a body that does not fit the declared type.
     */
    interface RawApi {
        @GET fun game(@Url url: String): Call<CommonResponse<GameByPackageBean>>
        @GET fun list(@Url url: String): Call<CommonResponse<List<ArticleBean>>>
    }

    /**
     * Set whenever a test starts a server, so tearDown can stop it even after a failed assertion.
     */
    private var backend: BackendServer? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @After fun tearDown() { stopKoin(); backend?.stop() }

    private lateinit var launched: ActivityController<MainActivity>
    private fun start() { launched = launchApp() }
    private fun call(method: String, args: Any? = null) = launched.dart.callFromDart(CHANNEL, method, args)

    /**
     * Registers a fake package with a version; launcher also adds a MAIN/LAUNCHER activity so the
     * package can be launched.
     */
    private fun install(pkg: String, launcher: Boolean, version: Long = 1) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; longVersionCode = version; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        if (launcher) ComponentName(pkg, "$pkg.Main").let {
            pm.addActivityIfNotPresent(it)
            pm.addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /**
     * Returns the first non-null value, idling the main looper and sleeping 10 ms between tries;
     * after 10 s, check throws IllegalStateException.
     */
    private fun <T> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(); Thread.sleep(10)
        }
    }

    /**
     * Starts a server and points the app at its URL through configBaseUrl.
     */
    private fun configBackend() = startBackend().also { backend = it; call("configBaseUrl", mapOf("base_url" to it.url())) }

    @Test fun profileGoesToTraceApiPrefsAndEvents() {
        start()
        // Sends every profile key: four ints and sixteen strings, each string valued as its key
        // plus -v.
        val ints = mapOf("vip_level" to 3, "app_version_code" to 339, "character_id" to 5, "figure_id" to 7)
        val strs = listOf("business_line", "product_channel", "launch_by", "device_type", "app_version_minor", "app_ui_language",
            "app_voice_langauge", "device_identifier", "dev_env", "idfa", "user_id", "app_channel", "app_version", "os_version",
            "device_model", "device_id").associateWith { "$it-v" }
        assertEquals(true, call("asyncFlutterInfo", ints + strs).value)
        // Any map is accepted and answered with true.
        assertEquals(true, call("asyncFlutterSensorsInfo", mapOf("a" to 1)).value)
        assertEquals("user_id-v", TraceApi.userId)
        assertEquals(7, TraceApi.figureId)
        // The same call also writes each value to DouDouSp under its key.
        assertEquals("device_model-v", DouDouSp.get(app, "device_model"))
        assertEquals(339, DouDouSp.getInt(app, "app_version_code"))
        TraceApi.userId = null // as after a cold start: read back from prefs
        // The event params carry the profile read from prefs plus the caller's k.
        TraceApi.event3(app, "probe", mapOf("k" to 1))
        val (name, params) = AppLog.getEvents().last().let { it.first to it.second }
        assertEquals("probe", name)
        assertEquals("user_id-v", params.getString("user_id"))
        assertEquals("app_voice_langauge-v", params.getString("app_voice_langauge"))
        assertEquals(3, params.getInt("vip_level"))
        assertEquals(1, params.getInt("k"))
        // Leaving out one key, here idfa, makes asyncFlutterInfo throw, so Dart must send every
        // key.
        assertThrows(NullPointerException::class.java) { call("asyncFlutterInfo", ints + strs - "idfa") }
    }

    @Test fun prefsReachTheRetrofitClient() {
        start()
        // Volume defaults to 100, and a value that is not a number resets it to 100.
        assertEquals(100, call("getRtcVolume").value)
        assertEquals(true, call("setRtcVolume", mapOf("volume" to 40)).value)
        assertEquals(40, call("getRtcVolume").value)
        call("setRtcVolume", mapOf("volume" to "loud"))
        assertEquals(100, call("getRtcVolume").value)
        // Before configBaseUrl the client uses its built-in base URL.
        assertEquals("https://api.backend.example:8760", SpUtils.getBaseUrl())
        val server = configBackend()
        assertEquals(server.url(), SpUtils.getBaseUrl())
        // The headers are stored as one JSON string under net_head and sent with each Retrofit
        // request; the numeric 7 arrives as the string 7.
        assertEquals(true, call("saveNetworkHeaders", mapOf("x-token" to "t-1", "x-uid" to 7)).value)
        assertEquals("""{"x-token":"t-1","x-uid":7}""", DouDouSp.get(app, "net_head"))
        val list = runBlocking { RetrofitClient.create(GameList::class.java).gameGuideList(mobile_game_id = 101) }
        assertEquals("Beginner guide", list.payload!!.article_list!![0].title)
        val headers = server.lastHeaders("/api/game/game_guide_article_dialogue_list")
        assertEquals("t-1", headers.getFirst("x-token"))
        assertEquals("7", headers.getFirst("x-uid"))
    }

    @Test fun deviceQueries() {
        start()
        // With no zip comment in the APK, the channel is null.
        assertNull(call("getNativeChannel").value)
        val apk = File.createTempFile("channel", ".apk").apply { deleteOnExit() }
        // Writes the channel into the zip comment of a temporary file that then serves as the APK.
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("a")); it.closeEntry(); it.setComment("huawei\u0006\u0000ltlovezh") }
        app.applicationInfo.sourceDir = apk.path
        assertEquals("huawei", call("getNativeChannel").value)

        install("com.example.nolauncher", launcher = false)
        // A package without a launcher activity counts as not installed.
        assertEquals(false, call("isAppInstalled", mapOf("package-name" to "com.example.nolauncher")).value)
        // startOtherApp takes no arguments and opens one fixed package; when that package is
        // absent, the call shows a toast and still completes.
        assertEquals(true, call("startOtherApp").done)
        assertEquals("未找到应用", ShadowToast.getTextOfLatestToast())
        install("com.jingdong.app.mall", launcher = true)
        assertEquals(true, call("isAppInstalled", mapOf("package-name" to "com.jingdong.app.mall")).value)
        call("startOtherApp")
        assertEquals("com.jingdong.app.mall", shadowOf(app).nextStartedActivity.component!!.packageName)

        val ops = app.getSystemService(AppOpsManager::class.java)
        // isShortCutPermissionOpen follows the mode set for op 10017.
        ops.setMode(10017, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        assertEquals(false, call("isShortCutPermissionOpen").value)
        ops.setMode(10017, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        assertEquals(true, call("isShortCutPermissionOpen").value)
        // hasAppOpsPermission follows the usage-stats mode for this uid, and
        // requestUsagePermission opens the usage-access settings.
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        assertEquals(false, call("hasAppOpsPermission").value)
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        assertEquals(true, call("hasAppOpsPermission").value)
        assertEquals(true, call("requestUsagePermission").done)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // Without the proxy system properties no host or port is reported; the finally block
        // clears them again so that other tests see none.
        assertEquals(mapOf("host" to "", "port" to ""), call("getProxyHostAndPort").value)
        try {
            System.setProperty("http.proxyHost", "proxy.local"); System.setProperty("http.proxyPort", "8888")
            assertEquals(mapOf("host" to "proxy.local", "port" to "8888"), call("getProxyHostAndPort").value)
        } finally { System.clearProperty("http.proxyHost"); System.clearProperty("http.proxyPort") }
    }

    @Test fun refreshLanguchSwitchesLocale() {
        start()
        fun appLocales() = app.getSystemService(LocaleManager::class.java).applicationLocales.toLanguageTags()
        // On the current SDK the call answers false, sets the application locales through
        // LocaleManager and stores the code under app_locale.
        assertEquals(false, call("refreshLanguch", mapOf("lan" to "ja")).value)
        assertEquals("ja-JP", appLocales())
        assertEquals("ja", DouDouSp.get(app, "app_locale"))
        call("refreshLanguch", mapOf("lan" to "pt"))
        assertEquals("pt-BR", appLocales())
        // An unknown code ends at zh-CN, and so does a call without lan.
        call("refreshLanguch", mapOf("lan" to "xx"))
        assertEquals("zh-CN", appLocales())
        call("refreshLanguch", mapOf("lan" to "en"))
        call("refreshLanguch")
        assertEquals("zh-CN", appLocales())

        val locale = Locale.getDefault()
        // SDK_INT 32 takes the other path: the call answers true, changes the activity's
        // configuration locale, finishes the activity and starts MainActivity again. The finally
        // block puts SDK_INT and the default locale back.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            assertEquals(true, call("refreshLanguch", mapOf("lan" to "es")).value)
        } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35); Locale.setDefault(locale) }
        assertEquals("es-ES", launched.get().resources.configuration.locales.toLanguageTags())
        assertTrue(launched.get().isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test fun appStoreUpdateAndVendorChecks() {
        start()
        // With no store installed the call answers false; each later step sets a manufacturer and
        // installs a store package before calling again.
        assertEquals(false, call("updateVersionAppStore").value)
        ShadowBuild.setManufacturer("Xiaomi")
        install("com.xiaomi.market", launcher = false)
        assertEquals(true, call("updateVersionAppStore").value)
        // The first store is opened through a view intent whose data URI names this app's store
        // page.
        assertEquals("market://details?id=fun.doudou.pal", shadowOf(app).nextStartedActivity.dataString)
        ShadowBuild.setManufacturer("vivo")
        install("com.bbk.appstore", launcher = false, version = 3100)
        // The second manufacturer's store, at version 3100, answers false.
        assertEquals(false, call("updateVersionAppStore").value)
        ShadowBuild.setManufacturer("OPPO")
        install("com.heytap.market", launcher = false)
        assertEquals(true, call("updateVersionAppStore").value)
        // The third store is started for a result with request code 999.
        assertEquals(999, shadowOf(launched.get()).nextStartedActivityForResult.requestCode)
        ShadowBuild.setManufacturer("HONOR")
        // The manufacturer checks are exclusive: only the matching one is true.
        assertTrue(AppUtils.isHonorDevice())
        assertFalse(AppUtils.isOppoDevice() || AppUtils.isVivoDevice() || AppUtils.isXiaomiDevice())
    }

    @Test fun restCallsAndTheirErrorCodes() {
        start()
        val server = configBackend()
        val api = RetrofitClient.create(GameList::class.java)
        // safeApiCall wraps a good payload as Success, and a backend error as Error carrying the
        // backend's code and message.
        val ok = runBlocking { safeApiCall { api.getGameByPackage("com.example.starquest") } }
        assertEquals("Star Quest", (ok as ResultState.Success).data.name)
        val failed = runBlocking { safeApiCall { api.getGameByPackage("com.example.none") } } as ResultState.Error
        assertEquals(40402, failed.exception.code)
        assertEquals("unknown game", failed.exception.message)

        val raw = RetrofitClient.create(RawApi::class.java)
        val byPackage = "/api/game/get_game_by_package/com.example.starquest"
        // For syncApiCall, a success is unwrapped, an HTTP 404 comes through as code 404, and a
        // body that does not parse as the declared list gives 1001.
        assertEquals(101, (syncApiCall(raw.game(byPackage)) as ResultState.Success).data.id)
        assertEquals(404, (syncApiCall(raw.game("/api/none")) as ResultState.Error).exception.code)
        assertEquals(1001, (syncApiCall(raw.list(byPackage)) as ResultState.Error).exception.code)

        // Cleared so that tearDown does not stop the server twice; with nothing listening, the
        // call fails as 1002.
        server.stop(); backend = null
        val offline = runBlocking { safeApiCall { api.getGameByPackage("com.example.starquest") } } as ResultState.Error
        assertEquals(1002, offline.exception.code)
    }

    @Test fun httpUtilsPostAndGet() {
        start()
        val server = startBackend().also { backend = it }
        // The host pref holds the server URL and BASE_URL is emptied, so postAsync has to take its
        // base from the pref, as the later assert shows.
        DouDouSp.put(app, "host", server.url())
        HttpUtils.BASE_URL = ""
        var body: String? = null
        val status = mapOf("user_id" to "u1", "cyber_id" to "cyber-1", "time_stamp" to "1", "size" to "22", "operating_system" to "android")
        HttpUtils.postAsync(app, "api/cyber/status", status, object : Callback {
            override fun onResponse(call: HttpCall, response: Response) { body = response.body!!.string() }
            override fun onFailure(call: HttpCall, e: IOException) { body = "failed: $e" }
        })
        // await polls until the callback has set body.
        assertEquals("Morning! Ready for a match?", JSONObject(await { body }).getJSONObject("payload").getString("message"))
        assertEquals(server.url(), HttpUtils.BASE_URL)
        // getSync sends the map with the request and returns the body text; an unknown path throws
        // IOException.
        val got = HttpUtils.getSync("/api/game/game_guide_article_dialogue_list", mapOf("mobile_game_id" to "101"))
        assertEquals(2, JSONObject(got!!).getJSONObject("payload").getJSONArray("dialogue_list").length())
        assertThrows(IOException::class.java) { HttpUtils.getSync("/api/none") }
    }

    @Test fun clipboardApmAndLog() {
        start()
        // An empty clipboard reads as null.
        assertNull(ClipboardUtil.getFromClipboard(app))
        ClipboardUtil.copyToClipboard(app, "hello")
        assertEquals("hello", ClipboardUtil.getFromClipboard(app))
        ApmUtil.startApmInsight()
        // After startApmInsight, the dynamic params take the device and session ids from AppLog.
        val params = ApmInsight.getInstance().config.dynamicParams
        assertEquals(AppLog.getDid(), params.did)
        assertEquals(AppLog.getSsid(), params.ssid)
        assertEquals("", params.userId)
        // DDLog.e writes nothing to the log under the DDLog tag here.
        DDLog.e(message = "hidden")
        assertTrue(ShadowLog.getLogsForTag("DDLog").isEmpty())
    }
}

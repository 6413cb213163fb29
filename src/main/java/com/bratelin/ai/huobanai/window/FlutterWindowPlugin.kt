/*
 * Handles each floatWindow call by its type. It converts data maps into models with a Gson round
 * trip, keeps the latest window state and per-game caches in the fields, and drives
 * FloatWindowManager and the window service. Every reply goes through the given result; for
 * updatePackageName it comes only after the coroutine has finished both requests and refreshed the
 * window.
 */
package com.bratelin.ai.huobanai.window

import android.content.Intent
import com.bratelin.ai.huobanai.DouDouApp
import com.bratelin.ai.huobanai.api.GameList
import com.bratelin.ai.huobanai.ease.window.EasyWindowManager
import com.bratelin.ai.huobanai.ease.window.EasyWindowService
import com.bratelin.ai.huobanai.model.ArticleBean
import com.bratelin.ai.huobanai.model.GameByPackageBean
import com.bratelin.ai.huobanai.model.RecommendBean
import com.bratelin.ai.huobanai.net.ResultState
import com.bratelin.ai.huobanai.net.RetrofitClient
import com.bratelin.ai.huobanai.net.safeApiCall
import com.google.gson.Gson
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Dart's floatWindow command on fun.doudou.pal/channel, and the game data the windows read.
 * Arguments are {type, data}; data keys are the model fields.
 */
object FlutterWindowPlugin {
    var windowData: WindowDate? = null
    /**
     * Articles and recommendations are keyed by game id; the key is null when the package lookup
     * found no game.
     */
    val articleMap = mutableMapOf<Int?, ArrayList<ArticleBean>>()
    val recommendMap = mutableMapOf<Int?, RecommendBean>()
    /**
     * Set inside the updatePackageName coroutine, so addArticles files items under the new game
     * only once that reply has arrived; articles added earlier go under the previous game.
     */
    var curGameIdKey: Int? = null
    val requestPackageMap = mutableMapOf<String?, GameByPackageBean>()
    var curPackageName: String? = null

    private val manager = FloatWindowManager()
    /**
     * The Main dispatcher keeps cache writes and window calls on the main thread. SupervisorJob
     * means a failing child does not cancel the scope for later launches.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val gson = Gson()

    fun setup(call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments<Map<String, Any?>>()
        // Missing data becomes an empty map, and missing args fall through to notImplemented.
        val data = args?.get("data") as? Map<*, *> ?: emptyMap<String, Any?>()
        val context = DouDouApp.instance!!
        when (args?.get("type")) {
            // data: the WindowDate fields
            "updateWindowData" -> {
                val state = gson.fromJson(gson.toJson(data), WindowDate::class.java)
                windowData = state
                WindowDataStateManager.updateWindowData(state)
                result.success(true)
            }
            // Replies false, showing nothing, without the overlay permission.
            "showHeadWindow" -> {
                val started = EasyWindowService.start(context)
                if (started) manager.showHeadWindow()
                result.success(started)
            }
            // data: packageName. The reply follows the game and its recommendations from the backend.
            "updatePackageName" -> {
                val packageName = data["packageName"] as String
                curPackageName = packageName
                scope.launch {
                    val api = RetrofitClient.create(GameList::class.java)
                    // A failed lookup yields a null game, which resets curGameIdKey to null; the
                    // guide list is still requested, with a null id and the package name.
                    val game = (safeApiCall { api.getGameByPackage(packageName) } as? ResultState.Success)?.data
                    game?.let { requestPackageMap[packageName] = it }
                    curGameIdKey = game?.id
                    (safeApiCall { api.gameGuideList(game?.id, packageName) } as? ResultState.Success)
                        ?.data?.let { recommendMap[curGameIdKey] = it }
                    manager.refreshGameTitle()
                    manager.refreshRecyclerView()
                    result.success(true)
                }
            }
            // data: article_list, the articles pushed for the current game
            "addArticles" -> {
                // New items go to the view and are appended to the cache; getOrPut creates the
                // list on first use.
                val items = gson.fromJson(gson.toJson(data["article_list"]), Array<ArticleBean>::class.java).toList()
                manager.addItemsToRecyclerView(items)
                articleMap.getOrPut(curGameIdKey) { arrayListOf() }.addAll(items)
                result.success(true)
            }
            "closeWindow" -> {
                // Caches are cleared and the windows cancelled and recycled before the service
                // stops; the per-game maps here are kept.
                manager.clearAllCache()
                EasyWindowManager.cancelAllWindow()
                EasyWindowManager.recycleAllWindow()
                windowData = null
                WindowDataStateManager.clear()
                context.stopService(Intent(context, EasyWindowService::class.java))
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}

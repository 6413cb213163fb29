/*
 * Builds and drives a floating game panel that EasyWindow shows under the tag gameTag.
 * showGameWindow hides every other floating window and builds the panel and its click handlers
 * once. On every call it then caches view lookups, starts collectors on
 * WindowDataStateManager.windowData, applies the current state, fills the article list and title,
 * sends an exposure event and shows the window. The cv, mic, interrupt, end-call and volume taps
 * send commands through manager.sendWindowFlutter. The collectors redraw the cv, mic and status
 * controls only when windowData emits, and clearCache tears down the collectors, the cached views
 * and the status image target.
 */
package com.bratelin.ai.huobanai.window

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bratelin.ai.huobanai.DouDouApp
import com.bratelin.ai.huobanai.MainActivity
import com.bratelin.ai.huobanai.R
import com.bratelin.ai.huobanai.adapter.ArticleAdapter
import com.bratelin.ai.huobanai.adapter.GameAdapter
import com.bratelin.ai.huobanai.constant.EventUtils
import com.bratelin.ai.huobanai.cv.ScreenCaptureHelper
import com.bratelin.ai.huobanai.ease.window.EasyWindow
import com.bratelin.ai.huobanai.ease.window.EasyWindowManager
import com.bratelin.ai.huobanai.ext.dpToPx
import com.bratelin.ai.huobanai.ext.getLocalizedString
import com.bratelin.ai.huobanai.ext.gone
import com.bratelin.ai.huobanai.ext.setRoundCut
import com.bratelin.ai.huobanai.ext.viewCircle
import com.bratelin.ai.huobanai.ext.visible
import com.bratelin.ai.huobanai.model.ArticleBean
import com.bratelin.ai.huobanai.model.GamItemBean
import com.bratelin.ai.huobanai.utils.ScreenUtils
import com.bratelin.ai.huobanai.utils.SpUtils
import com.bratelin.ai.huobanai.view.AudioWaveView
import com.bratelin.ai.huobanai.view.PausableAnimatedImageViewTarget
import com.bratelin.ai.huobanai.view.VolumeControlView
import java.lang.ref.WeakReference
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Holds the panel's adapters, coroutine scope and cached view references. It uses manager to send
 * commands, to open the detail and head windows and to clear caches on hang-up.
 */
class GameWindow(val manager: FloatWindowManager) {

    /**
     * Weak references to the panel's views, so this cache does not keep a recycled window's views
     * alive. Each field is null when its findViewById lookup found nothing.
     */
    data class GameWindowViews(
        val gameName: WeakReference<TextView>?,
        val cvStatusImg: WeakReference<ImageView>?,
        val cvText: WeakReference<TextView>?,
        val cvImg: WeakReference<ImageView>?,
        val cvLayout: WeakReference<LinearLayout>?,
        val micLayout: WeakReference<LinearLayout>?,
        val micImg: WeakReference<ImageView>?,
        val micText: WeakReference<TextView>?,
        val closeLayout: WeakReference<LinearLayout>?,
        val statusLayout: WeakReference<LinearLayout>?,
        val statusImg: WeakReference<ImageView>?,
        val statusText: WeakReference<TextView>?,
        val audioWaveGameView: WeakReference<AudioWaveView>?,
        val recyclerView: WeakReference<RecyclerView>?,
        val gameContentLayout: WeakReference<LinearLayout>?,
    ) {
        /**
         * Each getter returns null once its view has been collected, so every caller must treat
         * views as optional.
         */
        val currentGameName: TextView? get() = gameName?.get()
        val currentCvStatusImg: ImageView? get() = cvStatusImg?.get()
        val currentCvText: TextView? get() = cvText?.get()
        val currentCvImg: ImageView? get() = cvImg?.get()
        val currentCvLayout: LinearLayout? get() = cvLayout?.get()
        val currentMicLayout: LinearLayout? get() = micLayout?.get()
        val currentMicImg: ImageView? get() = micImg?.get()
        val currentMicText: TextView? get() = micText?.get()
        val currentCloseLayout: LinearLayout? get() = closeLayout?.get()
        val currentStatusLayout: LinearLayout? get() = statusLayout?.get()
        val currentStatusImg: ImageView? get() = statusImg?.get()
        val currentStatusText: TextView? get() = statusText?.get()
        val currentAudioWaveGameView: AudioWaveView? get() = audioWaveGameView?.get()
        val currentRecyclerView: RecyclerView? get() = recyclerView?.get()
        val currentGameContentLayout: LinearLayout? get() = gameContentLayout?.get()
    }

    /**
     * Filled by getOrCacheViews and read by startCollectingFlows and the animation methods.
     * clearCache resets it to null.
     */
    private var cachedViews: GameWindowViews? = null

    /**
     * Item clicks are wired in showGameWindow, and refreshRecyclerView installs this adapter when
     * no pushed articles exist.
     */
    var mRecommendAdapter: GameAdapter? = GameAdapter(emptyList())
    var mArticleAdapter: ArticleAdapter = ArticleAdapter()
    /**
     * Runs on the main thread so collectors can touch views directly. SupervisorJob keeps one
     * failing collector from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * The jobs of the current collectors, cancelled before new ones start and in clearCache.
     */
    private var collectJobs = mutableListOf<Job>()
    private var lastStatusDrawableId: Int? = null
    /**
     * The Glide target for the animated status image. It is replaced on each load and used to
     * pause, resume or stop that animation.
     */
    private var statusImgTarget: PausableAnimatedImageViewTarget? = null

    companion object {
        const val gameTag = "game_tag"
    }

    /**
     * Returns null when no window carries gameTag. Otherwise it reuses the cached lookups, or
     * rebuilds them from the window's rootLayout when there are none.
     */
    private fun getOrCacheViews(): GameWindowViews? {
        val window = EasyWindowManager.findWindowInstanceByTag(gameTag) ?: return null
        // 缓存的视图已被回收时，清除缓存
        if (cachedViews?.currentGameName == null && cachedViews != null) {
            cachedViews = null
        }
        if (cachedViews == null) {
            cachedViews = GameWindowViews(
                gameName = window.rootLayout?.findViewById<TextView>(R.id.gameName)?.let { WeakReference(it) },
                cvStatusImg = window.rootLayout?.findViewById<ImageView>(R.id.cvStatusImg)?.let { WeakReference(it) },
                cvText = window.rootLayout?.findViewById<TextView>(R.id.cvText)?.let { WeakReference(it) },
                cvImg = window.rootLayout?.findViewById<ImageView>(R.id.cvImg)?.let { WeakReference(it) },
                cvLayout = window.rootLayout?.findViewById<LinearLayout>(R.id.cvLayout)?.let { WeakReference(it) },
                micLayout = window.rootLayout?.findViewById<LinearLayout>(R.id.micLayout)?.let { WeakReference(it) },
                micImg = window.rootLayout?.findViewById<ImageView>(R.id.micImg)?.let { WeakReference(it) },
                micText = window.rootLayout?.findViewById<TextView>(R.id.micText)?.let { WeakReference(it) },
                closeLayout = window.rootLayout?.findViewById<LinearLayout>(R.id.closeLayout)?.let { WeakReference(it) },
                statusLayout = window.rootLayout?.findViewById<LinearLayout>(R.id.statusLayout)?.let { WeakReference(it) },
                statusImg = window.rootLayout?.findViewById<ImageView>(R.id.statusGameImg)?.let { WeakReference(it) },
                statusText = window.rootLayout?.findViewById<TextView>(R.id.statusText)?.let { WeakReference(it) },
                audioWaveGameView = window.rootLayout?.findViewById<AudioWaveView>(R.id.audioWaveGameView)?.let { WeakReference(it) },
                recyclerView = window.rootLayout?.findViewById<RecyclerView>(R.id.recyclerView)?.let { WeakReference(it) },
                gameContentLayout = window.rootLayout?.findViewById<LinearLayout>(R.id.gameContentLayout)?.let { WeakReference(it) },
            )
        }
        return cachedViews
    }
    /**
     * Maps a volume to one of three icons. For example, 75 gives icon_volume1, 30 gives
     * icon_volume2, and 0 or any negative value gives icon_volume3.
     */
    private fun setVolumeImage(volume: Int, imageView: ImageView?) {
        if (volume > 50 ) {
            imageView?.setImageResource(R.drawable.icon_volume1)
        } else if (volume in 1..50) {
            imageView?.setImageResource(R.drawable.icon_volume2)
        } else {
            imageView?.setImageResource(R.drawable.icon_volume3)
        }
    }
    /**
     * 启动 Flow 收集
     */
    private fun startCollectingFlows() {
        // Works only after getOrCacheViews has filled cachedViews; showGameWindow calls that
        // first. With no cached views, no collector starts.
        val views = cachedViews ?: return

        // 取消之前的收集任务，防止协程泄漏
        collectJobs.forEach { it.cancel() }
        collectJobs.clear()

        // 监听识别状态
        collectJobs.add(scope.launch {
            // Four separate collectors each observe the same flow and own one part of the panel. A
            // null emission is treated as cv closed here.
            WindowDataStateManager.windowData.collect {
                views.currentCvText?.setText(if (it?.cvOpen == true) getLocalizedString(R.string.sharing_in_progress) else getLocalizedString(R.string.share_screen))
                if (it?.cvOpen == true) views.currentCvImg?.visible() else views.currentCvImg?.gone()
            }
        })
        // 监听麦克风状态
        collectJobs.add(scope.launch {
            WindowDataStateManager.windowData.collect {
                val micImgRes = if (it?.micOpen == true) R.drawable.icon_rtc_handset_on_float else R.drawable.icon_rtc_handset_off_float_normal
                views.currentMicImg?.setImageResource(micImgRes)
                views.currentMicText?.setText(if (it?.micOpen == true) getLocalizedString(R.string.tap_to_mute) else getLocalizedString(R.string.tap_to_unmute))

                // The status row is shown only while the mic is open, and a null emission hides
                // it.
                if (it?.micOpen == true) views.currentStatusLayout?.visible() else views.currentStatusLayout?.gone()
            }
        })
        // 监听状态文本
        collectJobs.add(scope.launch {
            WindowDataStateManager.windowData.collect {
                val statusTextResId = it?.getStatusTextResId()
                views.currentStatusText?.text = statusTextResId?.let { id -> getLocalizedString(id) }

                // The red background marks the states in which a tap on the status text sends an
                // interrupt; see its click handler in showGameWindow.
                if (it?.cyberState == CyberState.saying || it?.cyberState == CyberState.singing) {
                    views.currentStatusText?.setBackgroundResource(R.drawable.bg_red)
                } else {
                    views.currentStatusText?.background = null
                }
            }
        })
        // 监听状态图片与声波
        collectJobs.add(scope.launch {
            WindowDataStateManager.windowData.collect {
                val status = it?.getStatus()
                val audioWave = views.currentAudioWaveGameView
                val statusImg = views.currentStatusImg
                // With no status image, only the audio wave can show, and only while the state is
                // saying. Any running image animation is paused.
                if (status == null) {
                    // 隐藏图片
                    statusImg?.gone()

                    if (it?.cyberState == CyberState.saying ){
                        audioWave?.visible()
                        audioWave?.setPlayingStatus(true)
                    } else {
                        // 隐藏声波
                        audioWave?.gone()
                        audioWave?.setPlayingStatus(false)
                    }
                    statusImgTarget?.pauseAnimation()
                } else {
                    statusImg?.visible()
                    // 显示图片
                    if (it.cyberState == CyberState.saying) {
                        statusImg?.gone()
                        audioWave?.visible()
                        audioWave?.setPlayingStatus(true)
                    } else {
                        statusImg?.visible()
                        audioWave?.gone()
                        audioWave?.setPlayingStatus(false)
                        if (statusImg != null) {
                            // Each emission that reaches this point starts a fresh Glide load into
                            // a new target. DiskCacheStrategy.DATA keeps the source data on disk
                            // for later loads.
                            statusImgTarget = PausableAnimatedImageViewTarget(statusImg)
                            Glide.with(DouDouApp.application!!)
                                .asDrawable()
                                .load(status)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(statusImgTarget!!)
                        }
                    }
                }
            }
        })
    }

    // 将新数据追加到现有数据源
    fun addItemsToRecyclerView(newItems: List<ArticleBean>){
       // An empty batch changes nothing, not even the visibility of the content area.
       if (newItems.isEmpty()) {
           return
       }
        val window = EasyWindowManager.findWindowInstanceByTag(gameTag)
        if (window != null) {
            val gameContentLayout = window.rootLayout?.findViewById<LinearLayout>(R.id.gameContentLayout)
            val recyclerView = window.rootLayout?.findViewById<RecyclerView>(R.id.recyclerView)
            // The stored list for the current game forms the base. The merged list below goes only
            // to the adapter; articleMap is not written here.
            var dataSource = FlutterWindowPlugin.articleMap[FlutterWindowPlugin.curGameIdKey]
            if (dataSource == null) {
                dataSource = arrayListOf()
            }

            // When the recommend adapter, or none, is attached, this method switches to the
            // article adapter first and reveals the content area.
            if (recyclerView?.adapter != mArticleAdapter) {
                mArticleAdapter.submitList(dataSource)
                recyclerView?.adapter = mArticleAdapter
                gameContentLayout?.visible()
            }
            // The merge goes into a new list, so the stored list is left unchanged and the adapter
            // receives a distinct list instance.
            val listMutable = ArrayList<ArticleBean>(dataSource)
            listMutable.addAll(newItems)
            mArticleAdapter.submitList(listMutable)
            gameContentLayout?.visible()
        }
    }


    /**
     * Stops all collectors and drops view and image state, so the next showGameWindow rebuilds
     * everything. stopAndClear runs before the target reference is dropped.
     */
    fun clearCache() {
        collectJobs.forEach { it.cancel() }
        collectJobs.clear()
        cachedViews = null
        lastStatusDrawableId = null
        statusImgTarget?.stopAndClear()
        statusImgTarget = null
    }

    //埋点
    fun gamePanelClickEvent(buttonName : String){
        val requestPackageBean = FlutterWindowPlugin.requestPackageMap[FlutterWindowPlugin.curPackageName]
        EventUtils.sendEvent(
            EventUtils.gamePanelClick,
            mapOf(
                "game_name" to requestPackageBean?.getNameWithFallback(),
                "button_name" to buttonName
            )
        )
    }

    /**
     * 暂停动画
     */
    fun pauseAnimations() {
        // Pauses the status image animation and stops the wave, both only when they exist.
        statusImgTarget?.pauseAnimation()
        cachedViews?.currentAudioWaveGameView?.setPlayingStatus(false)
    }

    /**
     * Falls back to the universal identification string when there is no bean for the current
     * package or its name is null or empty.
     */
    fun refreshGameTitle() {
        val window = EasyWindowManager.findWindowInstanceByTag(gameTag)
        if (window != null) {
            val bean = FlutterWindowPlugin.requestPackageMap[FlutterWindowPlugin.curPackageName]
            window.rootLayout?.findViewById<TextView>(R.id.gameName)
                ?.text = if (bean?.name.isNullOrEmpty()) getLocalizedString(R.string.universal_identification) else bean?.name
        }
    }

    /**
     * Applies the current windowData once, as the collectors do on each emission. Unlike the
     * collectors, it updates the status text, background, image and wave only while the mic is
     * open.
     */
    fun refreshGameWindow() {
        val views = getOrCacheViews() ?: return
        val windowData = WindowDataStateManager.windowData.value ?: return
        // The Glide load below needs the application, so nothing is drawn without it.
        if (DouDouApp.application == null) return


        // CV 状态
        if (windowData.cvOpen == true) {
            views.currentCvText?.text = getLocalizedString(R.string.sharing_in_progress)
            views.currentCvImg?.visible()
        } else {
            views.currentCvText?.text = getLocalizedString(R.string.share_screen)
            views.currentCvImg?.gone()
        }

        // 麦克风状态
        if (windowData.micOpen != true) {
            views.currentMicImg?.setImageResource(R.drawable.icon_rtc_handset_off_float_normal)
            views.currentMicText?.text = getLocalizedString(R.string.tap_to_unmute)
            views.currentStatusLayout?.gone()
        } else {
            views.currentStatusLayout?.visible()
            views.currentMicImg?.setImageResource(R.drawable.icon_rtc_handset_on_float)
            views.currentMicText?.text = getLocalizedString(R.string.tap_to_mute)

            // 状态文本
            val statusTextResId = windowData.getStatusTextResId()
            views.currentStatusText?.text = statusTextResId?.let { getLocalizedString(it) }

            // 状态背景颜色
            if (windowData.cyberState == CyberState.saying || windowData.cyberState == CyberState.singing) {
                views.currentStatusText?.setBackgroundResource(R.drawable.bg_red)
            } else {
                views.currentStatusText?.background = null
            }

            val status = windowData.getStatus()
            val audioWave = views.currentAudioWaveGameView
            val statusImg = views.currentStatusImg
            if (status == null) {
                // 隐藏图片
                statusImg?.gone()

                if (windowData.cyberState == CyberState.saying ){
                    audioWave?.visible()
                    audioWave?.setPlayingStatus(true)
                } else {
                    // 隐藏声波
                    audioWave?.gone()
                    audioWave?.setPlayingStatus(false)
                }
                statusImgTarget?.pauseAnimation()
            } else {
                statusImg?.visible()
                // 显示图片
                if (windowData.cyberState == CyberState.saying) {
                    statusImg?.gone()
                    audioWave?.visible()
                    audioWave?.setPlayingStatus(true)
                } else {
                    statusImg?.visible()
                    audioWave?.gone()
                    audioWave?.setPlayingStatus(false)
                    if (statusImg != null) {
                        statusImgTarget = PausableAnimatedImageViewTarget(statusImg)
                        Glide.with(DouDouApp.application!!)
                            .asDrawable()
                            .load(status)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(statusImgTarget!!)
                    }
                }
            }
        }
    }

    /**
     * Picks the content by priority: pushed articles for the current game, then recommendations,
     * and otherwise hides the content area. It does nothing when the window does not exist.
     */
    fun refreshRecyclerView() {
        var dataSource = FlutterWindowPlugin.articleMap[FlutterWindowPlugin.curGameIdKey]
        if (dataSource == null) {
            dataSource = arrayListOf<ArticleBean>()
        }
        val recommendBean = FlutterWindowPlugin.recommendMap[FlutterWindowPlugin.curGameIdKey]
        val window = EasyWindowManager.findWindowInstanceByTag(gameTag)
        if (window != null) {
            val gameContentLayout = window.rootLayout?.findViewById<LinearLayout>(R.id.gameContentLayout)
            val recyclerView = window.rootLayout?.findViewById<RecyclerView>(R.id.recyclerView)
            // Pushed articles, once present, always take precedence over recommendations.
            if (dataSource.isNotEmpty()) {
                gameContentLayout?.visible()
                mArticleAdapter.submitList(dataSource)
                recyclerView?.adapter = mArticleAdapter
            } else if(recommendBean != null) {
                gameContentLayout?.visible()
                val gameItems = ArrayList<GamItemBean>()
                // For example, a recommendation with two articles yields three items: two article
                // cards and one type 1 item holding dialogue_list.
                recommendBean.article_list?.forEach {  bean ->
                    gameItems.add(GamItemBean(article_list = bean))
                }
                // The dialogue item is appended even when article_list is null, so the list never
                // ends up empty in this branch.
                gameItems.add(GamItemBean(type = 1,dialogue_list = recommendBean.dialogue_list))
                mRecommendAdapter?.submitList(gameItems)
                recyclerView?.adapter = mRecommendAdapter
            } else {
                 gameContentLayout?.gone()
            }
        }
    }

    /**
     * Resumes the image first; the wave restarts only while the state is saying and micOpen is not
     * false, so a null micOpen counts as open.
     */
    fun resumeAnimations() {
        statusImgTarget?.resumeAnimation()
        val windowData = WindowDataStateManager.windowData.value ?: return
        if (windowData.cyberState == CyberState.saying && windowData.micOpen != false) {
            cachedViews?.currentAudioWaveGameView?.setPlayingStatus(true)
        }
    }
    /**
     * Shows the panel and builds it on first use. The later refresh calls run on every show, so
     * state changes made while the panel was hidden appear when it is shown again.
     */
    fun showGameWindow() {

        // Every floating window, this panel included, is hidden first, so only one shows at a
        // time.
        EasyWindowManager.getAllWindowInstance().forEach {
            it.setWindowViewVisibility(View.GONE)
        }

        var window = EasyWindowManager.findWindowInstanceByTag(gameTag)
        // Views and listeners are set up only when no window with gameTag exists; reused windows
        // keep their earlier handlers. Without an application, window stays null and the calls
        // below find nothing.
        if (window == null) {
            val application = DouDouApp.application
            if (application != null) {
                window = EasyWindow.with(application)
                window.setWindowTag(gameTag)
                window.setContentView(R.layout.game_window_layout)
                window.setWindowDuration(0)

                val rootView = window.getRootLayout()?.findViewById<LinearLayout>(R.id.rootView)
                val cvLayout = window.getRootLayout()?.findViewById<LinearLayout>(R.id.cvLayout)
                val micLayout = window.getRootLayout()?.findViewById<LinearLayout>(R.id.micLayout)
                val closeLayout = window.getRootLayout()?.findViewById<LinearLayout>(R.id.closeLayout)
                val statusText = window.getRootLayout()?.findViewById<TextView>(R.id.statusText)
                val callText = window.getRootLayout()?.findViewById<TextView>(R.id.callText)
                val recommended = window.getRootLayout()?.findViewById<TextView>(R.id.recommendedText)
                val cvImg = window.getRootLayout()?.findViewById<ImageView>(R.id.cvImg)
                val cvStatusImg = window.getRootLayout()?.findViewById<ImageView>(R.id.cvStatusImg)
                val recyclerView = window.getRootLayout()?.findViewById<RecyclerView>(R.id.recyclerView)
                val volumeControl = window.getRootLayout()?.findViewById<VolumeControlView>(R.id.volumeView)
                val volumeLayout = window.getRootLayout()?.findViewById<LinearLayout>(R.id.volumeLayout)
                val volumePreImg = window.getRootLayout()?.findViewById<ImageView>(R.id.volumePreImg)
                val volumeGroup = window.getRootLayout()?.findViewById<Group>(R.id.volumeGroup)
                val volumeText = window.getRootLayout()?.findViewById<TextView>(R.id.volumeText)
                // The article list needs a layout manager before any adapter set by
                // refreshRecyclerView can lay out items.
                recyclerView?.layoutManager = LinearLayoutManager(recyclerView.context)
                callText?.text = getLocalizedString(R.string.end_call)
                recommended?.text = getLocalizedString(R.string.recommended_content)
                volumeText?.text = getLocalizedString(R.string.volume)
                // Only type 0 items carry article links. A type 1 dialogue item, or an article
                // without a URL, ignores the tap.
                mRecommendAdapter?.setOnItemClickListener { adapter, view, position ->
                    val data = mRecommendAdapter?.getItem(position)
                    if (data?.type == 0) {
                        val url = data.article_list?.url
                        if (!url.isNullOrEmpty()) {
                            //兜底攻略卡片点击埋点
                            gamePanelClickEvent("兜底攻略卡片")
                            manager.showGameDetailsWindow(url)
                        }
                    }
                }
                mArticleAdapter.setOnItemClickListener { adapter, view, position ->
                    val url = mArticleAdapter.getItem(position)?.url
                    if (!url.isNullOrEmpty()) {
                        gamePanelClickEvent("推送攻略卡片")
                        manager.showGameDetailsWindow(url)
                    }
                }
                cvImg?.let {
                    it.viewCircle()
                }
                // For example, with 359dp equal to 1077px on a 1080px-wide screen, the height
                // stays 1077. On a 900px-wide screen it becomes 900.
                rootView?.let { view ->
                    // 面板高度不超过屏幕宽度
                    val layoutParams = view.layoutParams
                    val screenWidth = ScreenUtils.getScreenWidth(DouDouApp.instance!!)
                    layoutParams.height = min(359.dpToPx, screenWidth)
                    view.layoutParams = layoutParams

                    // Posting defers the corner cuts until after the next layout pass.
                    view.post {
                        cvLayout?.setRoundCut(10f.dpToPx)
                        micLayout?.setRoundCut(10f.dpToPx)
                        closeLayout?.setRoundCut(10f.dpToPx)
                        volumeLayout?.setRoundCut(10f.dpToPx)
                    }
                }

                // An interrupt is sent only while the state is saying or singing; any other state,
                // or no data, ignores the tap.
                statusText?.setOnClickListener {
                    val windowData = WindowDataStateManager.windowData.value
                     if (windowData == null ||  (windowData.cyberState == null || windowData.cyberState != CyberState.saying) && ( windowData.cyberState == null || windowData.cyberState != CyberState.singing)) {
                        return@setOnClickListener
                    }
                    gamePanelClickEvent("打断")
                    manager.sendWindowFlutter("interruptByUser")
                }



                // A tap on the background first closes an open volume slider. Only a tap made
                // while the slider is closed collapses the panel to the head window.
                window.getRootLayout()?.setOnClickListener {
                    if (volumeGroup != null && volumeGroup.visibility == View.VISIBLE) {
                        volumeGroup?.gone()
                        return@setOnClickListener
                    }
                    EventUtils.sendEvent(
                        EventUtils.modelTouch,
                        mapOf(
                            "touch_area" to "mobile游戏面板",
                            "key" to "点击空白"
                        )
                    )
                    manager.showHeadWindow()
                    window?.setWindowViewVisibility(View.GONE)
                }
                // With no data, or cv not open, the tap brings MainActivity forward and asks to
                // start cv; otherwise it asks to stop it.
                cvLayout?.setOnClickListener {
                    val windowData = WindowDataStateManager.windowData.value
                    if (windowData == null || windowData.cvOpen != true) {
                        //开启识别埋点
                        gamePanelClickEvent("开启识别")
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // non-activity context.
                        val intent = Intent(DouDouApp.application, MainActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        DouDouApp.instance?.startActivity(intent)
                        manager.sendWindowFlutter("startCV")
                    } else {
                        //关闭识别埋点
                        gamePanelClickEvent("关闭识别")
                        manager.sendWindowFlutter("stopCV")
                    }

                }

                // A null micOpen counts as closed, so the request asks for the opposite state. The
                // mic button itself redraws only when windowData emits.
                micLayout?.setOnClickListener {
                    val windowData = WindowDataStateManager.windowData.value
                    val isMicOpen = windowData?.micOpen ?: false

                    val arguments = mapOf(
                        "isMicOpen" to !isMicOpen
                    )
                    //需求溯源埋点
                    gamePanelClickEvent(if (isMicOpen == false) "开麦" else "闭麦")
                    manager.sendWindowFlutter("openOrCloseMic", arguments)
                }
                // Hang-up tears down every floating window, not only this panel.
                closeLayout?.setOnClickListener {
                    //挂断埋点
                    gamePanelClickEvent("挂断")
                    // Screen capture is stopped before the call ends. After that, the window caches
                    // are cleared and every window is cancelled and recycled.
                    if (ScreenCaptureHelper.isCapturing()){
                        ScreenCaptureHelper.onStopCapture()
                    }
                    manager.sendWindowFlutter("endCall")
                    manager.clearAllCache()
                    EasyWindowManager.cancelAllWindow()
                    EasyWindowManager.recycleAllWindow()
                }
                // The slider opens at the saved volume, and the icon is set to match it before the
                // group is shown.
                volumeLayout?.setOnClickListener {
                    var volume = SpUtils.getRtcVolume()
                    volumeControl?.setVolume(volume)
                    setVolumeImage(volume,volumePreImg)
                    volumeGroup?.visible()
                }

                // Each change updates the icon, saves the volume and forwards it as the
                // volumeControl command.
                volumeControl?.setOnVolumeChangeListener (object : VolumeControlView.OnVolumeChangeListener {
                    override fun onVolumeChanged(volume: Int) {
                        //音量图标
                        setVolumeImage(volume,volumePreImg)
                        SpUtils.setRtcVolume(volume)
                        manager.sendWindowFlutter("volumeControl", mapOf("volume" to volume))
                    }
                })




            }
        }

        // getOrCacheViews must run before startCollectingFlows, which reads cachedViews directly.
        getOrCacheViews()
        startCollectingFlows()
        refreshGameWindow()
        refreshRecyclerView()
        refreshGameTitle()
        //需求溯源埋点
        val requestPackageBean = FlutterWindowPlugin.requestPackageMap[FlutterWindowPlugin.curPackageName]
        // Sends the exposure event on every call, including when an existing panel is just shown
        // again.
        EventUtils.sendEvent(
            EventUtils.gamePanelExposure,
            mapOf(
                "game_name" to requestPackageBean?.getNameWithFallback(),
            )
        )

        // A window that already exists and is hidden is made visible again; a new window, or one
        // that is not hidden, goes through show().
        if (window != null && window.getWindowViewVisibility() == View.GONE) {
            window?.setWindowViewVisibility(View.VISIBLE)
        } else {
            window?.show()
        }
    }



}

/*
 * Shows a web page in a floating window, creates that window once per URL and keeps it cached so
 * it can be shown again without reloading. showGameDetailsWindow is the entry point: it hides
 * every other window, then either resizes and reshows the cached window when the URL matches, or
 * destroys it and builds a new one through createNewWindow. The cached window, its WebView and the
 * loaded URL are shared state; destroyWindow clears all three together, and pauseWebView and
 * resumeWebView act only on the cached WebView. Closing gestures and the back button hide the
 * window rather than destroy it and hand control back to the manager.
 */
package com.bratelin.ai.huobanai.window

import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.bratelin.ai.huobanai.DouDouApp
import com.bratelin.ai.huobanai.R
import com.bratelin.ai.huobanai.constant.EventUtils
import com.bratelin.ai.huobanai.ease.window.EasyWindow
import com.bratelin.ai.huobanai.ease.window.EasyWindowManager
import com.bratelin.ai.huobanai.ext.dpToPx
import com.bratelin.ai.huobanai.ext.getLocalizedString
import com.bratelin.ai.huobanai.ext.gone
import com.bratelin.ai.huobanai.ext.setRoundCut
import com.bratelin.ai.huobanai.ext.visible
import com.bratelin.ai.huobanai.utils.ScreenUtils
import com.bratelin.ai.huobanai.utils.SpUtils
import com.bratelin.ai.huobanai.window.touch.BottomTouchListenerImpl
import com.bratelin.ai.huobanai.window.touch.ResizeAnchor
import com.bratelin.ai.huobanai.window.touch.TopTouchListenerImpl
import com.bratelin.ai.huobanai.window.touch.WindowResizeHelper

/**
 * 游戏详情悬浮窗 (显示游戏网页)
 */
class GameDetailsWindow(val manager: FloatWindowManager) {

    /**
     * Set together with cachedWebView by createNewWindow, and cleared together with it by
     * destroyWindow.
     */
    private var cachedWindow: EasyWindow<*>? = null
    private var cachedWebView: WebView? = null
    /**
     * Holds the URL passed to showGameDetailsWindow, not the page shown after in-page navigation,
     * so the same-URL check compares requested URLs only.
     */
    private var currentLoadedUrl: String? = null

    /**
     * 创建新窗口并加载网页
     */
    private fun createNewWindow(url: String) {
        // Returns without showing anything when the application or the window cannot be obtained,
        // and leaves the cached fields as they were.
        val app = DouDouApp.application ?: return
        val window = EasyWindow.with(app) ?: return

        window.setWindowTag(gameDetailsTag)
        window.setContentView(R.layout.game_details_layout)

        //根布局
        val rootLayout = window.rootLayout?.findViewById<View>(R.id.gameRootLayout)
        //顶部图片
        val topImg = window.rootLayout?.findViewById<View>(R.id.topImg)
        //顶部拖动区域
        val topMove = window.rootLayout?.findViewById<View>(R.id.topMove)
        //底部图片
        val bottomImg = window.rootLayout?.findViewById<View>(R.id.bottomImg)
        //底部拖动区域
        val bottomMove = window.rootLayout?.findViewById<View>(R.id.bottomMove)
        //左下角图片
        val leftBottomImg = window.rootLayout?.findViewById<View>(R.id.leftBottomImg)
        //右下角图片
        val rightBottomImg = window.rootLayout?.findViewById<View>(R.id.rightBottomImg)
        //返回按钮
        val backBtn = window.rootLayout?.findViewById<View>(R.id.backImg)
        //网页
        val webView = window.rootLayout?.findViewById<WebView>(R.id.gameWebView)
        //加载进度条
        val progressBar = window.rootLayout?.findViewById<ProgressBar>(R.id.webViewProgressBar)
        //引导layout
        val guideGroup = window.rootLayout?.findViewById<Group>(R.id.guideGroup)
        val guideImg = window.rootLayout?.findViewById<ImageView>(R.id.guideBg)
        val guideText = window.rootLayout?.findViewById<TextView>(R.id.guideText)

        window.rootLayout?.let { layout ->
            //初始化窗口大小
            val instance = DouDouApp.instance!!
            val fullScreenWidth = ScreenUtils.getScreenWidth(instance)
            val fullScreenHeight = ScreenUtils.getScreenHeight(instance)
            ScreenUtils.getStatusBarHeight(instance)
            val isLandscape = ScreenUtils.isLandscape(instance)
            // The shorter screen side sets the width and the longer side sets the height, so the
            // size is the same in both orientations. On a 1080x2400 screen, width = 1080 *
            // 0.5626666667 = 607 and height = 2400 * 0.44211823 = 1061, minus 40dp.
            val width = ((if (isLandscape) fullScreenHeight else fullScreenWidth) * 0.5626666667F).toInt()
            val height =  ((if (isLandscape) fullScreenWidth else fullScreenHeight) * 0.44211823F ).toInt() - 40.dpToPx
            if (rootLayout != null) {
                val rootLayoutParams = rootLayout.layoutParams
                rootLayoutParams.width = width
                rootLayoutParams.height = height
                rootLayout.layoutParams = rootLayoutParams

                val minWidth = 95.dpToPx
                val minHeight = 160.dpToPx
                // 布局完成后为两个底角设置缩放手柄
                rootLayout.post {
                    val fullWidth = layout.width
                    val fullHeight = layout.height

                    // 检查宽度和高度是否大于 0
                    if (fullWidth > 0 && fullHeight > 0) {
                        val resizerTopLeft = WindowResizeHelper(fullWidth, fullHeight, minWidth, minHeight, window, layout, webView, ResizeAnchor.TOP_LEFT)
                        val resizerTopRight = WindowResizeHelper(fullWidth, fullHeight, minWidth, minHeight, window, layout, webView, ResizeAnchor.TOP_RIGHT)
                        // Each bottom corner gets the anchor of the diagonally opposite top
                        // corner: the left-bottom handle uses TOP_RIGHT and the right-bottom
                        // handle uses TOP_LEFT.
                        leftBottomImg?.setOnTouchListener(resizerTopRight)
                        rightBottomImg?.setOnTouchListener(resizerTopLeft)
                    }
                }
            }
            // The rounded clipping is applied after layout, when the views have their final size.
            bottomImg?.post {
                bottomImg.setRoundCut(31f.dpToPx)
            }
            topImg?.post {
                topImg.setRoundCut(31f.dpToPx)
            }
            webView?.post {
                webView.setRoundCut(16f.dpToPx)
            }

            //引导图只展示一次
            if (!SpUtils.getShowGuideGameDetails()) {
                guideGroup?.visible()
                SpUtils.setShowGuideGameDetails()
            } else {
                guideGroup?.gone()
            }

            //设置WebView
            webView?.let { webView ->
                webView.settings?.let { settings ->
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.setSupportZoom(true)
                    settings.builtInZoomControls = true
                    settings.displayZoomControls = false
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    settings.loadsImagesAutomatically = true
                    settings.defaultTextEncodingName = "utf-8"
                    settings.mixedContentMode= WebSettings.MIXED_CONTENT_NEVER_ALLOW
                    settings.cacheMode = WebSettings.LOAD_DEFAULT
                }
                webView.setInitialScale(100)
                // Toggles the progress bar on each page start and finish, including navigations
                // the client loads itself.
                webView.webViewClient = object: WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        progressBar?.visibility = View.GONE
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        progressBar?.visibility = View.VISIBLE
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // Every link is loaded inside this same WebView, and returning true stops
                        // the default handling of the request.
                        view?.loadUrl(request?.url?.toString() ?: "")
                        return true
                    }
                }
            }

            // The field is set before loading so the swipe-close handler can record it.
            currentLoadedUrl = url
            webView?.loadUrl(url)
            //缓存窗口和WebView
            cachedWindow = window
            cachedWebView = webView

            //设置页面提示
            guideText?.text = getLocalizedString(R.string.guide_slide_bottom_up_close)
            guideImg?.setOnClickListener {
                guideGroup?.gone()
            }
            //返回按钮
            backBtn?.setOnClickListener {
                // Steps back through in-page history first; only when there is none does it return
                // to the game window, hiding this one but keeping it cached.
                if (webView?.canGoBack() == true) {
                    webView.goBack()
                } else {
                    manager.showGameWindow()
                    window.setWindowViewVisibility(View.GONE)
                }
            }
            bottomMove?.setOnTouchListener(
                BottomTouchListenerImpl(window.rootLayout, window) {
                    // This reads the field when the gesture fires, so it sees the URL current at
                    // that time.
                    manager.lastHiddenGameDetailsUrl = currentLoadedUrl
                    // The window is only hidden, so showing the same URL again reuses the loaded
                    // page.
                    manager.showHeadWindow()
                    window.setWindowViewVisibility(View.GONE)
                }
            )
            topMove?.setOnTouchListener(TopTouchListenerImpl(window, layout))
            // Places the window on the left edge, vertically centered.
            window.setWindowLocation(Gravity.LEFT or Gravity.CENTER_VERTICAL, 0 , 0)
            window.setWindowDuration(0)
            // The same exposure event is sent from the reuse path in showGameDetailsWindow, so it
            // fires on every showing.
            EventUtils.sendEvent(EventUtils.strategyContentExposure, mapOf("from_page" to "游戏面板"))
            window.show()
        }
    }

    /**
     * Restores the starting size and a scale of 1 on both the outer layout and the content, so a
     * reused window reopens at the size a new one would have. It uses the same width and height
     * formula as createNewWindow.
     */
    private fun resetLayoutParams(window: EasyWindow<*>) {
        // Returns without changes if the window has no layout, the content view is missing, or the
        // app instance is null.
        val layout = window.rootLayout ?: return
        val contentLayout = layout.findViewById<View>(R.id.gameRootLayout) ?: return
        val webView = layout.findViewById<WebView>(R.id.gameWebView)

        val instance = DouDouApp.instance ?: return
        val fullScreenWidth = ScreenUtils.getScreenWidth(instance)
        val fullScreenHeight = ScreenUtils.getScreenHeight(instance)
        val isLandscape = ScreenUtils.isLandscape(instance)
        val width = ((if (isLandscape) fullScreenHeight else fullScreenWidth) * 0.5626666667F).toInt()
        val height =  ((if (!isLandscape) fullScreenHeight else fullScreenWidth) * 0.44211823F ).toInt() -  40.dpToPx

        val layoutParams = contentLayout.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        contentLayout.layoutParams = layoutParams

        layout.scaleX = 1.0F
        layout.scaleY = 1.0F
        contentLayout.scaleX = 1.0F
        contentLayout.scaleY = 1.0F

        // The window parameters are given the same size, and update applies them to the shown
        // window.
        window.windowParams.width = width
        window.windowParams.height = height
        window.update()
        webView?.post { webView.setRoundCut(16f.dpToPx) }

    }

    /**
     * 销毁并清理资源
     */
    fun destroyWindow() {
        // The window is cancelled before it is recycled, and the WebView is destroyed after that.
        // Every step is null-checked, so a second call does nothing.
        cachedWindow?.let {
            it.cancel()
            it.recycle()
        }
        cachedWebView?.destroy()
        cachedWindow = null
        cachedWebView = null
        currentLoadedUrl = null
    }

    /**
     * Does nothing when no window is cached; resumeWebView mirrors this and undoes both the pause
     * and the timer stop.
     */
    fun pauseWebView() {
        cachedWebView?.onPause()
        cachedWebView?.pauseTimers()
    }

    fun resumeWebView() {
        cachedWebView?.onResume()
        cachedWebView?.resumeTimers()
    }

    /**
     * 显示游戏详情窗口
     */
    fun showGameDetailsWindow(url: String) {
        // Cleared at the start so a URL recorded by an earlier swipe-close does not remain after
        // this window is shown again.
        manager.lastHiddenGameDetailsUrl = null

        //先隐藏所有窗口
        EasyWindowManager.getAllWindowInstance().forEach {
            it.setWindowViewVisibility(View.GONE)
        }

        cachedWindow?.let { window ->
            //如果是同一个URL，直接显示
            if (currentLoadedUrl == url) {
                resetLayoutParams(window)
                window.setWindowViewVisibility(View.VISIBLE)
                EventUtils.sendEvent(EventUtils.strategyContentExposure, mapOf("from_page" to "游戏面板"))
                return
            } else {
                destroyWindow()
            }
        }

        // Also reached when nothing is cached.
        createNewWindow(url)

    }

    companion object {
        /**
         * Set as the window tag in createNewWindow.
         */
        const val gameDetailsTag = "game_details_tag"
    }

}

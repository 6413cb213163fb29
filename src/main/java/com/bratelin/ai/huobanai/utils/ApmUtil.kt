/*
 * Starts ApmInsight monitoring with a fixed config and can also start a crash monitor held in
 * shared state. startApmInsight builds the config from the top-level appId and token and turns on
 * a chosen set of monitors. It also supplies an IDynamicParams object that reads user and device
 * identifiers from AppLog on each call. startMonitorCrash acts only if monitorCrash has been set
 * to a non-null instance beforehand.
 */
package com.bratelin.ai.huobanai.utils

import com.apm.insight.MonitorCrash
import com.bytedance.apm.insight.ApmInsight
import com.bytedance.apm.insight.ApmInsightInitConfig
import com.bytedance.apm.insight.IDynamicParams
import com.bytedance.applog.AppLog

val appId = "YOUR_APP_ID";
val token = "YOUR_APM_TOKEN";

object ApmUtil {
    /**
     * Nothing here assigns it, so callers must set it before calling startMonitorCrash for that
     * call to have any effect.
     */
    var monitorCrash: MonitorCrash? = null

       fun startApmInsight(){
        val config = ApmInsightInitConfig.builder()
            .aid(appId)  // 应用ID
            .token(token)   // 应用秘钥
            .blockDetect(true)   // ANR卡顿捕获
            .seriousBlockDetect(true)  //严重卡顿
            .fpsMonitor(true)   //是否开启帧率监控
            .enableHybridMonitor(true)
            .memoryMonitor(true) //是否开启内存、线程、文件信息监控
            .batteryMonitor(true) //是否开启耗电监控
            .cpuMonitor(true)  //是否开启CPU使用情况监控
            .diskMonitor(true)  //是否开启磁盘IO信息监控
            .trafficMonitor(true) //是否开启网络流量监控
            .operateMonitor(true) //是否开启操作监控
            .startMonitor(false)   //是否开启应用启动监控
            .pageMonitor(false)    //是否开启页面启动监控
            .netMonitor(false)    //是否开启网络监控
            .debugMode(false)   //是否开启Debug模式
            .channel("normal")  //渠道标识
            .enableLogRecovery(true) //日志整理入口
            .enableAPMPlusLocalLog(true)
            .setDynamicParams(object : IDynamicParams() {
                // These values come from AppLog each time a method is called, not once when the
                // config is built.
                override fun getUserUniqueID(): String {
                    return AppLog.getUserUniqueID()
                }

                override fun getAbSdkVersion(): String {
                    return AppLog.getAbSdkVersion()
                }

                override fun getSsid(): String {
                    return AppLog.getSsid()
                }

                override fun getUserId(): String {
                    return "" // 自行适配
                }

                override fun getDid(): String {
                    return AppLog.getDid()
                }
            })

       // None of the settings above take effect until the built config is handed to the ApmInsight
       // singleton here.
       ApmInsight.getInstance().start(config.build())
    }


    fun startMonitorCrash(){
        monitorCrash?.start()
    }


}

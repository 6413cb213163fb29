/*
 * Collects per-frame timing, size and upload-speed figures for one capture session at a time and
 * reports a summary of them through TraceApi when the session ends. State lives in the singleton's
 * fields. startSession resets them and captures the configuration and device details. recordFrame
 * and recordSkippedFrame then append entries to the queue, and are ignored when no session is
 * active. endSession reduces the queue to a SessionStats, sends it as one event and sends a
 * second, smaller event only when an anomaly reason was found.
 */
package com.bratelin.ai.huobanai.cv

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.bratelin.ai.huobanai.utils.TraceApi
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.roundToInt

/**
 * CV性能监控器
 * 记录会话级性能数据，上报到后台
 */
object CvPerformanceMonitor {
    
    /**
     * Event names passed to TraceApi.event3: the first is sent for every ended session, the second
     * only when the stats carry anomaly reasons.
     */
    private const val EVENT_CV_PERFORMANCE = "CvPerformanceReport"
    private const val EVENT_CV_ANOMALY = "CvPerformanceAnomaly"
    
    // 异常阈值
    private const val HIGH_SKIP_RATE_THRESHOLD = 0.10f  // 跳帧率 > 10%
    /**
     * Compared with a strict greater-than against the maximum process and upload times, not their
     * averages, so a single 501 ms frame is enough to flag the session.
     */
    private const val HIGH_LATENCY_THRESHOLD_MS = 500L  // 延迟 > 500ms
    
    // 队列大小限制
    private const val MAX_FRAME_COUNT = 700
    /**
     * Measured from sessionStartTime. Once it passes, new records are dropped, but the session
     * stays active and endSession still reports what was gathered.
     */
    private const val MAX_SESSION_DURATION_MS = 600_000L // 10分钟超时
    
    // 会话数据
    private var sessionId: String = ""
    /**
     * Used both for the timeout checks while recording and for durationMs when the session ends.
     */
    private var sessionStartTime: Long = 0
    /**
     * Cleared at the end of each session. Both report methods return early without it, so it must
     * still be set when they run.
     */
    private var sessionConfig: SessionConfig? = null
    /**
     * Unlike sessionConfig, this is not cleared by endSession; it is overwritten by the next
     * startSession.
     */
    private var deviceInfo: DeviceInfo? = null
    
    // 帧数据队列（使用无界队列）
    private val frameQueue = ConcurrentLinkedQueue<FrameMetrics>()
    
    // 统计
    private var totalFrameCount = 0
    private var skippedFrameCount = 0
    /**
     * Gates every record call and endSession. It is set last in startSession, after all counters
     * are reset.
     */
    private var isMonitoring = false
    
    /**
     * 设备信息
     */
    data class DeviceInfo(
        val manufacturer: String,
        val model: String,
        val androidVersion: Int,
        val androidRelease: String,
        val availableMemoryMB: Int
    )
    
    /**
     * 会话配置
     */
    data class SessionConfig(
        val cyberId: String,
        val keyframeName: String,
        val isWatchdog: Boolean,
        val scalingMode: String,      // "system" 为系统级缩放
        val screenWidth: Int,
        val screenHeight: Int,
        val targetWidth: Int,
        val targetHeight: Int
    )
    
    /**
     * 单帧指标
     */
    data class FrameMetrics(
        val frameIndex: Int,
        val timestamp: Long,
        val acquireMs: Int,           // 图片获取耗时
        val compressMs: Int,          // 图片压缩耗时
        val processMs: Int,           // 总处理耗时
        val uploadMs: Int,            // 上传耗时
        val imageSizeKB: Int,         // 图片大小
        val uploadSpeedKBps: Int,     // 上传速度
        val isSkipped: Boolean = false
    )
    
    /**
     * 会话统计结果
     */
    data class SessionStats(
        val sessionId: String,
        val startTime: Long,
        val endTime: Long,
        val durationMs: Long,
        
        // 处理统计
        val totalFrames: Int,
        val skippedFrames: Int,
        val skipRate: Float,
        
        // 处理耗时统计
        val processAvg: Int,
        val processMax: Int,
        val processP95: Int,
        
        // 压缩统计
        val compressAvg: Int,
        val compressMax: Int,
        
        // 上传统计
        val uploadAvg: Int,
        val uploadMax: Int,
        val uploadP95: Int,
        
        // 图片大小
        val imageSizeAvg: Int,
        val imageSizeMax: Int,
        
        // 网速
        val uploadSpeedAvg: Int,
        val uploadSpeedMin: Int,
        
        // 异常标记
        val hasAnomaly: Boolean,
        val anomalyReasons: List<String>
    )
    
    /**
     * 开始监控会话
     */
    fun startSession(
        context: Context,
        cyberId: String,
        keyframeName: String,
        isWatchdog: Boolean,
        scalingMode: String,
        screenWidth: Int,
        screenHeight: Int,
        targetWidth: Int,
        targetHeight: Int
    ) {
        // Starting over an active session first ends it, which computes and reports the old
        // session's stats using the context passed here.
        if (isMonitoring) {
            CvLogger.w("[MONITOR] 上一个会话未结束，强制结束")
            endSession(context)
        }
        
        // Joins the start time in milliseconds and a random integer from 0 to 9999 with an
        // underscore.
        sessionId = "${System.currentTimeMillis()}_${(Math.random() * 10000).toInt()}"
        sessionStartTime = System.currentTimeMillis()
        
        sessionConfig = SessionConfig(
            cyberId = cyberId,
            keyframeName = keyframeName,
            isWatchdog = isWatchdog,
            scalingMode = scalingMode,
            screenWidth = screenWidth,
            screenHeight = screenHeight,
            targetWidth = targetWidth,
            targetHeight = targetHeight
        )
        
        // 采集设备信息
        deviceInfo = collectDeviceInfo(context)
        
        // 重置计数
        frameQueue.clear()
        // The counters and the queue must be reset together, because the skip rate divides one
        // counter by the other, and both count entries queued in this session.
        totalFrameCount = 0
        skippedFrameCount = 0
        isMonitoring = true
        
        CvLogger.i("[MONITOR] 会话开始: $sessionId")
    }
    
    /**
     * 记录帧指标
     */
    fun recordFrame(
        acquireMs: Int,
        compressMs: Int,
        processMs: Int,
        uploadMs: Int,
        imageSizeKB: Int,
        uploadSpeedKBps: Int
    ) {
        // Calls made before startSession or after endSession are dropped silently.
        if (!isMonitoring) return
        
        // 超时检查
        if (System.currentTimeMillis() - sessionStartTime > MAX_SESSION_DURATION_MS) {
            CvLogger.w("[MONITOR] 会话超时，停止记录")
            return
        }
        
        // 数量限制
        if (frameQueue.size >= MAX_FRAME_COUNT) {
            CvLogger.w("[MONITOR] 达到最大帧数限制，停止记录")
            // The cap counts skipped and non-skipped entries together, since both share the queue.
            return
        }
        
        // Increments only when an entry is actually queued, so frameIndex is a 1-based sequence
        // shared with skipped frames.
        totalFrameCount++
        
        frameQueue.offer(FrameMetrics(
            frameIndex = totalFrameCount,
            timestamp = System.currentTimeMillis(),
            acquireMs = acquireMs,
            compressMs = compressMs,
            processMs = processMs,
            uploadMs = uploadMs,
            imageSizeKB = imageSizeKB,
            uploadSpeedKBps = uploadSpeedKBps,
            isSkipped = false
        ))
    }
    
    /**
     * 记录跳帧
     */
    fun recordSkippedFrame(reason: String) {
        // The same timeout and frame cap as recordFrame apply.
        if (!isMonitoring) return
        if (System.currentTimeMillis() - sessionStartTime > MAX_SESSION_DURATION_MS || frameQueue.size >= MAX_FRAME_COUNT) return
        
        // Skipped frames raise both counters. For example, 3 skips among 20 queued entries give a
        // skip rate of 0.15.
        totalFrameCount++
        skippedFrameCount++
        
        frameQueue.offer(FrameMetrics(
            frameIndex = totalFrameCount,
            timestamp = System.currentTimeMillis(),
            acquireMs = 0,
            compressMs = 0,
            processMs = 0,
            uploadMs = 0,
            imageSizeKB = 0,
            uploadSpeedKBps = 0,
            isSkipped = true
        ))
        
        // The reason is only logged; it is not stored in the FrameMetrics entry.
        CvLogger.d("[MONITOR] 跳帧 #$totalFrameCount: $reason")
    }
    
    /**
     * 结束会话并上报
     */
    fun endSession(context: Context) {
        // Makes a second endSession call a logged no-op, so the session is never reported twice.
        if (!isMonitoring) {
            CvLogger.w("[MONITOR] 没有进行中的会话")
            return
        }
        
        // Cleared before the stats are computed, so any record call arriving during reporting is
        // ignored.
        isMonitoring = false
        val endTime = System.currentTimeMillis()
        
        // 计算统计数据
        val stats = calculateStats(endTime)
        
        // 上报性能数据
        reportPerformance(context, stats)
        
        // 如果有异常，额外上报
        if (stats.hasAnomaly) {
            // Sent in addition to the performance event, never instead of it.
            reportAnomaly(context, stats)
        }
        
        CvLogger.i("[MONITOR] 会话结束: ${stats.totalFrames}帧, 跳帧率=${(stats.skipRate * 100).roundToInt()}%")
        
        // 清理
        frameQueue.clear()
        // Runs after both reports, because they read sessionConfig and would return early without
        // it.
        sessionConfig = null
    }
    
    /**
     * 计算统计数据
     */
    private fun calculateStats(endTime: Long): SessionStats {
        // Skipped entries hold all-zero metrics, so they are excluded here to keep them out of
        // every timing, size and speed figure.
        val frames = frameQueue.filter { !it.isSkipped }
        // Guards against dividing by zero. With no entries at all, the rate is 0 and no skip
        // anomaly is raised.
        val skipRate = if (totalFrameCount > 0) skippedFrameCount.toFloat() / totalFrameCount else 0f
        
        // 异常检测
        val anomalyReasons = mutableListOf<String>()
        // Strict comparison: 2 skips in 20 frames (exactly 0.10) is not flagged, while 3 in 20
        // gives "high_skip_rate:15%".
        if (skipRate > HIGH_SKIP_RATE_THRESHOLD) {
            anomalyReasons.add("high_skip_rate:${(100 * skipRate).roundToInt()}%")
        }
        
        // 没有有效帧时各项耗时统计均为 0
        if (frames.isEmpty()) {
            // The latency checks are never reached on this path, so the skip rate is the only
            // possible anomaly when no frame was fully processed.
            return SessionStats(
                sessionId = sessionId,
                startTime = sessionStartTime,
                endTime = endTime,
                durationMs = endTime - sessionStartTime,
                totalFrames = totalFrameCount,
                skippedFrames = skippedFrameCount,
                skipRate = skipRate,
                processAvg = 0,
                processMax = 0,
                processP95 = 0,
                compressAvg = 0,
                compressMax = 0,
                uploadAvg = 0,
                uploadMax = 0,
                uploadP95 = 0,
                imageSizeAvg = 0,
                imageSizeMax = 0,
                uploadSpeedAvg = 0,
                uploadSpeedMin = 0,
                hasAnomaly = anomalyReasons.isNotEmpty(),
                anomalyReasons = anomalyReasons
            )
        }
        
        // 处理耗时统计
        val processTimes = frames.map { it.processMs }.sorted()
        // The list is sorted so that percentile can index into it directly. The average is rounded
        // half up, so 12.5 becomes 13.
        val processAvg = processTimes.average().roundToInt()
        val processMax = processTimes.maxOrNull() ?: 0
        val processP95 = percentile(processTimes, 95)
        
        // 压缩统计
        val compressTimes = frames.map { it.compressMs }
        // Left unsorted because only the average and maximum are needed here.
        val compressAvg = compressTimes.average().roundToInt()
        val compressMax = compressTimes.maxOrNull() ?: 0
        
        // 上传统计
        val uploadTimes = frames.map { it.uploadMs }.sorted()
        val uploadAvg = uploadTimes.average().roundToInt()
        val uploadMax = uploadTimes.maxOrNull() ?: 0
        // Uses the same index rule as processP95 on the sorted upload times.
        val uploadP95 = percentile(uploadTimes, 95)
        
        // 图片大小
        val imageSizes = frames.map { it.imageSizeKB }
        val imageSizeAvg = imageSizes.average().roundToInt()
        val imageSizeMax = imageSizes.maxOrNull() ?: 0
        
        // 网速
        val speeds = frames.map { it.uploadSpeedKBps }.filter { it > 0 }
        // Zero or negative speeds are dropped first, so they do not pull the average or minimum
        // down. If every frame reported 0, both figures stay 0.
        val uploadSpeedAvg = if (speeds.isNotEmpty()) speeds.average().roundToInt() else 0
        val uploadSpeedMin = speeds.minOrNull() ?: 0
        
        // Evaluated only after the frame lists are built, so these reasons follow any skip-rate
        // reason in the list.
        if (processMax > HIGH_LATENCY_THRESHOLD_MS) {
            anomalyReasons.add("high_process_latency:${processMax}ms")
        }
        if (uploadMax > HIGH_LATENCY_THRESHOLD_MS) {
            anomalyReasons.add("high_upload_latency:${uploadMax}ms")
        }
        
        return SessionStats(
            sessionId = sessionId,
            startTime = sessionStartTime,
            endTime = endTime,
            durationMs = endTime - sessionStartTime,
            totalFrames = totalFrameCount,
            skippedFrames = skippedFrameCount,
            skipRate = skipRate,
            processAvg = processAvg,
            processMax = processMax,
            processP95 = processP95,
            compressAvg = compressAvg,
            compressMax = compressMax,
            uploadAvg = uploadAvg,
            uploadMax = uploadMax,
            uploadP95 = uploadP95,
            imageSizeAvg = imageSizeAvg,
            imageSizeMax = imageSizeMax,
            uploadSpeedAvg = uploadSpeedAvg,
            uploadSpeedMin = uploadSpeedMin,
            hasAnomaly = anomalyReasons.isNotEmpty(),
            anomalyReasons = anomalyReasons
        )
    }
    
    /**
     * 计算百分位数
     */
    private fun percentile(sortedList: List<Int>, percentile: Int): Int {
        // An empty list yields 0, matching the zero values used when no frames exist.
        if (sortedList.isEmpty()) return 0
        // Takes floor(size × p / 100) and clamps it to the last index, without interpolation. With
        // 20 values, 20 × 95 / 100 = 19, so the largest value is returned; with 10 values, 9.5
        // becomes index 9.
        val index = (sortedList.size * percentile / 100.0).toInt().coerceIn(0, sortedList.size - 1)
        return sortedList[index]
    }
    
    /**
     * 采集设备信息
     */
    private fun collectDeviceInfo(context: Context): DeviceInfo {
        // Reads the system-wide available memory at session start, not at the time of the report.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        
        // availMem is in bytes and integer-divided twice by 1024, so 3,221,225,472 bytes becomes
        // 3072 MB.
        return DeviceInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            androidVersion = Build.VERSION.SDK_INT,
            androidRelease = Build.VERSION.RELEASE,
            availableMemoryMB = (memInfo.availMem / 1024 / 1024).toInt()
        )
    }
    
    /**
     * 生成性能摘要（用于文本展示）
     */
    private fun generateSummary(stats: SessionStats, config: SessionConfig, device: DeviceInfo): String {
        // Builds the human-readable text sent as the "summary" field. Each entry becomes one line.
        val lines = mutableListOf<String>()
        
        // 设备信息
        lines.add("[设备] ${device.manufacturer} ${device.model}, Android ${device.androidRelease}")
        
        // 模式
        val modeText = if (config.scalingMode == "system") "系统级缩放" else "应用层缩放"
        // Only the exact string "system" selects the system-level label; any other scalingMode
        // value is shown as application-level scaling.
        lines.add("[模式] $modeText")
        
        // 帧数统计
        val skipText = if (stats.skippedFrames > 0) {
            "跳帧${stats.skippedFrames}(${(stats.skipRate * 100).roundToInt()}%)"
        } else {
            "无跳帧"
        }
        // The frame count includes skipped frames; the skip part shows the count and the rounded
        // percentage only when at least one frame was skipped.
        lines.add("[帧数] ${stats.totalFrames}帧, $skipText")
        
        // 处理耗时
        lines.add("[处理] 平均${stats.processAvg}ms, 最大${stats.processMax}ms, P95=${stats.processP95}ms")
        
        // 上传耗时
        lines.add("[上传] 平均${stats.uploadAvg}ms, 最大${stats.uploadMax}ms, P95=${stats.uploadP95}ms")
        
        // 图片大小
        lines.add("[图片] 平均${stats.imageSizeAvg}KB")
        
        // 网速
        lines.add("[网速] ${stats.uploadSpeedAvg}KB/s")
        
        // 异常标记
        if (stats.hasAnomaly) {
            // Lists the anomaly reasons in the order calculateStats added them: skip rate first,
            // then process latency, then upload latency.
            lines.add("[状态] ⚠️ 异常: ${stats.anomalyReasons.joinToString(", ")}")
        } else {
            lines.add("[状态] ✅ 正常")
        }
        
        return lines.joinToString("\n")
    }
    
    /**
     * 上报性能数据到 Trace
     */
    private fun reportPerformance(context: Context, stats: SessionStats) {
        // Returns without reporting, and without logging, if either snapshot is missing.
        val config = sessionConfig ?: return
        val device = deviceInfo ?: return
        
        // Numeric fields are sent as already-rounded integers. duration_sec integer-divides
        // milliseconds, so 65,900 ms is sent as 65.
        val fields = mapOf(
            // 文本摘要
            "summary" to generateSummary(stats, config, device),
            
            // 会话信息
            "session_id" to stats.sessionId,
            "duration_sec" to (stats.durationMs / 1000).toInt(),
            
            // 配置
            "keyframe_name" to config.keyframeName,
            
            // 设备信息
            "available_memory_mb" to device.availableMemoryMB,
            
            // 缩放配置
            "scaling_mode" to config.scalingMode,
            "screen_resolution" to "${config.screenWidth}x${config.screenHeight}",
            "target_resolution" to "${config.targetWidth}x${config.targetHeight}",
            
            // 帧统计
            "total_frames" to stats.totalFrames,
            "skipped_frames" to stats.skippedFrames,
            "skip_rate_percent" to (stats.skipRate * 100).roundToInt(),
            
            // 处理耗时（原始数据）
            "process_avg_ms" to stats.processAvg,
            "process_max_ms" to stats.processMax,
            "process_p95_ms" to stats.processP95,
            
            // 压缩（原始数据）
            "compress_avg_ms" to stats.compressAvg,
            "compress_max_ms" to stats.compressMax,
            
            // 上传（原始数据）
            "upload_avg_ms" to stats.uploadAvg,
            "upload_max_ms" to stats.uploadMax,
            "upload_p95_ms" to stats.uploadP95,
            
            // 图片（原始数据）
            "image_size_avg_kb" to stats.imageSizeAvg,
            "image_size_max_kb" to stats.imageSizeMax,
            "upload_speed_avg_kbps" to stats.uploadSpeedAvg,
            "upload_speed_min_kbps" to stats.uploadSpeedMin,
            
            // 异常标记
            "has_anomaly" to stats.hasAnomaly
        )
        
        // A thrown exception is caught and logged, so endSession still goes on to the anomaly
        // report and the cleanup.
        try {
            TraceApi.event3(context, EVENT_CV_PERFORMANCE, fields)
            CvLogger.i("[MONITOR] 性能数据已上报: ${stats.totalFrames}帧")
        } catch (e: Exception) {
            CvLogger.e("[MONITOR] 上报失败: ${e.message}")
        }
    }
    
    /**
     * 上报异常数据
     */
    private fun reportAnomaly(context: Context, stats: SessionStats) {
        val config = sessionConfig ?: return
        // Only the presence of device info is checked here; none of its fields are sent in the
        // anomaly event.
        deviceInfo ?: return
        
        // Repeats only the identifying and worst-case fields, with the anomaly reasons joined by
        // commas and no spaces.
        val fields = mapOf(
            "session_id" to stats.sessionId,
            "anomaly_reasons" to stats.anomalyReasons.joinToString(","),
            "scaling_mode" to config.scalingMode,
            "total_frames" to stats.totalFrames,
            "skipped_frames" to stats.skippedFrames,
            "skip_rate_percent" to (stats.skipRate * 100).roundToInt(),
            "process_max_ms" to stats.processMax,
            "upload_max_ms" to stats.uploadMax
        )
        
        // A failure here is caught and logged in the same way as the performance report, so
        // cleanup in endSession still runs.
        try {
            TraceApi.event3(context, EVENT_CV_ANOMALY, fields)
            CvLogger.w("[MONITOR] 异常数据已上报: ${stats.anomalyReasons}")
        } catch (e: Exception) {
            CvLogger.e("[MONITOR] 异常上报失败: ${e.message}")
        }
    }
    
    /**
     * 检查会话是否活跃
     */
    fun isActive(): Boolean = isMonitoring
}

/*
 * Creates one new instance of each of the four plug-ins and adds it to the engine's plug-in
 * registry in this order; AppStartTest checks that each one answers on its channel.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plug-ins with the engine; FlutterActivity.configureFlutterEngine calls it.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ai.doudou.volc_im.VolcImPlugin());
        flutterEngine.getPlugins().add(new ai.doudou.volc_tos.VolcTosPlugin());
        flutterEngine.getPlugins().add(new com.example.aliyun_captcha_flutter.AliyunCaptchaFlutterPlugin());
        flutterEngine.getPlugins().add(new pal.doudou.fun.doudou_cv.DouDouCvPlugin());
    }
}

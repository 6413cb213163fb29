// Stand-in for the Flutter engine's plug-in registry and activity control surface (see
// io.flutter.plugin.common.BinaryMessenger). Like the real engine it keeps one plug-in per class,
// attaches ActivityAware plug-ins to the activity, and hands activity results to their listeners.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Intent;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final List<ActivityResultListener> resultListeners = new ArrayList<>();
    private Activity activity;
    private final ActivityPluginBinding activityBinding = new ActivityPluginBinding() {
        @Override public Activity getActivity() { return activity; }
        @Override public void addActivityResultListener(ActivityResultListener l) { resultListeners.add(l); }
        @Override public void removeActivityResultListener(ActivityResultListener l) { resultListeners.remove(l); }
    };

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding pluginBinding) {
        this.pluginBinding = pluginBinding;
    }

    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) return;   // already registered with this engine
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (activity != null && plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
    }

    /**
     * Flutter's registry first detaches an activity that is already attached; this one replaces it
     * without calling onDetachedFromActivity.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        for (FlutterPlugin p : plugins.values()) if (p instanceof ActivityAware) ((ActivityAware) p).onAttachedToActivity(activityBinding);
    }

    public void detachFromActivity() {
        for (FlutterPlugin p : plugins.values()) if (p instanceof ActivityAware) ((ActivityAware) p).onDetachedFromActivity();
        activity = null;
    }

    /** True when a listener took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // Listeners get the result here even with no activity attached; Flutter's registry then
        // returns false without calling them.
        for (ActivityResultListener l : new ArrayList<>(resultListeners)) handled |= l.onActivityResult(requestCode, resultCode, data);
        return handled;
    }

    public void removeAll() {
        // Flutter also calls onDetachedFromActivity on ActivityAware plug-ins that are still
        // attached; this stub only detaches each one from the engine.
        for (FlutterPlugin p : plugins.values()) p.onDetachedFromEngine(pluginBinding);
        plugins.clear();
    }
}

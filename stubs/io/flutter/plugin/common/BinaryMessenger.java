// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common). The engine is a host
// that no registry serves. This messenger routes by channel name inside this process: native code
// registers handlers on it, and a test or the start command acts as Dart through the "Dart side"
// methods below. Every call that native code sends to Dart is kept in sentToDart.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BinaryMessenger {
    /** One call that native code sent to Dart with MethodChannel.invokeMethod. */
    public static final class Call {
        public final String channel;
        public final String method;
        public final Object arguments;

        Call(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " -> " + method + " " + arguments;
        }
    }

    /** What a Dart call got back: success(value), error(code, ...) or notImplemented. */
    public static final class Reply implements MethodChannel.Result {
        public boolean done;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        private void submit() {
            if (done) throw new IllegalStateException("Reply already submitted");
            done = true;
        }

        @Override public void success(Object result) { submit(); value = result; }
        /**
         * details is dropped here; Flutter sends it to Dart with the code and message.
         */
        @Override public void error(String code, String message, Object details) { submit(); errorCode = code; errorMessage = message; }
        @Override public void notImplemented() { submit(); notImplemented = true; }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streams = new HashMap<>();
    public final List<Call> sentToDart = new CopyOnWriteArrayList<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) streams.remove(channel); else streams.put(channel, handler);
    }

    void send(String channel, String method, Object arguments) {
        sentToDart.add(new Call(channel, method, arguments));
    }

    // ---- the Dart side ----

    /** Dart calls method on channel; the reply is in the returned Reply once the handler answers. */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // A RuntimeException from the handler reaches the caller here; Flutter's MethodChannel
        // catches it and replies error with the code "error".
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) reply.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Dart listens to an event channel; the events go to sink. */
    public void listenFromDart(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streams.get(channel);
        // Flutter first calls onCancel when a stream is already active; here a second listen only
        // calls onListen again.
        if (handler != null) handler.onListen(arguments, sink);
    }

    /** Dart stops listening to an event channel. */
    public void cancelFromDart(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streams.get(channel);
        if (handler != null) handler.onCancel(arguments);
    }

    /** The calls that native code sent to Dart on one method name, oldest first. */
    public List<Call> sentToDart(String method) {
        List<Call> out = new ArrayList<>();
        for (Call c : sentToDart) if (c.method.equals(method)) out.add(c);
        return out;
    }
}

// Stand-in for the Alicom captcha SDK's client, which no registry serves, under the name the plug-in
// imports: e = client for an activity, f = captcha id + config, b/a = result/error listeners,
// g = verify, c = cancel, d = destroy. Answers are posted on the main thread.
package com.alicom.gtcaptcha4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

public class a_2 {
    /** Stand-in only (for tests): when true, the next verify fails (then it resets to false). */
    public static boolean failNextVerify;

    public interface ResultListener { void onResult(boolean success, String response); }

    public interface ErrorListener { void onError(String error); }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private Activity activity;
    private String captchaId;
    private AlicomCaptcha4Config config;
    private ResultListener resultListener;
    private ErrorListener errorListener;

    private a_2(Activity activity) { this.activity = activity; }

    public static a_2 e(Activity activity) { return new a_2(activity); }

    public a_2 f(String captchaId, AlicomCaptcha4Config config) {
        this.captchaId = captchaId;
        this.config = config;
        return this;
    }

    public a_2 b(ResultListener l) { resultListener = l; return this; }

    public a_2 a(ErrorListener l) { errorListener = l; return this; }

    public void g() {
        ResultListener done = resultListener;
        ErrorListener failed = errorListener;
        if (activity == null || captchaId == null) {
            String why = activity == null ? "captcha destroyed" : "captcha not configured";
            if (failed != null) main.post(() -> failed.onError(why));
            return;
        }
        boolean fail = failNextVerify;
        failNextVerify = false;
        String answer = fail ? "verification failed" : pass();
        if (done != null) main.post(() -> done.onResult(!fail, answer));
    }

    public void c() { main.removeCallbacksAndMessages(null); }

    public void d() {
        c();
        activity = null;
    }

    private String pass() {
        String lot = hex(randomBytes(16));
        String genTime = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("captcha_id", captchaId);
        m.put("lot_number", lot);
        m.put("pass_token", hex(sha256(captchaId + lot + genTime)));
        m.put("captcha_output", hex(randomBytes(24)));
        m.put("gen_time", genTime);
        return new JSONObject(m).toString();
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}

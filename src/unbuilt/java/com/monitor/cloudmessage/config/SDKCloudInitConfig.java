/*
 * Collects settings for a cloud messaging SDK through a fluent Builder, checks them in build(),
 * and exposes them through getters. Setters may be called in any order, but build() throws
 * IllegalArgumentException unless aid is non-empty and both context and dynamic params are set.
 * The three URL lists start as the CloudDefaults lists and are replaced only when
 * defaultReportDomain gets a non-empty domain. The private constructor reads the builder's fields
 * through the builder's static accessors.
 */
package com.monitor.cloudmessage.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cloudconfig.CloudDefaults;

public class SDKCloudInitConfig {

    private final String aid;
    private final String channel;
    private final Context context;
    private List<String> cloudRequestUrls;
    private List<String> cloudUploadUrls;
    private List<String> cloudUserUploadUrls;
    private SDKIDynamicParams dynamicParams;
    private final boolean debugMode;
    private final String token;
    private final String updateVersionCode;

    /**
     * Each setter stores its argument unchanged and returns this, and a later call overwrites an
     * earlier one; only build() checks anything.
     */
    public static final class Builder {

        private String aid;
        private String channel;
        private Context context;
        /**
         * These defaults are the CloudDefaults lists themselves, so a config built without
         * defaultReportDomain shares those list objects.
         */
        private List<String> cloudRequestUrls = CloudDefaults.CLOUD_REQUEST_URLS;
        private List<String> cloudUploadUrls = CloudDefaults.CLOUD_UPLOAD_URLS;
        private List<String> cloudUserUploadUrls = CloudDefaults.CLOUD_USER_UPLOAD_URLS;
        private SDKIDynamicParams dynamicParams;
        private boolean debugMode;
        private String token;
        private String updateVersionCode;



        /**
         * Static accessors let the outer constructor read the builder's private fields; each
         * returns the field as stored, or null if it was never set.
         */
        public static String getAid(Builder builder) {
            return builder.aid;
        }

        // Replaces the default domain in each url with the given one
        private static List<String> replaceDomain(String domain, List<String> originUrls, String defaultDomain) {
            List<String> list = new ArrayList<>();
            // A null or empty domain, or a null or empty source list, yields a new empty list
            // rather than null; otherwise the result has one entry per source URL, in the same
            // order.
            if (!TextUtils.isEmpty(domain) && originUrls != null && originUrls.size() > 0) {
                for (String url : originUrls) {
                    // String.replace swaps every occurrence of defaultDomain, not just the first,
                    // and URLs without it are copied unchanged.
                    list.add(url.replace(defaultDomain, domain));
                }
            }
            return list;
        }

        public static String getToken(Builder builder) {
            return builder.token;
        }

        public static String getChannel(Builder builder) {
            return builder.channel;
        }

        public static boolean getDebugMode(Builder builder) {
            return builder.debugMode;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static String getUpdateVersionCode(Builder builder) {
            return builder.updateVersionCode;
        }

        public static List getCloudRequestUrls(Builder builder) {
            return builder.cloudRequestUrls;
        }

        public static List getCloudUploadUrls(Builder builder) {
            return builder.cloudUploadUrls;
        }

        public static List getCloudUserUploadUrls(Builder builder) {
            return builder.cloudUserUploadUrls;
        }

        public static SDKIDynamicParams getDynamicParams(Builder builder) {
            return builder.dynamicParams;
        }

        public final Builder aid(String aid) {
            this.aid = aid;
            return this;
        }

        public final Builder token(String token) {
            this.token = token;
            return this;
        }

        public final Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public final Builder context(Context context) {
            this.context = context;
            return this;
        }

        public final Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public final Builder updateVersionCode(String newUpdateVersionCode) {
            this.updateVersionCode = newUpdateVersionCode;
            return this;
        }

        /**
         * A null or empty url leaves all three lists as they are. Otherwise each list is rebuilt
         * from the CloudDefaults lists rather than the current values, so after two calls only the
         * last domain remains. Example: with url "a.test", every DEFAULT_DOMAIN occurrence in the
         * default URLs becomes "a.test".
         */
        public final Builder defaultReportDomain(String url) {
            if (!TextUtils.isEmpty(url)) {
                cloudUploadUrls = replaceDomain(url, CloudDefaults.CLOUD_UPLOAD_URLS, CloudDefaults.DEFAULT_DOMAIN);
                cloudRequestUrls = replaceDomain(url, CloudDefaults.CLOUD_REQUEST_URLS, CloudDefaults.DEFAULT_DOMAIN);
                cloudUserUploadUrls = replaceDomain(url, CloudDefaults.CLOUD_USER_UPLOAD_URLS, CloudDefaults.DEFAULT_DOMAIN);
            }
            return this;
        }

        /**
         * Token, channel and updateVersionCode may stay null, and debugMode stays false unless
         * set.
         */
        public final SDKCloudInitConfig build() {
            if (TextUtils.isEmpty(aid)) {
                throw new IllegalArgumentException("aid must not be empty");
            }
            if (context == null) {
                throw new IllegalArgumentException("context must not be empty");
            }
            if (dynamicParams == null) {
                throw new IllegalArgumentException("SDKIDynamicParams must not be empty");
            }
            // The byte argument only selects the public two-argument constructor; its value is
            // ignored.
            return new SDKCloudInitConfig(this, (byte) 0);
        }

        public final Builder setDynamicParams(SDKIDynamicParams newDynamicParams) {
            dynamicParams = newDynamicParams;
            return this;
        }

    }

    /**
     * Copies each builder field by reference, so the URL lists are the same objects the builder
     * held, not copies.
     */
    private SDKCloudInitConfig(Builder builder) {
        aid = Builder.getAid(builder);
        token = Builder.getToken(builder);
        channel = Builder.getChannel(builder);
        debugMode = Builder.getDebugMode(builder);
        context = Builder.getContext(builder);
        updateVersionCode = Builder.getUpdateVersionCode(builder);
        cloudRequestUrls = Builder.getCloudRequestUrls(builder);
        cloudUploadUrls = Builder.getCloudUploadUrls(builder);
        cloudUserUploadUrls = Builder.getCloudUserUploadUrls(builder);
        dynamicParams = Builder.getDynamicParams(builder);
    }

    /**
     * Calling this directly skips build()'s checks, so aid, context and dynamic params may then be
     * empty or null.
     */
    public SDKCloudInitConfig(Builder builder, byte b) {
        this(builder);
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Returns the stored list itself: a fresh ArrayList if defaultReportDomain got a non-empty
     * domain, otherwise a CloudDefaults list.
     */
    public List<String> getCloudRequestUrls() {
        return cloudRequestUrls;
    }

    public List<String> getCloudUploadUrls() {
        return cloudUploadUrls;
    }

    public List<String> getCloudUserUploadUrls() {
        return cloudUserUploadUrls;
    }

    public Context getContext() {
        return context;
    }

    public SDKIDynamicParams getDynamicParams() {
        return dynamicParams;
    }

    public String getToken() {
        return token;
    }

    public String getUpdateVersionCode() {
        return updateVersionCode;
    }

    public boolean isDebug() {
        return debugMode;
    }

}

// Stand-in for the Alicom captcha SDK's settings (AlicomCaptcha4Config + Builder), which no registry serves.
package com.alicom.gtcaptcha4;

public class AlicomCaptcha4Config {
    final boolean debug;
    final String language;
    final int timeOut;
    final boolean canceledOnTouchOutside;

    private AlicomCaptcha4Config(Builder b) {
        debug = b.debug;
        language = b.language;
        timeOut = b.timeOut;
        canceledOnTouchOutside = b.canceledOnTouchOutside;
    }

    public static class Builder {
        private boolean debug;
        private String language;
        private int timeOut;
        private boolean canceledOnTouchOutside;

        public Builder setDebug(boolean debug) { this.debug = debug; return this; }

        public Builder setLanguage(String language) { this.language = language; return this; }

        public Builder setTimeOut(int timeOut) { this.timeOut = timeOut; return this; }

        public Builder setCanceledOnTouchOutside(boolean cancel) { canceledOnTouchOutside = cancel; return this; }

        public AlicomCaptcha4Config build() { return new AlicomCaptcha4Config(this); }
    }
}

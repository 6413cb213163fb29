package com.bratelin.ai.huobanai.ext;

import android.content.res.Resources;
import android.util.TypedValue;

public final class IntKt {
    /**
     * Uses the system display density, not a Context's; casts truncate, so 100 px at density 2.75
     * gives 36.
     */
    public static final int getPxToDp(int i) {
        return (int) (i / Resources.getSystem().getDisplayMetrics().density);
    }

    public static final float getPxToDp(float f) {
        return f / Resources.getSystem().getDisplayMetrics().density;
    }

    public static final int getDpToPx(int i) {
        return (int) TypedValue.applyDimension(1, i, Resources.getSystem().getDisplayMetrics());
    }

    public static final float getDpToPx(float f) {
        return TypedValue.applyDimension(1, f, Resources.getSystem().getDisplayMetrics());
    }
}

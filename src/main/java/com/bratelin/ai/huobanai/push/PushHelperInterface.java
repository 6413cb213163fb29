/*
 * Declares the init, token fetch, token delete and new-token callback operations of a push helper.
 */
package com.bratelin.ai.huobanai.push;

import android.content.Context;

public interface PushHelperInterface {
    void deleteToken(Context context);

    void getToken(Context context);

    void init(Context context);

    void onNewPushToken(String token);
}

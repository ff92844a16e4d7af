/*
 * Callback receiving a named message event together with its Bundle payload.
 */
package com.belretix.mobile.features.core.utils;

import android.os.Bundle;

public interface MessageEventListener {
    void onMessageEvent(String event, Bundle bundle);
}

/*
 * Adapts queue callbacks for one EventAdapter. On failure, the response code and message go to the
 * listener when it is non-null; on success, the response and the listener go to ResponseParser's
 * handleBooleanStatus.
 */
package com.ralnovia.android.utils;

import app.events.EventAdapter;
import app.network.NullChecks;
import com.android.volley.VolleyError;
import kotlin.jvm.internal.Intrinsics;
import core.lib.net.callback.ResponseCallback;

public final class JsonResponseListener extends ResponseCallback {

   final EventAdapter listener;

    JsonResponseListener(EventAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(VolleyError error, int resCode, String resMessage) {
        // The base handler runs first, before the listener sees the failure.
        super.onFailure(error, resCode, resMessage);
        if (NullChecks.isNotNull(this.listener)) {
            this.listener.onNamedEvent(resCode, resMessage);
        }
    }

    @Override
    public void onSuccess(Object response, String resMessage) {
        Intrinsics.checkNotNullParameter(response, "response");
        super.onSuccess(response, resMessage);
        ResponseParser.Companion.getInstance().handleBooleanStatus(response, this.listener);
    }



}

/*
 * Adapts a network ResponseCallback to an EventAdapter. A successful reply's parsed object goes to
 * onEvent, and an error's code and message go to onNamedEvent. The raw body is null-checked but
 * not forwarded.
 */
package app.api;

import app.events.EventAdapter;

import core.lib.net.callback.ResponseCallback;

public final class DetailResponseCallback extends ResponseCallback {
    final EventAdapter listener;

    DetailResponseCallback(EventAdapter listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        listener.onNamedEvent(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(Object response, String body) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
        listener.onEvent(response);
    }
}

/*
 * Builds an ApiRequest from a method code, URL, optional JSON body and listener, and hands it to
 * the shared RequestQueue, while get and post only fix the method code. One ApiClient is created
 * when the class loads, and both getInstance methods return that same object.
 */
package com.ralnovia.android.utils;

import app.events.EventAdapter;
import kotlin.jvm.internal.Intrinsics;
import core.lib.net.request.ApiRequest;
import core.lib.net.queue.RequestQueue;
import org.json.JSONObject;

public final class ApiClient {

    public static final Companion Companion = new Companion(null);
    private Object request;
    private static volatile ApiClient instance = new ApiClient();

    public static final ApiClient getInstance() {
        return ApiClient.instance;
    }

    public final void sendRequest(int methodType, String url, JSONObject reqJson, EventAdapter listener) {
        Intrinsics.checkNotNullParameter(url, "url");
        // The body is the JSON's string form, or null when reqJson is null. The listener is
        // wrapped so that queue callbacks reach it, and the request is kept in a field that every
        // caller of the singleton shares.
        this.request = (
                new ApiRequest(methodType, url, reqJson != null ? reqJson.toString() : null, new JsonResponseListener(listener))
        );
        RequestQueue queue = RequestQueue.getInstance();
        Object pendingRequest = this.request;
        Intrinsics.checkNotNull(pendingRequest);
        queue.add(pendingRequest);
    }

    public final void get(String url, JSONObject reqJson, EventAdapter listener) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.sendRequest(1, url, reqJson, listener);
    }

    public final void post(String url, JSONObject reqJson, EventAdapter listener) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.sendRequest(2, url, reqJson, listener);
    }

    public static final class Companion {
        public final synchronized ApiClient getInstance() {
            return ApiClient.getInstance();
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}

package lib.android.net.setup;

import android.app.Application;

import com.android.volley.toolbox.Volley;

import core.lib.net.queue.RequestQueue;

public final class NetworkSetup {

    private NetworkSetup() {
    }

    /**
     * Makes the app's Volley queue; call once, from Application.onCreate.
     */
    public static void init(Application application) {
        RequestQueue.getInstance().setQueue(Volley.newRequestQueue(application));
    }
}

/*
 * Reports whether the device has a connected active network, either silently or, in the Activity
 * variant, by also showing the no-internet message when it is offline. Both methods read the
 * active network from the system connectivity service and share no state.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.res.ViewIds;
import lib.android.ui.message.AlertMessages;

/**
 * Class to check Network status
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // Current network info
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected also yields false.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Shows the message only when the service exists but no network is connected; a null service
     * returns false without any message.
     */
    public static boolean isNetworkAvailableOrNotify(Activity activity) {
        // Current network info
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            } else {
                // Showing No Network Available Message
                AlertMessages.getInstance().show(activity, ViewIds.noInternetMessageId);
            }
        }
        return false;
    }
}

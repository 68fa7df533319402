package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps: the store page, a share chooser, links, maps, navigation and the dialler.
 */
public final class ExternalIntentHelper {

    private final Activity activity;

    public ExternalIntentHelper(Activity activity) {
        this.activity = activity;
    }

    /** The app's store page, in the store app when there is one, else in the browser. */
    public void openStore() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void rateApp() {
        openStore();
    }

    public void shareText(String text, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, title));
    }

    public void openUrl(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A map app showing the point. */
    public void openMap(double latitude, double longitude) {
        String point = latitude + "," + longitude;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
    }

    /** Turn-by-turn navigation to the point, else a map app showing it. */
    public void openNavigation(double latitude, double longitude) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + latitude + "," + longitude)));
        } catch (ActivityNotFoundException e) {
            openMap(latitude, longitude);
        }
    }

    public void dial(String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}

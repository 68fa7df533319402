package support.install;

import android.app.Application;

/**
 * Prepares the base context before the application starts. With minSdk 21 the runtime (ART) loads
 * every dex file of the app itself, so there is nothing to install.
 */
public final class BaseContextInstaller {

    private BaseContextInstaller() {
    }

    public static void install(Application application) {
    }
}

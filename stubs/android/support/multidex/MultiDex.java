package android.support.multidex;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the support library's MultiDex (com.android.support:multidex). The served 1.0.3
 * tries to extract secondary dex files from the APK and throws under Robolectric, where there is
 * no APK. Every runtime this app targets (API 21+, ART) loads all dex files natively, which is the
 * case where the real install() also returns without doing anything.
 */
public final class MultiDex {

    private static final String TAG = "MultiDex";

    private MultiDex() {
    }

    /**
     * Only logs and returns, on every runtime; on runtimes without native multidex support the
     * library instead extracts and loads secondary dex files.
     */
    public static void install(Context context) {
        Log.i(TAG, "VM has multidex support, MultiDex support library is disabled.");
    }
}

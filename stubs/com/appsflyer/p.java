package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's internal deep-link resolver contract (its own name is
 * obfuscated; AppsFlyerLib$1 in src/main implements the callback).
 */
final class p {

    private p() {
    }

    interface a_2 {
        /** The link resolved to these attribution parameters. */
        void ˎ(Map<String, String> map);

        /** The link could not be resolved. */
        void ˋ(String error);
    }
}

/*
 * Strict IPv4 check that DNSCache uses to tell addresses from names.
 */
package com.sina.util.dnscache;

import java.util.regex.Pattern;

/**
 * Small helpers of the DNS cache.
 */
public class Tools {

    /**
     * Each octet is 0 to 255 without leading zeros: 255 and 7 match, 256 and 07 do not.
     */
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** Whether the text is an IPv4 address in dotted form, like 127.0.0.1. */
    public static boolean isIP(String text) {
        return text != null && IPV4.matcher(text.trim()).matches();
    }
}

/*
 * Static helpers for the download workers: the current network type, saving a track's download
 * fields, an HTTP connection with fixed timeouts and headers, and a stable file name built from a
 * download address. No state is kept.
 */
package com.ximalaya.ting.himalaya.downloadservice;

import android.support.annotation.NonNull;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.downloadservice.database.DownloadTrackDao;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Helpers of the download workers: the network to download on, HTTP connections, file names and
 * saving a track's progress.
 */
public class DownloadServiceUtils {
    /**
     * Milliseconds: 15 s to connect, and 30 s of silence while reading before the read throws a
     * timeout.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private DownloadServiceUtils() {
    }

    /**
     * Sets request headers on a connection before it is opened.
     */
    public interface ConnectionConfigurer {
        void setHttpUrlConnectAttributes(@NonNull HttpURLConnection httpURLConnection);
    }

    /**
     * The network the track would be downloaded on: -1 none, 0 mobile, 1 Wi-Fi (see
     * NetworkUtils.getNetType).
     */
    public static int getNetworkType(Track track) {
        return NetworkUtils.getNetType(AppConfig.context);
    }

    /**
     * Saves the track's download fields (status, sizes, path, address) to its stored row.
     */
    public static void updateTrack(Track track) {
        DownloadTrackDao.updateTrack(track);
    }

    /**
     * A connection to the address with the method, timeouts and the caller's headers set; it
     * connects when first read. Redirects are left to the caller.
     */
    public static HttpURLConnection openConnection(String url, String method, ConnectionConfigurer configurer)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setInstanceFollowRedirects(false);
        // Asks for the body without compression, so byte counts and ranges match the bytes written
        // to the file.
        connection.setRequestProperty("Accept-Encoding", "identity");
        // The caller's headers are set last, so they can replace Accept-Encoding or add any other
        // header.
        if (configurer != null) {
            configurer.setHttpUrlConnectAttributes(connection);
        }
        return connection;
    }

    /**
     * A file name for a download address (without its query): a hash of the address, so two
     * addresses never share a file, plus the extension of its last path part.
     * For example "http://host/audio/track/7.wav" gives 32 hex digits followed by ".wav".
     */
    public static String toFileName(String url) {
        String name = url;
        int slash = name.lastIndexOf('/');
        String last = slash >= 0 ? name.substring(slash + 1) : name;
        int dot = last.lastIndexOf('.');
        // An extension is kept and lowercased only when it is at most 6 characters counting the
        // dot and follows a non-empty stem. For "x.MP3" the dot is at 1 and 5 - 1 = 4, giving
        // ".mp3". For "notes.metadata" the difference is 14 - 5 = 9, giving no extension.
        // ".hidden" has its dot at 0 and gets none.
        String extension = dot > 0 && last.length() - dot <= 6 ? last.substring(dot).toLowerCase(Locale.US) : "";
        return md5(url) + extension;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xff makes the signed byte 0 to 255, so each byte prints as exactly two hex
                // digits; 16 bytes give 32.
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is missing, the name falls back to the string's hash code in hex, at most 8
            // characters.
            return Integer.toHexString(text.hashCode());
        }
    }
}

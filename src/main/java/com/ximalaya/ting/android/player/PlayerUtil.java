/*
 * Groups the player's I/O helpers: opening HTTP connections that reach a host by a cached IP, and
 * creating, writing and reading small UTF-8 text files. getConnectionUseDnsCache only configures
 * the connection; the caller connects and reads. writeStr2File goes through fileIsExistCreate, so
 * missing folders are made first.
 */
package com.ximalaya.ting.android.player;

import android.text.TextUtils;

import com.sina.util.dnscache.DNSCache;
import com.sina.util.dnscache.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Connections and small files of the player.
 */
public class PlayerUtil {

    /**
     * Opens (without connecting) a connection to url[0], reaching its host by the IP the DNS cache
     * knows, if any: the address then names the IP, the Host header keeps the name, and url[0] is
     * set to the address used.
     */
    public static HttpURLConnection getConnectionUseDnsCache(String[] url, Map<String, String> headers,
                                                             int timeoutSeconds, boolean useCaches,
                                                             String method) throws IOException {
        // A missing address fails with IOException, the same as other connection errors, so
        // callers need only one error path.
        if (url == null || url.length == 0 || TextUtils.isEmpty(url[0])) {
            throw new IOException("no address to connect to");
        }
        URL original = new URL(url[0]);
        String host = original.getHost();
        // A host already given as an IP is not looked up. A cache miss returns null and leaves the
        // address unchanged.
        String ip = Tools.isIP(host) ? null : DNSCache.getInstance().getIpByHost(host);
        URL target = original;
        if (ip != null) {
            // Protocol, port and getFile (path plus query) are kept and only the host is replaced;
            // a port of -1 (none given) stays absent.
            target = new URL(original.getProtocol(), ip, original.getPort(), original.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        if (ip != null) {
            // The Host header carries the real name so the server sees the site it was asked for.
            // A port is added only when the address named one, for example the host followed by
            // ":8080".
            connection.setRequestProperty("Host", original.getPort() > 0 ? host + ":" + original.getPort() : host);
        }
        // Zero or less keeps the connection's default timeouts. Seconds become milliseconds; for
        // example, 15 becomes 15000 for both the connect and read timeouts.
        if (timeoutSeconds > 0) {
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
        }
        connection.setUseCaches(useCaches);
        connection.setRequestMethod(TextUtils.isEmpty(method) ? "GET" : method);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Caller headers are set after Host, so a Host entry here replaces the one set
                // above.
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // The address actually used is written back through the array, so the caller can see
        // whether an IP replaced the host.
        url[0] = target.toString();
        return connection;
    }

    /** The file, created with its folders when missing; null when it can't be. */
    public static File fileIsExistCreate(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return file;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        try {
            // createNewFile returns false when the file was made in the meantime; the exists()
            // check still returns it in that case.
            return file.createNewFile() || file.exists() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text (UTF-8) as the file's whole content. */
    public static void writeStr2File(String fileName, String data) {
        File file = fileIsExistCreate(fileName);
        if (file == null || data == null) {
            return;
        }
        // Passing false truncates the file, so no old content lingers after the new text.
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write failures are printed, not thrown, so the caller can't tell that the write
            // failed.
            e.printStackTrace();
        }
    }

    /** The file's content as UTF-8 text, or null when it can't be read. */
    public static String readStrFromFile(String fileName) {
        // A missing path or a folder gives null rather than an exception.
        if (TextUtils.isEmpty(fileName) || !new File(fileName).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are gathered whole before decoding, so a multi-byte character split across
            // reads is not broken.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}

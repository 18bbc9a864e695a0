/*
 * Compresses and decompresses data in GZIP format, either between whole byte arrays or from one
 * stream to another. The byte-array methods wrap their input in an in-memory stream and delegate
 * to the stream methods, which copy data through a buffer of buffer_size bytes.
 */
package com.sina.util.dnscache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    
    /**
     * Chunk size of 2048 bytes, used for each read in both copy loops.
     */
    private static final int buffer_size = 1024*2;
    
    public static byte[] compress (byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try{
            compress(bais, baos);
            // This is read only after the stream overload returns, so gos.close has already
            // written the GZIP trailer into baos.
            return baos.toByteArray();
        }finally{
            baos.close();
        }
    }
    
    public static void compress (InputStream is, OutputStream os) throws Exception {
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count;
        byte[] data = new byte[buffer_size];
        try{
            while ((count = is.read(data, 0, buffer_size)) != -1) {
                gos.write(data, 0, count);
            }
        }finally{
            // Closing finishes the GZIP stream by writing its trailer, and it also closes os; the
            // input stream is left open.
            gos.close();
        }
    }
    
    public static byte[] decompress (byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try{
            decompress(bais, baos);
            return baos.toByteArray();
        }finally{
            baos.close();
        }
    }
    
    public static void decompress (InputStream is, OutputStream os) throws IOException {
        // The constructor reads the GZIP header at once, so input that is not GZIP fails here with
        // an IOException.
        GZIPInputStream gis = new GZIPInputStream(is);
        try{
            int count;
            byte[] data = new byte[buffer_size];
            while ((count = gis.read(data, 0, buffer_size)) != -1) {
                os.write(data, 0, count);
            }
        }finally{
            // This also closes the input stream, but os stays open.
            gis.close();
        }
    }

}

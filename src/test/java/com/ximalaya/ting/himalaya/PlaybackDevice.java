/*
 * Gives Robolectric's MediaPlayer a duration for each data source by reading the first 44 bytes at
 * its address, over HTTP or from a local file, and taking the WAV header's byte rate and data
 * size. probe turns those into milliseconds through littleEndian, and any source whose header is
 * short, unreadable or not RIFF yields null.
 */
package com.ximalaya.ting.himalaya;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

/**
 * The phone's audio device under Robolectric: a MediaPlayer given an address plays what is served
 * there (the stand-in server's WAV files) for as long as the file's header says; an address that
 * serves no WAV file cannot be opened. Robolectric resets it for every test, so install it in each.
 */
public final class PlaybackDevice {

    private PlaybackDevice() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(PlaybackDevice::probe);
    }

    private static ShadowMediaPlayer.MediaInfo probe(DataSource source) {
        try {
            // The address is taken by reflection from DataSource's private dataSource field.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String address = (String) field.get(source);
            byte[] header = new byte[44];
            try (InputStream in = address.startsWith("http") ? new URL(address).openStream() : new FileInputStream(address)) {
                new DataInputStream(in).readFully(header);
            }
            if (header[0] != 'R' || header[1] != 'I' || header[2] != 'F' || header[3] != 'F') {
                return null;
            }
            // In the canonical WAV header, offset 28 holds the byte rate and offset 40 holds the
            // data chunk size.
            long bytesPerSecond = littleEndian(header, 28);
            long dataBytes = littleEndian(header, 40);
            // For example, 176400 data bytes at 88200 bytes per second gives 2000 ms; a zero byte
            // rate throws and is caught as null.
            return new ShadowMediaPlayer.MediaInfo((int) (dataBytes * 1000 / bytesPerSecond), 0);
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static long littleEndian(byte[] b, int at) {
        // Masking with 0xffL stops negative bytes from sign-extending into the higher bytes.
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }
}

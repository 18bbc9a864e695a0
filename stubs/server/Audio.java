// Audio of the stand-in for the app's server: a short quiet tone as a WAV file, made per track.
package server;

final class Audio {

    static final int SAMPLE_RATE = 8000;

    private Audio() {
    }

    /** Bytes of the WAV file of a track lasting this many seconds. */
    static int size(int seconds) {
        return 44 + Math.max(1, seconds) * SAMPLE_RATE * 2;
    }

    /** 16-bit mono PCM; the pitch differs per track so two episodes do not sound alike. */
    static byte[] wav(int seconds, long trackId) {
        int samples = Math.max(1, seconds) * SAMPLE_RATE;
        byte[] out = new byte[44 + samples * 2];
        writeAscii(out, 0, "RIFF");
        writeInt(out, 4, 36 + samples * 2);
        writeAscii(out, 8, "WAVE");
        writeAscii(out, 12, "fmt ");
        writeInt(out, 16, 16);
        writeShort(out, 20, 1);
        writeShort(out, 22, 1);
        writeInt(out, 24, SAMPLE_RATE);
        writeInt(out, 28, SAMPLE_RATE * 2);
        writeShort(out, 32, 2);
        writeShort(out, 34, 16);
        writeAscii(out, 36, "data");
        writeInt(out, 40, samples * 2);
        double frequency = 330 + (trackId % 12) * 20;
        for (int i = 0; i < samples; i++) {
            short value = (short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 3000);
            writeShort(out, 44 + i * 2, value);
        }
        return out;
    }

    private static void writeAscii(byte[] out, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            out[at + i] = (byte) text.charAt(i);
        }
    }

    private static void writeInt(byte[] out, int at, int value) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
        out[at + 2] = (byte) (value >> 16);
        out[at + 3] = (byte) (value >> 24);
    }

    private static void writeShort(byte[] out, int at, int value) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
    }
}

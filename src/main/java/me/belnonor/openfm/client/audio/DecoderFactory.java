/*
 * Chooses a PCM decoder by peeking at up to 64 leading bytes and the content type, then pushes
 * those bytes back so the decoder starts at the first byte. The checks run in this order: Ogg, AAC
 * by type or ADTS sync, ID3-tagged MP3, MP3 frame sync, and finally MP3 for anything else.
 */
package me.belnonor.openfm.client.audio;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Locale;

/**
 * Creates a PCM decoder based on magic bytes / Content-Type.
 *
 * Returned InputStream is a PushbackInputStream wrapping what could be sniffed, guaranteed not to lose bytes.
 */
public final class DecoderFactory {
    private DecoderFactory() {}

    /**
     * Pairs the chosen decoder with the pushback stream it reads from.
     */
    public static class DecoderWithStream {
        public final PcmDecoder decoder;
        public final InputStream stream;
        public DecoderWithStream(PcmDecoder decoder, InputStream stream) {
            this.decoder = decoder;
            this.stream = stream;
        }
    }

    public static DecoderWithStream create(InputStream raw, String contentType) throws Exception {
        // The pushback capacity equals the peek size, so unreading the whole head always fits.
        PushbackInputStream in = new PushbackInputStream(raw, 64);

        // A single read may return fewer than 64 bytes, so the checks see only what that first
        // read delivered.
        byte[] head = readSome(in, 64);
        if (head.length > 0) {
            in.unread(head);
        }

        // Ogg (Vorbis etc.)
        if (startsWith(head, new byte[]{'O', 'g', 'g', 'S'})) {
            return new DecoderWithStream(new OggVorbisDecoder(in), in);
        }

        // AAC (ADTS) - Content-Type
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        // The AAC test comes before the MP3 sync test because bytes such as FF F1 pass both. FF F1
        // passes here (F1 & F6 = F0), so it is sent to AAC. A content type containing "aac" also
        // overrides everything except the Ogg magic.
        if (ct.contains("aac") || isAdts(head)) {
            return new DecoderWithStream(new AacDecoder(in), in);
        }

        // MP3 explicit ID3 header
        if (startsWith(head, new byte[]{'I', 'D', '3'})) {
            return new DecoderWithStream(new Mp3Decoder(in), in);
        }

        // MP3 sync
        if (head.length >= 2) {
            int b0 = head[0] & 0xFF;
            int b1 = head[1] & 0xFF;
            // This requires 0xFF followed by a byte whose top three bits are set. FF FB matches
            // here after failing the ADTS test, since FB & F6 = F2.
            if (b0 == 0xFF && (b1 & 0xE0) == 0xE0) {
                return new DecoderWithStream(new Mp3Decoder(in), in);
            }
        }

        // fallback: try MP3
        return new DecoderWithStream(new Mp3Decoder(in), in);
    }

    /** Detect ADTS AAC frame sync (0xFFF). */
    private static boolean isAdts(byte[] head) {
        // Mask F6 keeps the sync nibble and the two layer bits, which must be zero. FF F9 passes
        // (F9 & F6 = F0); FF FB does not.
        return head.length >= 2
                && (head[0] & 0xFF) == 0xFF
                && (head[1] & 0xF6) == 0xF0;
    }

    private static boolean startsWith(byte[] a, byte[] prefix) {
        if (a.length < prefix.length) {
            return false;
        }

        for (int i = 0; i < prefix.length; i++) {
            if (a[i] != prefix[i]) {
                return false;
            }
        }

        return true;
    }

    private static byte[] readSome(InputStream in, int max) throws IOException {
        byte[] buf = new byte[max];
        int n = in.read(buf);

        // An empty or zero-length first read gives an empty head, so only the content type or the
        // MP3 fallback can decide.
        if (n <= 0) {
            return new byte[0];
        }

        byte[] out = new byte[n];
        System.arraycopy(buf, 0, out, 0, n);

        return out;
    }
}

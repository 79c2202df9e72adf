/*
 * Decodes an MPEG audio stream frame by frame into 16-bit little-endian PCM. The samples of each
 * decoded frame are held as pending and drained across calls, and a new frame is read only once
 * they are used up. Sample rate and channels report 44100 Hz stereo until the first frame is
 * decoded.
 */
package me.belnonor.openfm.client.audio;

import java.io.InputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public final class Mp3Decoder implements PcmDecoder {
    private final Bitstream bitstream;
    private final Decoder decoder;

    /**
     * These defaults are what callers see before any frame has been decoded.
     */
    private int sampleRate = 44100;
    private int channels = 2;

    /** Samples of the last frame that did not fit into the previous chunk. */
    private short[] pending = new short[0];
    private int pendingOffset;

    public Mp3Decoder(InputStream in) {
        this.bitstream = new Bitstream(in);
        this.decoder = new Decoder();
    }

    @Override
    public byte[] readPcmChunk(int requestedBytes) throws Exception {
        byte[] out = new byte[requestedBytes];
        int written = 0;

        while (written < requestedBytes) {
            if (pendingOffset < pending.length) {
                // The count is in samples, so the remaining bytes are halved; for a 4096-byte
                // request with 1000 pending samples, 2000 bytes are written and a new frame fills
                // the rest.
                int shortsToCopy = Math.min(pending.length - pendingOffset, (requestedBytes - written) / 2);
                for (int i = 0; i < shortsToCopy; i++) {
                    short s = pending[pendingOffset++];
                    // Low byte first, then high byte, giving little-endian order.
                    out[written++] = (byte) (s & 0xFF);
                    out[written++] = (byte) ((s >>> 8) & 0xFF);
                }
                continue;
            }

            Header h = bitstream.readFrame();
            // A null header marks the end of the stream; null is returned only if this call wrote
            // nothing.
            if (h == null) {
                return written == 0 ? null : Arrays.copyOf(out, written);
            }

            try {
                SampleBuffer sb = (SampleBuffer) decoder.decodeFrame(h, bitstream);
                sampleRate = sb.getSampleFrequency();
                channels = sb.getChannelCount();

                // Copied, since the decoder reuses its buffer for the next frame.
                pending = Arrays.copyOf(sb.getBuffer(), sb.getBufferLength());
                pendingOffset = 0;
            } finally {
                // Closing the frame in finally lets the bitstream move past it even when decoding
                // throws.
                bitstream.closeFrame();
            }
        }

        return out;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public void close() {
        // Any failure while closing is swallowed, so close never throws.
        try {
            bitstream.close();
        } catch (Throwable ignored) {
        }
    }
}

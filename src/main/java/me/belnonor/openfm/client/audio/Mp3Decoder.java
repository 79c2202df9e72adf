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
     * These defaults apply until the first frame decodes.
     */
    private int sampleRate = 44100;
    private int channels = 2;

    public Mp3Decoder(InputStream in) {
        this.bitstream = new Bitstream(in);
        this.decoder = new Decoder();
    }

    @Override
    public byte[] readPcmChunk(int requestedBytes) throws Exception {
        byte[] out = new byte[requestedBytes];
        int written = 0;

        while (written < requestedBytes) {
            Header h = bitstream.readFrame();
            if (h == null) {
                // At end of input the remainder comes back as a shorter array, or null if nothing
                // was written.
                return written == 0 ? null : Arrays.copyOf(out, written);
            }

            try {
                SampleBuffer sb = (SampleBuffer) decoder.decodeFrame(h, bitstream);
                sampleRate = sb.getSampleFrequency();
                channels = sb.getChannelCount();

                short[] pcm = sb.getBuffer();
                int shorts = sb.getBufferLength();
                int bytesAvailable = shorts * 2;
                // Samples beyond the remaining space are not kept for the next call.
                int bytesToCopy = Math.min(bytesAvailable, requestedBytes - written);
                int shortsToCopy = bytesToCopy / 2;

                for (int i = 0; i < shortsToCopy; i++) {
                    short s = pcm[i];
                    // Low byte first gives little-endian, e.g. 0x1234 becomes 0x34, 0x12.
                    out[written++] = (byte) (s & 0xFF);
                    out[written++] = (byte) ((s >>> 8) & 0xFF);
                }
            } finally {
                // closeFrame runs even if decoding throws, so the bitstream moves past the frame.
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
        try {
            bitstream.close();
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Decodes an ADTS AAC stream into 16-bit little-endian PCM. The demultiplexer splits the input
 * into frames, the decoder fills a shared sample buffer, and that buffer's bytes stay pending
 * until later calls have drained them. Sample rate and channels come first from the opening ADTS
 * header and are then refreshed after each decoded frame.
 */
package me.belnonor.openfm.client.audio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.sourceforge.jaad.SampleBuffer;
import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.adts.ADTSDemultiplexer;

public final class AacDecoder implements PcmDecoder {
    private final InputStream in;
    private final ADTSDemultiplexer demultiplexer;
    private final Decoder decoder;
    private final SampleBuffer sampleBuffer = new SampleBuffer();

    private int sampleRate;
    private int channels;

    private byte[] pending = new byte[0];
    private int pendingOffset;

    public AacDecoder(InputStream in) throws IOException {
        this.in = in;
        this.demultiplexer = new ADTSDemultiplexer(in);
        this.decoder = Decoder.create(demultiplexer.getDecoderInfo());
        // Little-endian output matches the byte order that the other decoders write.
        this.sampleBuffer.setBigEndian(false);
        this.sampleRate = demultiplexer.getSampleFrequency();
        this.channels = demultiplexer.getChannelCount();
    }

    @Override
    public byte[] readPcmChunk(int requestedBytes) throws Exception {
        byte[] out = new byte[requestedBytes];
        int written = 0;

        while (written < requestedBytes) {
            // Pending bytes are drained before any new frame is read, so one frame can be split
            // across calls.
            if (pendingOffset < pending.length) {
                // With 3000 pending bytes and a 4096-byte request, all 3000 are copied; a new
                // frame then supplies 1096 bytes and the rest of it stays pending.
                int count = Math.min(pending.length - pendingOffset, requestedBytes - written);
                System.arraycopy(pending, pendingOffset, out, written, count);
                pendingOffset += count;
                written += count;
                continue;
            }

            byte[] frame;
            try {
                frame = demultiplexer.readNextFrame();
            } catch (EOFException end) {
                // The demultiplexer never returns null: the end of input comes as this exception.
                frame = null;
            }
            if (frame == null) {
                // Null means the stream ended before this call wrote anything; a partial chunk
                // comes back as a trimmed copy.
                return written == 0 ? null : Arrays.copyOf(out, written);
            }

            decoder.decodeFrame(frame, sampleBuffer);
            sampleRate = sampleBuffer.getSampleRate();
            channels = sampleBuffer.getChannels();

            pending = sampleBuffer.getData();
            pendingOffset = 0;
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
        // Closing the source stream ends the demultiplexer's input; any close error is ignored.
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}

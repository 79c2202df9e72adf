package me.belnonor.openfm.client.audio;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Ogg Vorbis decoder. The constructor reads the three Vorbis headers, so construction blocks on
 * and consumes the first pages.
 */
public final class OggVorbisDecoder implements PcmDecoder {
    private final InputStream in;

    private final SyncState oy = new SyncState();
    private final StreamState os = new StreamState();
    private final Page og = new Page();
    private final Packet op = new Packet();

    private final Info vi = new Info();
    private final Comment vc = new Comment();

    private final DspState vd = new DspState();
    private final Block vb = new Block(vd);

    /**
     * eos is set when input runs out. Once set, readPcmChunk returns null.
     */
    private boolean headersReady = false;
    private boolean eos = false;

    private int sampleRate = 44100;
    private int channels = 2;

    // Scratch for synthesis_pcmout
    private final float[][][] _pcm = new float[1][][];
    private final int[] _index = new int[32];

    public OggVorbisDecoder(InputStream in) throws Exception {
        this.in = in;
        oy.init();
        // Headers are parsed eagerly so sample rate and channels are known before the first read.
        initHeaders(null);
    }

    @Override
    public byte[] readPcmChunk(int requestedBytes) throws Exception {
        if (eos) {
            return null;
        }

        byte[] out = new byte[requestedBytes];
        int written = 0;

        while (written < requestedBytes) {
            int samples;

            // First, try to emit already-decoded PCM
            while ((samples = vd.synthesis_pcmout(_pcm, _index)) > 0) {
                // At most 1024 frames per pass, e.g. 1024 stereo frames take 1024 * 2 * 2 = 4096
                // bytes.
                int bout = Math.min(samples, 1024);

                int bytesThis = bout * channels * 2;
                if (written + bytesThis > requestedBytes) {
                    // Shrinks to whole frames that still fit, e.g. 100 bytes left in stereo gives
                    // 25 frames.
                    int maxBout = (requestedBytes - written) / (channels * 2);
                    if (maxBout <= 0) {
                        return out;
                    }

                    bout = maxBout;
                    bytesThis = bout * channels * 2;
                }

                float[][] pcm = _pcm[0];
                int ptr = written;

                for (int i = 0; i < bout; i++) {
                    for (int c = 0; c < channels; c++) {
                        // Floats nominally lie in [-1, 1] and are scaled by 32767. Overshoot is
                        // clipped to the 16-bit range, e.g. 1.2 gives 32767.
                        int val = (int) (pcm[c][_index[c] + i] * 32767.0f);
                        if (val > 32767) {
                            val = 32767;
                        }
                        if (val < -32768) {
                            val = -32768;
                        }

                        // little-endian 16-bit
                        out[ptr++] = (byte) (val & 0xFF);
                        // The shift and mask give the high byte of the two's-complement value,
                        // e.g. -1 gives 0xFF, 0xFF.
                        out[ptr++] = (byte) ((val >>> 8) & 0xFF);
                    }
                }

                written += bytesThis;
                // Marks these frames consumed so the next synthesis_pcmout starts after them.
                vd.synthesis_read(bout);

                if (written >= requestedBytes) {
                    return out;
                }
            }

            // Need more audio: pull packets/pages
            if (!pumpPackets()) {
                // no more data available
                eos = true;
                // Input exhausted: the remainder forms a shorter final chunk, or null if nothing
                // was written.
                return written == 0 ? null : Arrays.copyOf(out, written);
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
        // Each clear is guarded separately so one failure does not skip the rest. The input stream
        // is not closed here.
        try {
            os.clear();
        } catch (Throwable ignored) {
        }
        try {
            vb.clear();
        } catch (Throwable ignored) {
        }
        try {
            vd.clear();
        } catch (Throwable ignored) {
        }
        try {
            vi.clear();
        } catch (Throwable ignored) {
        }
        try {
            oy.clear();
        } catch (Throwable ignored) {
        }
    }

    /** Reads the headers of the logical stream that begins with the page bos, or with the next page if null. */
    private void initHeaders(Page bos) throws Exception {
        vi.init();
        vc.init();

        Page firstPage = bos != null ? bos : new Page();
        Packet packet = new Packet();

        // Read until first Ogg page
        while (bos == null && oy.pageout(firstPage) != 1) {
            if (!bufferMore()) {
                throw new IllegalStateException("EOF before Ogg header");
            }
        }

        os.init(firstPage.serialno());
        os.pagein(firstPage);

        // The identification header must be the first packet of the first page.
        if (os.packetout(packet) != 1) {
            throw new IllegalStateException("Missing initial Vorbis packet");
        }

        if (vi.synthesis_headerin(vc, packet) < 0) {
            throw new IllegalStateException("Not a Vorbis stream");
        }

        // Vorbis has three headers. The comment and setup headers follow and may span several
        // pages, and their results are not checked.
        int headers = 0;

        while (headers < 2) {
            int result = os.packetout(packet);

            if (result == 1) {
                vi.synthesis_headerin(vc, packet);
                headers++;
                continue;
            }

            // Need more pages
            if (oy.pageout(firstPage) == 1) {
                os.pagein(firstPage);
                continue;
            }

            if (!bufferMore()) {
                throw new IllegalStateException("EOF in Vorbis headers");
            }
        }

        // Synthesis is set up only once all three headers are in, and it needs vi filled.
        vd.synthesis_init(vi);
        vb.init(vd);

        sampleRate = vi.rate;
        channels = vi.channels;

        headersReady = true;
    }

    /** Returns false if no more input available. Feeds vd with packets as they appear. */
    private boolean pumpPackets() throws Exception {
        if (!headersReady) {
            return false;
        }

        // 1) Try packetout from current stream
        while (true) {
            int result = os.packetout(op);

            if (result == 1) {
                // Packets that fail synthesis are skipped, but the call still reports progress.
                if (vb.synthesis(op) == 0) {
                    vd.synthesis_blockin(vb);
                }

                return true;
            }

            // 2) Need more pages from Ogg sync
            int pageResult = oy.pageout(og);
            if (pageResult == 1) {
                // A chained stream (as radio servers send at a new track) goes on with the next
                // logical stream, which starts with its own headers.
                if (og.bos() != 0) {
                    os.reset();
                    initHeaders(og);
                    continue;
                }
                os.pagein(og);

                // continue loop and call packetout again
                continue;
            }

            // 3) Need more bytes from InputStream
            if (!bufferMore()) {
                return false;
            }
        }
    }

    /** Reads more bytes into oy buffer. Returns false on EOF. */
    private boolean bufferMore() throws Exception {
        // oy.data is read after buffer(), since buffer() can grow and replace the array. The read
        // writes at the returned offset.
        int index = oy.buffer(4096);
        byte[] buffer = oy.data;

        int bytes = in.read(buffer, index, 4096);
        // A read of zero bytes is treated as end of input too.
        if (bytes <= 0) {
            oy.wrote(0);
            return false;
        }

        oy.wrote(bytes);
        return true;
    }
}

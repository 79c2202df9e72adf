package me.belnonor.openfm.client.audio;

/** Decodes an encoded audio stream into 16-bit little endian PCM bytes. */
public interface PcmDecoder extends AutoCloseable {
    /**
     * Returns up to requestedBytes of PCM. A shorter chunk or null comes at end of input, with
     * null meaning nothing is left.
     */
    byte[] readPcmChunk(int requestedBytes) throws Exception;

    int getSampleRate();

    int getChannels();

    /**
     * Narrowed so callers need not handle checked exceptions.
     */
    @Override
    void close();
}

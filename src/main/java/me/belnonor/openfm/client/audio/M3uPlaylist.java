/*
 * Recognises M3U playlists by media type or by a path ending in .m3u. It takes the first http or
 * https entry, resolved against the playlist's own URI, and skips blank lines, comment lines and
 * unusable entries.
 */
package me.belnonor.openfm.client.audio;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;

final class M3uPlaylist {
    static final int MAX_BYTES = 64 * 1024;

    private M3uPlaylist() {
    }

    static boolean isPlaylist(URI uri, String contentType) {
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        // Parameters are dropped before comparing, so "Audio/X-MpegURL; charset=utf-8" becomes
        // "audio/x-mpegurl".
        int parameter = type.indexOf(';');

        if (parameter >= 0) {
            type = type.substring(0, parameter).trim();
        }

        if (type.equals("audio/x-mpegurl")
                || type.equals("audio/mpegurl")
                || type.equals("application/x-mpegurl")
                || type.equals("application/mpegurl")) {
            return true;
        }

        // The path excludes the query, so a URI whose path ends in .m3u still matches even with a
        // query string.
        String path = uri.getPath();
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".m3u");
    }

    static Optional<URI> firstHttpEntry(URI playlistUri, byte[] contents) {
        String playlist = new String(contents, StandardCharsets.UTF_8);

        // A leading byte-order mark is removed so it does not stick to the first entry.
        if (!playlist.isEmpty() && playlist.charAt(0) == '\uFEFF') {
            playlist = playlist.substring(1);
        }

        // \R splits on LF, CR and CRLF alike.
        for (String line : playlist.split("\\R")) {
            String entry = line.trim();
            if (entry.isEmpty() || entry.startsWith("#")) {
                continue;
            }

            try {
                // A relative entry such as stream.aac resolves to a sibling of the playlist file.
                URI resolved = playlistUri.resolve(entry);
                String scheme = resolved.getScheme();
                // Entries that do not parse, and entries with other schemes, are passed over in
                // favour of later lines.
                if (scheme != null
                        && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                    return Optional.of(resolved);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Empty when no line yields an http or https URI.
        return Optional.empty();
    }
}

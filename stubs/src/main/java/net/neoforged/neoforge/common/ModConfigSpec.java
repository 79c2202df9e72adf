// Stand-in host: NeoForge's ModConfigSpec (see README).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * A config's values and the TOML file they live in (night-config). A value reads its default until
 * the file is loaded, and whenever the file holds no number in its range there.
 */
public class ModConfigSpec {
    private final List<DoubleValue> values = new ArrayList<>();
    private CommentedConfig config = TomlFormat.newConfig();
    private Path file;

    private ModConfigSpec() {}

    /**
     * Reads the file (called by {@code ModContainer.registerConfig}). A missing file, or one that
     * lacks a value, is written with the defaults; an unreadable file is left as it is.
     */
    public void load(Path file) {
        this.file = file;
        boolean readable = true;
        if (Files.exists(file)) {
            try {
                config = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
            } catch (ParsingException e) {
                System.err.println("[host] config " + file + " is unreadable, its values read as the defaults: " + e.getMessage());
                config = TomlFormat.newConfig();
                readable = false;
            }
        } else {
            config = TomlFormat.newConfig();
        }
        boolean added = false;
        for (DoubleValue value : values) {
            if (!config.contains(value.path)) {
                config.set(value.path, value.defaultValue);
                config.setComment(value.path, value.comment);
                added = true;
            }
        }
        if (added && readable) write();
    }

    private void write() {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final Deque<String> section = new ArrayDeque<>();
        private String[] comment = new String[0];
        private boolean built;

        /** Values defined until the matching pop sit in this section. */
        public Builder push(String name) {
            section.addLast(name);
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalStateException("pop without a push");
            section.removeLast();
            return this;
        }

        /** The comment written above the next value defined. */
        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            if (built) throw new IllegalStateException("the spec is already built");
            if (!(min <= defaultValue && defaultValue <= max)) {
                throw new IllegalArgumentException(name + ": default " + defaultValue + " outside " + min + " to " + max);
            }
            List<String> path = new ArrayList<>(section);
            path.add(name);
            List<String> lines = new ArrayList<>(List.of(comment));
            lines.add("Range: " + min + " ~ " + max);
            comment = new String[0];
            DoubleValue value = new DoubleValue(spec, List.copyOf(path), defaultValue, min, max, String.join("\n", lines));
            spec.values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            if (!section.isEmpty()) throw new IllegalStateException("push of " + section + " without a pop");
            built = true;
            return spec;
        }
    }

    public static class DoubleValue {
        private final ModConfigSpec spec;
        private final List<String> path;
        private final double defaultValue;
        private final double min;
        private final double max;
        private final String comment;

        private DoubleValue(ModConfigSpec spec, List<String> path, double defaultValue, double min, double max, String comment) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.comment = comment;
        }

        /** The value in the config, or the default when there is none in range. */
        public double get() {
            Object raw = spec.config.get(path);
            if (raw instanceof Number number) {
                double value = number.doubleValue();
                if (value >= min && value <= max) return value;
            }
            return defaultValue;
        }

        /** Changes the value in memory; save writes it. */
        public void set(double value) {
            spec.config.set(path, value);
        }

        /** Writes the whole config to its file. */
        public void save() {
            if (spec.file == null) throw new IllegalStateException("config " + String.join(".", path) + " is not loaded from a file");
            spec.write();
        }
    }
}

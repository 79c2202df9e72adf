// Stand-in host: Minecraft's block state property (see README).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Identity equality; Minecraft's compares name and class.
 */
public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public List<T> getPossibleValues() { return values; }

    @Override
    public String toString() { return name; }
}

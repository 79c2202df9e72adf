// Stand-in host: Minecraft's state definition: the properties of a block and its default state (see README).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final S any;

    StateDefinition(S any) {
        this.any = any;
    }

    public S any() { return any; }

    public static class Builder<O, S> {
        private final O owner;
        final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
            return this;
        }

        @SuppressWarnings("unchecked")
        public StateDefinition<O, S> create() {
            // Only one state is made; Minecraft builds every combination of property values up
            // front.
            return new StateDefinition<>((S) new BlockState((Block) owner, values));
        }
    }
}

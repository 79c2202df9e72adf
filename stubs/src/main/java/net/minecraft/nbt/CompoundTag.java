// Stand-in host: Minecraft's compound NBT tag, a map of plain values (see README).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }

    public void putInt(String key, int value) { values.put(key, value); }

    public void putLong(String key, long value) { values.put(key, value); }

    /**
     * putBoolean stores a Boolean, so getInt reads it as 0, and getBoolean is false after
     * putInt(key, 1); Minecraft stores a byte, so these read 1 and true.
     */
    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public void putUUID(String key, UUID value) { values.put(key, value); }

    public void put(String key, CompoundTag value) { values.put(key, value); }

    public boolean contains(String key) { return values.containsKey(key); }

    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }

    public void remove(String key) { values.remove(key); }

    public boolean isEmpty() { return values.isEmpty(); }

    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }

    public int getInt(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }

    public long getLong(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0L; }

    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean b && b; }

    public UUID getUUID(String key) { return (UUID) values.get(key); }

    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}

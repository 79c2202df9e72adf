// Stand-in host: Minecraft's item stack with its data components (see README).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }

    /**
     * Gives null for an empty stack here; Minecraft's ItemStack gives the air item.
     */
    public Item getItem() { return isEmpty() ? null : item; }

    public boolean is(Item other) { return !isEmpty() && item == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { setCount(count - n); }

    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty() || n <= 0) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        return (T) components.getOrDefault(type, fallback);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        if (this != EMPTY) components.put(type, value);
    }

    public void remove(DataComponentType<?> type) { components.remove(type); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && (a.isEmpty() || isSameItemSameComponents(a, b));
    }

    /**
     * Writes only the item id, the count and custom data under a custom_data key. Minecraft
     * encodes every component under a components key, and it throws on an empty stack.
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CustomData data = getOrDefault(DataComponents.CUSTOM_DATA, null);
        if (data != null) tag.put("custom_data", data.copyTag());
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        if (tag.contains("custom_data")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag.getCompound("custom_data")));
        return stack;
    }

    @Override
    public String toString() {
        return isEmpty() ? "0 air" : count + " " + Objects.requireNonNullElse(BuiltInRegistries.ITEM.getKey(item), "?");
    }
}

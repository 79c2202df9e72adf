/*
 * Copies a radio's settings to and from the item in slot 0 of the radio's inventory, kept under
 * one compound named OpenFMCard in the item's custom data component. Each method does nothing when
 * that slot is empty. The button packet calls them and then syncs the radio.
 */
package me.belnonor.openfm.net;

import me.belnonor.openfm.world.be.RadioBlockEntity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class MemoryCardLogic {

    private static final String ROOT = "OpenFMCard";

    public static void saveToCard(RadioBlockEntity radio) {
        ItemStack card = radio.getInventory().getItem(0);
        if (card.isEmpty()) {
            return;
        }

        // Only URL, volume, colour and text are stored; playing state, lock and owner are not.
        CompoundTag data = new CompoundTag();
        data.putString("StreamUrl", radio.getStreamUrl());
        data.putInt("Volume", radio.getVolume());
        data.putString("ScreenColor", radio.getScreenColor());
        data.putString("ScreenText", radio.getScreenText());

        // The stack's custom data is rewritten with any earlier OpenFMCard compound replaced,
        // while its other keys stay as they were.
        CustomData.update(DataComponents.CUSTOM_DATA, card, tag -> tag.put(ROOT, data));
        // The card sits in the radio's inventory, so marking the radio changed makes the edited
        // item saved along with it.
        radio.setChanged();
    }

    public static void loadFromCard(RadioBlockEntity radio) {
        ItemStack card = radio.getInventory().getItem(0);
        if (card.isEmpty()) {
            return;
        }

        // copyTag returns a copy, so reading does not touch the card. A card without custom data
        // reads as an empty tag and loads nothing.
        CompoundTag tag = card.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(ROOT)) {
            return;
        }

        CompoundTag data = tag.getCompound(ROOT);
        radio.setStreamUrl(data.getString("StreamUrl"));
        // Missing keys read as defaults, an empty string or 0, so a compound without Volume sets
        // the volume to 0.
        radio.setVolume(data.getInt("Volume"));
        radio.setScreenColor(data.getString("ScreenColor"));
        radio.setScreenText(data.getString("ScreenText"));
    }

    public static void deleteFromCard(RadioBlockEntity radio) {
        ItemStack card = radio.getInventory().getItem(0);
        if (card.isEmpty()) {
            return;
        }

        CustomData.update(DataComponents.CUSTOM_DATA, card, tag -> tag.remove(ROOT));
        radio.setChanged();
    }

    private MemoryCardLogic() {
    }
}

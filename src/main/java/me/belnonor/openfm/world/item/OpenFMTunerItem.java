/*
 * Lets a player link a speaker block to a radio in two clicks. Right-clicking a speaker stores its
 * dimension and position in the held stack's custom data. Right-clicking a radio then sends a link
 * packet naming both blocks and clears that stored selection. Sneak-clicking a speaker instead
 * sends an unlink packet and clears the selection. Packets and action-bar messages come only from
 * the client, while the stack's data is changed on whichever side runs useOn.
 */
package me.belnonor.openfm.world.item;

import me.belnonor.openfm.net.C2SLinkSpeaker;
import me.belnonor.openfm.net.Net;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.be.SpeakerBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class OpenFMTunerItem extends Item {

    /**
     * Keys for the pending speaker selection in the stack's custom data; both must be present for
     * getSpeakerSelection to return a selection.
     */
    private static final String NBT_SPK_DIM = "openfm:speaker_dim";
    private static final String NBT_SPK_POS = "openfm:speaker_pos";

    public OpenFMTunerItem(Properties props) { super(props); }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos clicked = ctx.getClickedPos();
        ItemStack stack = ctx.getItemInHand();

        if (level.getBlockEntity(clicked) instanceof SpeakerBlockEntity) {
            // Sneaking on a speaker takes priority over selecting it; with no player the click
            // selects instead.
            if (ctx.getPlayer() != null && ctx.getPlayer().isShiftKeyDown()) {
                if (level.isClientSide) {
                    ResourceKey<Level> dim = level.dimension();
                    // Only the client sends the unlink packet; the server-side call of useOn sends
                    // nothing.
                    Net.sendToServer(C2SLinkSpeaker.unlink(dim, clicked));
                }
                clearSpeakerSelection(stack);
                if (level.isClientSide && ctx.getPlayer() != null) {
                    ctx.getPlayer().displayClientMessage(Component.literal("Speaker unlinked.").withStyle(ChatFormatting.GRAY), true);
                }
                // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so only the
                // client plays the hand swing.
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // A new selection overwrites any earlier one, so clicking two speakers in a row keeps
            // only the second.
            setSpeakerSelection(stack, level.dimension(), clicked);
            if (level.isClientSide && ctx.getPlayer() != null) {
                ctx.getPlayer().displayClientMessage(Component.literal("Speaker selected. Now click a Radio.").withStyle(ChatFormatting.GRAY), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        if (level.getBlockEntity(clicked) instanceof RadioBlockEntity) {
            SpeakerSel sel = getSpeakerSelection(stack);
            // Without a stored speaker the click is still reported as handled after the warning.
            if (sel == null) {
                if (level.isClientSide && ctx.getPlayer() != null) {
                    ctx.getPlayer().displayClientMessage(Component.literal("No speaker selected. Click a Speaker first.").withStyle(ChatFormatting.RED), true);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (level.isClientSide) {
                // The speaker's stored dimension is sent alongside the radio's current one, so
                // this item does not require both blocks to share a dimension.
                Net.sendToServer(C2SLinkSpeaker.link(sel.dim , sel.pos,level.dimension(), clicked));
            }

            // Cleared on both sides right after the link request, so each selection serves one
            // radio link.
            clearSpeakerSelection(stack);
            if (level.isClientSide && ctx.getPlayer() != null) {
                ctx.getPlayer().displayClientMessage(Component.literal("Linked speaker to radio.").withStyle(ChatFormatting.GREEN), true);
            }

            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Any other block passes and leaves the stored selection untouched.
        return InteractionResult.PASS;
    }

    private static void setSpeakerSelection(ItemStack stack, ResourceKey<Level> dim, BlockPos pos) {
        // CustomData.update writes the changed tag back as the stack's CUSTOM_DATA component;
        // other keys in the tag are kept.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(NBT_SPK_DIM, dim.location().toString());
            // BlockPos.asLong packs x, y and z into one long, which getSpeakerSelection unpacks
            // with BlockPos.of.
            tag.putLong(NBT_SPK_POS, pos.asLong());
        });
    }

    private static void clearSpeakerSelection(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(NBT_SPK_DIM);
            tag.remove(NBT_SPK_POS);
        });
    }

    private record SpeakerSel(ResourceKey<Level> dim, BlockPos pos) {}

    private static SpeakerSel getSpeakerSelection(ItemStack stack) {
        // A stack with no custom data falls back to an empty tag, which fails the key check and
        // yields null.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(NBT_SPK_DIM) || !tag.contains(NBT_SPK_POS)) return null;
        String dimStr = tag.getString(NBT_SPK_DIM);
        // An empty dimension string counts as no selection rather than being parsed.
        if (dimStr == null || dimStr.isEmpty()) return null;
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(dimStr));
        BlockPos pos = BlockPos.of(tag.getLong(NBT_SPK_POS));
        return new SpeakerSel(dim, pos);
    }
}

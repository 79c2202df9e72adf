/*
 * Draws a radio block's display text on its front face. render picks the text (now-playing title,
 * then the block's screen text, then a fixed name), cleans and caps it, and resolves the block's
 * colour and facing. It then turns the block's pose into a small flat text plane and draws either
 * centred text or, when the text is too wide, a marquee. The marquee scrolls by world time and
 * uses sliceByPixelWidth. parseHexColorToARGB turns the stored colour string into an opaque ARGB
 * int.
 */
package me.belnonor.openfm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import me.belnonor.openfm.client.audio.RadioStreamManager;
import me.belnonor.openfm.world.be.RadioBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Matrix4f;

public class RadioBlockEntityRenderer implements BlockEntityRenderer<RadioBlockEntity> {

    public RadioBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(RadioBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {

        String rawText = RadioStreamManager.getNowPlaying(be.getBlockPos());
        if (rawText == null || rawText.trim().isEmpty()) rawText = be.getScreenText();
        if (rawText == null || rawText.trim().isEmpty()) rawText = "OpenFM";

        // Line breaks become spaces so the display always draws one line. The 128 cap counts code
        // points, so a surrogate pair is never split.
        String text = rawText.trim().replace("\r", " ").replace("\n", " ");
        if (text.codePointCount(0, text.length()) > 128) {
            text = text.substring(0, text.offsetByCodePoints(0, 128));
        }

        int argb = parseHexColorToARGB(be.getScreenColor());

        BlockState state = be.getBlockState();
        // Falls back to NORTH when the state has neither facing property, so the text still draws
        // on a fixed side.
        Direction facing = Direction.NORTH;
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        } else if (state.hasProperty(BlockStateProperties.FACING)) {
            facing = state.getValue(BlockStateProperties.FACING);
        }

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        poseStack.pushPose();

        // Moves to the block centre before rotating, so the turn keeps the block in place; the
        // later translate is in the rotated frame, so z 0.51 puts the text just outside the front
        // face.
        poseStack.translate(0.5, 0.5, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));

        poseStack.translate(0.016, 0.14, 0.51);

        float s = 0.017f;
        // The negative y scale flips the font's downward y axis to match world up. One font pixel
        // becomes 0.017 blocks, so the 37.5 px limit spans about 0.64 blocks.
        poseStack.scale(s, -s, s);

        float maxWidthPx = 18.75f * 2.0f;

        float drawW;
        float x = -maxWidthPx / 2.0f;
        float y = -font.lineHeight / 2.0f;
        String toDraw = text;
        drawW = font.width(toDraw);

        if (drawW <= maxWidthPx) {
            x = -drawW / 2.0f;
        } else {
            // Text too wide: scroll it as a looping marquee
            String sep = "   ";
            String doubled = text + sep + text;

            // The marquee loops over "text + separator". Once offset wraps back to 0, the second
            // copy in doubled has filled the view, so the loop shows no jump.
            int cycleW = font.width(text + sep);

            long worldTime = (be.getLevel() != null) ? be.getLevel().getGameTime() : 0L;
            float t = worldTime + partialTick;
            float speedPxPerTick = 0.6f;
            // Example: at game time 200 with partialTick 0, the offset is 200*0.6 = 120 px; with
            // cycleW 100, the slice starts 20 px in. partialTick makes the scroll smooth between
            // ticks.
            float offset = (t * speedPxPerTick) % cycleW;

            float viewportW = 37.50f;
            toDraw = sliceByPixelWidth(font, doubled, offset, (int) viewportW);

            x = -viewportW / 2.0f;
        }

        Matrix4f matrix = poseStack.last().pose();
        // This packed light value replaces the incoming packedLight, so the text ignores the
        // block's lighting.
        int fullBright = 0xF000F0;
        font.drawInBatch(
                toDraw,
                x,
                y,
                argb,
                false,
                matrix,
                bufferSource,
                Font.DisplayMode.NORMAL,
                0,
                fullBright
        );

        poseStack.popPose();
    }

    /**
     * Returns the code points of s that start at or before startPx and fit in maxPx pixels. The
     * first loop skips whole glyphs while their running width stays within startPx. It stops on
     * the glyph that crosses startPx, so the slice snaps left to a glyph edge. Example: with 6 px
     * glyphs and startPx 13, two glyphs are skipped (12 px) and the third is kept. The second loop
     * keeps glyphs while the total stays at or under maxPx.
     */
    private static String sliceByPixelWidth(Font font, String s, float startPx, int maxPx) {
        if (s == null || s.isEmpty()) return "";

        int i = 0;
        float acc = 0f;

        while (i < s.length()) {
            int cp = s.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int w = font.width(ch);
            if (acc + w > startPx) break;
            acc += w;
            i += Character.charCount(cp);
        }

        // An offset past the end of s yields an empty string rather than an error.
        if (i >= s.length()) return "";

        StringBuilder out = new StringBuilder();
        int accW = 0;

        while (i < s.length()) {
            int cp = s.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int w = font.width(ch);
            if (accW + w > maxPx) break;
            out.append(ch);
            accW += w;
            i += Character.charCount(cp);
        }

        return out.toString();
    }

    /**
     * Any null, wrongly sized or unparsable value falls back to opaque white. A leading "#" and
     * then "0x"/"0X" are stripped, and exactly six hex digits must remain. Example: "#FF8000"
     * gives 0xFFFF8000, while "FFF" gives white.
     */
    private static int parseHexColorToARGB(String hex) {
        if (hex == null) return 0xFFFFFFFF;
        hex = hex.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);

        if (hex.length() != 6) return 0xFFFFFFFF;

        try {
            // The mask keeps only the low 24 bits, so the result's alpha byte is always FF, even
            // for a signed input such as "-12345".
            int rgb = Integer.parseInt(hex, 16) & 0x00FFFFFF;
            return 0xFF000000 | rgb;
        } catch (Exception ignored) {
            return 0xFFFFFFFF;
        }
    }
}

/*
 * Container screen for a radio block. It offers stream URL, screen colour and screen text boxes
 * plus a set of sprite buttons. Edits go to the server as one C2SSetFields packet when a box loses
 * focus, on Enter, on paste, before play/stop, and on closing with a box focused. Buttons send a
 * C2SButtonAction for the menu's block position. Server state flows back each tick from menu.radio
 * and through applyServerSync. A focused box is never overwritten, so incoming state cannot
 * replace text being typed. Lock and play sprites are refreshed from that state.
 */
package me.belnonor.openfm.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import me.belnonor.openfm.net.C2SButtonAction;
import me.belnonor.openfm.net.C2SSetFields;
import me.belnonor.openfm.net.Net;
import me.belnonor.openfm.net.S2CSyncFields;
import me.belnonor.openfm.world.menu.RadioMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.lwjgl.glfw.GLFW;

public class RadioScreen extends AbstractContainerScreen<RadioMenu> {

    private static final ResourceLocation GUI_TEX =
            ResourceLocation.fromNamespaceAndPath("openfm", "textures/gui/gui_radio.png");
    private static final ResourceLocation BTN_TEX =
            ResourceLocation.fromNamespaceAndPath("openfm", "textures/gui/buttons.png");

    /**
     * Both textures are treated as 256x256 sheets; blit uses these sizes to turn the u/v pixel
     * offsets into texture coordinates.
     */
    private static final int TEX_W = 256;
    private static final int TEX_H = 256;

    private static final int GUI_W = 256;
    private static final int GUI_H = 166;

    /**
     * Box positions are offsets from leftPos/topPos, the top-left corner of the 256x166 panel.
     */
    private static final int URL_X = 27, URL_Y = 39, URL_W = 203, URL_H = 14;
    private static final int COLOR_X = 24, COLOR_Y = 92, COLOR_W = 63, COLOR_H = 14;
    private static final int TEXT_X = 108, TEXT_Y = 92, TEXT_W = 128, TEXT_H = 14;

    private static final int VOL_TXT_X = 126;
    private static final int VOL_TXT_Y = 28;

    private EditBox urlBox;
    private EditBox colorBox;
    private EditBox textBox;

    private SpriteButton playBtn;
    private SpriteButton volDownBtn, volUpBtn;
    private SpriteButton clearBtn;
    private SpriteButton pasteBtn;
    private SpriteButton saveBtn, deleteBtn, lockBtn, saveToCardBtn, loadFromCardBtn, closeBtn;

    private boolean locked = false;
    private int volume = 5;

    /**
     * Focus state from the previous tick, used to detect the moment a box loses focus.
     */
    private boolean lastUrlFocus;
    private boolean lastColorFocus;
    private boolean lastTextFocus;

    /**
     * Local guess of play state. It is only kept when menu.radio is null; otherwise
     * refreshPlaySprite replaces it with the radio's state.
     */
    private boolean playingSprite = false;

    private boolean debugGui = false;

    public RadioScreen(RadioMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = GUI_W;
        this.imageHeight = GUI_H;
    }

    private record Sprite(int u, int v, int w, int h) {}

    /**
     * Texture-only button whose size always equals its sprite. A press runs onPress only while
     * active, and its tooltip is drawn by RadioScreen.render.
     */
    private static final class SpriteButton extends AbstractWidget {
        private Sprite sprite;
        private final Runnable onPress;
        private final Component tooltip;

        SpriteButton(int x, int y, Sprite sprite, Component tooltip, Runnable onPress) {
            super(x, y, sprite.w, sprite.h, Component.empty());
            this.sprite = sprite;
            this.onPress = onPress;
            this.tooltip = tooltip;
        }

        /**
         * Width and height follow the new sprite, so swapping sprites also resizes the click area.
         */
        void setSprite(Sprite s) {
            this.sprite = s;
            this.width = s.w;
            this.height = s.h;
        }

        @Override
        public void onClick(double x, double y) {
            if (this.active) this.onPress.run();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float pt) {
            boolean hov = this.isHoveredOrFocused();
            RenderSystem.enableBlend();
            // Dims the sprite to 90% when neither hovered nor focused, for a light highlight
            // effect without separate hover sprites.
            RenderSystem.setShaderColor(hov ? 1f : 0.9f, hov ? 1f : 0.9f, hov ? 1f : 0.9f, 1f);
            g.blit(BTN_TEX, this.getX(), this.getY(),
                    this.sprite.u, this.sprite.v, this.sprite.w, this.sprite.h,
                    TEX_W, TEX_H);
            // Restores white shading and turns blending off so later draws are not tinted.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {}
    }

    @Override
    protected void init() {
        super.init();

        int L = this.leftPos;
        int T = this.topPos;

        this.urlBox = new EditBox(this.font, L + URL_X, T + URL_Y, URL_W, URL_H, Component.literal("Stream URL"));
        this.urlBox.setMaxLength(2048);
        this.addRenderableWidget(this.urlBox);

        this.colorBox = new EditBox(this.font, L + COLOR_X, T + COLOR_Y, COLOR_W, COLOR_H, Component.literal("Screen Color"));
        this.colorBox.setMaxLength(6);
        this.addRenderableWidget(this.colorBox);

        this.textBox = new EditBox(this.font, L + TEXT_X, T + TEXT_Y, TEXT_W, TEXT_H, Component.literal("Screen Text"));
        this.textBox.setMaxLength(256);
        this.addRenderableWidget(this.textBox);

        // The boxes start empty; containerTick or applyServerSync fills them from server state.
        this.urlBox.setValue("");
        this.colorBox.setValue("");
        this.textBox.setValue("");

        this.playBtn = this.addRenderableWidget(new SpriteButton(
                L + 116, T + 61,
                new Sprite(0, 0, 24, 24),
                Component.literal("Play / Stop"),
                () -> {
                    // The sprite flips at once for feedback; if menu.radio exists, the next
                    // refreshPlaySprite replaces it with the radio's real state.
                    this.playingSprite = !this.playingSprite;
                    this.playBtn.setSprite(this.playingSprite ? new Sprite(24, 0, 24, 24) : new Sprite(0, 0, 24, 24));
                    // The current fields are sent before the toggle, so the server plays the URL shown.
                    sendFieldsToServer();
                    sendButton(C2SButtonAction.Action.TOGGLE_PLAY);
                }
        ));

        this.volUpBtn = this.addRenderableWidget(new SpriteButton(
                L + 145, T + 26,
                new Sprite(58, 24, 10, 10),
                Component.literal("Volume Up"),
                () -> sendButton(C2SButtonAction.Action.VOL_UP)
        ));

        this.volDownBtn = this.addRenderableWidget(new SpriteButton(
                L + 103, T + 26,
                new Sprite(48, 24, 10, 10),
                Component.literal("Volume Down"),
                () -> sendButton(C2SButtonAction.Action.VOL_DOWN)
        ));

        // Sends only the action; the URL box changes once the server's new value reaches
        // containerTick or applyServerSync.
        this.clearBtn = this.addRenderableWidget(new SpriteButton(
                L + 66, T + 64,
                new Sprite(48, 0, 48, 8),
                Component.literal("Clear"),
                () -> sendButton(C2SButtonAction.Action.CLEAR_URL)
        ));

        this.pasteBtn = this.addRenderableWidget(new SpriteButton(
                L + 65, T + 74,
                new Sprite(96, 1, 49, 8),
                Component.literal("Paste"),
                () -> {
                    String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
                    // Nothing is sent when the clipboard is null. Otherwise the pasted URL is sent
                    // at once, without waiting for a focus change.
                    if (clip != null) {
                        this.urlBox.setValue(clip);
                        sendFieldsToServer();
                    }
                }
        ));

        this.closeBtn = this.addRenderableWidget(new SpriteButton(
                L + 228, T + 26,
                new Sprite(68, 24, 7, 8),
                Component.literal("Close"),
                () -> Minecraft.getInstance().player.closeContainer()
        ));

        this.saveBtn = this.addRenderableWidget(new SpriteButton(
                L + 144, T + 66,
                new Sprite(145, 0, 42, 6),
                Component.literal("Save"),
                () -> sendButton(C2SButtonAction.Action.SAVE_TO_CARD)
        ));

        this.deleteBtn = this.addRenderableWidget(new SpriteButton(
                L + 144, T + 73,
                new Sprite(187, 0, 54, 8),
                Component.literal("Delete"),
                () -> sendButton(C2SButtonAction.Action.DELETE_SAVED)
        ));

        this.lockBtn = this.addRenderableWidget(new SpriteButton(
                L + 224, T + 68,
                new Sprite(115, 24, 12, 16),
                Component.literal("Lock / Unlock"),
                () -> sendButton(C2SButtonAction.Action.TOGGLE_LOCK)
        ));

        this.saveToCardBtn = this.addRenderableWidget(new SpriteButton(
                L + 33, T + 60,
                new Sprite(127, 24, 8, 8),
                Component.literal("Write to Card"),
                () -> sendButton(C2SButtonAction.Action.SAVE_TO_CARD)
        ));

        this.loadFromCardBtn = this.addRenderableWidget(new SpriteButton(
                L + 33, T + 70,
                new Sprite(135, 24, 8, 8),
                Component.literal("Read from Card"),
                () -> sendButton(C2SButtonAction.Action.LOAD_FROM_CARD)
        ));

        // Lock and volume are read after all buttons exist, so the refresh calls below find
        // lockBtn and playBtn set.
        this.locked = this.menu.isLocked();
        this.volume = this.menu.getVolume();
        refreshLockSprite();

        refreshPlaySprite();
    }

    private void refreshPlaySprite() {
        // The guard covers calls made before init has created the button, e.g. a sync packet that
        // arrives early.
        if (this.playBtn == null) return;

        // Without a menu the sprite shows stopped; without a radio the last local guess is kept.
        boolean playing = false;
        if (this.menu != null) {
            if (this.menu.radio != null) {
                playing = this.menu.radio.isPlaying();
            } else {
                playing = this.playingSprite;
            }
        }

        this.playingSprite = playing;
        this.playBtn.setSprite(playing ? new Sprite(24, 0, 24, 24) : new Sprite(0, 0, 24, 24));
    }

    @Override
    protected void containerTick() {
        super.containerTick();

        boolean urlF = this.urlBox.isFocused();
        boolean colF = this.colorBox.isFocused();
        boolean txtF = this.textBox.isFocused();

        // Push edits to the server when a field loses focus
        if ((lastUrlFocus && !urlF) || (lastColorFocus && !colF) || (lastTextFocus && !txtF)) {
            sendFieldsToServer();
        }
        lastUrlFocus = urlF;
        lastColorFocus = colF;
        lastTextFocus = txtF;

        this.locked = this.menu.isLocked();
        refreshLockSprite();
        refreshPlaySprite();

        // Copies server-side values into unfocused boxes only. The equals check avoids resetting a
        // box every tick when nothing changed.
        if (this.menu.radio != null) {
            if (!this.urlBox.isFocused()) {
                String v = this.menu.radio.getStreamUrl();
                if (!v.equals(this.urlBox.getValue())) this.urlBox.setValue(v);
            }
            if (!this.colorBox.isFocused()) {
                String v = this.menu.radio.getScreenColor();
                if (!v.equals(this.colorBox.getValue())) this.colorBox.setValue(v);
            }
            if (!this.textBox.isFocused()) {
                String v = this.menu.radio.getScreenText();
                if (!v.equals(this.textBox.getValue())) this.textBox.setValue(v);
            }
        }
    }

    private void refreshLockSprite() {
        if (this.lockBtn == null) return;
        this.lockBtn.setSprite(this.locked
                ? new Sprite(103, 24, 12, 16)
                : new Sprite(115, 24, 12, 16));
    }

    private void sendButton(C2SButtonAction.Action action) {
        Net.sendToServer(new C2SButtonAction(this.menu.pos, action));
    }

    private void sendFieldsToServer() {
        Net.sendToServer(new C2SSetFields(
                this.menu.pos,
                this.urlBox.getValue(),
                this.colorBox.getValue(),
                this.textBox.getValue()
        ));
    }

    public void applyServerSync(S2CSyncFields pkt) {
        // Packets for other radio positions are ignored, so one open screen does not take another
        // radio's state.
        if (!pkt.pos.equals(this.menu.pos)) return;

        this.locked = pkt.locked;
        this.volume = pkt.volume;

        // Focused boxes keep the user's typing; their state is sent back when focus leaves.
        if (!this.urlBox.isFocused()) this.urlBox.setValue(pkt.url);
        if (!this.colorBox.isFocused()) this.colorBox.setValue(pkt.screenColor);
        if (!this.textBox.isFocused()) this.textBox.setValue(pkt.screenText);

        refreshLockSprite();
        refreshPlaySprite();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Swallow the inventory key so typing it in a field doesn't close the screen
        if (Minecraft.getInstance().options.keyInventory.matches(keyCode, scanCode)) return true;
        // Enter sends the current fields and is still passed to the parent handler.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) sendFieldsToServer();
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void removed() {
        // Closing with a field still focused (Escape) sends its edits, as leaving the field does.
        if (Minecraft.getInstance().player != null
                && (this.urlBox.isFocused() || this.colorBox.isFocused() || this.textBox.isFocused())) {
            sendFieldsToServer();
        }
        super.removed();
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Copies only the 256x166 panel area from the larger 256x256 texture.
        g.blit(GUI_TEX, this.leftPos, this.topPos, 0, 0, GUI_W, GUI_H, TEX_W, TEX_H);

        if (this.debugGui) {
            int ox = this.leftPos;
            int oy = this.topPos;
            g.fill(ox - 1, oy - 1, ox + 2, oy + 2, 0xFFFF0000);
            g.drawString(this.font, "leftPos=" + ox + " topPos=" + oy, ox + 4, oy + 4, 0xFFFFFF, false);

            g.fill(this.leftPos + 45, this.topPos + 52, this.leftPos + 47, this.topPos + 54, 0xFF00FF00);

            // Debug overlay: marks each slot's 16x16 area and draws its index.
            for (int i = 0; i < this.menu.slots.size(); i++) {
                Slot s = this.menu.slots.get(i);
                int sx = ox + s.x;
                int sy = oy + s.y;
                g.fill(sx, sy, sx + 16, sy + 16, 0x40FFFFFF);
                g.drawString(this.font, String.valueOf(i), sx + 1, sy + 1, 0xFFFFFF, false);
            }
        }

        // The volume number is read from the menu every frame.
        g.drawString(this.font, String.valueOf(this.menu.getVolume()), this.leftPos + VOL_TXT_X, this.topPos + VOL_TXT_Y, 0xFFFFFF, false);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The parent render draws the background (and its blur) itself.
        super.render(g, mouseX, mouseY, partialTick);

        if (debugGui) {
            int rx = mouseX - this.leftPos;
            int ry = mouseY - this.topPos;
            g.drawString(this.font, "relMouse=" + rx + "," + ry, this.leftPos + 4, this.topPos + 16, 0xFFFFFF, false);
        }

        // Sprite-button tooltips are drawn here by hand, and then the container's own tooltip for
        // hovered slot items.
        SpriteButton hovered = findHoveredSpriteButton();
        if (hovered != null) {
            g.renderTooltip(this.font, hovered.tooltip, mouseX, mouseY);
        }

        this.renderTooltip(g, mouseX, mouseY);
    }

    /**
     * Returns the first match in this fixed order. A button that only has keyboard focus also
     * counts, so its tooltip appears at the mouse position.
     */
    private SpriteButton findHoveredSpriteButton() {
        SpriteButton[] all = new SpriteButton[]{
                playBtn, volDownBtn, volUpBtn, clearBtn, pasteBtn,
                saveBtn, deleteBtn, lockBtn, saveToCardBtn, loadFromCardBtn, closeBtn
        };
        for (SpriteButton b : all) {
            if (b != null && b.isHoveredOrFocused()) return b;
        }
        return null;
    }
}

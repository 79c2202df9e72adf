/*
 * Client settings screen with one radio-volume slider and a Done button. The slider edits
 * pendingRadioVolume in memory only. commitIfChanged writes that value to the client config when a
 * left mouse button is released and when the screen closes. lastCommittedRadioVolume tracks the
 * saved value to skip writes that change nothing. Closing returns to the screen that opened this
 * one.
 */
package me.belnonor.openfm.client.screen;

import me.belnonor.openfm.config.OpenFMClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OpenFMAudioSettingsScreen extends Screen {
    private final Screen parent;
    /**
     * Value currently shown on the slider, in the 0..1 range of UnitDouble; it is updated on every
     * slider move.
     */
    private double pendingRadioVolume;
    /**
     * Last value written to config; it only advances after a successful save, so a failed save is
     * retried on the next release or close.
     */
    private double lastCommittedRadioVolume;
    private final OptionInstance<Double> radioVolumeOption;

    public OpenFMAudioSettingsScreen(Screen parent) {
        super(Component.literal("OpenFM Audio"));
        this.parent = parent;
        this.pendingRadioVolume = OpenFMClientConfig.RADIO_VOLUME.get();
        this.lastCommittedRadioVolume = this.pendingRadioVolume;

        this.radioVolumeOption = new OptionInstance<>(
                "openfm.options.radio_volume",
                OptionInstance.noTooltip(),
                (caption, value) -> Component.literal("OpenFM Radio Volume: " + (int) Math.round(value * 100.0) + "%"),
                OptionInstance.UnitDouble.INSTANCE,
                pendingRadioVolume,
                v -> pendingRadioVolume = v
        );
    }

    @Override
    protected void init() {
        // The button is built in init because this.minecraft and the screen size are only set by
        // then; it is centred with a width of 310.
        this.addRenderableWidget(this.radioVolumeOption.createButton(this.minecraft.options, this.width / 2 - 155, 40, 310));

        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(this.width / 2 - 100, this.height - 27, 200, 20)
                .build());
    }

    private void commitIfChanged() {
        // The tolerance makes repeated releases without a real slider change skip the config
        // write.
        if (Math.abs(this.pendingRadioVolume - this.lastCommittedRadioVolume) < 1.0e-6) return;
        try {
            OpenFMClientConfig.RADIO_VOLUME.set(this.pendingRadioVolume);
            this.lastCommittedRadioVolume = this.pendingRadioVolume;
        } catch (Throwable t) {
            // A failed save is only logged. The screen keeps working, and the pending value stays
            // in memory.
            System.out.println("[OpenFM] Failed to save radioVolume to config: " + t);
        }
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean handled = super.mouseReleased(mouseX, mouseY, button);
        // Button 0 is the left mouse button. Committing on release saves once per drag instead of
        // on each slider step.
        if (button == 0) {
            commitIfChanged();
        }
        return handled;
    }

    @Override
    public void onClose() {
        // The commit comes first so a value still pending from keyboard edits is saved before the
        // parent screen returns.
        commitIfChanged();
        Minecraft mc = this.minecraft;
        if (mc != null) mc.setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xFFFFFF);
        super.render(g, mouseX, mouseY, partialTick);
    }
}

// Stand-in host: Minecraft's option; a unit double makes a slider (see README).
package net.minecraft.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    private final Component caption;
    private final CaptionBasedToString<T> toString;
    private final Consumer<T> onValueUpdate;
    private T value;

    /**
     * The tooltip and value set are dropped; the game keeps both, and the value set picks the
     * widget.
     */
    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
                          ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = Component.translatable(captionKey);
        this.toString = toString;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public static <T> TooltipSupplier<T> noTooltip() { return value -> null; }

    public T get() { return value; }

    /**
     * Every value is stored and reported, even an unchanged or out-of-range one; the game
     * validates it and calls onValueUpdate only on a change.
     */
    public void set(T value) {
        this.value = value;
        onValueUpdate.accept(value);
    }

    /** The slider over a unit double: a click or drag at x sets (x - left - 4) / (width - 8). */
    @SuppressWarnings("unchecked")
    public AbstractWidget createButton(Options options, int x, int y, int width) {
        // This is always a unit-double slider, whatever the value set.
        OptionInstance<Double> option = (OptionInstance<Double>) this;
        return new AbstractWidget(x, y, width, 20, toString.toString(caption, value)) {
            @Override
            public void onClick(double mouseX, double mouseY) { setFromMouse(mouseX); }

            @Override
            protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) { setFromMouse(mouseX); }

            private void setFromMouse(double mouseX) {
                option.set(Math.max(0.0D, Math.min(1.0D, (mouseX - (getX() + 4)) / (width - 8))));
                setMessage(toString.toString(caption, value));
            }

            @Override
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
            }
        };
    }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        Component apply(T value);
    }

    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    public interface ValueSet<T> {
    }

    public enum UnitDouble implements ValueSet<Double> {
        INSTANCE
    }
}

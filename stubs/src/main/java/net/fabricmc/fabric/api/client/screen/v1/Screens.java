// Stand-in host: Fabric API's screen access (see README).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    /** The screen's widgets; adding to this list adds a widget to the screen. */
    public static List<AbstractWidget> getButtons(Screen screen) {
        return new AbstractList<>() {
            @Override
            public AbstractWidget get(int index) { return screen.renderables().get(index); }

            @Override
            public int size() { return screen.renderables().size(); }

            @Override
            public void add(int index, AbstractWidget widget) {
                screen.renderables().add(index, widget);
                screen.children().add(widget);
            }
        };
    }

    private Screens() {}
}

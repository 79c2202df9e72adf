// Stand-in host: NeoForge's ScreenEvent (see README).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        protected Init(Screen screen) {
            super(screen);
        }

        /** Posted on the game bus once a screen's own init has run. */
        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }

            /** Adds the listener to the screen's widgets, and to what it draws when it is a widget. */
            public void addListener(GuiEventListener listener) {
                getScreen().children().add(listener);
                if (listener instanceof AbstractWidget widget) getScreen().renderables().add(widget);
            }
        }
    }
}

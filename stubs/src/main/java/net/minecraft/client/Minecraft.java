// Stand-in host: Minecraft's client: level, player, screen, task queue, OpenAL device; ticked and drawn by code (see README).
package net.minecraft.client;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final GameRenderer gameRenderer = new GameRenderer(new Camera(this));
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    private final MinecraftServer server;
    /**
     * Tasks wait here for the next tick() even when execute is called on the client thread, where
     * the game's event loop would run such a task at once.
     */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Opens the sound device and context with OpenAL, as the game's sound engine does. */
    public Minecraft(MinecraftServer server) {
        instance = this;
        this.server = server;
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) throw new IllegalStateException("Could not open an OpenAL device");
        var capabilities = ALC.createCapabilities(device);
        long context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(capabilities);
    }

    public static Minecraft getInstance() { return instance; }

    /** The server side of the local player. */
    public ServerPlayer getServerPlayer() {
        return player == null ? null : server.getPlayerList().getPlayers().stream()
                .filter(p -> p.getUUID().equals(player.getUUID())).findFirst().orElse(null);
    }

    /** Runs the task on the client thread's next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next == null) return;
        // The size is fixed here; the game uses the window's GUI-scaled size, and on a null screen
        // it opens the title or death screen instead of staying empty.
        int width = 427, height = 240;
        next.init(this, width, height);
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, next, width, height);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(next));
    }

    /** Runs queued tasks, ticks the open screen and the level (its game time), then fires the loader's end-of-tick event. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (screen != null) screen.tick();
        if (level != null) level.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws one frame: the open screen, then the registered renderer of each block entity in the level. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderFrame(float partialTick, MultiBufferSource buffers) {
        // The mouse position is always 0,0 here.
        if (screen != null) screen.render(new GuiGraphics(), 0, 0, partialTick);
        if (level == null) return;
        for (BlockEntity be : level.blockEntities()) {
            BlockEntityRendererProvider<?> provider = BlockEntityRenderers.providers().get(be.getType());
            if (provider == null) continue;
            BlockEntityRenderer renderer = renderers.computeIfAbsent(be.getType(), t -> provider.create(new BlockEntityRendererProvider.Context()));
            // Every block entity is drawn full-bright with a fresh pose stack; the game passes the
            // block's own light and a pose moved to the block.
            renderer.render(be, partialTick, new PoseStack(), buffers, 0xF000F0, 0);
        }
    }

    /** The client side of opening a menu: its menu from the opening data, then its registered screen. */
    public <T extends AbstractContainerMenu> void openMenuFromServer(MenuType<T> type, int containerId, Component title, RegistryFriendlyByteBuf data) {
        T menu = type.create(containerId, player.getInventory(), data);
        player.containerMenu = menu;
        setScreen(MenuScreens.create(type, menu, player.getInventory(), title));
    }
}

// Stand-in host: one integrated server and one client, with the local player; driven by code (see README).
package standin;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Game {
    public static MinecraftServer server;
    public static Minecraft client;
    /** The server side of the local player. */
    public static ServerPlayer player;

    /** Starts the server and the client, and joins the local player into the overworld at 0.5, 64, 0.5. */
    public static void start() {
        server = new MinecraftServer();
        client = new Minecraft(server);
        UUID uuid = UUID.nameUUIDFromBytes("Player".getBytes());
        player = new ServerPlayer(server, server.overworld(), uuid, true);
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client, client.level, uuid);
        moveTo(0.5, 64, 0.5);
    }

    /** Another player joined by code; it has no client of its own. */
    public static ServerPlayer joinPlayer(String name) {
        ServerPlayer other = new ServerPlayer(server, server.overworld(), UUID.nameUUIDFromBytes(name.getBytes()), false);
        other.setPos(0.5, 64, 0.5);
        return other;
    }

    /** Runs server ticks and client ticks in turn. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    public static void moveTo(double x, double y, double z) {
        player.setPos(x, y, z);
        client.player.setPos(x, y, z);
    }

    /** The local player holds this stack in hotbar slot 0, on both sides. */
    public static void hold(ItemStack stack) {
        player.getInventory().selected = 0;
        client.player.getInventory().selected = 0;
        player.getInventory().setItem(0, stack);
        client.player.getInventory().setItem(0, stack.copy());
    }

    /** The local player uses the held item on a face of the block at pos, as a right click does. */
    public static InteractionResult use(BlockPos pos, Direction face) {
        InteractionResult result = client.gameMode.useItemOn(client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
        tick(2);
        return result;
    }

    /** Moves the local player into another dimension; as in the game, the client ticks in the new level before its chunks come. */
    public static void changeDimension(ResourceKey<Level> key) {
        ServerLevel level = server.getLevel(key);
        player.setLevel(level);
        client.level = new ClientLevel(key);
        client.player.setLevel(client.level);
        client.tick();
        sendChunks(level);
    }

    private static void sendChunks(ServerLevel level) {
        level.chunks().forEach(chunk -> client.level.loadChunk(chunk));
    }

    /** The client leaves the world: no level, no player, no screen. */
    public static void leaveWorld() {
        client.setScreen(null);
        client.level = null;
        client.player = null;
        server.getPlayerList().getPlayers().remove(player);
    }

    /** Saves every chunk and loads it again, so each block entity is rebuilt from its saved tag; the client rejoins. */
    public static void saveAndLoad() {
        Vec3 pos = player.position();
        leaveWorld();
        tick(1);
        for (ServerLevel level : server.getAllLevels()) {
            var keys = level.chunks().stream().map(c -> c.getPos()).toList();
            keys.forEach(cp -> level.unloadChunk(cp.x(), cp.z()));
            keys.forEach(cp -> level.loadChunk(cp.x(), cp.z()));
        }
        client.tick();
        ServerLevel overworld = server.overworld();
        player = new ServerPlayer(server, overworld, player.getUUID(), true);
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client, client.level, player.getUUID());
        moveTo(pos.x, pos.y, pos.z);
        sendChunks(overworld);
    }

    /** Prints what the mod registered: each registry's openfm entries and the creative tabs' items. */
    public static void report(String modId) {
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            registry.keySet().stream().filter(id -> id.getNamespace().equals(modId))
                    .forEach(id -> System.out.println("[host] " + registry.key().location().getPath() + " " + id));
        }
        for (var id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            System.out.println("[host] creative tab " + id + " with icon " + tab.getIconItem() + " lists " + tab.getDisplayItems());
        }
    }

    private Game() {}
}

// Stand-in host: Minecraft's integrated server: its levels, players and task queue, ticked by code (see README).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    /** Runs the task on the server thread's next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /**
     * Every queued task waits for the next tickServer call, while Minecraft's execute runs it at
     * once when already called on the server thread.
     */
    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        levels.values().forEach(Level::tick);
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
        }
    }
}

// Stand-in host: Fabric Loader's launch: the entrypoints named in fabric.mod.json, then the game (see README).
package net.fabricmc.loader.impl.launch;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import standin.Game;

public final class FabricLauncher {
    private static String modId;

    /** Runs every main entrypoint, then every client entrypoint, then starts the game; once per JVM. */
    public static synchronized String launch() throws Exception {
        if (modId != null) return modId;
        URL url = Thread.currentThread().getContextClassLoader().getResource("fabric.mod.json");
        if (url == null) throw new IllegalStateException("No fabric.mod.json on the classpath");
        JsonObject json;
        try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        // Entries must be plain class names with no-argument constructors; Fabric also accepts
        // objects with an adapter and value, and Class::member references.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) instantiate(name.getAsString())).onInitialize();
        }
        // Client entrypoints always run here; Fabric runs them only on the client, never on a
        // dedicated server.
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) instantiate(name.getAsString())).onInitializeClient();
        }
        Game.start();
        modId = json.get("id").getAsString();
        return modId;
    }

    private static Object instantiate(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public static void main(String[] args) throws Exception {
        String id = launch();
        System.out.println("[host] Fabric loaded mod " + id);
        Game.report(id);
        System.out.println("[host] payloads to server " + PayloadTypeRegistry.playC2S().ids() + ", to client " + PayloadTypeRegistry.playS2C().ids());
        System.out.println("[host] block entity renderers " + BlockEntityRenderers.providers().size()
                + ", client tick listeners " + ClientTickEvents.END_CLIENT_TICK.listenerCount()
                + ", screen init listeners " + ScreenEvents.AFTER_INIT.listenerCount());
        Game.tick(20);
        System.out.println("[host] Fabric run finished");
        System.exit(0);
    }

    private FabricLauncher() {}
}

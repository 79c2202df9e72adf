// Stand-in host: NeoForge's FML mod loading, the launch of one mod (see README).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import standin.Game;

/**
 * Launches the mod named in META-INF/neoforge.mods.toml: constructs its {@code @Mod} class with a
 * mod bus and a container, posts the mod bus events in the game's order, then starts the game.
 */
public final class NeoForgeLauncher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESCRIPTOR = "L" + Mod.class.getName().replace('.', '/') + ";";

    private static boolean started;
    private static ModContainer container;
    private static int menuScreens;

    private NeoForgeLauncher() {}

    /** Launches once per JVM; later calls do nothing. */
    public static synchronized void launch() {
        if (started) {
            if (container == null) throw new IllegalStateException("The launch failed earlier in this JVM");
            return;
        }
        started = true;
        ClassLoader loader = NeoForgeLauncher.class.getClassLoader();
        URL toml = loader.getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
        String modId = readModId(toml);
        Class<?> modClass = findModClass(toml, modId, loader);

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer mod = new ModContainer(modId);
        try {
            // Only a public (IEventBus, ModContainer) constructor is accepted; NeoForge also
            // allows others, such as one that adds a Dist parameter.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, mod);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modClass.getName() + " needs a public (IEventBus, ModContainer) constructor", e);
        }

        // A RegisterEvent is posted only for these five registries; NeoForge posts one for every
        // registry.
        for (var registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        menuScreens = modBus.post(new RegisterMenuScreensEvent()).registered();
        container = mod;
        Game.start();
    }

    /** Launches, prints what the mod registered, runs 20 ticks. */
    public static void main(String[] args) {
        launch();
        String modId = container.getModId();
        System.out.println("[host] NeoForge launched " + modId);
        Game.report(modId);
        for (PayloadRegistrar.Registration<?> payload : PayloadRegistrar.registrations()) {
            System.out.println("[host] payload " + payload.type().id() + " to " + (payload.toServer() ? "server" : "client")
                    + " (version " + payload.version() + ")");
        }
        container.configFiles().forEach((type, file) -> System.out.println("[host] config " + type + " " + file.toAbsolutePath()));
        System.out.println("[host] block entity renderers: " + BlockEntityRenderers.providers().size());
        System.out.println("[host] menu screens: " + menuScreens);
        Game.tick(20);
        System.out.println("[host] NeoForge run finished");
        System.exit(0);
    }

    private static String readModId(URL toml) {
        Config config = TomlFormat.instance().createParser().parse(toml);
        List<Config> mods = config.get("mods");
        // Exactly one mods entry is allowed here; a NeoForge mods.toml may declare several mods in
        // one file.
        if (mods == null || mods.size() != 1) throw new IllegalStateException(MODS_TOML + " must name exactly one mod");
        String modId = mods.get(0).get("modId");
        if (modId == null) throw new IllegalStateException(MODS_TOML + " names no modId");
        return modId;
    }

    /** The class in the same classpath root as the mods.toml, annotated {@code @Mod(modId)}; classes are loaded, not initialized. */
    private static Class<?> findModClass(URL toml, String modId, ClassLoader loader) {
        Class<?> found = null;
        for (String name : classesWithModAnnotation(toml)) {
            Class<?> type;
            try {
                type = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !mod.value().equals(modId)) continue;
            if (found != null) throw new IllegalStateException("Two @Mod(\"" + modId + "\") classes: " + found.getName() + ", " + name);
            found = type;
        }
        if (found == null) throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") next to " + toml);
        return found;
    }

    /** Names of the classes in the root whose class file mentions the {@code @Mod} annotation. */
    private static List<String> classesWithModAnnotation(URL toml) {
        List<String> names = new ArrayList<>();
        try {
            if (toml.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) toml.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = new JarFile(Path.of(connection.getJarFileURL().toURI()).toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (!isClassFile(entry.getName())) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (mentionsMod(in.readAllBytes())) names.add(className(entry.getName()));
                        }
                    }
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String relative = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                        if (isClassFile(relative) && mentionsMod(Files.readAllBytes(file))) names.add(className(relative));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static boolean isClassFile(String path) {
        return path.endsWith(".class") && !path.contains("$") && !path.endsWith("module-info.class") && !path.endsWith("package-info.class");
    }

    private static boolean mentionsMod(byte[] classFile) {
        // Finds the annotation by searching the raw class bytes for its type descriptor; NeoForge
        // reads annotations from a parsed scan of the class files instead.
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(MOD_DESCRIPTOR);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}

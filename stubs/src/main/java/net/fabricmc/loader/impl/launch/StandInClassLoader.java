// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * The JVM's system class loader for both starts and the tests
 * ({@code -Djava.system.class.loader=net.fabricmc.loader.impl.launch.StandInClassLoader}): it defines the game's
 * and the mods' classes itself and hands each to the Mixin transformer, as Fabric's loader does. The side is
 * {@code -Dfabric.side=client|server}; without it, a start from the client's main class is the client, else the server.
 */
public final class StandInClassLoader extends ClassLoader {
    private static final String[] GAME = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "net.zensalio.", "com.tacz."};
    private static final String OWN = "net.fabricmc.loader.impl.launch.";

    static {
        registerAsParallelCapable();
    }

    final Set<String> invalid = ConcurrentHashMap.newKeySet();
    private volatile IMixinTransformer transformer;

    public StandInClassLoader(ClassLoader parent) {
        super("stand-in", parent);
    }

    private static boolean isGame(String name) {
        if (name.startsWith(OWN)) return false;
        for (String prefix : GAME) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = define(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        if (invalid.contains(name)) throw new ClassNotFoundException(name + " is a mixin and cannot be loaded");
        byte[] bytes;
        try {
            bytes = classBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        IMixinTransformer mixins = transformer(name);
        MixinEnvironment env = MixinEnvironment.getCurrentEnvironment();
        bytes = bytes == null ? mixins.generateClass(env, name) : mixins.transformClass(env, name, bytes);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    boolean isDefined(String name) {
        return findLoadedClass(name) != null;
    }

    /** The class file as it lies on the class path, untransformed, or null. */
    byte[] classBytes(String name) throws IOException {
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    /** Mixin comes up before the first class the loader defines itself, with the configs that fabric.mod.json names. */
    private IMixinTransformer transformer(String first) {
        IMixinTransformer t = transformer;
        if (t != null) return t;
        synchronized (this) {
            if (transformer == null) {
                String side = System.getProperty("fabric.side", first.equals("net.minecraft.client.main.Main") ? "client" : "server");
                MixinBootstrap.init();
                MixinEnvironment.getDefaultEnvironment().setSide(side.equals("client") ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
                StandInMixinService service = (StandInMixinService) MixinService.getService();
                IMixinTransformer created = service.createTransformer();
                MixinExtrasBootstrap.init();
                addMixinConfigs(side);
                service.gotoDefaultPhase();
                transformer = created;
            }
            return transformer;
        }
    }

    /** The mixin configs that each fabric.mod.json on the class path names for this side, with the mod as their source. */
    private void addMixinConfigs(String side) {
        try {
            for (URL url : Collections.list(getParent().getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (InputStream in = url.openStream()) {
                    mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                if (!mod.has("mixins")) continue;
                String id = mod.get("id").getAsString();
                ModSource source = new ModSource(id, url.toString());
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    if (e.isJsonPrimitive()) {
                        Mixins.addConfiguration(e.getAsString(), source);
                        continue;
                    }
                    JsonObject o = e.getAsJsonObject();
                    String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                    if (env.equals("*") || env.equals(side)) Mixins.addConfiguration(o.get("config").getAsString(), source);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json from the class path", e);
        }
        for (Config config : Mixins.getConfigs()) {
            if (config.getConfig().getSource() instanceof ModSource mod) config.getConfig().decorate(FabricUtil.KEY_MOD_ID, mod.getId());
        }
    }

    private record ModSource(String getId, String getDescription) implements IMixinConfigSource {
    }
}

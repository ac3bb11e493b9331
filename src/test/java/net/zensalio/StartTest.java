/*
 * Checks the mod's start-up paths. Some tests use the in-process server that Host.operator()
 * starts: registries, commands, creative tabs, hurt and target events, and the registry freeze's
 * error filter. Others launch a separate JVM with the same java and class path through
 * startWith(). Those runs cover a client start, a server start with a mock gun mod on the class
 * path, and the world check. Each separate run has its own working folder under target and must
 * exit with code 0. Its merged output is what the test checks.
 */
package net.zensalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryLoadTask;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.zensalio.entity.StaticHound;
import net.zensalio.platform.LivingChangeTargetEvent;
import net.zensalio.platform.LivingHurtEvent;

/**
 * Separate JVMs are used where a start can only happen once per JVM.
 */
class StartTest {
    @Test
    void theServerStartRegistersTheModAndRunsItsCommands() {
        // Called only so the in-process server is running before its registries are read.
        Host.operator();
        assertTrue(BuiltInRegistries.ITEM.containsKey(Identifier.fromNamespaceAndPath("zensalio", "ray_gun")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(Identifier.fromNamespaceAndPath("zensalio", "static_hound")));
        // In this JVM the gun mod is absent, so its hooks are not active here.
        assertFalse(FabricLoader.getInstance().isModLoaded("tacz"));
        List<String> said = Host.run("zensalio underbed");
        // The command answers with one line naming the operator.
        assertEquals(List.of("Something will be under Operator's bed the next time they lie down."), said);
    }

    @Test
    void withTheGunModLoadedItsHooksAndGunsCommandsRun() throws Exception {
        // A folder holding nothing but a fabric.mod.json with id tacz stands in as the gun mod on
        // the class path.
        Path dir = Path.of("target/gunmod").toAbsolutePath();
        Files.createDirectories(dir.resolve("tacz"));
        Files.writeString(dir.resolve("tacz/fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"tacz\", \"version\": \"1\"}");
        // morePath starts with the path separator, so the folder is appended to the class path.
        // Each newline-ended line is typed at the server console in turn.
        String out = startWith("server", dir, java.io.File.pathSeparator + dir.resolve("tacz"),
                "zensalio guns give m4\nzensalio guns test m4 ~ ~ ~\ntick step 60\n", "net.minecraft.server.Main");
        // The output must list both mods, then the give and the test-fire results.
        assertTrue(out.contains("[zensalio, tacz]"), out);
        assertTrue(out.contains("[to Operator] Given m4"), out);
        assertTrue(out.contains("[guntest] m4 shot"), out);
    }

    /** Starts the client or the server as a program of its own (both stop or call the loader once a JVM). */
    private static String start(String side, Path dir, String... args) throws Exception {
        // No extra class path and nothing typed.
        return startWith(side, dir, "", "", args);
    }

    /** The same, with more class path (e.g. another mod's folder) and lines typed at its console. */
    static String startWith(String side, Path dir, String morePath, String typed, String... args) throws Exception {
        // Uses the same java binary and class path as the test JVM, with class data sharing off.
        // The fabric side and the system class loader are set as JVM options.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Xshare:off",
                "-Djava.system.class.loader=net.fabricmc.loader.impl.launch.StandInClassLoader", "-Dfabric.side=" + side,
                "-cp", System.getProperty("java.class.path") + morePath));
        cmd.addAll(List.of(args));
        Files.createDirectories(dir);
        // Stderr is merged into stdout so the assertions see both.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        p.getOutputStream().write(typed.getBytes(StandardCharsets.UTF_8));
        // Closing stdin lets the child see the end of the typed input.
        p.getOutputStream().close();
        // Reads to end of output before waitFor, so a full pipe cannot stall the child.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit code fails with the full output as the message.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void theClientStartDrawsWhatTheClientCodeRegisters() throws Exception {
        // The client runs for 5 ticks.
        String out = start("client", Path.of("target/client").toAbsolutePath(), "net.minecraft.client.main.Main", "--ticks", "5");
        assertTrue(out.contains("calling preLaunch entrypoint net.zensalio.platform.ShaderCopiesPreLaunch"), out);
        assertTrue(out.contains("calling client entrypoint net.zensalio.client.ZensaLioClient"), out);
        assertTrue(out.contains("[frame] zensalio:static_hound by net.zensalio.client.CreepyHumanoidRenderer"), out);
        assertTrue(out.contains("[frame] block entity zensalio:blood_spout by net.zensalio.client.BloodSpoutRenderer"), out);
        assertTrue(out.contains("[hud] zensalio:bleeding"), out);
        // Any failure text or a missing renderer in the output fails the test.
        assertFalse(out.contains("FAILED") || out.contains("failed") || out.contains("no renderer"), out);
    }

    @Test
    void theWorldCheckLoadsTheModsDataAndSaysOk() throws Exception {
        Path dir = Path.of("target/worldcheck").toAbsolutePath();
        // The property comes before the main class, so it is a JVM option, not a program argument.
        String out = start("server", dir, "-Dzensalio.worldcheck=true", "net.minecraft.server.Main");
        String ok = "WORLDCHECK OK - a new world's data loads (packs: [vanilla, zensalio])";
        assertTrue(out.contains(ok), out);
        // The same line must also be written to worldcheck-result.txt in the run folder.
        assertEquals(ok, Files.readString(dir.resolve("worldcheck-result.txt")).strip());
    }

    @Test
    void creativeTabsHoldEveryItemAndTheSpawnEggs() {
        Host.operator();
        Set<Item> main = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("zensalio", "main"))
                .getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toSet());
        // Every item the mod registers must be in its main tab; a missing item's id is the failure
        // message.
        ModRegistry.ITEMS.getEntries().forEach(it -> assertTrue(main.contains(it.get()), it.getId().toString()));
        Set<Item> eggs = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.SPAWN_EGGS)
                .getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toSet());
        assertTrue(eggs.contains(ModRegistry.STATIC_HOUND_SPAWN_EGG.get()));
    }

    @Test
    void hurtAndNewTargetsPassThroughTheModsEvents() {
        ServerLevel level = Host.overworld();
        StaticHound spared = ModRegistry.STATIC_HOUND.get().create(level, EntitySpawnReason.COMMAND);
        StaticHound hurt = ModRegistry.STATIC_HOUND.get().create(level, EntitySpawnReason.COMMAND);
        // The two hounds stand 4 blocks apart along X.
        spared.snapTo(40, 64, 40, 0, 0);
        hurt.snapTo(44, 64, 40, 0, 0);
        level.addFreshEntity(spared);
        level.addFreshEntity(hurt);
        // Both listeners act on the spared hound only, so the other hound shows the default
        // handling.
        LivingHurtEvent.listen(e -> { if (e.getEntity() == spared) e.setAmount(0); });
        LivingChangeTargetEvent.listen(e -> { if (e.getEntity() == spared) e.setNewTarget(null); });

        spared.hurtServer(level, level.damageSources().generic(), 5);
        hurt.hurtServer(level, level.damageSources().generic(), 5);
        // Setting the amount to 0 leaves the spared hound at full health, while 5 damage lowers
        // the other's.
        assertEquals(spared.getMaxHealth(), spared.getHealth());
        assertTrue(hurt.getHealth() < hurt.getMaxHealth());

        spared.setTarget(Host.operator());
        hurt.setTarget(Host.operator());
        // Clearing the new target in the listener cancels setTarget for the spared hound only.
        assertNull(spared.getTarget());
        assertSame(Host.operator(), hurt.getTarget());
    }

    @Test
    void onlyTheModsBrokenDataFilesAreLeftOutAtTheRegistryFreeze() {
        Host.operator();
        // Key of the vanilla loot_table registry.
        ResourceKey<Registry<Object>> tables = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("loot_table"));
        ResourceKey<Object> ours = ResourceKey.create(tables, Identifier.fromNamespaceAndPath("zensalio", "broken"));
        ResourceKey<Object> theirs = ResourceKey.create(tables, Identifier.withDefaultNamespace("broken"));
        // A mutable map, because the freeze removes the entries it leaves out.
        Map<ResourceKey<?>, Exception> errors = new HashMap<>(Map.of(ours, new IllegalStateException("bad"), theirs, new IllegalStateException("bad")));
        // False, because an error is still left after the freeze.
        assertFalse(new RegistryLoadTask(tables.identifier()).freezeRegistry(errors));
        // Only the zensalio entry is removed; the vanilla namespace's error stays.
        assertEquals(Set.of(theirs), errors.keySet());
    }
}

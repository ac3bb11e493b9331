// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The client's start: the loader's part (entrypoints), then a client with a level and a local player, the given
 * number of client ticks and one rendered frame, whose content is printed.
 * Arguments: --ticks N (default 20); --spawn all|none|id,id... (default all: one entity of each type with a renderer).
 */
public final class Main {
    private Main() {
    }

    /** Places, in a row behind the entities, one block of each kind whose block entity has a registered renderer. */
    private static int placeBlockEntities(Minecraft mc, ClientLevel level) {
        int n = 0;
        for (net.minecraft.world.level.block.Block block : BuiltInRegistries.BLOCK.stream().toList()) {
            if (!(block instanceof net.minecraft.world.level.block.EntityBlock eb)) continue;
            net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(-18 + 2 * n, 64, -6);
            try {
                var probe = eb.newBlockEntity(pos, block.defaultBlockState());
                if (probe == null || !mc.getBlockEntityRenderDispatcher().renderers().containsKey(probe.getType())) continue;
                level.setBlock(pos, block.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
                n++;
            } catch (RuntimeException | LinkageError e) {
                System.out.println("[client] cannot place " + BuiltInRegistries.BLOCK.getKey(block) + ": " + e);
            }
        }
        return n;
    }

    /**
     * Unlike the real client entry point, which opens a window and hands control to the game's
     * endless run loop, this one returns after a fixed number of ticks and one frame. Only --ticks
     * and --spawn are read, as option-value pairs, and a trailing option without a value is
     * ignored.
     */
    public static void main(String[] args) {
        int ticks = 20;
        String spawn = "all";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--ticks")) ticks = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--spawn")) spawn = args[i + 1];
        }
        StandInLauncher.launch(EnvType.CLIENT);
        Minecraft mc = new Minecraft();
        mc.getEntityRenderDispatcher().createRenderers(mc.getEntityModels());
        mc.getBlockEntityRenderDispatcher().createRenderers(mc.getEntityModels());
        System.out.println("[client] " + mc.getEntityRenderDispatcher().renderers().size() + " entity renderer(s) created");
        mc.getEntityRenderDispatcher().failed.forEach((type, e) ->
                System.out.println("[client] renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + " failed: " + e));
        System.out.println("[client] " + mc.getBlockEntityRenderDispatcher().renderers().size() + " block entity renderer(s) created");
        mc.getBlockEntityRenderDispatcher().failed.forEach((type, e) ->
                System.out.println("[client] renderer for " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type) + " failed: " + e));
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(mc);
        mc.setScreen(new net.minecraft.client.gui.screens.TitleScreen());
        for (String line : mc.gameRenderer.render(DeltaTracker.ONE).hudElements()) System.out.println("[title] " + line);
        mc.setScreen(null);
        ClientLevel level = new ClientLevel(Level.OVERWORLD, Long.getLong("zensalio.seed", 0L));
        mc.level = level;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        mc.player = new LocalPlayer(level, profile);
        mc.player.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        level.addEntity(mc.player);
        mc.gameMode = new MultiPlayerGameMode();

        List<EntityType<?>> types = new ArrayList<>();
        if (spawn.equals("all")) types.addAll(EntityRendererRegistry.PROVIDERS.keySet());
        else if (!spawn.equals("none"))
            for (String id : spawn.split(",")) types.add(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(id.strip())));
        int n = 0;
        for (EntityType<?> type : types) {
            if (type == null) continue;
            try {
                Entity e = type.create(level, EntitySpawnReason.COMMAND);
                if (e == null) continue;
                e.snapTo(0.5 + (n % 10) * 4 - 18, 64.0, 8.5 + (n / 10) * 4, 180.0F, 0.0F);
                level.addEntity(e);
                n++;
            } catch (RuntimeException | LinkageError e) {
                System.out.println("[client] cannot create " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + ": " + e);
            }
        }
        if (!spawn.equals("none")) n += placeBlockEntities(mc, level);
        System.out.println("[client] " + n + " entit(ies) and block(s) placed in the client level; running " + ticks + " client tick(s)");
        for (int i = 0; i < ticks; i++) mc.tick();
        java.util.Map<String, List<String>> failures = new java.util.LinkedHashMap<>();
        level.tickFailures.forEach((e, ex) -> failures.computeIfAbsent(ex + (ex.getStackTrace().length > 0 ? " at " + ex.getStackTrace()[0] : ""),
                k -> new ArrayList<>()).add(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()))));
        failures.forEach((why, ids) -> System.out.println("[client] tick failed for " + ids.size() + " entit(ies) " + ids + ": " + why));

        GameRenderer.Frame frame = mc.gameRenderer.render(DeltaTracker.ONE);
        System.out.printf("[frame] camera at %s, fov %.1f, fog %.1f..%.1f, fog colour %s%n", mc.gameRenderer.mainCamera().position(), frame.fov(),
                frame.fog().renderDistanceStart, frame.fog().renderDistanceEnd, frame.fogColor());
        for (GameRenderer.EntityDraw d : frame.entities()) {
            String id = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(d.entity().getType()));
            if (d.renderer() == null) System.out.println("[frame] " + id + ": no renderer");
            else System.out.println("[frame] " + id + " by " + d.renderer() + ": " + d.submissions() + " submission(s), " + d.vertices() + " vertices"
                    + (d.failure() == null ? "" : ", FAILED: " + d.failure()));
        }
        for (GameRenderer.BlockEntityDraw d : frame.blockEntities()) {
            String id = String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(d.blockEntity().getType()));
            if (d.renderer() == null) System.out.println("[frame] block entity " + id + ": no renderer");
            else System.out.println("[frame] block entity " + id + " by " + d.renderer() + ": " + d.submissions() + " submission(s), " + d.vertices()
                    + " vertices" + (d.failure() == null ? "" : ", FAILED: " + d.failure()));
        }
        for (String line : frame.hudElements()) System.out.println("[hud] " + line);
        System.out.println("[hud] " + frame.hud().drawn.size() + " thing(s) drawn in all");
        System.out.println("[client] particles alive " + mc.particleEngine.particles.size() + ", sent to the level " + level.recordedParticles.size()
                + "; sounds played " + mc.getSoundManager().played.size() + ", stopped " + mc.getSoundManager().stopped.size());
    }
}

package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.zensalio.ModRegistry;
import net.zensalio.block.CathedralBuilder;

/**
 * The Hollow Realm — mother-hollow's pocket-reality. She pulls a player out of
 * the overworld into a small cathedral-black chamber deep below (y -50), and
 * trickles them with dread for the span of a {@value #DURATION}t lullaby before
 * releasing them back where they stood.
 *
 * <p>At pull, the 11×11×7 cube around the chamber spot is saved and replaced with a
 * dark chamber; at release the original blocks and their block entities are restored
 * exactly and the player is teleported back to the position recorded at pull.
 *
 * <p>The session is static runtime state. If the player is offline at release, their
 * return spot is handed to {@link HauntState} and the chamber is still restored;
 * rejoining runs {@link #onLogin} to ferry them home.
 */
public final class HollowRealm {

    private static final int DURATION = 300;   // release after this many ticks (15 s)
    private static final int ROOM_Y = -50;     // the chamber sits deep underground

    private record Saved(BlockPos pos, BlockState state, BlockEntity entity) { }
    private record Visit(ResourceKey<Level> dimension, double x, double y, double z,
                         List<Saved> saved) { }

    private static final Map<UUID, Visit> ACTIVE = new HashMap<>();

    private HollowRealm() { }

    public static boolean isInside(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Carry the player to the Hollow Realm and trickle them, then release. Overworld-only. */
    public static void pull(ServerPlayer player) {
        // A second pull while inside would save the chamber blocks as the "originals" and
        // overwrite the real return spot.
        if (ACTIVE.containsKey(player.getUUID())) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (level.dimension() != Level.OVERWORLD) return;

        BlockPos origin = new BlockPos(player.getBlockX(), ROOM_Y, player.getBlockZ());
        List<Saved> saved = new ArrayList<>();
        final int r = 5; // half-span: chamber is (2r+1) = 11 across, 7 tall
        // Another player's chamber still standing in this cube would be saved as the originals.
        for (Visit o : ACTIVE.values()) {
            BlockPos c = o.saved().get(0).pos();
            if (Math.abs(c.getX() - (origin.getX() - r)) <= 2 * r
                    && Math.abs(c.getZ() - (origin.getZ() - r)) <= 2 * r) return;
        }

        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                for (int y = -1; y <= 5; y++) {
                    BlockPos p = origin.offset(x, y, z);
                    BlockEntity held = level.getBlockEntity(p);
                    saved.add(new Saved(p, level.getBlockState(p), held));
                    // Saved before overwriting so release can restore the original block. The cube
                    // holds 11 × 11 × 7 = 847 entries, restored in the same order. A block entity
                    // (a chest's contents, a spawner) is taken out whole, so the chamber block
                    // neither spills nor drops it, and release puts it back.
                    if (held != null) level.removeBlockEntity(p);
                    boolean edge = Math.abs(x) == r || Math.abs(z) == r || y == -1 || y == 5;
                    BlockState set;
                    if (edge) {
                        // a pair of redstone eyes at y 3 on each wall, soul soil floor, black walls and ceiling
                        boolean eye = (y == 3 && (Math.abs(x) == r || Math.abs(z) == r)
                                        && ((Math.abs(x) == r) ? (z == -1 || z == 1) : (x == -1 || x == 1)));
                        set = eye ? Blocks.REDSTONE_BLOCK.defaultBlockState()
                                  : (y == -1 ? Blocks.SOUL_SOIL.defaultBlockState()
                                             : CathedralBuilder.vanilla("black_concrete",
                                                                        Blocks.BLACKSTONE)
                                                               .defaultBlockState());
                    } else {
                        set = Blocks.AIR.defaultBlockState();
                    }
                    // Flag 2 sends the change to clients without neighbour updates. The restore at
                    // release uses the same flag.
                    level.setBlock(p, set, 2);
                }
            }
        }
        // cobwebs hung in three upper corners + a stair "altar" where she waits, and a soul lantern overhead
        level.setBlock(origin.offset(r - 1, 4, r - 1), Blocks.COBWEB.defaultBlockState(), 2);
        level.setBlock(origin.offset(-(r - 1), 4, -(r - 1)), Blocks.COBWEB.defaultBlockState(), 2);
        level.setBlock(origin.offset(-(r - 1), 4, r - 1), Blocks.COBWEB.defaultBlockState(), 2);
        level.setBlock(origin.offset(0, 0, -(r - 1)), Blocks.DARK_OAK_STAIRS.defaultBlockState(), 2);
        level.setBlock(origin.offset(0, 4, 0), Blocks.SOUL_LANTERN.defaultBlockState(), 2);

        // Recorded only after the cube is saved and built, and before the teleport below, so the
        // stored x/y/z is the player's overworld spot and not the chamber.
        ACTIVE.put(player.getUUID(), new Visit(level.dimension(), player.getX(), player.getY(),
                                               player.getZ(), saved));

        // The floor is at ROOM_Y - 1, so the player stands on the soul soil, centred in the block
        // two south of the chamber's middle.
        player.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 2.5);
        // Both effects last DURATION, so they wear off when release runs.
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, DURATION, 0));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, DURATION, 1));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        ModRegistry.MOTHER_PULL.get(), SoundSource.HOSTILE, 1.5F, 1.0F);
        player.sendSystemMessage(Component.literal("You hear a lullaby. You are not where you were.")
                                          .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));

        MinecraftServer server = level.getServer();
        UUID id = player.getUUID();
        // Trickle: four whispers drifting out of the dark, then release.
        // Each scheduled step re-resolves the player — they may have left the server.
        for (int t = 60; t < DURATION; t += 70) {
            HauntingEvents.later(server, t, () -> {
                ServerPlayer ply = server.getPlayerList().getPlayer(id);
                // The ACTIVE check makes steps that fire after an early release (for example
                // releaseAll) do nothing.
                if (ply == null || !ACTIVE.containsKey(id)) return;
                // The offset lies in [-3, 3) blocks on each horizontal axis.
                double ox = (ply.getRandom().nextDouble() - 0.5) * 6.0;
                double oz = (ply.getRandom().nextDouble() - 0.5) * 6.0;
                ply.level().playSound(null, ply.getX() + ox, ply.getY() + 1.0, ply.getZ() + oz,
                                      ModRegistry.WHISPER.get(), SoundSource.HOSTILE, 0.9F, 0.7F);
            });
        }
        HauntingEvents.later(server, 140, () -> {
            ServerPlayer ply = server.getPlayerList().getPlayer(id);
            if (ply != null && ACTIVE.containsKey(id)) {
                ply.sendSystemMessage(HauntingEvents.watcherSays(
                    "she wanted to keep you. i won't let her. not yet."));
            }
        });
        HauntingEvents.later(server, DURATION, () -> release(server, id));
    }

    /** Pop them back to their exact spot, restore the chamber, end the event (no-op if the session
     *  is already over). */
    public static void release(MinecraftServer server, UUID id) {
        // Removing first makes release idempotent: the scheduled call, releaseAll and any repeat
        // all end up here, and only the first finds a Visit.
        Visit v = ACTIVE.remove(id);
        if (v == null) return; // already released
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        if (p != null) {
            p.teleportTo(v.x(), v.y(), v.z());
            p.sendSystemMessage(Component.literal(
                "...and you're back. Your hands smell like old soil.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        } else {
            // they logged out during the lullaby — queue the return spot for their rejoin
            HauntState.setPendingReturn(id, v.x(), v.y(), v.z());
        }
        ServerLevel level = server.getLevel(v.dimension());
        if (level != null) {
            for (Saved s : v.saved()) {
                level.setBlock(s.pos(), s.state(), 2);
                if (s.entity() != null) level.setBlockEntity(s.entity());
            }
        }
    }

    /** Release every active visit so all chambers are restored. */
    public static void releaseAll(MinecraftServer server) {
        // Iterates a copy because release removes from ACTIVE while looping.
        for (UUID id : new ArrayList<>(ACTIVE.keySet())) release(server, id);
    }

    /** A player rejoined: if their release ran while they were offline, ferry them to their
     *  recorded return spot now. */
    public static void onLogin(ServerPlayer player) {
        double[] back = HauntState.takePendingReturn(player.getUUID());
        // A null result means no release happened while this player was offline.
        if (back != null) player.teleportTo(back[0], back[1], back[2]);
    }
}

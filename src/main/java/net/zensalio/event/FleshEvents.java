/*
 * Drives the flesh's lifecycle from the server tick. Before waking, it checks the wake conditions
 * once a second. Once awake, it plays a 240-tick eruption at the heart, then hands growth to
 * FleshSpread and NestEvents and spawns infected near players every 40 ticks. The static eruptT
 * holds the timeline's position and is -1 when idle. Waking sets it to 0, and so does any tick
 * where the flesh is awake but ERUPTED was never recorded, so an unfinished eruption replays from
 * the start after a restart. vent is a separate entry point that takes a block position.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.entity.GardenKin;
import net.zensalio.entity.Infected;
import net.zensalio.entity.InfectedHuman;

/**
 * The flesh: waking it, the eruption timeline at the heart, and ambient
 * infected spawns on infected ground. Gradual growth lives in FleshSpread
 * and NestEvents.
 */
public final class FleshEvents {
    /**
     * Moment recorded when the timeline finishes; while the flesh is awake, its absence is what
     * restarts the eruption in tick.
     */
    static final String ERUPTED = "flesh.erupted";
    /**
     * Persisted game time from which waking is allowed; armed on the first check after the bloom
     * has risen.
     */
    private static final String WAKE_AT = "flesh.wake_at";

    /** Heart geometry, relative to the garden origin. */
    public static final int HEART_X = 82;
    public static final int HEART_Z = 40;
    /**
     * Number of layers in the column; columnLayer ignores layers at or beyond it, and the dust
     * phase places particles between 20% and 90% of this height.
     */
    public static final int COLUMN_HEIGHT = 40;
    /**
     * Base column radius; columnLayer tapers and ripples it, mouth cuts in at this distance on the
     * -X side, and the dust circles at it.
     */
    public static final int COLUMN_R = 4;

    private FleshEvents() {}

    /** Working state for the eruption timeline - -1 = not running. */
    private static int eruptT = -1;

    /**
     * Clears only the in-memory timeline; persisted moments survive, so tick decides whether the
     * eruption must replay.
     */
    static void serverStarted() {
        eruptT = -1;
        FleshInfection.serverStarted();
        HordeEvents.serverStarted();
    }

    /**
     * FleshInfection.flush runs last on every call, even when there is no overworld; HordeEvents
     * ticks whether or not the flesh is awake.
     */
    static void tick(MinecraftServer server, int now) {
        ServerLevel ow = server.overworld();
        if (ow != null) {
            if (!FleshSpread.awake()) {
                // Checked every 20 ticks, once a second, while asleep.
                if (now % 20 == 0) waitToWake(ow);
            } else {
                // Restarts the timeline when awake but never erupted, e.g. after serverStarted
                // reset eruptT mid-eruption.
                if (eruptT < 0 && !HauntState.hasMoment(ERUPTED)) eruptT = 0;
                if (eruptT >= 0) eruptTick(ow);
                FleshSpread.tick(server, now);
                NestEvents.tick(server, now);
                // Ambient spawning runs every 40 ticks, two seconds, including during the
                // eruption.
                if (now % 40 == 0) spawnNear(ow);
            }
            HordeEvents.tick(server, now);
        }
        FleshInfection.flush();
    }

    /* ---- pre-wake: waiting --------------------------------------------- */

    private static void waitToWake(ServerLevel ow) {
        // wakes once the delay has passed and a player is near the heart
        BlockPos o = GardenEvents.origin();
        // Without a garden origin or a risen bloom, the delay timer is not even armed.
        if (o == null || !BloomEvents.risen()) return;
        Long at = HauntState.getNumber(WAKE_AT);
        // The first eligible check only arms the timer 200 ticks ahead and returns; armed at game
        // time 5000, waking is possible from 5200.
        if (at == null) { HauntState.setNumber(WAKE_AT, ow.getGameTime() + 200L); return; }
        if (ow.getGameTime() < at) return;
        BlockPos heart = o.offset(HEART_X, 0, HEART_Z);
        // Needs a live non-spectator within 200 blocks of the heart point, which takes the
        // origin's Y; the distance is measured in three dimensions.
        List<ServerPlayer> near = playersNear(ow, heart, 200);
        if (near.isEmpty()) return;
        wake(ow, heart);
    }

    /**
     * Wakes the flesh with its heart at the ground near the given spot;
     * false if it is already awake.
     */
    public static boolean wake(ServerLevel ow, BlockPos near) {
        // The guard keeps an existing heart position and woken moment from being overwritten.
        if (FleshSpread.awake()) return false;
        // Loads the chunk that holds near (block coordinate >> 4 gives the chunk coordinate) so
        // the ground probe reads real blocks.
        ow.getChunk(near.getX() >> 4, near.getZ() >> 4); // just this chunk, for a clean ground probe
        BlockPos ground = FleshSpread.ground(ow, near.getX(), near.getZ());
        HauntState.setBuilt("flesh_heart", ground);
        HauntState.setNumber("flesh.woken_clock", ow.getOverworldClockTime());
        HauntState.moment("flesh.woken");
        // From here tick runs the timeline from its first step, even if the ERUPTED moment already
        // exists.
        eruptT = 0;
        return true;
    }

    /** Clears the eruption timeline. */
    public static void reset() {
        eruptT = -1;
    }

    /**
     * Only live, non-spectating players count; creative players are included, unlike in spawnNear.
     */
    private static List<ServerPlayer> playersNear(ServerLevel level, BlockPos at, double range) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players())
            if (p.isAlive() && !p.isSpectator() && p.blockPosition().closerThan(at, range))
                out.add(p);
        return out;
    }

    /* ---- the eruption timeline (wake + 12s) ---------------------------- */

    private static void eruptTick(ServerLevel ow) {
        BlockPos h = FleshSpread.heart();
        // With no recorded heart, the timeline is dropped rather than retried.
        if (h == null) { eruptT = -1; return; }
        // eruptT advances only after this check, so an unloaded heart pauses the timeline without
        // skipping any step.
        if (!ow.isLoaded(h)) return;                       // hold until the heart chunk is live
        // t is the step to play now; steps are ticks, so t = 40 is the 2-second mark.
        int t = eruptT++;
        RandomSource r = ow.getRandom();
        Vec3 c = Vec3.atBottomCenterOf(h.above());
        // Gathered fresh each tick within 160 blocks; the darkness, titles, voice lines and
        // first-contact targets all use this list.
        List<ServerPlayer> near = playersNear(ow, h, 160);

        // 0-2s: ground tremor, rumble, expanding biomass
        if (t < 40) {
            // Rumbles every 8 ticks, with pitch rising from 0.5 at t = 0 to 0.812 at t = 39.
            if (t % 8 == 0)
                ow.playSound(null, c.x, c.y, c.z, ModRegistry.FLESH_RUMBLE.get(),
                        SoundSource.BLOCKS, 10f, 0.5f + t * 0.008f);
            // Reach grows from 2 to about 15.7 blocks by t = 39. Six probes lie about 60 degrees
            // apart, each offset by a fixed sine jitter, at 60 to 100% of reach; at t = 20 reach
            // is 9, so probes land 5.4 to 9 blocks out.
            float reach = 2f + t * 0.35f;
            for (int i = 0; i < 6; i++) {
                double a = (i * Math.PI / 3) + Mth.sin(i * 7.1f) * 0.3;
                double d = reach * (0.6 + 0.4 * r.nextDouble());
                BlockPos p = FleshSpread.ground(ow, h.getX() + (int) Math.round(Math.cos(a) * d),
                        h.getZ() + (int) Math.round(Math.sin(a) * d));
                BlockState s = ow.getBlockState(p);
                // Air, existing flesh and blocks with block entities are left alone.
                if (!s.isAir() && !FleshSpread.isFlesh(s) && !s.hasBlockEntity()) {
                    ow.levelEvent(2001, p, Block.getId(s));
                    ow.setBlock(p, ModRegistry.FLESH_MASS.get().defaultBlockState(), 18);
                }
            }
            ow.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                    c.x, c.y, c.z, 12, 2.0, 0.2, 2.0, 0.1);
        }

        // 2.0s: main eruption burst
        if (t == 40) {
            ow.playSound(null, c.x, c.y, c.z, ModRegistry.FLESH_ERUPTION.get(),
                    SoundSource.HOSTILE, 14f, 0.9f);
            ow.sendParticles(ModRegistry.BLOOD_MIST.get(), c.x, c.y + 2, c.z, 80, 3, 2, 3, 0.15);
            ow.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 1, c.z, 1, 0, 0, 0, 0);
            for (ServerPlayer p : near)
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, false, false));
        }

        // 2-3s: the column rising, two layers per tick
        if (t >= 40 && t < 60) {
            // Two layers per tick: t = 40 builds layers 0 and 1, t = 59 builds 38 and 39, so all
            // COLUMN_HEIGHT layers are done in 20 ticks.
            int y0 = (t - 40) * 2;
            for (int dy = y0; dy < y0 + 2; dy++) columnLayer(ow, h, dy);
            ow.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y + y0, c.z, 20, 4, 0.5, 4, 0.3);
            ow.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ModRegistry.FLESH_MASS.get().defaultBlockState()),
                    c.x, c.y + y0, c.z, 16, 3.2, 0.4, 3.2, 0.2);
        }

        // 3-5s: blood-coloured dust around the column
        if (t >= 60 && t < 100 && t % 3 == 0) {
            // Random height along the column and random angle on its base radius, every third
            // tick.
            double y = c.y + COLUMN_HEIGHT * (0.2 + 0.7 * r.nextDouble());
            double a = r.nextDouble() * Math.PI * 2;
            ow.sendParticles(new DustParticleOptions(0xD8A8A0, 2f), c.x + Math.cos(a) * COLUMN_R,
                    y, c.z + Math.sin(a) * COLUMN_R, 10, 0.4, 1.0, 0.4, 0f);
        }

        // 3.5s: mouth opens
        if (t == 70) {
            // The maw is carved at t = 70, after the column finished at t = 59, so there are
            // blocks to cut.
            mouth(ow, h);
            ow.playSound(null, c.x, c.y + 24, c.z, ModRegistry.FLESH_MOUTH_OPEN.get(),
                    SoundSource.HOSTILE, 10f, 0.8f);
        }

        // 5-9s: consume nearby terrain in spreading vein rings
        if (t >= 100 && t < 180) {
            // Integer ring radius: t = 100 gives 0, t = 140 gives 30, t = 179 gives 59. Sixty
            // radii spread over 80 ticks, so some radii are processed twice.
            int ring = ((t - 100) * 60) / 80;
            veinRing(ow, h, ring, r);
            if (t % 10 == 0)
                ow.playSound(null, c.x, c.y, c.z, ModRegistry.FLESH_CREEP.get(),
                        SoundSource.BLOCKS, 6f, 0.6f);
        }

        // 9s: title, music, hiss and voice lines
        if (t == 180) {
            // Only players captured in near at t = 180 see the title and hear the music and the
            // later lines.
            for (ServerPlayer p : near) {
                p.connection.send(new ClientboundSetTitlesAnimationPacket(15, 80, 30));
                p.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.translatable("title.zensalio.flesh.sub").withStyle(ChatFormatting.GRAY)));
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.translatable("title.zensalio.flesh").withStyle(ChatFormatting.DARK_RED)));
                p.playNotifySound(ModRegistry.MUSIC_FLESH_WAKING.get(), SoundSource.RECORDS, 1.0f, 1.0f);
            }
            MinecraftServer server = ow.getServer();
            // The scheduled lines reuse this same near list, so players who arrive later are left
            // out.
            Act2Events.later(server, 60, () -> Act2Events.staticHiss(near, 0.5f));
            Act2Events.later(server, 70, () -> Act2Events.say(near,
                    "that's not the flower. that's what the flower made."));
            Act2Events.later(server, 160, () -> Act2Events.say(near,
                    "it came out of the flower's rot - and it hates what made it. it'll eat this whole world to get at them."));
            Act2Events.later(server, 260, () -> Act2Events.say(near,
                    "and it's coming out of the ground. run."));
            // The chat message goes to every player on the server, not just those near the heart.
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.zensalio.flesh_woken")
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), false);
        }

        // 11s: first contact (three risers, the third goes for garden kin)
        if (t == 220) firstContact(ow, h, near);

        // 12s: done - resume normal spread rendering
        if (t >= 240) {
            // Stopping and recording ERUPTED together means tick will not restart the timeline.
            eruptT = -1;
            HauntState.moment(ERUPTED);
            FleshSpread.redo();                            // one pass onto the newly-risen ground
        }
    }

    /** One Y-layer of the growing column: solid gradient, pustule studding. */
    private static void columnLayer(ServerLevel ow, BlockPos h, int dy) {
        // Layers past the top are ignored.
        if (dy >= COLUMN_HEIGHT) return;
        float t = dy / (float) COLUMN_HEIGHT;
        // The radius tapers by up to 35% with height, ripples by ±18%, and flares at the base by
        // 1.5, 1.0 and 0.5 for dy 0 to 2. At dy = 0 it is 4 + 1.5 = 5.5.
        float rad = COLUMN_R * (1 - t * 0.35f) * (1 + 0.18f * Mth.sin(dy * 0.55f))
                + (dy < 3 ? (1.5f - dy * 0.5f) : 0f);
        // ri bounds the square scan; cells outside the circle are skipped below.
        int ri = (int) Math.ceil(rad);
        for (int dx = -ri; dx <= ri; dx++)
        for (int dz = -ri; dz <= ri; dz++) {
            float d = Mth.sqrt(dx * dx + dz * dz);
            if (d > rad) continue;
            // dy + 1, so layer 0 sits directly on top of the heart block.
            BlockPos p = h.offset(dx, dy + 1, dz);
            // The shell is the outer 1.3-block band; the interior is always plain flesh mass.
            boolean shell = d > rad - 1.3f;
            // The shell pattern is fixed. Veined stone goes where the sine-plus-cosine magnitude
            // exceeds 1.35; otherwise pustules go on layers 3, 10, 17 and so on where dx + dz is
            // divisible by 3; flesh mass fills the rest.
            BlockState s = !shell ? ModRegistry.FLESH_MASS.get().defaultBlockState()
                    : Math.abs(Mth.sin(dx * 1.7f + dy * 0.9f) + Mth.cos(dz * 1.3f - dy * 0.6f)) > 1.35f
                    ? ModRegistry.VEINED_STONE.get().defaultBlockState()
                    : ((dy % 7 == 3) && (Math.abs(dx + dz) % 3 == 0))
                    ? ModRegistry.FLESH_PUSTULE.get().defaultBlockState()
                    : ModRegistry.FLESH_MASS.get().defaultBlockState();
            ow.setBlock(p, s, 18);
        }
    }

    /** Open one side of the column into a maw. */
    private static void mouth(ServerLevel ow, BlockPos h) {
        // The maw faces -X at the base column radius, although the column itself tapers with
        // height.
        int face = -COLUMN_R;
        for (int dy = 14; dy < 30; dy++) {
            float t = (dy - 14) / 16f;
            // Half-width w = round(1.5·sin(tπ)): 0 at dy = 14 and 15, 2 at dy = 22, so the opening
            // spans 1 to 5 blocks in Z.
            int w = (int) Math.round(1.5 * Math.sin(t * Math.PI));
            for (int dz = -w; dz <= w; dz++) {
                // Cuts four blocks deep in X, from face - 1 to face + 2. Only flesh or veined
                // stone is touched, and the innermost column becomes the vent instead of air.
                for (int dx = face - 1; dx <= face + 2; dx++) {
                    BlockPos p = h.offset(dx, dy + 1, dz);
                    if (FleshSpread.isFlesh(ow.getBlockState(p)) || ow.getBlockState(p).is(ModRegistry.VEINED_STONE.get()))
                        ow.setBlock(p, dx == face + 2 ? ModRegistry.MOUTH_VENT.get().defaultBlockState()
                                : Blocks.AIR.defaultBlockState(), 18);
                }
                // lining teeth: bone blocks on the outer face
                BlockPos lip = h.offset(face + 1, dy + 1, w + 1), lip2 = h.offset(face + 1, dy + 1, -w - 1);
                // Bone teeth go on every even layer, one block past each edge of the opening,
                // whatever was there.
                if (dy % 2 == 0) {
                    ow.setBlock(lip, Blocks.BONE_BLOCK.defaultBlockState(), 18);
                    ow.setBlock(lip2, Blocks.BONE_BLOCK.defaultBlockState(), 18);
                }
            }
        }
    }

    /** Ring of creep: surface conversion around the heart clearing. */
    private static void veinRing(ServerLevel ow, BlockPos h, int ring, RandomSource r) {
        // At least 8 sample points, otherwise 6 per block of radius; ring 10 gives 60 points.
        int n = Math.max(8, ring * 6);
        for (int i = 0; i < n; i++) {
            // Each angle gets up to 0.05 radians of jitter, so neighbouring rings do not line up
            // exactly.
            double a = (i * Math.PI * 2 / n) + r.nextDouble() * 0.05;
            BlockPos col = h.offset((int) Math.round(Math.cos(a) * ring), 0, (int) Math.round(Math.sin(a) * ring));
            // Guarded columns are left untouched.
            if (FleshSpread.guarded(col)) continue;
            // top is the highest non-air block from the WORLD_SURFACE heightmap; it and the two
            // blocks below it are tried.
            BlockPos top = ow.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, col).below();
            for (int dy = 0; dy > -3; dy--) {
                BlockPos p = top.above(dy);
                BlockState s = ow.getBlockState(p);
                BlockState to = FleshSpread.convert(s, 2, r.nextFloat());
                // convert returns null for blocks it will not change; an extra one-in-three skip
                // leaves gaps in the creep.
                if (to != null && r.nextInt(3) != 0) {
                    FleshSpread.place(ow, p, s, to);
                    if (r.nextInt(6) == 0)
                        ow.sendParticles(new DustParticleOptions(0xA01A24, 1f), p.getX() + 0.5, p.getY() + 1.1,
                                p.getZ() + 0.5, 2, 0.3, 0.1, 0.3, 0f);
                }
            }
        }
    }

    /** Three risers near the heart, targeting the first nearby player. */
    private static void firstContact(ServerLevel ow, BlockPos h, List<ServerPlayer> near) {
        // All risers target the first nearby player; if there is none they rise with no target.
        ServerPlayer p = near.isEmpty() ? null : near.get(0);
        for (int i = 0; i < 3; i++) {
            // Angles of π - 0.5, π and π + 0.5 put the three risers 8 blocks out on the -X side,
            // the same side as the maw.
            double a = Math.PI + (i - 1) * 0.5;            // an arc of risers
            BlockPos at = FleshSpread.ground(ow, h.getX() + (int) Math.round(Math.cos(a) * 8),
                    h.getZ() + (int) Math.round(Math.sin(a) * 8)).above();
            InfectedHuman e = InfectedHuman.rise(ow, ModRegistry.INFECTED_CIVILIAN.get(), Vec3.atBottomCenterOf(at),
                    (float) Math.toDegrees(a) + 90f, ow.getRandom().nextInt(4), null);
            // A failed rise returns null and that riser is simply skipped.
            if (e != null && p != null) {
                // the third one goes after garden kin if any are close
                e.setTarget(i == 2 ? gardenThingNear(ow, e, p) : p);
            }
        }
    }

    /** A live garden kin within 48 blocks, else the fallback. */
    private static LivingEntity gardenThingNear(ServerLevel ow, LivingEntity from, LivingEntity otherwise) {
        // Returns the first match in the list, not necessarily the closest kin.
        List<LivingEntity> kin = ow.getEntitiesOfClass(LivingEntity.class, from.getBoundingBox().inflate(48),
                e -> e instanceof GardenKin && e.isAlive());
        return kin.isEmpty() ? otherwise : kin.get(0);
    }

    /* ---- ambient spawning ---------------------------------------------- */

    /** Ambient infected spawns on infected ground around players. */
    private static void spawnNear(ServerLevel ow) {
        RandomSource r = ow.getRandom();
        for (ServerPlayer p : ow.players()) {
            // Creative players are skipped here, so they never trigger ambient spawns around
            // themselves.
            if (p.isSpectator() || p.isCreative() || !p.isAlive()) continue;
            int stage = FleshSpread.stageAt(ow, p.blockPosition());
            if (stage == 0) continue;
            // Cap on Infected within 64 blocks of the player's box: stage 1 allows 5, stage 2
            // allows 12, higher stages allow 20.
            int cap = stage == 1 ? 5 : stage == 2 ? 12 : 20;
            int have = ow.getEntitiesOfClass(LivingEntity.class,
                    p.getBoundingBox().inflate(64), e -> e instanceof Infected).size();
            // Past the cap check, stage 1 spawns with chance 1/3 and higher stages with 1/2, on
            // each 40-tick pass.
            if (have >= cap || r.nextInt(stage == 1 ? 3 : 2) != 0) continue;
            for (int tries = 0; tries < 6; tries++) {
                double a = r.nextDouble() * Math.PI * 2;
                // Candidates lie 26 to 46 blocks away horizontally.
                double d = 26 + r.nextDouble() * 20;
                BlockPos col = BlockPos.containing(p.getX() + Math.cos(a) * d, 0, p.getZ() + Math.sin(a) * d);
                // hasChunk keeps the probe out of unloaded chunks; guarded or uninfected columns
                // are rejected.
                if (!ow.hasChunk(col.getX() >> 4, col.getZ() >> 4) || FleshSpread.guarded(col)
                        || FleshSpread.stageAt(ow, col) == 0) continue;
                BlockPos at = FleshSpread.ground(ow, col.getX(), col.getZ()).above();
                // Needs a sturdy floor, two air blocks of headroom, and no player within 22 blocks
                // of the spot, which can include other players nearer than the one being served.
                if (!ow.getBlockState(at.below()).isFaceSturdy(ow, at.below(), Direction.UP)
                        || !ow.getBlockState(at).isAir() || !ow.getBlockState(at.above()).isAir()
                        || ow.getNearestPlayer(at.getX(), at.getY(), at.getZ(), 22, false) != null) continue;
                EntityType<? extends InfectedHuman> type;
                // Cumulative thresholds: civilian 62%, police 12%, soldier 8%, worker 5%,
                // firefighter 4%, paramedic 4%, pharmacist 3%, officer 1.3%, heavy 0.7%.
                float roll = r.nextFloat();
                type = roll < 0.62f ? ModRegistry.INFECTED_CIVILIAN.get()
                        : roll < 0.74f ? ModRegistry.INFECTED_POLICE.get()
                        : roll < 0.82f ? ModRegistry.INFECTED_SOLDIER.get()
                        : roll < 0.87f ? ModRegistry.INFECTED_WORKER.get()
                        : roll < 0.91f ? ModRegistry.INFECTED_FIREFIGHTER.get()
                        : roll < 0.95f ? ModRegistry.INFECTED_PARAMEDIC.get()
                        : roll < 0.98f ? ModRegistry.INFECTED_PHARMACIST.get()
                        : roll < 0.993f ? ModRegistry.INFECTED_OFFICER.get()
                        : ModRegistry.INFECTED_HEAVY.get();
                // At stage 2, 5% of spawns become a mutant; at stage 3 and above, 12%.
                if (stage >= 2 && r.nextFloat() < (stage >= 3 ? 0.12f : 0.05f)) type = mutant(r);
                InfectedHuman e = type.create(ow, EntitySpawnReason.NATURAL);
                // If the type cannot be created, this player's tries end.
                if (e == null) break;
                e.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, r.nextFloat() * 360f, 0f);
                e.finalizeSpawn(ow, ow.getCurrentDifficultyAt(at), EntitySpawnReason.NATURAL, null);
                ow.addFreshEntity(e);
                // Spawns at most one infected per player per pass.
                break;
            }
        }
    }

    private static EntityType<? extends InfectedHuman> mutant(RandomSource r) {
        // Mutant weights out of 100: stalker 25, bloater 22, screamer 15, splitter 15, hive 13,
        // brute 10.
        int k = r.nextInt(100);
        return k < 25 ? ModRegistry.STALKER.get() : k < 47 ? ModRegistry.BLOATER.get()
                : k < 62 ? ModRegistry.SCREAMER.get() : k < 77 ? ModRegistry.SPLITTER.get()
                : k < 90 ? ModRegistry.HIVE.get() : ModRegistry.BRUTE.get();
    }

    /* ---- biome ambience vents ----------------------------------------- */

    /**
     * Vent breathing: with a player within 48 blocks and room above, a vent
     * may exhale blood mist and raise an infected civilian, unless four or
     * more infected are already close by.
     */
    public static void vent(ServerLevel level, BlockPos pos, RandomSource random) {
        // Does nothing before waking or once EndingEvents reports spent.
        if (!FleshSpread.awake() || EndingEvents.spent()) return;
        // Half of the calls are dropped outright.
        if (random.nextInt(2) != 0) return;
        if (level.getNearestPlayer(pos.getX(), pos.getY(), pos.getZ(), 48, true) == null) return;
        if (!level.getBlockState(pos.above()).isAir() || !level.getBlockState(pos.above(2)).isAir()) return;
        // Counts Infected within 24 blocks of the vent block, so a crowded vent stays quiet.
        if (level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(24),
                e -> e instanceof Infected).size() >= 4) return;
        Vec3 at = Vec3.atBottomCenterOf(pos.above());
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), at.x, at.y + 0.3, at.z, 24, 0.4, 0.4, 0.4, 0.06);
        level.sendParticles(new DustParticleOptions(0xB01820, 1.6f),
                at.x, at.y + 0.5, at.z, 20, 0.3, 0.6, 0.3, 0f);
        level.playSound(null, at.x, at.y, at.z, ModRegistry.FLESH_VENT_BREATH.get(), SoundSource.HOSTILE, 1.6f, 0.6f);
        // The rise result is not checked; the mist and sound play even if no civilian appears.
        InfectedHuman.rise(level, ModRegistry.INFECTED_CIVILIAN.get(), at, random.nextFloat() * 360f, random.nextInt(4), null);
    }

}

package net.zensalio.event;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.Driftlight;
import net.zensalio.entity.VoidHand;
import net.zensalio.entity.VoidLamprey;
import net.zensalio.worldgen.HollowStructures;
import net.zensalio.worldgen.PlanCanvas;
import net.zensalio.worldgen.VoidDrift;
import net.zensalio.worldgen.VoidIsland;

/**
 * The Void Isle, and the player's life out on it: building the altar island
 * and the drift around it, catching players who fall off, and the void's
 * creatures, sights and sounds.
 */
public final class VoidEvents {
    private VoidEvents() {}

    public static final ResourceKey<Level> VOID = ResourceKey.create(Registries.DIMENSION, ZensaLio.id("the_void"));

    /** Where the altar island is built. */
    public static final BlockPos ALTAR = new BlockPos(0, 100, 0);
    private static final String BUILT = "void_altar";

    private static final String BACK_HERE = "breach_back_void";

    /** Below this, you're off an island and somewhere you shouldn't be. */
    private static final double CATCH_Y = 62.0;

    /** Moment set once the drift around the altar island has been raised.
     *  {@link #rebuildMast} replaces the old mast if the drift was raised
     *  before {@code MAST_V2} was recorded. */
    private static final String DRIFT = "void_drift";
    private static final String MAST_V2 = "void_mast_v1262";

    /** True while the drift build is in flight. */
    private static boolean raising;

    /** A build in flight when its server stopped never completes, and stranded times are that server's. */
    static void serverStarted() {
        raising = false;
        STRANDED.clear();
    }

    /** The hand currently reaching for each falling player. */
    private static final java.util.Map<java.util.UUID, VoidHand> HANDS = new java.util.HashMap<>();

    /** Per player: how many tick calls they have spent out here (gates the Lamprey). */
    private static final java.util.Map<java.util.UUID, Integer> OUT_HERE = new java.util.HashMap<>();
    private static int nextLamprey = 600;
    /** Per player: when they were first seen out here with the breaches sealed. */
    private static final java.util.Map<java.util.UUID, Integer> STRANDED = new java.util.HashMap<>();
    private static int nextEyes = 1_200;

    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(VOID);
    }

    public static boolean isIn(Entity e) {
        // ResourceKey instances are interned, so == compares them.
        return e.level().dimension() == VOID;
    }

    /**
     * True when the void level exists and no breach altar has been built yet.
     */
    public static boolean leadsHere(MinecraftServer server) {
        if (level(server) == null) return false;
        return HauntState.getBuilt(HollowStructures.SiteKind.BREACH_ALTAR.id) == null;
    }

    /** Whether the return breach opens in the void. */
    public static boolean backIsHere() {
        return HauntState.hasMoment(BACK_HERE);
    }

    /** Records that the return breach opens in the void. */
    static void markBackHere() {
        HauntState.moment(BACK_HERE);
    }

    /**
     * The altar island in the void - built once, all at once, and its
     * position remembered.
     */
    public static BlockPos island(ServerLevel level) {
        BlockPos at = HauntState.getBuilt(BUILT);
        if (at != null) return at;
        // Load the chunks around the island before building it.
        for (int cx = -3; cx <= 3; cx++)
            for (int cz = -3; cz <= 3; cz++)
                level.getChunk(cx, cz);
        // Each canvas mixes the world seed with its own constant, so a world always gets the same
        // layout, and the island, drift and mast draw from different streams.
        PlanCanvas canvas = new PlanCanvas(ALTAR, level.getSeed() ^ 0x5EED0F0DL);
        VoidIsland.draw(canvas);
        canvas.buildNow(level);
        // The position is stored only after the build, so every later call returns at the check
        // above without building again.
        HauntState.setBuilt(BUILT, ALTAR);
        return ALTAR;
    }

    /** Where arrivals come up: four blocks off the altar. */
    public static Vec3 arrival(BlockPos altar) {
        // For ALTAR at (0, 100, 0) this gives (0.5, 100, −3.5), a block centre four blocks toward
        // −z.
        return new Vec3(altar.getX() + 0.5, altar.getY(), altar.getZ() - 4 + 0.5);
    }

    /**
     * Does the void's work every fifth tick while anyone is out here: raising
     * the drift, catching fallers, sending stranded players home, and the
     * void's sights, sounds and creatures.
     */
    static void tick(MinecraftServer server, int now) {
        ServerLevel level = level(server);
        // Everything below runs on every fifth tick only, so per-call counters count in fives:
        // nextEyes = 1200 calls is 6000 ticks, and the OUT_HERE threshold of 240 calls is 1200
        // ticks.
        if (level == null || now % 5 != 0) return;
        List<ServerPlayer> here = level.players();
        // With nobody out here, the per-player maps are emptied. The shared timers nextEyes and
        // nextLamprey keep their counts.
        if (here.isEmpty()) {
            STRANDED.clear();
            OUT_HERE.clear();
            HANDS.clear();
            return;
        }

        BlockPos altar = HauntState.getBuilt(BUILT);
        // Players no longer out here lose their stranded time.
        STRANDED.keySet().removeIf(id -> here.stream().noneMatch(p -> p.getUUID().equals(id)));

        // Raise the drift around the altar island once it exists.
        if (altar != null && !raising && !HauntState.hasMoment(DRIFT)) raiseDrift(level, altar);
        // A drift raised with the old mast - swap in the new one once the
        // mast's chunk is loaded.
        if (altar != null && !raising && HauntState.hasMoment(DRIFT) && !HauntState.hasMoment(MAST_V2)
                && level.isLoaded(altar.offset(VoidDrift.MAST_LAMP[0], 0, VoidDrift.MAST_LAMP[2])))
            rebuildMast(level, altar);

        for (ServerPlayer player : here) {
            if (!player.isAlive() || player.isSpectator()) continue;
            // Off the island and falling: let something catch you.
            if (player.getY() < CATCH_Y && altar != null && !player.getAbilities().flying) caught(level, player, altar);

            OUT_HERE.merge(player.getUUID(), 1, Integer::sum);
            // With the breaches sealed, nobody may stay: warn, then send home.
            if (Act2Events.breachesSealed()) {
                Integer since = STRANDED.putIfAbsent(player.getUUID(), now);
                // since and now are both multiples of 5, so elapsed steps in fives and hits 40
                // exactly once. The warning comes 40 ticks after the player is first seen, and the
                // trip home comes 80 ticks after that.
                int elapsed = now - (since == null ? now : since);
                if (elapsed == 40)
                    Act2Events.say(java.util.List.of(player),
                            "you can't stay out here. not with it shut.");
                else if (elapsed >= 120) {
                    STRANDED.remove(player.getUUID());
                    home(server, player);
                }
            } else STRANDED.remove(player.getUUID());
        }

        // Now and then, far out in the dark, a pair of eyes opens on someone.
        if (--nextEyes <= 0) {
            nextEyes = 240 + level.getRandom().nextInt(240);
            // Any player in the level can be picked, including spectators and dead players.
            ServerPlayer player = here.get(level.getRandom().nextInt(here.size()));
            eyes(level, player);
        }
        // Lights, and now and then the Lamprey, once the drift stands.
        if (altar != null && now % 100 == 0 && HauntState.hasMoment(DRIFT)) populate(level, here, altar);

        // The island's small sounds - a radio, or a music box.
        if (altar != null && now % 20 == 0) islandSounds(level, here, altar);

        // Keep the return breach open while it leads here.
        if (now % 100 == 0 && backIsHere() && !Act2Events.breachesSealed())
            Act2Events.keepBreach(level, here, HauntState.getBreachBack(), 1);
    }

    /** A player is falling below the island: send the hand for them, or,
     *  if it can't come, pull them up at once. */
    private static void caught(ServerLevel level, ServerPlayer player, BlockPos altar) {
        VoidHand coming = HANDS.get(player.getUUID());
        // While a live hand is on its way, no second one is sent. Below y 2 the hand is dropped
        // and the player is teleported instead.
        if (coming != null && !coming.isRemoved()) {
            // The hand is still on its way: if they fall too far first, take them up at once.
            if (player.getY() < 2) {
                coming.discard();
                HANDS.remove(player.getUUID());
                caughtAtOnce(level, player, altar);
            }
            return;
        }
        // Already riding something (the hand included): leave them be.
        if (player.isPassenger()) return;
        // Find where on the nearest island the ground runs out; the hand
        // sets the player down there.
        Vec3[] down = setDownFor(level, altar, player.position());
        VoidHand hand = ModRegistry.VOID_HAND.get().create(level, EntitySpawnReason.EVENT);
        // create may give no entity; the player is then pulled up at once rather than left
        // falling. setDownFor always returns an array.
        if (hand == null || down == null) {
            caughtAtOnce(level, player, altar);
            return;
        }
        hand.sendFor(player, down[0], down[1]);
        level.addFreshEntity(hand);
        HANDS.put(player.getUUID(), hand);
    }

    /** The same catch, without the hand: a teleport to the arrival point. */
    private static void caughtAtOnce(ServerLevel level, ServerPlayer player, BlockPos altar) {
        Vec3 to = arrival(altar);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            ModRegistry.VOID_CATCH.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
        // The empty relative set makes the position absolute, and pitch 0 levels the player's
        // view.
        player.teleportTo(level, to.x, to.y, to.z, java.util.Set.of(),
            player.getYRot(), 0.0F, true);
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.DARKNESS, 60, 0, false, false));
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.SLOWNESS, 60, 1, false, false));
        // The fall costs 4 health (two hearts), taken as an out-of-world fall. The 60-tick effects
        // last 3 seconds, and amplifier 1 is Slowness II.
        player.hurtServer(level, level.damageSources().fellOutOfWorld(), 4.0F);
        // The landing, heard and seen where they come up.
        level.playSound(null, to.x, to.y, to.z, ModRegistry.VOID_CATCH.get(),
            SoundSource.PLAYERS, 1.0F, 0.8F);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SQUID_INK,
            to.x, to.y + 1.0, to.z, 30, 0.4, 0.8, 0.4, 0.02);
        player.sendSystemMessage(Component.literal("Something caught you in the dark, and dragged you back up.")
            .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), true);
    }

    /** Sends a player back to the overworld: by the breach if there is one,
     *  otherwise to the world spawn. */
    private static void home(MinecraftServer server, ServerPlayer player) {
        net.minecraft.server.level.ServerLevel overworld = server.overworld();
        double[] src = HauntState.getBreach();
        Vec3 to;
        if (src != null)
            to = Act2Events.safeNear(overworld, new Vec3(src[0], src[1], src[2]));
        else {
            BlockPos spawn = overworld.getRespawnData().pos();
            to = Vec3.atBottomCenterOf(overworld.getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn));
        }
        player.teleportTo(overworld, to.x, to.y, to.z, java.util.Set.of(),
            player.getYRot(), 0.0F, true);
        player.resetFallDistance();
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.DARKNESS, 50, 0, false, false));
        overworld.playSound(null, to.x, to.y, to.z, ModRegistry.BREACH_PASS.get(),
            SoundSource.PLAYERS, 1.2F, 0.8F);
    }

    /** Replaces an old mast: its standing parts come off by block kind, then
     *  the new frame is built, with a chain run if that spot is clear. */
    private static void rebuildMast(net.minecraft.server.level.ServerLevel level, BlockPos altar) {
        // The moment is recorded before any block changes, so the swap runs at most once, even if
        // it is interrupted.
        HauntState.moment(MAST_V2);
        // Only the kinds of block the old mast was made of.
        java.util.Set<String> old = java.util.Set.of("iron_bars", "redstone_lamp", "redstone_block",
            "red_stained_glass", "lightning_rod", "iron_chain");
        for (int[] off : VoidDrift.oldMastBlocks()) {
            BlockPos at = altar.offset(off[0], off[1], off[2]);
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(at);
            String id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
            // Standing parts only: horizontal chains stay.
            boolean standing = !state.hasProperty(net.minecraft.world.level.block.RotatedPillarBlock.AXIS)
                || state.getValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS)
                    == net.minecraft.core.Direction.Axis.Y;
            if (old.contains(id) && standing)
                level.setBlock(at, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
        }
        PlanCanvas canvas = new PlanCanvas(altar, level.getSeed() ^ 0x3A57L);
        VoidDrift.mastFrame(canvas);
        // The chain run - only where that spot is air.
        if (level.getBlockState(altar.offset(VoidDrift.MAST_LAMP[0] - 1, VoidDrift.MAST[1] + 4, 60)).isAir())
            canvas.put(VoidDrift.MAST_LAMP[0] - 1, VoidDrift.MAST[1] + 4, 60, "iron_chain[axis=x]");
        canvas.buildNow(level);
    }

    /**
     * Raise the drift around the altar island, once; when the build is done,
     * furnish it.
     */
    private static void raiseDrift(net.minecraft.server.level.ServerLevel level, BlockPos altar) {
        raising = true;
        // The drift is built with the new mast, so it never needs the swap.
        HauntState.moment(MAST_V2);
        PlanCanvas canvas = new PlanCanvas(altar, level.getSeed() ^ 0xD71F7L);
        VoidDrift.draw(canvas);
        // raising is set before the build and cleared in its completion callback, or at the next
        // server start, so later ticks never start a second drift build while one is in flight.
        // The flag is not saved: if
        // the server stops mid-build, DRIFT was never recorded, so the drift is raised again on
        // the next run.
        canvas.build(level, () -> {
            raising = false;
            HauntState.moment(DRIFT);
            furnishDrift(level, altar);
        });
    }

    /** Fills the drift's empty chests with their loot tables (and a book
     *  for some), and puts books on its lecterns. */
    private static void furnishDrift(net.minecraft.server.level.ServerLevel level, BlockPos altar) {
        // Seeding from the world seed and the altar position gives the same loot seeds every time
        // for one world.
        java.util.Random rng = new java.util.Random(level.getSeed() ^ altar.asLong());
        for (Object[] chest : VoidDrift.CHESTS) {
            BlockPos at = altar.offset((Integer) chest[0], (Integer) chest[1], (Integer) chest[2]);
            // Only chests with no loot table that are still empty are filled. A chest filled
            // before has a table set, so running this again changes nothing.
            if (level.getBlockEntity(at) instanceof net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity c
                    && c.getLootTable() == null && c.isEmpty()) {
                c.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ZensaLio.id("chests/" + chest[4])),
                    rng.nextLong());
                // Some chests also hold the book that belongs to their island.
                String[] page = switch ((String) chest[4]) {
                    case "void_room" -> ROOM_LETTER;
                    case "void_graves" -> GRAVEDIGGER;
                    case "void_nest" -> WATCHER_NEST;
                    default -> null;
                };
                // Slot 13 is the middle of a 27-slot chest.
                if (page != null) c.setItem(13, MansionEvents.book(page));
                c.setChanged();
            }
        }
        for (Object[] lec : VoidDrift.LECTERNS) {
            BlockPos at = altar.offset((Integer) lec[0], (Integer) lec[1], (Integer) lec[2]);
            lectern(level, at, "mast".equals(lec[4]) ? MAST_LOG : ROOM_DIARY, (String) lec[3]);
        }
    }

    /** Places a lectern if the spot is free, and lays the book on it unless
     *  it already has one. */
    private static void lectern(net.minecraft.server.level.ServerLevel level, BlockPos p,
                                String[] text, String facing) {
        net.minecraft.world.level.block.state.BlockState s = level.getBlockState(p);
        if (!s.is(net.minecraft.world.level.block.Blocks.LECTERN)) {
            // Any other solid block at the spot leaves the lectern out altogether.
            if (!s.isAir() && !s.canBeReplaced()) return;
            s = net.minecraft.world.level.block.Blocks.LECTERN.defaultBlockState()
                .setValue(net.minecraft.world.level.block.LecternBlock.FACING,
                    net.minecraft.core.Direction.byName(facing));
            level.setBlock(p, s, 3);
        }
        // A lectern that already holds a book keeps it.
        if (s.getValue(net.minecraft.world.level.block.LecternBlock.HAS_BOOK)) return;
        level.setBlock(p, s.setValue(net.minecraft.world.level.block.LecternBlock.HAS_BOOK, true), 3);
        if (level.getBlockEntity(p) instanceof net.minecraft.world.level.block.entity.LecternBlockEntity lectern)
            lectern.setBook(MansionEvents.book(text));
    }

    /** The void's islands in altar-local terms; index 0 is the altar island. */
    private static final int[][] ISLANDS = {
        {0, -1, 0}, VoidDrift.ROOM, VoidDrift.GRAVES, VoidDrift.MAST, VoidDrift.NEST
    };

    /** Picks the island whose centre is nearest where the player fell, and
     *  walks outward from that centre toward them to find where its ground
     *  runs out. Returns {setDown point, outward direction}; the set-down
     *  point is a standable spot just inside the edge, or the arrival point
     *  if none is found. */
    static Vec3[] setDownFor(net.minecraft.server.level.ServerLevel level, BlockPos altar, Vec3 fell) {
        int best = 0; double bestD = Double.MAX_VALUE;
        // Before the drift is raised, only the altar island exists.
        boolean drift = HauntState.hasMoment(DRIFT);
        // Only the altar island is considered until DRIFT is recorded.
        for (int i = 0; i < (drift ? ISLANDS.length : 1); i++) {
            double dx = fell.x - (altar.getX() + ISLANDS[i][0] + 0.5);
            double dz = fell.z - (altar.getZ() + ISLANDS[i][2] + 0.5);
            double d = dx * dx + dz * dz;
            if (d < bestD) { bestD = d; best = i; }
        }
        int[] il = ISLANDS[best];
        Vec3 centre = new Vec3(altar.getX() + il[0] + 0.5, altar.getY() + il[1], altar.getZ() + il[2] + 0.5);
        Vec3 out = new Vec3(fell.x - centre.x, 0, fell.z - centre.z);
        // A fall right over the centre has no direction of its own, so +z is used.
        out = out.lengthSqr() < 1e-3 ? new Vec3(0, 0, 1) : out.normalize();

        // March outward until several consecutive samples have no ground,
        // so a single gap isn't taken for the edge.
        double lastR = -1; int misses = 0;
        // The walk runs from 0 to 40 in half-block steps, 81 samples. Gaps before the first ground
        // are ignored. After ground has been seen, 7 misses in a row (3.5 blocks) count as the
        // edge, so a narrower gap does not.
        for (double r = 0; r <= 40.0; r += 0.5) {
            int topY = groundAt(level, centre.add(out.scale(r)), (int) centre.y);
            if (topY != Integer.MIN_VALUE) { lastR = r; misses = 0; }
            else if (lastR >= 0 && ++misses > 6) break;
        }
        // Step back from the edge to the first sample standing on ground.
        for (double back = 1.5; lastR >= 0 && back <= lastR; back += 0.5) {
            Vec3 at = centre.add(out.scale(lastR - back));
            int topY = groundAt(level, at, (int) centre.y);
            if (topY != Integer.MIN_VALUE)
                return new Vec3[] {
                    new Vec3(Math.floor(at.x) + 0.5, topY + 1.0, Math.floor(at.z) + 0.5), out };
        }
        // Nothing standable found - use the arrival point.
        Vec3 spot = arrival(altar);
        return new Vec3[] { spot, out };
    }

    /** Y of the topmost solid block under {@code p}, searched from nine above
     *  to nine below {@code padY}, if feet and head fit above it;
     *  {@code MIN_VALUE} otherwise. */
    private static int groundAt(net.minecraft.server.level.ServerLevel level, Vec3 p, int padY) {
        net.minecraft.core.BlockPos.MutableBlockPos m = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int y = padY + 9; y >= padY - 9; y--) {
            m.set(Math.floor(p.x), y, Math.floor(p.z));
            net.minecraft.world.level.block.state.BlockState s = level.getBlockState(m);
            // Air, blocks that are not full solid renders, and blocks holding any fluid are passed
            // over. The first block that passes is the topmost one and is the only one judged.
            if (s.isAir() || !s.isSolidRender() || !s.getFluidState().isEmpty()) continue;
            // Standable, not merely solid: feet and head must be clear over it.
            net.minecraft.world.level.block.state.BlockState f1 = level.getBlockState(m.above());
            net.minecraft.world.level.block.state.BlockState f2 = level.getBlockState(m.above().above());
            // If the topmost solid block has no headroom, the column is rejected outright instead
            // of searching lower, so a spot under a roof never counts as ground.
            if (!f1.getCollisionShape(level, m.above()).isEmpty()
                || !f2.getCollisionShape(level, m.above().above()).isEmpty()
                || !f1.getFluidState().isEmpty()) return Integer.MIN_VALUE;
            return y;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * While the drift stands: keeps a few driftlights around the islands,
     * and now and then sends a Lamprey up out of the black pool once a
     * player has been out here a while.
     */
    private static void populate(net.minecraft.server.level.ServerLevel level, java.util.List<ServerPlayer> here,
                                 BlockPos altar) {
        // The box reaches 130 blocks out horizontally and 70 vertically from the altar block. Both
        // the light count and the Lamprey count use it.
        net.minecraft.world.phys.AABB all = new net.minecraft.world.phys.AABB(altar).inflate(130, 70, 130);
        int lights = level.getEntitiesOfClass(Driftlight.class, all, LivingEntity::isAlive).size();
        if (lights < 12) {
            int[] il = ISLANDS[level.getRandom().nextInt(ISLANDS.length)];
            double a = level.getRandom().nextDouble() * Math.PI * 2;
            // Lights spawn 7–21 blocks from an island centre, 2–10 blocks above it, and only into
            // three stacked air blocks.
            double r = 7 + level.getRandom().nextDouble() * 14;
            BlockPos at = BlockPos.containing(altar.getX() + il[0] + Math.cos(a) * r,
                altar.getY() + il[1] + 2 + level.getRandom().nextInt(9),
                altar.getZ() + il[2] + Math.sin(a) * r);
            if (level.isLoaded(at) && level.getBlockState(at).isAir()
                && level.getBlockState(at.above()).isAir() && level.getBlockState(at.above(2)).isAir()) {
                Driftlight e =
                    ModRegistry.DRIFTLIGHT.get().create(level, EntitySpawnReason.EVENT);
                if (e != null) {
                    e.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                        level.getRandom().nextFloat() * 360.0F, 0.0F);
                    e.setHome(altar.offset(il[0], il[1] + 5, il[2]));
                    level.addFreshEntity(e);
                }
            }
        }

        // The Lamprey - from the black pool, only once someone has been out
        // here a while, and no more than the cap.
        if (level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) return;
        // Each populate call is 20 tick calls (100 ticks) apart, so subtracting 20 keeps
        // nextLamprey in tick calls. 600 becomes about 3000 ticks, and a reset to 900–1799 becomes
        // 4500–8995 ticks. Once the counter is at or below zero it stays there, and every later
        // populate retries until line 462 resets it.
        if ((nextLamprey -= 20) > 0) return;
        boolean settled = false;
        for (ServerPlayer p : here) settled |= OUT_HERE.getOrDefault(p.getUUID(), 0) > 240;
        int lampreys = level.getEntitiesOfClass(VoidLamprey.class, all, LivingEntity::isAlive).size();
        // The cap grows with the crowd: one player allows 2 Lampreys, and three or more allow 4.
        // Returning here skips the timer reset, so the spawn is tried again on the next populate.
        if (!settled || lampreys >= Math.min(4, 1 + here.size())) return;
        BlockPos pool = altar.offset(VoidDrift.POOL[0], VoidDrift.POOL[1], VoidDrift.POOL[2]);
        if (!level.isLoaded(pool)) return;
        VoidLamprey e =
            ModRegistry.VOID_LAMPREY.get().create(level, EntitySpawnReason.EVENT);
        if (e != null) {
            // The Lamprey starts half a block below the pool block, facing up at pitch −60, with
            // an upward push.
            e.snapTo(pool.getX() + 0.5, pool.getY() - 0.5, pool.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0F, -60.0F);
            e.setHome(pool.above(6));
            e.setDeltaMovement(0, 0.55, 0); // come up out of the black water
            level.addFreshEntity(e);
            level.playSound(null, pool.getX() + 0.5, pool.getY(), pool.getZ() + 0.5,
                ModRegistry.LAMPREY_SURFACE.get(), SoundSource.HOSTILE, 2.5F, 0.9F);
            // A spray of water and a boil of bubbles off the pool.
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH,
                pool.getX() + 0.5, pool.getY() + 0.9, pool.getZ() + 0.5, 40, 0.8, 0.2, 0.8, 0.2);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.BUBBLE_POP,
                pool.getX() + 0.5, pool.getY() + 0.9, pool.getZ() + 0.5, 20, 1.2, 0.1, 1.2, 0.05);
        }
        nextLamprey = 900 + level.getRandom().nextInt(900);
    }

    /** Now and then, while the drift stands, a radio or a music box sounds
     *  from its spot - if a player is near enough to hear it. */
    private static void islandSounds(net.minecraft.server.level.ServerLevel level,
                                     java.util.List<ServerPlayer> here, BlockPos altar) {
        // Each call is 20 ticks apart, and a 1-in-9 roll gives about one sound per 180 ticks. At
        // most one plays per call, and only when some player is within 56 blocks.
        if (!HauntState.hasMoment(DRIFT) || level.getRandom().nextInt(9) != 0) return;
        boolean radio = level.getRandom().nextBoolean();
        int[] spot = radio ? new int[]{6, 4, 60} : new int[]{49, 4, -15};
        double x = altar.getX() + spot[0] + 0.5, y = altar.getY() + spot[1], z = altar.getZ() + spot[2] + 0.5;
        for (ServerPlayer p : here) {
            if (p.distanceToSqr(x, y, z) < 56 * 56) {
                level.playSound(null, x, y, z,
                    radio ? ModRegistry.VOID_RADIO.get() : ModRegistry.VOID_MUSIC_BOX.get(),
                    SoundSource.AMBIENT, radio ? 1.4F : 1.1F, 1.0F);
                return;
            }
        }
    }

    /**
     * Two red eyes open far out in the dark, shown only to the given player:
     * each an almond outline of dust with a slit pupil, opening, holding and
     * closing over eight frames.
     */
    private static void eyes(net.minecraft.server.level.ServerLevel level, ServerPlayer player) {
        double a = level.getRandom().nextDouble() * Math.PI * 2;
        // The eyes open 46–64 blocks out horizontally, from 6 below to 14 above the player's eye
        // level. across is perpendicular to that direction, so the two eyes sit side by side, 10
        // blocks apart.
        double r = 46 + level.getRandom().nextDouble() * 18;
        Vec3 centre = new Vec3(player.getX() + Math.cos(a) * r,
            player.getEyeY() + (level.getRandom().nextDouble() - 0.3) * 20,
            player.getZ() + Math.sin(a) * r);
        Vec3 across = new Vec3(-Math.sin(a), 0, Math.cos(a));
        net.minecraft.server.MinecraftServer server = level.getServer();
        level.playSound(null, centre.x, centre.y, centre.z, ModRegistry.VOID_WATCH.get(),
            SoundSource.AMBIENT, 6.0F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        for (int t = 0; t < 8; t++) {
            final int frame = t;
            Act2Events.later(server, t * 6, () -> {
                // how open the lids are: opening, held, closing
                float open = frame < 2 ? (frame + 1) / 3f : frame > 5 ? (8 - frame) / 3f : 1f;
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 c = centre.add(across.scale(side * 5.0));
                    for (int i = 0; i < 40; i++) {
                        double th = i / 40.0 * Math.PI * 2;
                        double x = Math.cos(th) * 3.2, y = Math.sin(th) * 1.6 * open;
                        Vec3 p = c.add(across.scale(x)).add(0, y, 0);
                        // Passing the player sends these particles to that player alone.
                        level.sendParticles(player,
                            new net.minecraft.core.particles.DustParticleOptions(0xD01010, 3.2F),
                            true, true, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                    }
                    // The pupil is drawn only when the lids are more than half open, in frames 1
                    // through 6.
                    if (open > 0.5f) for (int i = 0; i < 8; i++) {
                        double y = (i / 7.0 - 0.5) * 2.6 * open;
                        level.sendParticles(player,
                            new net.minecraft.core.particles.DustParticleOptions(0xFF5020, 2.6F),
                            true, true, c.x, c.y + y, c.z, 1, 0, 0, 0, 0);
                    }
                }
            });
        }
    }

    // ---- Books ----

    static final String[] ROOM_DIARY = { "A Diary, Left Open", "(no name in it)",
        "Tuesday.\nThe floor has started creaking at night where nobody is walking. From the corner by the wardrobe to the bed, and back. I have moved the bed.",
        "Wednesday.\nThe creaking goes to where the bed is now.\n\nThe wallpaper by the window is damp, and warm. I put my hand on it and something on the other side put its hand on it too.",
        "Thursday.\nThere was a red light in the window. Not in the street. In the window, as if the glass itself had a crack in it and the crack went a long way back.\n\nThe clock stopped at eleven.",
        "Friday.\nThe floor tipped.\n\nI am writing this because the rest of the house is gone and this corner is not and I don't know what is under it. It is dark under it. It is dark all round.\n\nThe lamp is still lit. I'll keep it lit." };
    static final String[] ROOM_LETTER = { "An Unfinished Letter", "(the same hand as the diary)",
        "To whoever finds this room.\n\nThere is no door. I looked for a long time. There is the bed and the wardrobe and the table, and past the edge of the rug there is nothing, and in the nothing there are lights that drift like jellyfish.",
        "Something long goes round and round in the dark with a little lamp of its own. I thought it was another room, lit, far off. It isn't.\n\nIf you fall, don't be afraid of the hand. The hand is the only kind thing out here." };
    static final String[] MAST_LOG = { "Station Log", "the night operator",
        "STATION LOG\n\n02:10 Carrier on 6.66. No station licensed there.\n02:14 Voice under the carrier, counting. Counting down.\n02:31 Mast lamp flickering. Replaced the bulb. Still flickering.",
        "02:40 The TV in the shed came on by itself. Same channel as the radio. The man on it has a television where his head should be. He looked at me.\n02:41 He knows the frequency. He is coming up it.",
        "03:00 Static.\n03:00 Static.\n03:00 The mast is still up and the lamp is still on and there is no ground under the shed any more. Keeping the lamp on. Someone might steer by it.\n\nThe counting stopped. It got to one.",
        "(written across the bottom, later, in pencil)\n\nif you can read this - the red light is the way back to the altar. keep it on your left as you go and the bridge will take you." };
    static final String[] GRAVEDIGGER = { "Gravedigger's Book", "Amos, sexton",
        "Plot 12. Plot 13. Plot 14.\nAll the new ones in the north row came up loose this week. Not dug up. Loose. As if the ground under them had let go of them.",
        "I filled them in again. I filled them in again. The fourth time I put my ear to the earth, and it was hollow under. Hollow all the way down.\n\nThe coffins in the north row are knocking.",
        "Last entry.\nThe north row is gone and the earth with it, and I went with the earth. The mausoleum came too. I am in it.\n\nWhoever they buried here, they never wanted to stay put. Now none of us has to." };
    static final String[] WATCHER_NEST = { "Of What Swims Out Here", "the Watcher",
        "the long things come up out of the black pool, where the big one died. they eat what falls. they will help it fall: they bite, and they pull you out over the dark, and let go.\n\nhit them hard and they let go sooner.",
        "the lights are harmless. they drift where there is ground, and light it. their jelly is good to eat if you are afraid of falling.\n\ntheir light keeps the long ones off. the long ones go round it.",
        "and the hand.\nthe hand was here before the breach. it was here before the island. it catches everything that falls.\n\ni don't know why. i don't know whose it is. i know it has never once let anything go." };

    /** A player's first arrival: a static hiss, then a few lines spaced out
     *  over the walk, said to that player alone. */
    static void firstArrival(net.minecraft.server.MinecraftServer server, ServerPlayer player) {
        java.util.List<ServerPlayer> to = java.util.List.of(player);
        Act2Events.later(server, 50, () -> Act2Events.staticHiss(to, 0.7F));
        Act2Events.later(server, 70, () -> Act2Events.say(to, "careful. there's no ground out here but this."));
        Act2Events.later(server, 150, () -> Act2Events.say(to,
            "this is where they came up from. the breach tore this bit off with it."));
        // The altar line is left out once act two has begun. The rest are spaced from 50 to 520
        // ticks after arrival.
        if (!HauntState.isAct2())
            Act2Events.later(server, 240, () -> Act2Events.say(to, "the altar's sleeping. wake it. empty hands."));
        Act2Events.later(server, 320, () -> Act2Events.say(to, "and don't look too long at the dark. it looks back."));
        // The rest of the drift is named later, once the walk is under way.
        Act2Events.later(server, 430, () -> Act2Events.say(to,
            "it didn't only tear this bit off. there's more out there - a house, a graveyard, the radio mast."));
        Act2Events.later(server, 520, () -> Act2Events.say(to,
            "the bridges and the stones will get you across. if you fall, something will catch you. it always does."));
    }
}

package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.StomachBlocks;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.GreatBloom;

/**
 * The Great Bloom's stomach: a cavity grown below the bloom (or at a fixed spot in the bloom
 * dimension), the swallowing that drops players into it, the wounds they cut into its walls,
 * and the retch that spits them back out.
 */
public final class BloomStomach {
    // ---- the cavity, built once per level ----
    private static final String RISEN_AT = "bloom_stomach", ABYSS_AT = "bloom_stomach_abyss";
    /** Where the stomach grows when the bloom is in mode 0. */
    private static final BlockPos ABYSS_CENTER = new BlockPos(0, 40, 1600);
    /**
     * Outside mode 0, the stomach center lies this many blocks below the bloom.
     */
    private static final int RISEN_DEPTH = 27;
    // cavity radii: half-widths on X and Z, heights above and below the center, and the wall thickness
    private static final double AX = 7.5, AZ = 6.5, UP = 5.5, DOWN = 4.6, SHELL = 2.4;

    public static final int FLOOR = 3;         // the acid floor lies FLOOR below the center
    public static final int RETCH_AT = 10;     // wounds before it heaves everyone back out

    public static final ResourceKey<DamageType> ACID =
            ResourceKey.create(Registries.DAMAGE_TYPE, ZensaLio.id("stomach_acid"));
    private static final ResourceKey<LootTable> REMAINS_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZensaLio.id("gameplay/bloom_stomach_remains"));

    /** Per-level: {wound count, last wound tick, last retch tick}. Kept in memory only. */
    private static final Map<ResourceKey<Level>, int[]> STATE = new HashMap<>();
    /** Swallowed player -> server tick when they went down. */
    private static final Map<UUID, Integer> DOWN_AT = new HashMap<>();
    /**
     * Maps a swallowed player to the tick of their next ambient gurgle.
     */
    private static final Map<UUID, Integer> NEXT_GURGLE = new HashMap<>();

    private BloomStomach() {
    }

    /**
     * Only the overworld and the bloom dimension have a stomach; every other level gets null, and
     * callers treat that as no stomach.
     */
    private static String key(ServerLevel level) {
        if (level.dimension() == Level.OVERWORLD) return RISEN_AT;
        return level.dimension() == BloomEvents.BLOOM ? ABYSS_AT : null;
    }

    /** The stomach's center on this level, or null if it has not been grown. */
    public static BlockPos built(ServerLevel level) {
        String k = key(level);
        return k == null ? null : HauntState.getBuilt(k);
    }

    /** The cavity's bounds. */
    private static AABB box(BlockPos c) {
        // The box runs from the acid floor, 3 below the center, up to the cavity top. The +1 on
        // the upper bounds takes in the full width of the last block.
        return new AABB(c.getX() - AX, c.getY() - 3, c.getZ() - AZ,
                c.getX() + AX + 1, c.getY() + UP + 1, c.getZ() + AZ + 1);
    }

    /**
     * False on the client side and before the stomach exists.
     */
    public static boolean inside(Entity e) {
        return e.level() instanceof ServerLevel sl
                && built(sl) instanceof BlockPos c && box(c).contains(e.position());
    }

    /**
     * Spectators and dead players never count as inside.
     */
    private static List<ServerPlayer> playersIn(ServerLevel level, BlockPos c) {
        AABB b = box(c);
        var out = new ArrayList<ServerPlayer>();
        for (ServerPlayer p : level.players())
            if (p.isAlive() && !p.isSpectator() && b.contains(p.position())) out.add(p);
        return out;
    }

    private static double sq(double x) {
        return x * x;
    }

    private static int hash(int x, int y, int z) {
        // Multiplications wrap on overflow. The result only has to repeat for the same cell, so
        // grow and the remains search see the same ribs.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        // Masking the sign bit keeps the value non-negative, so hash % 4 stays within 0..3.
        return (h ^ (h >>> 15)) & 0x7fffffff;
    }

    /** 0 untouched, 1 wall, 2 open air, 3 acid, 4 throat. Pure. */
    private static int cell(int dx, int dy, int dz) {
        // Below the center the cavity uses the shorter DOWN radius, so the ellipsoid is flatter
        // underneath than above.
        double ry = dy >= 0 ? UP : DOWN;
        double v = sq(dx / AX) + sq(dy / ry) + sq(dz / AZ);   // the cavity
        double vo = sq(dx / (AX + SHELL)) + sq(dy / (ry + SHELL)) + sq(dz / (AZ + SHELL)); // + shell
        // The throat is a 3x3 plug one layer above the cavity top, at floor(5.5) + 1 = 6. It is
        // tested first, so it wins even though it lies outside the cavity ellipsoid.
        boolean throat = dy == (int) Math.floor(UP) + 1 && Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
        if (throat) return 4;
        // Cells outside the cavity or below the acid layer become wall if they still fall inside
        // the thicker shell ellipsoid; otherwise they are left untouched (0).
        if (v > 1 || dy < -FLOOR) return vo <= 1 ? 1 : 0;
        // The floor layer holds an acid pool with half-widths of 4.4 on X and AZ - FLOOR = 3.5 on
        // Z. The rest of that layer is wall, which leaves a dry ledge around the pool.
        if (dy == -FLOOR) return sq(dx / 4.4) + sq(dz / (AZ - FLOOR)) <= 1 ? 3 : 1;
        // Ribs appear only near the cavity edge, from one below the center upward, on about a
        // quarter of the cells picked by hash. The central 3x3 column is kept clear so nothing
        // blocks the drop from the throat.
        if (v > 0.78 && dy >= -1 && hash(dx, dy, dz) % 4 == 0
                && (Math.abs(dx) > 1 || Math.abs(dz) > 1)) return 1;        // shell ribs
        return 2;
    }

    /** Carve the cavity (wall shell, acid floor, throat), then place remains, bones and skulls
     *  on the floor. */
    private static void grow(ServerLevel level, BlockPos c) {
        BlockState wall = ModRegistry.STOMACH_WALL.get().defaultBlockState();
        BlockState acid = ModRegistry.STOMACH_ACID.get().defaultBlockState();
        BlockState throat = ModRegistry.STOMACH_THROAT.get().defaultBlockState();
        // The loop bounds cover the shell with one block to spare. Example on X: ceil(7.5 + 2.4) +
        // 1 = 11.
        int bx = (int) Math.ceil(AX + SHELL) + 1, bz = (int) Math.ceil(AZ + SHELL) + 1,
                up = (int) Math.ceil(UP + SHELL) + 1, down = (int) Math.ceil(DOWN + SHELL) + 1;
        var p = new BlockPos.MutableBlockPos();
        for (int dx = -bx; dx <= bx; dx++)
            for (int dz = -bz; dz <= bz; dz++)
                for (int dy = -down; dy <= up; dy++) {
                    int k = cell(dx, dy, dz);
                    if (k == 0) continue;                   // outside the shell: left as is
                    p.set(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
                    // Block entities are removed first so none is left behind under the new block.
                    if (level.getBlockEntity(p) != null) level.removeBlockEntity(p);
                    // Flag 18 sends the change to clients but skips neighbour shape updates, so
                    // carving does not set off updates across a half-built cavity.
                    level.setBlock(p, k == 1 ? wall : k == 3 ? acid : k == 4 ? throat
                            : Blocks.AIR.defaultBlockState(), 18);
                }
        // one remains block per diagonal quadrant, on the floor and facing the center
        for (int q = 0; q < 4; q++) {
            // Angles of 45, 135, 225 and 315 degrees give one ray per diagonal quadrant.
            double a = Math.toRadians(45 + q * 90.0);
            BlockPos best = null;   // search inward from the wall for a free floor spot
            // The search steps inward from the wall in half-block steps down to radius 3. If no
            // step fits, that quadrant gets no remains.
            for (double r = AZ; r >= 3.0; r -= 0.5) {
                // X is stretched by AX / AZ so the ray follows the oval floor. For q = 0 and r =
                // 6.5: dx = round(0.707 * 7.5) = 5 and dz = round(0.707 * 6.5) = 5.
                int dx = (int) Math.round(Math.cos(a) * r * AX / AZ), dz = (int) Math.round(Math.sin(a) * r);
                // A wall block under the spot means the dry ledge, not the acid pool.
                if (cell(dx, -FLOOR + 1, dz) == 2 && cell(dx, -FLOOR, dz) == 1
                        && cell(dx, -FLOOR + 2, dz) == 2) {   // open air on solid wall, with room above
                    best = c.offset(dx, -FLOOR + 1, dz);
                    break;
                }
            }
            if (best == null) continue;
            // atan2 gives the angle toward the center measured from +X. Subtracting 90 turns it
            // into a yaw, where 0 faces +Z, so the remains face the center.
            var facing = Direction.fromYRot(Math.toDegrees(Math.atan2(
                    c.getZ() - best.getZ(), c.getX() - best.getX())) - 90);
            level.setBlock(best, ModRegistry.DIGESTED_REMAINS.get().defaultBlockState()
                    .setValue(StomachBlocks.FACING, facing), 2);
            BlockPos bone = best.offset(q % 2 == 0 ? 1 : -1, -1, 0);   // a bone block in the floor beside it
            // This only replaces wall, so the bone never lands in the acid or in open air.
            if (level.getBlockState(bone).is(ModRegistry.STOMACH_WALL.get()))
                level.setBlock(bone, Blocks.BONE_BLOCK.defaultBlockState(), 2);
        }
        // The skulls sit in the floor layer itself and replace whatever cell put there.
        level.setBlock(c.offset(2, -FLOOR, 1),
                Blocks.SKELETON_SKULL.defaultBlockState().setValue(SkullBlock.ROTATION, 5), 2);
        level.setBlock(c.offset(-3, -FLOOR, -1),
                Blocks.SKELETON_SKULL.defaultBlockState().setValue(SkullBlock.ROTATION, 11), 2);
    }

    /** The stomach for this level: grown on first use, regrown if its throat is gone. */
    private static BlockPos stomach(ServerLevel level, GreatBloom bloom) {
        String k = key(level);
        if (k == null) return null;     // this dimension has no stomach
        BlockPos c = HauntState.getBuilt(k);
        // In mode 0 the center is fixed. Otherwise it is RISEN_DEPTH blocks under the bloom at
        // first growth and stays there. A regrow resets every wall to its default state, which
        // clears wounds too.
        if (c == null) {
            c = bloom.mode() == 0
                    ? ABYSS_CENTER : BlockPos.containing(bloom.getX(), bloom.getY() - RISEN_DEPTH, bloom.getZ());
            // Keeps the center at least 12 blocks above the level's bottom.
            c = new BlockPos(c.getX(), Math.max(level.getMinY() + 12, c.getY()), c.getZ());
            grow(level, c);
            HauntState.setBuilt(k, c);
        } else if (!level.getBlockState(c.above((int) Math.floor(UP) + 1))
                .is(ModRegistry.STOMACH_THROAT.get())) {
            grow(level, c);             // throat missing: regrow
        }
        return c;
    }

    /** Sends a non-spectator, vulnerable player down into the stomach. Anything else is left
     *  alone and reported as not swallowed. */
    public static boolean swallow(ServerLevel level, GreatBloom bloom, LivingEntity v) {
        if (v instanceof ServerPlayer p) {
            if (p.isSpectator() || p.getAbilities().invulnerable) return false;
            return down(level, bloom, p);
        }
        return false;
    }

    /** Drops the player into the stomach of the nearest Great Bloom within 320 blocks, or of the
     *  deep bloom when in the bloom dimension. */
    public static boolean testSwallow(ServerPlayer p) {
        if (!(p.level() instanceof ServerLevel level)) return false;
        GreatBloom best = null;
        for (GreatBloom gb : level.getEntitiesOfClass(GreatBloom.class,
                p.getBoundingBox().inflate(320)))
            if (best == null || gb.distanceToSqr(p) < best.distanceToSqr(p)) best = gb;
        // In the bloom dimension, if no bloom is in reach, the deep bloom is used.
        if (best == null && level.dimension() == BloomEvents.BLOOM)
            best = BloomEvents.deep(level);
        return best != null && down(level, best, p);
    }

    private static boolean down(ServerLevel level, GreatBloom bloom, ServerPlayer p) {
        BlockPos c = stomach(level, bloom);
        if (c == null) return false;
        p.stopRiding();
        p.removeEffect(MobEffects.DARKNESS);
        // Players land four blocks above the center, two under the throat, with their view pitched
        // 35 degrees down. Slow falling for 45 ticks covers the drop to the floor.
        Vec3 to = Vec3.atBottomCenterOf(c.above((int) Math.floor(UP) - 1));
        p.teleportTo(level, to.x, to.y, to.z, java.util.Set.of(), p.getYRot(), 35f, true);
        p.setDeltaMovement(Vec3.ZERO);
        p.resetFallDistance();
        p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 45, 0, false, false));
        // 20 * 45 = 900 ticks of Hunger II.
        p.addEffect(new MobEffectInstance(MobEffects.HUNGER, 20 * 45, 1, false, true));
        int now = level.getServer().getTickCount();
        // Entries are cleared only by a retch. tickLevel also records players who got in some
        // other way.
        DOWN_AT.put(p.getUUID(), now);
        // The first gurgle comes 50 ticks after arrival, not on the first tick inside.
        NEXT_GURGLE.put(p.getUUID(), now + 50);
        level.playSound(null, to.x, to.y, to.z, ModRegistry.STOMACH_SWALLOWED.get(),
                SoundSource.HOSTILE, 2.0f, 0.95f + level.getRandom().nextFloat() * 0.1f);
        level.sendParticles(new DustParticleOptions(0x8CC83A, 1.4f), to.x, to.y + 1.0, to.z,
                40, 0.6, 0.6, 0.6, 0.0);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), to.x, to.y + 1.0, to.z, 20, 0.5, 0.5, 0.5, 0.1);
        p.sendSystemMessage(Component.translatable("message.zensalio.stomach_swallowed")
                .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC), true);
        bloom.ate(level, p);
        // follow-up hints while they are still inside
        var server = level.getServer();
        // Each hint checks inside(p) when it fires, so a player who has already left gets nothing.
        Act2Events.later(server, 60, () -> {
            if (inside(p)) Act2Events.say(List.of(p), "you're alive. you're in it. it's digesting you.");
        });
        Act2Events.later(server, 160, () -> {
            if (inside(p)) Act2Events.say(List.of(p),
                    "cut at the walls. hurt it enough and it'll throw you back up.");
        });
        return true;
    }

    /** Standing in the acid burns for 1 damage, with sound and smoke when the hit lands.
     *  Spectators and invulnerable players are spared. */
    public static void inAcid(ServerLevel level, LivingEntity e, BlockPos pos) {
        if (e.isSpectator() || (e instanceof Player p && p.getAbilities().invulnerable)) return;
        Holder<DamageType> type = level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(ACID);
        boolean landed = e.hurtServer(level, new DamageSource(type), 1.0F);
        if (landed) {
            // The burn sound plays on about half the hits that land; the particles show on every
            // one.
            if (level.getRandom().nextInt(2) == 0)
                level.playSound(null, e.getX(), e.getY(), e.getZ(), ModRegistry.STOMACH_ACID_BURN.get(),
                        SoundSource.HOSTILE, 0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f);
            level.sendParticles(new DustParticleOptions(0xA8F04C, 0.8f), e.getX(), e.getY() + 0.3, e.getZ(),
                    6, 0.3, 0.15, 0.3, 0.0);
            level.sendParticles(ParticleTypes.SMOKE, e.getX(), e.getY() + 0.4, e.getZ(),
                    2, 0.25, 0.1, 0.25, 0.01);
        }
    }

    static void tick(MinecraftServer server, int now) {
        // Every modulo check below (20, 60, 100, 200) is a multiple of 5, so each still fires on
        // some of these calls.
        if (now % 5 != 0) return;   // runs every 5 ticks
        tickLevel(server.overworld(), now);
        ServerLevel v = server.getLevel(BloomEvents.BLOOM);
        if (v != null) tickLevel(v, now);
    }

    private static void tickLevel(ServerLevel level, int now) {
        if (level == null) return;
        BlockPos c = built(level);
        if (c == null) return;
        int[] st = STATE.computeIfAbsent(level.dimension(), k -> new int[3]);
        // A wound heals only after 240 ticks without a new one, then one heals at each 200-tick
        // mark. Example: 4 wounds, last at tick 1000, so the count drops at 1400, 1600, 1800 and
        // 2000. This runs even with nobody inside.
        if (st[0] > 0 && now - st[1] > 240 && now % 200 == 0) st[0]--;     // the wounds heal, slowly
        List<ServerPlayer> in = playersIn(level, c);
        if (in.isEmpty()) return;

        GreatBloom bloom = bloomFor(level, c);
        if (bloom == null || bloom.inert()) {              // no live bloom to digest them
            if (now % 20 == 0) retch(level, c, false);     // spit everyone back out
            return;
        }
        for (ServerPlayer p : in) {
            UUID id = p.getUUID();
            // Players who got in without being swallowed are recorded here too.
            DOWN_AT.putIfAbsent(id, now);
            // With no entry the default is now, so the gurgle plays at once. After that it repeats
            // every 90 to 159 ticks.
            int g = NEXT_GURGLE.getOrDefault(id, now);
            if (now >= g) {
                NEXT_GURGLE.put(id, now + 90 + level.getRandom().nextInt(70));
                level.playSound(null, p.getX(), p.getY() + 1, p.getZ(),
                        ModRegistry.STOMACH_AMBIENT.get(), SoundSource.HOSTILE,
                        1.2f, 0.9f + level.getRandom().nextFloat() * 0.2f);
            }
            // Acid bites every 60 ticks. Creative players are spared, and playersIn has already
            // left out spectators.
            if (now % 60 == 0 && !p.isCreative()) {
                Holder<DamageType> type = level.registryAccess()
                        .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(ACID);
                p.hurtServer(level, new DamageSource(type), 1.0f);
            }
            // drips from the ceiling around them
            if (level.getRandom().nextInt(3) == 0)
                level.sendParticles(new DustParticleOptions(
                        level.getRandom().nextBoolean() ? 0x8CC83A : 0x6A1010, 0.8f),
                        p.getX() + (level.getRandom().nextDouble() - 0.5) * 4, c.getY() + UP - 0.2,
                        p.getZ() + (level.getRandom().nextDouble() - 0.5) * 4, 1, 0, 0, 0, 0.0);
        }
        // clear out old item drops
        if (now % 100 == 0)
            for (ItemEntity it : level.getEntitiesOfClass(ItemEntity.class, box(c)))
                if (it.getAge() > TTL_TICKS) it.discard();
    }

    private static GreatBloom bloomFor(ServerLevel level, BlockPos c) {
        if (level.dimension() == BloomEvents.BLOOM) return BloomEvents.deep(level);
        // Any bloom within 12 blocks sideways and 43 up or down of the center counts, which covers
        // RISEN_DEPTH. The first one found is used, not the nearest.
        List<GreatBloom> found = level.getEntitiesOfClass(GreatBloom.class,
                new net.minecraft.world.phys.AABB(c).inflate(12, 43, 12));
        return found.isEmpty() ? null : found.get(0);
    }

    /** A player broke a block near the stomach: count a wound, seal the hole as a wounded wall,
     *  bleed, shake everyone inside, and once RETCH_AT wounds are reached, retch. */
    public static void hacked(ServerLevel level, BlockPos pos, Player by) {
        BlockPos c = built(level);
        // Any block broken within 3 blocks of the cavity counts as a wound, whatever it was.
        if (c == null || !box(c).inflate(3).contains(Vec3.atCenterOf(pos))) return;
        MinecraftServer server = level.getServer();
        int now = server.getTickCount();
        int[] st = STATE.computeIfAbsent(level.dimension(), k -> new int[3]);
        st[0]++;
        st[1] = now;
        // a moment later the hole closes again as a wounded wall
        HauntingEvents.later(server, 2, () -> {
            // The hole refills only if the spot is still air after two ticks, so a block placed
            // there in the meantime is kept.
            if (level.getBlockState(pos).isAir())
                level.setBlock(pos, ModRegistry.STOMACH_WALL.get().defaultBlockState()
                        .setValue(StomachBlocks.WOUNDED, true), 3);
        });
        Vec3 at = Vec3.atCenterOf(pos);
        level.playSound(null, at.x, at.y, at.z, ModRegistry.STOMACH_TEAR.get(),
                SoundSource.HOSTILE, 1.6f, 0.85f + level.getRandom().nextFloat() * 0.3f);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), at.x, at.y, at.z, 14, 0.4, 0.4, 0.4, 0.05);
        level.sendParticles(new DustParticleOptions(0x8CC83A, 1.2f), at.x, at.y, at.z, 18, 0.4, 0.4, 0.4, 0.0);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), at.x, at.y, at.z, 8, 0.3, 0.3, 0.3, 0.1);

        List<ServerPlayer> in = playersIn(level, c);
        // a wound bar: each wound shakes the cavity harder, the tenth makes it retch
        int cuts = Math.min(st[0], RETCH_AT);
        Component bar = Component.translatable("message.zensalio.stomach_wounds",
                        "▮".repeat(cuts) + "▯".repeat(RETCH_AT - cuts))
                .withStyle(ChatFormatting.RED);
        for (ServerPlayer ins : in) {
            ins.sendOverlayMessage(bar);
            ShelterEvents.shake(ins, 18 + cuts * 4);
        }
        // The count resets before the retch, so the next stay starts from zero.
        if (st[0] >= RETCH_AT) {                       // enough wounds: throw them up
            st[0] = 0;
            retch(level, c, true);
            return;
        }
        // This fires at 3, 6 and 9 wounds; the tenth retches instead.
        if (st[0] % 3 == 0) {   // every third wound, a convulsion
            Vec3 m = Vec3.atCenterOf(c);
            level.playSound(null, m.x, m.y, m.z, ModRegistry.STOMACH_CONVULSE.get(),
                    SoundSource.HOSTILE, 2.5f, 0.9f + level.getRandom().nextFloat() * 0.15f);
            level.sendParticles(new DustParticleOptions(0xA8F04C, 1.6f), m.x, c.getY() - FLOOR + 0.8,
                    m.z, 60, 3.5, 0.3, 3.0, 0.0);
            for (ServerPlayer p : in) ShelterEvents.shake(p, 60);
        }
    }

    /** Throws everyone inside back out: to the bloom's spit target if it is alive, otherwise to
     *  the altar arrival or the world spawn. A heave is announced and delayed. */
    private static void retch(ServerLevel level, BlockPos c, boolean heave) {
        // The player list and the bloom are taken now, and the delayed task works on these.
        List<ServerPlayer> in = playersIn(level, c);
        GreatBloom bloom = bloomFor(level, c);
        MinecraftServer server = level.getServer();
        int[] st = STATE.computeIfAbsent(level.dimension(), k -> new int[3]);
        // The retch tick is stored in the third slot.
        st[2] = server.getTickCount();
        if (heave) {
            Vec3 m = Vec3.atCenterOf(c);
            level.playSound(null, m.x, m.y, m.z, ModRegistry.STOMACH_RETCH.get(),
                    SoundSource.HOSTILE, 3.0f, 1.0f);
            for (ServerPlayer p : in) {
                ShelterEvents.shake(p, 90);
                p.sendSystemMessage(Component.translatable("message.zensalio.stomach_retch")
                        .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC), true);
            }
            // a live bloom in phase 0 or 4 switches to phase 7 for a while, then goes back
            if (bloom != null && !bloom.inert()) {
                int was = bloom.phase();
                // Only phases 0 and 4 are swapped. The old phase comes back after 80 ticks only if
                // the bloom is alive and still in phase 7, so a phase change in between is not
                // undone.
                if (was == 0 || was == 4) {
                    bloom.setPhase(7);
                    HauntingEvents.later(server, 80, () -> {
                        if (bloom.isAlive() && bloom.phase() == 7) bloom.setPhase(was);
                    });
                }
            }
        }
        // A heave waits 28 ticks so the sound and shaking come first; a plain retch moves players
        // on the next tick.
        HauntingEvents.later(server, heave ? 28 : 1, () -> {
            for (ServerPlayer p : in) {
                if (!p.isAlive() || !inside(p)) continue;   // already dead or out
                Vec3 land;
                if (bloom != null && bloom.isAlive()) {
                    land = BloomEvents.spitTo(level, bloom, p);
                    // spray from the bloom's mouth, unless it is in mode 0
                    Vec3 mo = bloom.mouth().add(0, 2.0 * bloom.vsize(), 0);
                    if (bloom.mode() != 0) {
                        level.sendParticles(ModRegistry.NECTAR_DRIP.get(), mo.x, mo.y, mo.z,
                                40, 2.0, 1.0, 2.0, 0.0);
                        level.sendParticles(new DustParticleOptions(0x8CC83A, 2.0f), mo.x, mo.y, mo.z,
                                60, 2.5, 1.5, 2.5, 0.0);
                    }
                } else if (level.dimension() == BloomEvents.BLOOM) {
                    land = BloomEvents.arrival(BloomEvents.ALTAR);
                } else {
                    // With no live bloom outside the bloom dimension, players land on the highest
                    // motion-blocking, non-leaf block above the world spawn.
                    BlockPos spawn = level.getRespawnData().pos();
                    land = Vec3.atBottomCenterOf(level.getHeightmapPos(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn));
                }
                // Players are lifted half a block with a small upward push, and slowness and slow
                // falling soften the landing.
                p.teleportTo(level, land.x, land.y + 0.5, land.z, java.util.Set.of(), p.getYRot(), 20f, true);
                p.setDeltaMovement(0, 0.35, 0);
                p.syncVelocity = true; // send the upward kick to the client
                p.resetFallDistance();
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1, false, true));
                p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false));
                level.playSound(null, land.x, land.y, land.z, ModRegistry.RELEASE_SPAT.get(),
                        SoundSource.HOSTILE, 2.0f, 1.0f);
                level.sendParticles(new DustParticleOptions(0x8CC83A, 1.4f), land.x, land.y + 1, land.z,
                        50, 0.8, 0.8, 0.8, 0.0);
                level.sendParticles(ModRegistry.BLOOD_DROP.get(), land.x, land.y + 1, land.z, 20, 0.6, 0.6, 0.6, 0.1);
                // Clearing these entries lets the next swallow start a fresh schedule.
                DOWN_AT.remove(p.getUUID());
                NEXT_GURGLE.remove(p.getUUID());
                Act2Events.later(server, 30, () -> Act2Events.say(List.of(p),
                        "it threw you up. get away from it before it wants you back."));
            }
            // Healing runs once per retch, after everyone has been moved.
            heal(level, c);
        });
    }

    /** Wounded walls heal; at most one picked remains block may refill. */
    private static void heal(ServerLevel level, BlockPos c) {
        AABB b = box(c).inflate(3);
        var p = new BlockPos.MutableBlockPos();
        // Each picked remains block gets a coin flip in scan order until one succeeds; the rest
        // then stay picked.
        boolean refilled = false;
        // Scans every block of the cavity box plus 3 blocks around it.
        for (int x = (int) Math.floor(b.minX); x <= (int) Math.floor(b.maxX); x++)
            for (int y = (int) Math.floor(b.minY); y <= (int) Math.floor(b.maxY); y++)
                for (int z = (int) Math.floor(b.minZ); z <= (int) Math.floor(b.maxZ); z++) {
                    p.set(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (s.is(ModRegistry.STOMACH_WALL.get())
                            && s.getValue(StomachBlocks.WOUNDED))
                        level.setBlock(p, s.setValue(StomachBlocks.WOUNDED, false), 3);
                    else if (!refilled && s.is(ModRegistry.DIGESTED_REMAINS.get())
                            && s.getValue(StomachBlocks.PICKED) && level.getRandom().nextInt(2) == 0) {
                        level.setBlock(p, s.setValue(StomachBlocks.PICKED, false), 3);
                        refilled = true;
                    }
                }
    }

    /** A player searches the remains: drops loot from {@link #REMAINS_LOOT} and marks the block
     *  as picked until the stomach heals it. */
    public static void search(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Already picked remains give only a message, no loot.
        if (state.getValue(StomachBlocks.PICKED)) {
            if (player instanceof ServerPlayer sp)
                sp.sendOverlayMessage(Component.translatable("message.zensalio.remains_picked")
                        .withStyle(ChatFormatting.GRAY));
            return;
        }
        LootTable table = level.getServer().reloadableRegistries().getLootTable(REMAINS_LOOT);
        // The loot is rolled as a chest, with the player as the optional entity and their luck
        // applied. Items pop out of the block's top face.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withOptionalParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck()).create(LootContextParamSets.CHEST);
        for (ItemStack s : table.getRandomItems(params))
            net.minecraft.world.level.block.Block.popResourceFromFace(level, pos, Direction.UP, s);
        level.setBlock(pos, state.setValue(StomachBlocks.PICKED, true), 3);
        Vec3 at = Vec3.atCenterOf(pos);
        level.playSound(null, at.x, at.y, at.z, ModRegistry.REMAINS_SEARCH.get(),
                SoundSource.BLOCKS, 1.2f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        level.sendParticles(ModRegistry.BONE_SHARD.get(), at.x, at.y, at.z, 8, 0.3, 0.2, 0.3, 0.1);
        level.sendParticles(new DustParticleOptions(0x8CC83A, 1.0f), at.x, at.y, at.z, 12, 0.3, 0.2, 0.3, 0.0);
    }

    /**
     * 300 * 20 = 6000 ticks; tickLevel discards item drops in the cavity older than this.
     */
    private static final int TTL_TICKS = 300 * 20;

    /** While the bloom is active, everything in the pit below its mouth is eaten: item drops
     *  vanish, players are swallowed into the stomach, other living things are devoured. */
    static void mouthTick(ServerLevel ow, GreatBloom bloom) {
        // The mouth does nothing in mode 0, while inert, or in phases 5, 8 and 16 and above.
        if (bloom.mode() == 0 || bloom.inert() || bloom.phase() == 5
                || bloom.phase() == 8 || bloom.phase() >= 16) return;
        // Example: size 1 gives a reach of 9 * 0.9 = 8.1 blocks.
        double r = 9 * bloom.size() * 0.9;          // reach of the mouth
        // In mode 2 the depth grows with the square root of growth: growth 0.25 gives 14 * 0.5 = 7
        // blocks.
        double down = bloom.mode() == 2 ? 14.0 * Math.sqrt(bloom.growth()) : 14.0;  // how deep below the bloom the pit reaches
        // the band from `down` below the bloom up to just under it
        var pit = new net.minecraft.world.phys.AABB(bloom.getX() - r, bloom.getY() - down,
                bloom.getZ() - r, bloom.getX() + r, bloom.getY() - 1.5, bloom.getZ() + r);
        // Passengers are never taken directly.
        for (var e : ow.getEntitiesOfClass(Entity.class, pit, e -> e.isAlive() && !e.isPassenger())) {
            // the mouth is round: skip the box's corners
            if (Math.hypot(e.getX() - bloom.getX(), e.getZ() - bloom.getZ()) > r) continue;
            if (e instanceof ItemEntity) { e.discard(); continue; }
            // Tendrils and GardenerReborn are never eaten.
            if (!(e instanceof LivingEntity l) || e instanceof BloomTendril
                    || e instanceof net.zensalio.entity.GardenerReborn) continue;
            Vec3 m = bloom.mouth();
            // The swallow sound plays for every living thing reached, including creative players
            // who are then spared.
            ow.playSound(null, m.x, m.y, m.z, ModRegistry.GREAT_BLOOM_SWALLOW.get(),
                    SoundSource.HOSTILE, 6f, 0.9f + ow.getRandom().nextFloat() * 0.2f);
            // players go down to the stomach; creative and spectator players are spared,
            // everything else is devoured outright
            if (swallow(ow, bloom, l)) continue;
            if (l instanceof Player pl && (pl.isCreative() || pl.isSpectator())) continue;
            bloom.ate(ow, l);
            Holder<DamageType> type = ow.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                    .getOrThrow(BloomTendril.DEVOURED);
            // Deals at least 1000 damage, or ten times max health if that is more, so the hit
            // kills outright unless something blocks it.
            l.hurtServer(ow, new DamageSource(type, bloom), Math.max(1000f, l.getMaxHealth() * 10f));
        }
    }
}

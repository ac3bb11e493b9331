package net.zensalio.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.entity.Broodmother;
import net.zensalio.entity.Crawler;
import net.zensalio.entity.FleshFly;
import net.zensalio.entity.Infected;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.FleshSpread;
import net.zensalio.event.HauntingEvents;

/**
 * A brood sac. A full sac swells in stages once a player comes close and then
 * hatches, infecting nearby creatures and birthing newborns. Touching a full sac
 * hatches it at once; shooting it only pops it open. A burst sac lies dormant and
 * regrows while a Broodmother is near. Blooming flesh nearby withers the sac into
 * a dead husk for good.
 */
public class BroodSacBlock extends Block implements FleshBlocks.Living {
    public static final IntegerProperty SWELL = IntegerProperty.create("swell", 0, 3);
    /** Burst sacs are open and dormant. */
    public static final BooleanProperty BURST = BooleanProperty.create("burst");

    /**
     * The array is indexed by SWELL, so it must hold one shape per value 0 to 3. Each shape grows
     * one pixel wider and taller.
     */
    private static final VoxelShape[] SHAPES = {
        Block.column(12, 0, 13), Block.column(13, 0, 14), Block.column(14, 0, 15), Block.column(15, 0, 16)
    };
    /** Shape of a burst or dead sac. */
    private static final VoxelShape HUSK = Block.column(13, 0, 5);
    /** Reach within which a player stirs a resting sac (4.5 squared is 20.25). */
    public static final double PROXIMITY = 4.5;
    /** A hatching sac births nothing when this many infected are already nearby. */
    private static final int CROWD = 14;
    /** Ticks per swell stage once something is near. */
    private static final int STAGE = 12;

    /** The rot has taken the sac: it no longer swells, hatches or regrows. */
    public static final BooleanProperty DEAD = BooleanProperty.create("dead");

    public BroodSacBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SWELL, 0).setValue(BURST, false).setValue(DEAD, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SWELL, BURST, DEAD);
    }

    public static boolean full(BlockState s) {
        return s.getBlock() instanceof BroodSacBlock && !s.getValue(BURST) && !s.getValue(DEAD);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return (state.getValue(BURST) || state.getValue(DEAD)) ? HUSK : SHAPES[state.getValue(SWELL)];
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
        BlockPos pos, Direction dir, BlockPos npos, BlockState nstate, RandomSource random) {
        return !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // The old.is(this) test keeps swell and burst changes on the same block from starting a
        // second tick chain. Only a freshly placed full sac schedules its first check, 10 to 29
        // ticks later.
        if (!level.isClientSide() && full(state) && !old.is(this)) {
            // The first swell check arrives on a delay.
            level.scheduleTick(pos, this, 10 + level.getRandom().nextInt(20));
        }
    }

    /** Dead sacs no longer tick. */
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Burst sacs keep ticking randomly so they can regrow or wither.
        return !state.getValue(DEAD);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The bloom check comes before the burst branch, so burst sacs wither too.
        if (nearFlowers(level, pos)) {
            wither(level, pos);
            return;
        }
        // A full sac with no pending tick is re-armed below. The hasScheduledTick test keeps
        // random ticks from adding duplicate timers.
        if (state.getValue(BURST)) {
            // A burst (open, asleep) sac regrows only while a mother is near.
            if (random.nextInt(3) == 0 && motherNear(level, pos)) {
                level.setBlock(pos, state.setValue(BURST, false).setValue(SWELL, 0), 3);
                level.playSound(null, pos, ModRegistry.BROOD_SAC_SWELL.get(), SoundSource.BLOCKS, 0.5f, 0.6f);
                // A regrown sac restarts its pulse after a second.
                level.scheduleTick(pos, this, 20);
            }
        } else if (!level.getBlockTicks().hasScheduledTick(pos, this)) {
            // Re-arm the pulse if it somehow lost its timer (freshly mended, etc).
            level.scheduleTick(pos, this, 20);
        }
    }

    private static boolean nearFlowers(ServerLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // This checks a 5x5 area from one block below to two above, 100 positions.
        for (int dx = -2; dx <= 2; dx++)
            for (int dy = -1; dy <= 2; dy++)
                for (int dz = -2; dz <= 2; dz++) {
                    p.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (FleshSpread.isBloom(level.getBlockState(p))) return true;
                }
        return false;
    }

    /** Whether a living Broodmother is near this sac. */
    private static boolean motherNear(ServerLevel level, BlockPos pos) {
        // The box reaches 20 blocks out and 8 up and down from the sac's block, 41x17x41 in all.
        return !level.getEntitiesOfClass(Broodmother.class,
            new AABB(pos).inflate(20, 8, 20), Entity::isAlive).isEmpty();
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A pending tick can fire after the sac was hatched, popped or withered. Returning without
        // rescheduling ends the pulse chain, and only a regrow starts it again.
        if (!full(state)) return;
        int swell = state.getValue(SWELL);
        // Only a resting sac looks for a player. Once it reaches swell 1 it swells on to hatching
        // even if the player leaves: 1, 2 and 3 arrive 12 ticks apart, and it hatches 36 ticks
        // after the trigger. The 20.25 below must stay equal to PROXIMITY squared.
        if (swell == 0) {
            Player near = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 20, false);
            // Only the single nearest player returned is checked. If that one is exempt, the sac
            // waits even when another player is also in reach.
            if (near == null || near.isSpectator() || near.getAbilities().instabuild) {
                // Nobody within 20 blocks gives a slow 40-tick poll. An exempt player gives a
                // 10-tick poll.
                level.scheduleTick(pos, this, near == null ? 40 : 10);
                return;
            }
            // Only a player within 4.5 blocks makes a resting sac start to swell.
            if (near.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 20.25) {
                level.scheduleTick(pos, this, 6); // tight re-check so it answers the instant you close in
                return;
            }
        }
        if (swell < 3) {
            // Flag 2 updates clients without notifying neighbours. Volume rises 0.7, 0.9, 1.1 and
            // particles 2, 4, 6 over the stages.
            level.setBlock(pos, state.setValue(SWELL, swell + 1), 2);
            level.playSound(null, pos, ModRegistry.BROOD_SAC_SWELL.get(), SoundSource.BLOCKS,
                0.7f + 0.2f * swell, 0.75f + 0.12f * swell);
            Vec3 c = Vec3.atCenterOf(pos);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y + 0.2, c.z, 2 + swell * 2, 0.3, 0.3, 0.3, 0.02);
            level.scheduleTick(pos, this, STAGE);
        } else {
            hatch(level, pos, state);
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean precise) {
        // entityInside runs on both sides, but hatching only happens on the server. Infected are
        // excluded so newborns do not set off the sac.
        if (!full(state) || !(level instanceof ServerLevel server)) return;
        // A living, non-infected creature touching a full sac hatches it.
        // Creative players and spectators pass through untouched.
        if (entity instanceof LivingEntity && !(entity instanceof Infected) && !entity.isSpectator()
            && !(entity instanceof Player pl && pl.getAbilities().instabuild)) {
            hatch(server, pos, state);
        }
    }

    @Override
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        if (!(level instanceof ServerLevel server) || !full(state)) return;
        // A shot with no owner, or with an owner that is not living, alerts the mothers with no
        // culprit.
        pop(server, hit.getBlockPos(), state, projectile.getOwner() instanceof LivingEntity l ? l : null);
    }

    /** Breaking a full sac sprays blood and, outside creative, alerts the mothers. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel server && full(state)) {
            Vec3 c = Vec3.atCenterOf(pos);
            server.playSound(null, c.x, c.y, c.z, ModRegistry.BROOD_SAC_BURST.get(), SoundSource.BLOCKS, 1.0f, 0.6f);
            server.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y, c.z, 18, 0.35, 0.3, 0.35, 0.12);
            server.sendParticles(new DustParticleOptions(0x5a0a12, 1.4f), c.x, c.y, c.z, 14, 0.3, 0.3, 0.3, 0);
            if (!player.getAbilities().instabuild) Broodmother.alarm(server, c, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** The sac bursts: nearby creatures are infected, a newborn or flies hatch
        unless the area is crowded with infected, and the mothers are alerted. */
    public static void hatch(ServerLevel level, BlockPos pos, BlockState state) {
        // Opening the sac before anything spawns makes hatch run once: the scheduled tick, another
        // toucher or a second call in the same tick finds the sac no longer full and returns here.
        if (!full(state)) return;
        // It opens and stays open, asleep until a mother regrows it.
        level.setBlock(pos, state.setValue(BURST, true).setValue(SWELL, 0), 3);
        Vec3 c = Vec3.atBottomCenterOf(pos);
        RandomSource r = level.getRandom();
        level.playSound(null, c.x, c.y + 0.5, c.z, ModRegistry.BROOD_SAC_BURST.get(), SoundSource.HOSTILE, 1.4f, 0.85f + r.nextFloat() * 0.3f);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), c.x, c.y + 0.6, c.z, 26, 0.5, 0.5, 0.5, 0.06);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y + 0.8, c.z, 30, 0.4, 0.3, 0.4, 0.22);
        level.sendParticles(new DustParticleOptions(0x8a0e1c, 1.6f), c.x, c.y + 0.6, c.z, 24, 0.5, 0.5, 0.5, 0);
        // Flung splinters of matter — the world visibly comes apart.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
            ModRegistry.FLESH_MASS.get().defaultBlockState()), c.x, c.y + 0.5, c.z, 16, 0.35, 0.35, 0.35, 0.12);
        // Every living, non-infected creature within two blocks is infected.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(2.0),
            mob -> mob.isAlive() && !(mob instanceof Infected))) {
            if (e instanceof Player pl && (pl.isCreative() || pl.isSpectator())) continue;
            FleshInfection.add(e, 10);
        }
        Player near = level.getNearestPlayer(c.x, c.y, c.z, 24, true);
        // Respect the crowd cap so the spawns stay sparse.
        int crowd = level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(20, 8, 20),
            mob -> mob instanceof Infected && mob.isAlive()).size();
        // The cap is checked once before spawning. With 13 infected near, two flies can still
        // raise the count to 15.
        if (crowd < CROWD) {
            // The odds are 70% crawler, 20% two flies and 10% stalker.
            float roll = r.nextFloat();
            if (roll < 0.70f) {
                // Most often a crawler hatches.
                Crawler cr = ModRegistry.CRAWLER.get().create(level, EntitySpawnReason.TRIGGERED);
                born(level, cr, c, near);
                if (cr != null) cr.setVariant(r.nextInt(3)); // random coat
            } else if (roll < 0.90f) {
                // Two flesh-flies boil up and close on the nearest player.
                for (int i = 0; i < 2; i++) {
                    FleshFly f = ModRegistry.FLESH_FLY.get().create(level, EntitySpawnReason.TRIGGERED);
                    // create can return null. The first failure stops further flies.
                    if (f == null) break;
                    double a = r.nextDouble() * Math.PI * 2;
                    f.snapTo(c.x + Math.cos(a) * 0.3, c.y + 0.8, c.z + Math.sin(a) * 0.3, (float) Math.toDegrees(a), 0);
                    f.setDeltaMovement(Math.cos(a) * 0.2, 0.35, Math.sin(a) * 0.2);
                    level.addFreshEntity(f);
                    if (near != null) f.setTarget(near);
                }
            } else {
                // A stalker rises from the sac.
                born(level, ModRegistry.STALKER.get().create(level, EntitySpawnReason.TRIGGERED), c, near);
            }
        }
        // Alert the mothers nearby.
        Broodmother.alarm(level, c, near);
    }

    /** Place a newborn at the burst, facing the nearest player, already emerging. */
    private static void born(ServerLevel level, InfectedHuman e, Vec3 at, Player near) {
        if (e == null) return;
        // atan2 gives an angle from +X, and Minecraft yaw 0 faces +Z, hence the -90. A player due
        // east gives atan2(0, 1) = 0, so yaw is -90, which faces +X.
        float yaw = near != null
            ? (float) Math.toDegrees(Math.atan2(near.getZ() - at.z, near.getX() - at.x)) - 90f
            : level.getRandom().nextFloat() * 360f;
        e.snapTo(at.x, at.y, at.z, yaw, 0);
        // Body and head take the same yaw, so the newborn does not turn on its first frame.
        e.yBodyRot = yaw; e.yHeadRot = yaw;
        level.addFreshEntity(e);
        e.emerge(); // come out already rising — no held standing frame
        if (near != null) e.setTarget(near);
    }

    /** Bursts the sac without hatching anything, e.g. when it is shot. */
    public static void pop(ServerLevel level, BlockPos pos, BlockState state, LivingEntity by) {
        // A popped sac lies dormant like a hatched one.
        level.setBlock(pos, state.setValue(BURST, true).setValue(SWELL, 0), 3);
        Vec3 c = Vec3.atCenterOf(pos);
        level.playSound(null, c.x, c.y, c.z, ModRegistry.BROOD_SAC_BURST.get(), SoundSource.BLOCKS, 1.0f, 0.65f);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y, c.z, 22, 0.35, 0.3, 0.35, 0.15);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), c.x, c.y, c.z, 10, 0.3, 0.3, 0.3, 0.03);
        Broodmother.alarm(level, c, by);
    }

    /** The rot takes the sac: it goes quiet, ruptures and festers into a dead husk. */
    public static void wither(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // Delayed calls from witherNear may find the block replaced or already dead.
        if (!(s.getBlock() instanceof BroodSacBlock) || s.getValue(DEAD)) return;
        // BURST is set with DEAD, so full() is false and the husk shape is used. DEAD also stops
        // random ticks.
        level.setBlock(pos, s.setValue(DEAD, true).setValue(BURST, true).setValue(SWELL, 0), 3);
        Vec3 c = Vec3.atCenterOf(pos);
        level.playSound(null, c.x, c.y, c.z, ModRegistry.BROOD_SAC_WITHER.get(), SoundSource.BLOCKS, 0.9f,
            0.8f + level.getRandom().nextFloat() * 0.3f);
        level.sendParticles(new DustParticleOptions(0x4a4442, 1.3f), c.x, c.y, c.z, 14, 0.35, 0.3, 0.35, 0);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y - 0.1, c.z, 6, 0.3, 0.1, 0.3, 0.02);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE, c.x, c.y + 0.2, c.z, 4, 0.25, 0.2, 0.25, 0.01);
    }

    /** The brood sacs within {@code r} blocks of {@code at} (four blocks up and down). */
    private static List<BlockPos> sacs(ServerLevel level, BlockPos at, int r) {
        List<BlockPos> out = new ArrayList<>();
        // The box is clipped to 4 blocks up and down, then cut to a sphere of radius r. With r =
        // 6, 13x9x13 positions are tested and a sac 5 up is never found. betweenClosed reuses one
        // mutable position, so hits are copied with immutable().
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-r, -4, -r), at.offset(r, 4, r))) {
            if (p.distSqr(at) <= (double) r * r && level.getBlockState(p).getBlock() instanceof BroodSacBlock)
                out.add(p.immutable());
        }
        return out;
    }

    /** Swells every full sac near {@code at} to bursting, hatching on staggered
        delays. Returns how many sacs were set off. */
    public static int burstNear(ServerLevel level, BlockPos at, int r, LivingEntity target) {
        int n = 0;
        RandomSource rand = level.getRandom();
        for (BlockPos p : sacs(level, at, r)) {
            BlockState s = level.getBlockState(p);
            if (!full(s)) continue;
            // At swell 3 the next tick hatches directly. The delays of 4 to 29 ticks stagger the
            // hatches.
            level.setBlock(p, s.setValue(SWELL, 3), 2);
            level.getBlockTicks().clearArea(new BoundingBox(p));
            level.scheduleTick(p, s.getBlock(), 4 + rand.nextInt(26)); // out-of-phase, rolling bloom
            n++;
        }
        return n;
    }

    /** Withers every sac near {@code at} after a brief, staggered delay that
        ripples outward. Builds on {@link #wither}; a dead sac stays dead. */
    public static void witherNear(ServerLevel level, BlockPos at, int r) {
        for (BlockPos p : sacs(level, at, r)) {
            // Each whole block of distance adds 3 ticks. A sac 5 blocks away withers after 2 + 15
            // + 0..3, that is 17 to 20 ticks.
            int delay = 2 + (int) Math.sqrt(p.distSqr(at)) * 3 + level.getRandom().nextInt(4);
            net.zensalio.event.HauntingEvents.later(level.getServer(), delay,
                () -> wither(level, p));
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // DEAD is tested before BURST because dead sacs also carry BURST.
        if (state.getValue(DEAD)) {
            // A faint grey wisp rises from the dead husk.
            if (random.nextInt(30) == 0) {
                level.addParticle(new DustParticleOptions(0x5a5654, 0.7f),
                    pos.getX() + 0.3 + random.nextDouble() * 0.4, pos.getY() + 0.3,
                    pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0.01, 0);
            }
            return;
        }
        if (state.getValue(BURST)) {
            if (random.nextInt(10) == 0)
                level.addParticle(ModRegistry.BLOOD_DROP.get(), pos.getX() + 0.3 + random.nextDouble() * 0.4,
                    pos.getY() + 0.35, pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0, 0);
            return;
        }
        int swell = state.getValue(SWELL);
        // A resting sac bleeds 1 frame in 14; a swelling one 1 in 2.
        if (random.nextInt(swell > 0 ? 2 : 14) == 0) {
            level.addParticle(new DustParticleOptions(0xb0182a, 0.8f + 0.15f * swell),
                pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.7, pos.getY() + 0.6 + random.nextDouble() * 0.4,
                pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.7, 0, 0.01 + 0.008 * swell, 0);
        }
        // Active sacs weep - blood pooling and dripping off the membrane.
        if (random.nextInt(swell > 0 ? 4 : 30) == 0) {
            level.addParticle(ModRegistry.BLOOD_DROP.get(), pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.6,
                pos.getY() + 0.1, pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.6, 0, 0, 0);
        }
        // A low rumble from a resting membrane.
        if (swell == 0 && random.nextInt(260) == 0) {
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                ModRegistry.BROOD_SAC_SWELL.get(), SoundSource.BLOCKS, 0.25f,
                0.5f + random.nextFloat() * 0.2f, false);
        }
    }
}

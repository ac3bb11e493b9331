package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * The Wall Arm — a forearm that erupts from a wall to grab anyone passing in front
 * of it. Every grab infects the victim.
 *
 * Pure animation: immovable, noGravity + noPhysics so it can't be shoved. The move
 * sequence is timed here; while the wall cracks the arm stays invisible, so only
 * the crack particles show.
 *
 * Moves: CRACK (wall splits, crumbling block particles) -> BURST (wall erupts the
 * arm toward the passer) -> REACH (keeps reaching for a victim) -> GRAB (holds the
 * living victim at the wall, draining and infecting) -> RETRACT (drags back in, gone).
 */
public class WallArm extends CreepypastaEntity implements Infected {

    /**
     * Each move is started with its length plus 5 ticks, but the transitions below compare
     * moveTicks() against the bare length. A full run of CRACK 12 + BURST 6 + REACH 34 + GRAB 40 +
     * RETRACT 10 takes 102 ticks.
     */
    public static final int CRACK = 1, CRACK_TICKS = 12;
    public static final int BURST = 2, BURST_TICKS = 6;
    public static final int REACH = 3, REACH_TICKS = 34;
    public static final int GRAB = 4, GRAB_TICKS = 40;
    public static final int RETRACT = 5, RETRACT_TICKS = 10;

    /** Reach from the wall face to the grab point, in blocks. */
    public static final double LENGTH = 1.9D;
    /** Hand height above the feet. */
    private static final double HAND_Y = 1.05D;

    /**
     * Set only while a grab is live. RETRACT, death and the lifetime cap clear it, and hurtServer
     * reads it to decide whether a hit breaks the grip.
     */
    private LivingEntity held;
    /**
     * The grab point is fixed when the victim is seized, so the pull target does not move during
     * the hold.
     */
    private Vec3 hand;

    /**
     * The arm never moves: it has no gravity and no collision, and tick() zeroes its velocity
     * every tick.
     */
    public WallArm(EntityType<? extends WallArm> type, Level level) {
        super(type, level);
        setNoGravity(true);
        noPhysics = true;
        xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    /**
     * Spawn an arm in a wall. {@code wall} is the block the arm bursts from;
     * {@code face} is the wall-face direction; {@code floorY} is the y the arm
     * stands on so it grows from the feet.
     */
    public static WallArm burst(ServerLevel level, BlockPos wall, Direction face, int floorY) {
        WallArm arm = ModRegistry.WALL_ARM.get().create(level, EntitySpawnReason.TRIGGERED);
        if (arm == null) return null;

        // 0.55 from the block centre sits just past the 0.5 face. For a wall at x=10 facing east,
        // x = 10 + 0.5 + 0.55 = 11.05, which is 0.05 in front of the face.
        Vec3 at = new Vec3(wall.getX() + 0.5D + face.getStepX() * 0.55D, floorY,
                wall.getZ() + 0.5D + face.getStepZ() * 0.55D);
        float yaw = face.toYRot();
        arm.snapTo(at.x, at.y, at.z, yaw, 0.0F);
        arm.yBodyRot = yaw;
        arm.yHeadRot = yaw;
        arm.setInvisible(true);          // stays hidden while the wall cracks; burst shows it
        // It is made invisible before it joins the level, so it is already hidden when added.
        level.addFreshEntity(arm);
        arm.startMove(CRACK, CRACK_TICKS + 5);
        level.playSound(null, at.x, at.y + 1.0D, at.z, ModRegistry.WALL_CRACK.get(),
                SoundSource.HOSTILE, 1.6F, 0.85F + level.getRandom().nextFloat() * 0.3F);
        return arm;
    }

    @Override protected void registerGoals() { }   // choreography only

    @Override public int infectionPerHit() { return 10; }

    private Vec3 handAt() {
        Vec3 out = Vec3.directionFromRotation(0.0F, getYRot());
        return position().add(out.scale(LENGTH)).add(0.0D, HAND_Y, 0.0D);
    }

    @Override
    public void tick() {
        super.tick();
        // This runs on both sides, before the server check.
        setDeltaMovement(Vec3.ZERO);                       // fixed in the wall
        if (!(level() instanceof ServerLevel level)) return;
        // The 160-tick cap, well above the 102-tick full run, ends an arm stuck in any move. A
        // dying arm is not discarded, so its death can play out. Either way the victim is let go.
        if (tickCount > 160 || isDeadOrDying()) { if (!isDeadOrDying()) discard(); held = null; return; }

        int t = moveTicks();
        Vec3 out = Vec3.directionFromRotation(0.0F, getYRot());

        switch (currentMove()) {
            case CRACK -> {
                // Every other tick, giving six puffs over the 12-tick crack.
                if (t % 2 == 0) {
                    // Steps 0.6 back from the feet, which sit 0.55 out from the wall block's
                    // centre. That lands 0.05 inside the wall block, one block up.
                    BlockPos wall = BlockPos.containing(position().subtract(out.scale(0.6D)).add(0.0D, 1.0D, 0.0D));
                    BlockState state = level.getBlockState(wall);
                    Vec3 center = position().add(0.0D, HAND_Y, 0.0D);
                    // A wall broken during the crack gives no block particles, only dust.
                    if (!state.isAir()) {
                        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                                center.x, center.y, center.z, 4, 0.35D, 0.35D, 0.05D, 0.05D);
                    }
                    level.sendParticles(new DustParticleOptions(0x8A8680, 0.8F),
                            center.x, center.y, center.z, 3, 0.4D, 0.4D, 0.4D, 0.0D);
                    level.sendParticles(new DustParticleOptions(0xB0141C, 0.6F),
                            center.x, center.y, center.z, 2, 0.3D, 0.3D, 0.1D, 0.0D);
                }
                if (t >= CRACK_TICKS) {
                    setInvisible(false);                   // the arm erupts
                    startMove(BURST, BURST_TICKS + 5);
                    Vec3 center = position().add(0.0D, HAND_Y, 0.0D);
                    level.playSound(null, center.x, center.y, center.z, ModRegistry.WALL_ARM_BURST.get(),
                            SoundSource.HOSTILE, 1.8F, 0.9F + random.nextFloat() * 0.2F);
                    level.sendParticles(ModRegistry.BLOOD_MIST.get(), center.x, center.y, center.z,
                            12, 0.3D, 0.3D, 0.3D, 0.06D);
                    level.sendParticles(ParticleTypes.POOF, center.x, center.y, center.z, 6, 0.3D, 0.3D, 0.3D, 0.03D);
                }
            }
            case BURST -> {
                tryGrab(level, out);
                // tryGrab switches to GRAB on success. Checking the move first keeps the timeout
                // from overwriting it.
                if (currentMove() != BURST) { /* grabbed */ }
                else if (t >= BURST_TICKS) startMove(REACH, REACH_TICKS + 5);
            }
            case REACH -> {
                tryGrab(level, out);
                if (currentMove() != REACH) { /* grabbed */ }
                else if (t >= REACH_TICKS) startMove(RETRACT, RETRACT_TICKS + 5);
            }
            case GRAB -> tickGrab(level, t);
            case RETRACT -> {
                held = null;
                if (t >= RETRACT_TICKS) discard();
            }
            // An arm with no known move is removed once it is past its first 4 ticks.
            default -> { if (tickCount > 4) discard(); }
        }
    }

    /** Seize the first living, non-infected entity roughly in front of the wall. */
    private void tryGrab(ServerLevel level, Vec3 out) {
        Vec3 base = position();
        // A coarse box reaching 2.9 blocks each way horizontally and 2.5 up and down. The facing
        // test below narrows it.
        AABB box = new AABB(base, base).inflate(LENGTH + 1.0D, 2.5D, LENGTH + 1.0D);
        // Infected entities, including other arms, and creative or spectator players are never
        // taken.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, e ->
                e.isAlive() && !(e instanceof Infected)
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator())))) {
            Vec3 to = e.position().subtract(base);
            // out is a horizontal unit vector, so along is the distance in front of the wall and
            // across is the sideways offset, both in blocks.
            double along = to.x * out.x + to.z * out.z;
            double across = Math.abs(to.x * out.z - to.z * out.x);
            // Accepted range: from 0.2 behind to 2.8 in front, at most 1 to either side, with feet
            // between 1.2 below and 1.8 above the arm's.
            if (along < -0.2D || along > LENGTH + 0.9D || across > 1.0D) continue;
            if (e.getY() > base.y + 1.8D || e.getY() < base.y - 1.2D) continue;
            // The first match in list order wins; each arm takes one victim.
            held = e;
            hand = handAt();
            startMove(GRAB, GRAB_TICKS + 5);
            level.playSound(null, e.getX(), e.getY() + 1.0D, e.getZ(), ModRegistry.WALL_ARM_GRAB.get(),
                    SoundSource.HOSTILE, 1.4F, 0.9F + random.nextFloat() * 0.2F);
            return;
        }
    }

    /** Hold the victim at the hand for a beat, draining + infecting, then let them go. */
    private void tickGrab(ServerLevel level, int t) {
        LivingEntity h = held;
        if (h == null || !h.isAlive() || t >= GRAB_TICKS) {
            held = null;
            startMove(RETRACT, RETRACT_TICKS + 5);
            return;
        }
        // Aims the victim's feet 1 below the hand, which is 0.05 above the arm's floor and 1.9
        // out. Falls back to position() if hand is unset.
        Vec3 want = hand != null ? hand.subtract(0.0D, 1.0D, 0.0D) : position();
        Vec3 pull = want.subtract(h.position());
        // 0.04 is 0.2 squared. Farther than 0.2 blocks, the victim is pulled at 35% of the gap per
        // tick. Closer than that, horizontal speed is zeroed and vertical speed kept.
        if (pull.lengthSqr() > 0.04D) h.setDeltaMovement(pull.scale(0.35D));
        else h.setDeltaMovement(h.getDeltaMovement().multiply(0.0D, 1.0D, 0.0D));
        h.syncVelocity = true;

        // Adds 5 infection every 10 ticks. Damage runs every 20 ticks, offset by 10, so the two
        // never land on the same tick.
        if (t % 10 == 0) {
            FleshInfection.add(h, 5);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), h.getX(), h.getY() + 1.0D, h.getZ(),
                    4, 0.2D, 0.3D, 0.2D, 0.02D);
        }
        if (t % 20 == 10) h.hurtServer(level, damageSources().mobAttack(this), 2.0F);
    }

    /** True while the arm has a victim pinned. */
    public boolean holding() {
        return currentMove() == GRAB;
    }

    // --- the wall protects it ---

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The arm sits inside the wall block, so these sources would be constant. They never hurt
        // it.
        if (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.FALL)
                || source.is(DamageTypes.CRAMMING) || source.is(DamageTypes.DROWN)) return false;
        if (currentMove() == CRACK) return false;          // not erupted yet
        boolean hurt = super.hurtServer(level, source, amount);
        // Only a hit that landed and dealt 4 or more breaks the grip. held is only set during
        // GRAB.
        if (hurt && held != null && amount >= 4.0F) {       // hard fight breaks the grip
            held = null;
            startMove(RETRACT, RETRACT_TICKS + 5);
        }
        return hurt;
    }

    @Override protected int extraDeathDuration() { return 6; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean removeWhenFarAway(double d) { return true; }
    /**
     * Never written to disk with the chunk; an unloaded arm is simply gone.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override protected boolean shouldDropLoot(ServerLevel level) { return false; }
    @Override protected Item headItem() { return null; }
    @Override protected SoundEvent getAmbientSound() { return null; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.INFECTED_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.FLESH_PUSTULE_BURST.get(); }
    @Override protected SoundEvent getStepSound() { return null; }
    @Override public boolean canBeSeenAsEnemy() { return false; }
}

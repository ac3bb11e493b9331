/*
 * Runs a two-phase boss entirely from the server tick. While dormant, or in phase 0 outside the
 * tear, the body is pinned to its home point. Once awake, tick counts down the ability cooldowns,
 * refreshes the boss bar, music and surge plumes, then dispatches on the current move id; choose
 * runs only when no move is active. The synced DORMANT, PHASE and CEILING flags drive the
 * animation channel, hitbox and mouth offset on both sides. ceilingY, floorY and climbFrom are
 * shared by the tear, crawl, drop and climb steps, and tickTear is the only place in play that
 * sets PHASE to 2.
 */
package net.zensalio.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/** SPECIMEN ZERO — the lab boss. Phase one is rooted in place at its home
 * point; at half health it tears free, climbs to the ceiling and hunts from
 * there with a smaller hitbox, dropping onto targets below.
 *
 * Abilities, each a telegraphed move:
 *   lash     — three tendrils rise from the pool edge around nearby players.
 *   surge    — geysers burst under up to three players.
 *   absorb   — drags nearby corpses to its mouth and heals on each.
 *   swipe    — close-range sweep.
 *   tear     — at half health it pulls free and climbs (the phase change).
 *   drop     — from the ceiling it falls onto a target, slams, then climbs
 *              back up.                                                     */
public class SpecimenZero extends CreepypastaEntity implements Infected {

    /* Move ids. Animation + mechanics both key off these. */
    public static final int WAKE = 1, WAKE_TICKS = 80;
    /**
     * Each move pairs an id with a length in ticks. SWIPE_HIT, SURGE_BURST and DROP_FALL are the
     * move tick at which the swipe lands, the geysers burst and the fall begins, as read by
     * tickSwipe, tickSurges and tickDrop.
     */
    public static final int LASH = 2, LASH_TICKS = 44;
    public static final int SURGE = 3, SURGE_TICKS = 40, SURGE_BURST = 16;
    public static final int ABSORB = 4, ABSORB_TICKS = 70;
    public static final int SWIPE = 5, SWIPE_TICKS = 22, SWIPE_HIT = 11;
    public static final int TEAR = 6, TEAR_TICKS = 70;
    public static final int DROP = 7, DROP_TICKS = 60, DROP_FALL = 24;
    public static final int CLIMB = 8, CLIMB_TICKS = 30;

    public static final float FREE_HEIGHT = 3.0F;

    /** Ticks between music replays. */
    private static final int MUSIC_EVERY = 3600;

    /**
     * Synced so the client's animAction can read it. It is defined false, and spawn sets it true
     * before the entity is added.
     */
    private static final EntityDataAccessor<Boolean> DORMANT =
            SynchedEntityData.defineId(SpecimenZero.class, EntityDataSerializers.BOOLEAN);
    /**
     * 0 means rooted and 2 means free. A change reaching the client triggers refreshDimensions in
     * onSyncedDataUpdated, so the client hitbox follows the server.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(SpecimenZero.class, EntityDataSerializers.INT);
    /** True while clinging to the ceiling. */
    private static final EntityDataAccessor<Boolean> CEILING =
            SynchedEntityData.defineId(SpecimenZero.class, EntityDataSerializers.BOOLEAN);

    /**
     * Created hidden. It is shown by wake, or on load when the boss is awake. keepBossBar drives
     * its progress and its player list.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            UUID.randomUUID(),
            Component.translatable("entity.zensalio.specimen_zero")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /** Home reference point; dormancy pins the body here and the pool and
     * hall fall back to it when the lab origin is unknown. */
    private Vec3 home;

    /**
     * Each cooldown drops by one per awake tick, and a move is allowed once its cooldown is at or
     * below zero. The start values stagger first use: swipe after 30 ticks, lash and drop after
     * 60, surge after 140 and absorb after 200. musicIn counts down to the next music send.
     */
    private int lashCd = 60, surgeCd = 140, absorbCd = 200, swipeCd = 30, dropCd = 60, musicIn;
    /**
     * NaN means not yet measured; crawl, tickDrop and tickClimb look the value up lazily. ceilingY
     * is the integer Y of the ceiling block, which is its lower face, and floorY is a standing
     * height.
     */
    private double ceilingY = Double.NaN, floorY = Double.NaN;
    /**
     * Start point for climbTowardCeiling. It is set when the tear frees the body and again when a
     * drop's climb begins.
     */
    private Vec3 climbFrom;
    /** Surge targets sampled at cast; one plume each. */
    private final List<Vec3> surges = new ArrayList<>();
    /** Players who were sent the boss music. */
    private final Set<UUID> listening = new HashSet<>();

    /**
     * Marked persistent so it is not despawned. The boss bar stays hidden until wake.
     */
    public SpecimenZero(EntityType<? extends SpecimenZero> type, Level level) {
        super(type, level);
        this.xpReward = 250;
        this.bossEvent.setVisible(false);
        this.setPersistenceRequired();
    }

    /**
     * Knockback resistance 1.0 stops knockback from shifting the body. The 48 follow range matches
     * the 2304 (48 squared) radius used for the boss bar and music.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 350.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /**
     * Returns null when the entity type cannot create an instance. home and DORMANT are set before
     * addFreshEntity, so the first tick already pins the body at the exact spawn point.
     */
    public static SpecimenZero spawn(ServerLevel level, Vec3 at, float yaw) {
        SpecimenZero z = ModRegistry.SPECIMEN_ZERO.get().create(level, EntitySpawnReason.STRUCTURE);
        if (z == null) return null;
        z.snapTo(at.x, at.y, at.z, yaw, 0.0F);
        z.yBodyRot = yaw;
        z.yHeadRot = yaw;
        z.home = at;
        z.entityData.set(DORMANT, true);
        level.addFreshEntity(z);
        return z;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DORMANT, false);
        builder.define(PHASE, 0);
        builder.define(CEILING, false);
    }

    /**
     * Only target goals are registered and there are no movement goals; all motion comes from
     * setPos calls in tick. The player goal's predicate refuses targets while dormant.
     */
    @Override
    protected void registerGoals() {
        this.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, Player.class, 10, false, false,
                (t, level) -> !this.isDormant()));
    }

    public boolean isDormant() { return this.entityData.get(DORMANT); }
    public int phase() { return this.entityData.get(PHASE); }
    public boolean onCeiling() { return this.entityData.get(CEILING); }

    /** Phase-aware animation channel (CreepypastaEntity hook). */
    @Override
    public int animAction() {
        // Dormancy outranks phase. In phase two, 2 means clinging and 3 means falling or standing
        // after a drop. Awake phase zero uses 0.
        if (isDormant()) return 1;
        if (phase() == 2) {
            return onCeiling() ? 2 : 3;
        }
        return 0;
    }

    @Override
    public int infectionPerHit() { return 20; }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Phase two shrinks the body to a 2 by 3 box; phase zero keeps the base dimensions.
        return phase() == 2
                ? EntityDimensions.scalable(2.0F, 3.0F)
                : super.getDefaultDimensions(pose);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Keeps the client hitbox in step when PHASE syncs. tickTear refreshes it on the server.
        if (PHASE.equals(key)) this.refreshDimensions();
    }

    /** Mouth position for particles/sounds. */
    public Vec3 mouth() {
        // The offset drops from 4.6 to 0.6 to match the smaller phase-two body.
        return phase() == 2 ? this.position().add(0, 0.6, 0)
                : this.position().add(0, 4.6, 0);
    }

    // ---------------- Dormancy ----------------

    /** Wakes the specimen, shows the boss bar and targets whoever woke it. */
    public void wake(LivingEntity by) {
        // The DORMANT guard makes waking happen once and only on the server, so repeated hits
        // never replay the wake sound or reset the music timer.
        if (!isDormant() || !(level() instanceof ServerLevel level)) return;
        this.entityData.set(DORMANT, false);
        startMove(WAKE, 85);
        net.zensalio.event.HauntState.moment("lab.specimen");
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_WAKE.get(),
                SoundSource.HOSTILE, 5.0F, 1.0F);
        this.bossEvent.setVisible(true);
        this.musicIn = 20;   // music starts 1s after waking
        // The waker becomes the target at once, without waiting for the target goals.
        if (by != null && by.isAlive()) this.setTarget(by);
    }

    // ---------------- Ticking ----------------

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        // Falls back to the current position when no home was set by spawn or restored from save.
        if (this.home == null) this.home = this.position();

        if (this.isDeadOrDying()) {
            // Let the body fall for the collapse
            if (this.phase() == 2) this.setNoGravity(false);
            // Skips all move logic while dying; deathEffects handles the collapse.
            return;
        }

        // Rooted while dormant and in phase one, except while tearing free.
        if (this.isDormant() || (this.phase() == 0 && this.currentMove() != TEAR)) {
            // The position is reset every tick instead of relying on zero speed, so anything that
            // moved the body between ticks is undone. During TEAR in phase 0 this pin is lifted so
            // tickTear can move the body.
            this.setPos(this.home.x, this.home.y, this.home.z);
            this.setDeltaMovement(Vec3.ZERO);
        }

        if (this.isDormant()) {
            // Cleared every dormant tick so neither target goal can hold a target before wake.
            this.setTarget(null);
            // bubbles rise now and then
            if (this.tickCount % 50 == 0 && this.random.nextInt(2) == 0) {
                // Firing on every 50th tick with a 1 in 2 roll gives bubbles about once per 100
                // ticks on average.
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.BUBBLE,
                        getX(), getY() + 2.0, getZ(), 6, 0.4, 1.0, 0.4, 0.02);
            }
            return;
        }

        // Cooldowns
        this.lashCd--; this.surgeCd--; this.absorbCd--; this.swipeCd--; this.dropCd--;

        // Runs only while awake, after the dormant return, so the bar is never updated for a
        // dormant boss.
        keepBossBar(level);

        // Music: first contact + periodic replay.
        tickMusic(level);

        // Surge geysers.
        tickSurges(level);

        // Phase one turns in place toward the target.
        LivingEntity target = this.getTarget();
        // Phase zero cannot move, so it only turns, by at most 6 degrees per tick. The TEAR
        // exclusion stops it spinning while it climbs.
        if (target != null && this.phase() == 0 && this.currentMove() != TEAR) {
            turnTo(target, 6.0F);
        }

        // choose runs only in the default branch, so a new move is picked only when none is in
        // progress. LASH and SURGE have no per-tick work here because tickSurges already ran
        // above.
        switch (this.currentMove()) {
            case WAKE -> tickWake(level);
            case LASH, SURGE -> { /* handled by the tendrils and tickSurges */ }
            case ABSORB -> tickAbsorb(level);
            case SWIPE -> tickSwipe(level);
            case TEAR -> tickTear(level);
            case DROP -> tickDrop(level);
            case CLIMB -> tickClimb(level);
            default -> { choose(level); }
        }

        // Ceiling life: crawl toward the target.
        if (this.phase() == 2
                && this.currentMove() != DROP && this.currentMove() != CLIMB
                && this.currentMove() != TEAR) {
            // Also runs during SWIPE, ABSORB, LASH, SURGE and idle ticks; crawl itself returns
            // unless the body is clinging.
            crawl(level);
        }
    }

    private void turnTo(Entity e, float rate) {
        double dx = e.getX() - this.getX(), dz = e.getZ() - this.getZ();
        // Converts the atan2 angle to Minecraft yaw, where 0 faces +Z. For a target due +Z,
        // atan2(1, 0) is 90 degrees, so want is 0.
        float want = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // approachDegrees moves along the shorter arc and caps the step at rate degrees.
        float yaw = Mth.approachDegrees(this.getYRot(), want, rate);
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    // ---------------- Moves ----------------

    private void tickWake(ServerLevel level) {
        // Blood mist while rising, then a groan.
        int t = moveTicks();
        // Mist puffs every 6 ticks for t below 60 and rises 0.03 per tick; at t = 54 it appears
        // 4.62 above the feet.
        if (t % 6 == 0 && t < WAKE_TICKS - 20) {
            level.sendParticles(net.zensalio.ModRegistry.BLOOD_MIST.get(),
                    getX(), getY() + 3.0 + t * 0.03, getZ(), 10, 0.8, 0.6, 0.8, 0.06);
        }
        if (t == 40) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_AMBIENT.get(),
                    SoundSource.HOSTILE, 4.0F, 0.7F);
        }
    }

    /** Picks the next move: tear at half health, otherwise swipe / absorb /
     * lash / surge / drop by cooldown. Only runs between moves. */
    private void choose(ServerLevel level) {
        LivingEntity target = this.getTarget();
        // With no live target nothing starts; while dormant the target is always null.
        if (target == null || !target.isAlive()) return;

        // Tear: at half health it pulls free and climbs to the ceiling.
        if (this.phase() == 0 && this.getHealth() <= this.getMaxHealth() * 0.5F) {
            // Checked before any cooldown, so once phase zero falls to half health (175 of the
            // default 350) the tear preempts every other move.
            startMove(TEAR, 75);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_TEAR.get(),
                    SoundSource.HOSTILE, 5.0F, 1.0F);
            return;
        }

        // Only horizontal distance counts. The phase-zero swipe also needs the target more than 2
        // above the feet, which fits the swipe centre raised by 4 in tickSwipe.
        double dist = Math.sqrt(target.position().subtract(this.position()).horizontalDistanceSqr());
        // True in phase two after a drop, before the climb puts the body back on the ceiling; only
        // then does the 3.2 close-range swipe apply.
        boolean low = this.phase() == 2 && !this.onCeiling();
        // Swipe at targets up close
        if (this.swipeCd <= 0 && ((this.phase() == 0 && dist < 5.5 && target.getY() > this.getY() + 2.0)
                || (low && dist < 3.2))) {
            // The order below is swipe, absorb, lash, surge, drop. The first ready move wins, and
            // exactly one starts per call.
            this.swipeCd = 34;
            startMove(SWIPE, 27);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_SWIPE.get(),
                    SoundSource.HOSTILE, 2.0F, 0.9F + random.nextFloat() * 0.2F);
            return;
        }
        // Absorb only considers firing below 85 percent health, 297.5 of 350. If startAbsorb finds
        // no bodies it returns false and choose falls through to lash and surge.
        if (this.absorbCd <= 0 && this.getHealth() < this.getMaxHealth() * 0.85F
                && startAbsorb(level)) {
            return;
        }
        if (this.lashCd <= 0) {
            // Phase two repeats lash less often: 200 ticks versus 110.
            this.lashCd = this.phase() == 2 ? 200 : 110;
            lash(level, target);
            return;
        }
        if (this.surgeCd <= 0) {
            this.surgeCd = this.phase() == 2 ? 180 : 130;
            surge(level);
            return;
        }
        // A drop needs the body to be clinging, dropCd ready and the target within 1.8 blocks
        // horizontally, that is nearly straight below. floorY is measured now so the charging ring
        // in tickDrop can be placed.
        if (this.phase() == 2 && onCeiling() && this.dropCd <= 0 && dist < 1.8) {
            // drop on a target standing below
            this.dropCd = 80;
            this.floorY = findFloor(level);
            startMove(DROP, 65);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_SKITTER.get(),
                    SoundSource.HOSTILE, 2.0F, 0.7F);
        }
    }

    /** Raises three tendrils from the pool edge, aimed at nearby players in
     * turn; without players, at the target. */
    private void lash(ServerLevel level, LivingEntity target) {
        // Candidates are live, non-creative, non-spectator players inside a 24 by 12 by 24
        // inflation of the bounding box; the current target is used only when none qualify.
        startMove(LASH, LASH_TICKS);
        List<LivingEntity> marks = new ArrayList<>();
        for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(24, 12, 24),
                q -> q.isAlive() && !q.isCreative() && !q.isSpectator())) {
            marks.add(p);
        }
        if (marks.isEmpty()) marks.add(target);
        double[] pool = pool();
        for (int i = 0; i < 3; i++) {
            // Tendrils cycle through the marks; with two players, tendrils 0 and 2 go to the first
            // and tendril 1 to the second.
            LivingEntity m = marks.get(i % marks.size());
            // The first tendril aims exactly at its mark, and the others jitter up to 3 blocks
            // either way. Each result is clamped 0.5 inside the pool rectangle.
            double px = Mth.clamp(m.getX() + (i == 0 ? 0 : (random.nextDouble() - 0.5) * 6.0),
                    pool[0] + 0.5, pool[2] - 0.5);
            double pz = Mth.clamp(m.getZ() + (i == 0 ? 0 : (random.nextDouble() - 0.5) * 6.0),
                    pool[1] + 0.5, pool[3] - 0.5);
            // snap the base to the nearest pool edge
            double ex = Math.min(px - pool[0], pool[2] - px);
            // Moves the base onto the closest edge. With a pool spanning x 0..13 and z 0..13, px 2
            // and pz 6 give ex 2 and ez 6, so px snaps to 0.5 while pz stays.
            double ez = Math.min(pz - pool[1], pool[3] - pz);
            if (ex < ez) px = px - pool[0] < pool[2] - px ? pool[0] + 0.5 : pool[2] - 0.5;
            else pz = pz - pool[1] < pool[3] - pz ? pool[1] + 0.5 : pool[3] - 0.5;
            // The base sits one block below the water plane, pool[4].
            Vec3 base = new Vec3(px, pool[4] - 1.0, pz);
            float toward = (float) (Mth.atan2(m.getZ() - pz, m.getX() - px) * Mth.RAD_TO_DEG) - 90.0F;
            // The tendril's arc spans 55 to 75 degrees either side of the line to its mark, and cw
            // flips which side it starts from. The last argument is 1, 13 and 25 for the three
            // tendrils.
            float half = 55.0F + random.nextFloat() * 20.0F;
            boolean cw = random.nextBoolean();
            SpecimenTendril.raise(level, this, base, toward + (cw ? -half : half), toward + (cw ? half : -half), 1 + i * 12);
        }
    }

    /** The lab's pool rect (x/z span) plus its water plane; falls back to a
     * box around home when the lab origin is unknown. */
    private double[] pool() {
        // Returns minX, minZ, maxX, maxZ and water Y. The +1 on the maxima turns the blueprint's
        // inclusive block indices into outer edges.
        BlockPos o = net.zensalio.event.LabEvents.origin();
        if (o != null) {
            int[] p = net.zensalio.worldgen.LaboratoryBlueprint.POOL;
            return new double[] {o.getX() + p[0], o.getZ() + p[1], o.getX() + p[2] + 1, o.getZ() + p[3] + 1, o.getY() + p[4] + 1};
        }
        Vec3 h = this.home != null ? this.home : this.position();
        // The fallback box is 13 wide in x and runs from 2.5 behind home to 10.5 ahead in z, with
        // the water 4 above home.
        return new double[] {h.x - 6.5, h.z - 2.5, h.x + 6.5, h.z + 10.5, h.y + 4.0};
    }

    /** Sample geyser targets; the plumes burst SURGE_BURST ticks later. */
    private void surge(ServerLevel level) {
        startMove(SURGE, SURGE_TICKS);
        // Positions are frozen at cast, so a player who moves away before the burst at tick 16
        // avoids it. At most three players are sampled.
        surges.clear();
        for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(24, 12, 24),
                q -> q.isAlive() && !q.isCreative() && !q.isSpectator())) {
            if (surges.size() < 3) surges.add(p.position());
        }
        if (surges.isEmpty() && this.getTarget() != null) surges.add(this.getTarget().position());
        // warning sound at cast
        for (Vec3 s : surges) {
            level.playSound(null, s.x, s.y, s.z, ModRegistry.SPECIMEN_SURGE.get(),
                    SoundSource.HOSTILE, 1.8F, 0.9F + random.nextFloat() * 0.2F);
        }
    }

    private void tickSurges(ServerLevel level) {
        // Stale plumes are dropped as soon as the move is no longer SURGE. This runs every awake
        // tick, before the move dispatch.
        if (surges.isEmpty() || this.currentMove() != SURGE) { surges.clear(); return; }
        int t = moveTicks();
        for (Vec3 s : surges) {
            // Tick 0 to 15 shows the warning, tick 16 bursts, and ticks 17 to 25 rain blood.
            if (t < SURGE_BURST) {
                // Surfacing: dark ripple and bubbles at the target point.
                level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                        0x8A0E16, 1.2F), s.x, s.y + 0.1, s.z, 4, 0.6, 0.02, 0.6, 0.0);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.BUBBLE_POP,
                        s.x, s.y + 0.15, s.z, 2, 0.5, 0.0, 0.5, 0.0);
            } else if (t == SURGE_BURST) {
                level.playSound(null, s.x, s.y, s.z, ModRegistry.SPECIMEN_GEYSER.get(),
                        SoundSource.HOSTILE, 2.4F, 0.9F + random.nextFloat() * 0.2F);
                for (int k = 0; k < 6; k++) {
                    level.sendParticles(
                            net.zensalio.ModRegistry.BLOOD_MIST.get(), s.x, s.y + k * 0.6, s.z, 10, 0.3, 0.3, 0.3, 0.06);
                }
                level.sendParticles(
                        net.zensalio.ModRegistry.BLOOD_DROP.get(), s.x, s.y + 3.0, s.z, 30, 0.8, 0.8, 0.8, 0.2);
                for (LivingEntity e : sweepRing(level, s, 1.6, 3.0)) {
                    // Only a hit that moveHit reports as landing adds 6 airborne infection.
                    if (moveHit(level, e, 6.0F, 0.0, 0.95)) net.zensalio.event.FleshInfection.addAirborne(e, 6);
                }
            } else if (t < SURGE_BURST + 10) {
                // Falling blood.
                level.sendParticles(
                        net.zensalio.ModRegistry.BLOOD_DROP.get(), s.x, s.y + 2.0, s.z, 3, 0.4, 1.0, 0.4, 0.1);
            }
        }
    }

    /** Healing move: drag the nearest corpses to the mouth. No bodies → skip. */
    private boolean startAbsorb(ServerLevel level) {
        // Eligible corpses are alive, not already dragged and not burning, within a 20 by 8 by 20
        // inflation of the bounding box.
        List<net.zensalio.entity.LabCorpse> bodies =
                level.getEntitiesOfClass(net.zensalio.entity.LabCorpse.class,
                        getBoundingBox().inflate(20, 8, 20), c -> c.isAlive() && !c.isDragged() && !c.isOnFire());
        // With no bodies, the move retries after 120 ticks instead of 240, and returns false so
        // choose can fall through.
        if (bodies.isEmpty()) { this.absorbCd = 120; return false; }
        this.absorbCd = 240;
        // Nearest first, so at most the two closest corpses are dragged. At 25 health each, one
        // absorb can restore up to 50.
        bodies.sort((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this)));
        for (int i = 0; i < Math.min(2, bodies.size()); i++) bodies.get(i).drag(this);
        startMove(ABSORB, ABSORB_TICKS);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_ABSORB.get(),
                SoundSource.HOSTILE, 3.0F, 1.0F);
        return true;
    }

    private void tickAbsorb(ServerLevel level) {
        // Dust at the mouth while feeding.
        int t = moveTicks();
        // A dust puff every 8 ticks at mouth(), which follows the phase offset.
        if (t % 8 == 0) {
            Vec3 m = mouth();
            level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                    0x6A0A14, 1.0F), m.x, m.y, m.z, 4, 0.4, 0.4, 0.4, 0.0);
        }
    }

    /** Heals when a dragged body reaches the mouth. */
    public void absorbed(net.zensalio.entity.LabCorpse body) {
        // Heals 25 on every call, whatever move is active; the heal is not tied to the ABSORB
        // move.
        if (!(level() instanceof ServerLevel level)) return;
        this.heal(25.0F);
        Vec3 m = mouth();
        level.sendParticles(
                net.zensalio.ModRegistry.BLOOD_MIST.get(), m.x, m.y, m.z, 20, 0.5, 0.5, 0.5, 0.06);
        level.playSound(null, m.x, m.y, m.z, ModRegistry.SPECIMEN_ABSORB.get(),
                SoundSource.HOSTILE, 2.0F, 1.3F);
    }

    private void tickSwipe(ServerLevel level) {
        LivingEntity target = this.getTarget();
        // The body tracks the target for the first 8 ticks and then holds its yaw, so the hit on
        // tick 11 uses the facing reached by tick 7.
        if (target != null && moveTicks() < 8) turnTo(target, 12.0F);
        if (moveTicks() == SWIPE_HIT) {
            // Phase two swings from its feet with 3.4 reach. Phase zero swings from 4 above the
            // feet with 6 reach.
            double reach = this.phase() == 2 ? 3.4 : 6.0;
            Vec3 c = this.phase() == 2 ? this.position() : this.position().add(0, 4.0, 0);
            float yaw = this.getYRot() * ((float) Math.PI / 180F);
            // Forward vector for yaw: yaw 0 gives (0, 0, 1), the same convention turnTo uses.
            Vec3 fwd = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(c, c).inflate(reach, 3.0, reach),
                    this::sweepHits)) {
                Vec3 to = e.position().subtract(c);
                Vec3 flat = new Vec3(to.x, 0, to.z);
                // The query box is square, so corners beyond reach are discarded to make a disc.
                if (flat.length() > reach) continue;
                // A dot product below 0.2 puts the entity more than about 78 degrees off forward,
                // so it is skipped. Anything within 1 block horizontally is hit regardless of
                // facing.
                if (flat.lengthSqr() > 1.0 && flat.normalize().dot(fwd) < 0.2) continue;
                if (moveHit(level, e, 7.0F, 1.1, 0.35)) {
                    net.zensalio.event.FleshInfection.add(e, infectionPerHit());
                    level.sendParticles(
                            net.zensalio.ModRegistry.BLOOD_MIST.get(), e.getX(), e.getY() + 1.0, e.getZ(), 8, 0.3, 0.3, 0.3, 0.04);
                }
            }
        }
    }

    // ---------------- Tear + ceiling ----------------

    private void tickTear(ServerLevel level) {
        // With TEAR_TICKS 70: mist falls while t is below 50, phase two begins at t 46, the climb
        // eases over 22 ticks to t 68, and the body clings once t reaches 70.
        int t = moveTicks();
        // Blood storm while it tears free.
        if (t % 4 == 0 && t < TEAR_TICKS - 20) {
            level.sendParticles(
                    net.zensalio.ModRegistry.BLOOD_MIST.get(), getX(), getY() + 1.0, getZ(), 14, 0.8, 0.6, 0.8, 0.08);
            level.sendParticles(
                    net.zensalio.ModRegistry.BLOOD_DROP.get(), getX(), getY() + 3.0, getZ(), 6, 0.6, 1.0, 0.6, 0.1);
        }
        if (t == TEAR_TICKS - 24) {
            // Free: switch to phase two and start climbing.
            this.ceilingY = findCeiling(level);
            this.entityData.set(PHASE, 2);
            // Refreshing here means getBbHeight in climbTowardCeiling already reads the phase-two
            // height of 3.
            this.refreshDimensions();
            // Gravity stays off through ceiling life; dying turns it back on in tick.
            this.setNoGravity(true);
            this.climbFrom = this.position();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_SKITTER.get(),
                    SoundSource.HOSTILE, 3.0F, 0.8F);
        }
        if (t > TEAR_TICKS - 24) {
            // At t 57, f is 11/22 = 0.5 and smoothstep gives 0.5, so the body is halfway up.
            climbTowardCeiling(Math.min(1.0, (t - (TEAR_TICKS - 24)) / (double) (TEAR_TICKS - 48)));
        }
        if (t >= TEAR_TICKS) {
            this.entityData.set(CEILING, true);
            endMove();
        }
    }

    /** Eased rise from climbFrom up to the ceiling; f runs 0..1. */
    private void climbTowardCeiling(double f) {
        // Without a start point or a measured ceiling, the body does not move.
        if (climbFrom == null || Double.isNaN(ceilingY)) return;
        // Eases in and out; for example f 0.25 gives 0.15625.
        double s = f * f * (3 - 2 * f);   // smoothstep
        // Places the top of the body against the ceiling block's lower face.
        double top = ceilingY - this.getBbHeight();
        this.setPos(climbFrom.x, Mth.lerp(s, climbFrom.y, top), climbFrom.z);
        this.setDeltaMovement(Vec3.ZERO);
    }

    // ---------------- Ceiling life ----------------

    /** Moves along the ceiling toward the target, clamped to the hall. */
    private void crawl(ServerLevel level) {
        // Only a clinging body crawls; during the drop and climb the other steps own the position.
        if (!onCeiling()) return;
        if (Double.isNaN(ceilingY)) ceilingY = findCeiling(level);
        LivingEntity target = this.getTarget();
        // With no target, want is the current spot, so the body holds still.
        Vec3 want = target != null ? new Vec3(target.getX(), 0, target.getZ())
                : new Vec3(getX(), 0, getZ());
        double[] hall = hall();
        // Keeps the body 1.2 blocks inside the hall on every side.
        want = new Vec3(Mth.clamp(want.x, hall[0] + 1.2, hall[2] - 1.2), 0,
                Mth.clamp(want.z, hall[1] + 1.2, hall[3] - 1.2));
        Vec3 d = new Vec3(want.x - getX(), 0, want.z - getZ());
        double l = d.length(), speed = 0.2;
        // At most 0.2 blocks per tick. A gap of 1 is scaled down to 0.2; a gap of 0.1 is taken
        // whole.
        Vec3 step = l > speed ? d.scale(speed / l) : d;
        // Y is re-pinned every tick, so the body follows the ceilingY measured for this stretch.
        this.setPos(getX() + step.x, ceilingY - this.getBbHeight(), getZ() + step.z);
        this.setDeltaMovement(Vec3.ZERO);
        // The body turns only while more than 0.2 remains, at most 8 degrees per tick.
        if (l > 0.2) {
            float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F;
            float now = Mth.approachDegrees(this.getYRot(), yaw, 8.0F);
            this.setYRot(now); this.yBodyRot = now; this.yHeadRot = now;
        }
        // Debris from the ceiling while moving.
        if (l > 0.3 && this.tickCount % 7 == 0) {
            // The sample 0.5 above ceilingY falls inside the ceiling block, so the debris matches
            // its material.
            BlockPos above = BlockPos.containing(getX(), ceilingY + 0.5, getZ());
            BlockState s = level.getBlockState(above);
            if (!s.isAir()) {
                level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.BLOCK, s), getX(), ceilingY - 0.1, getZ(), 3, 0.6, 0.0, 0.6, 0.0);
            }
        }
        // Skitters every 14 ticks, even when standing still.
        if (this.tickCount % 14 == 0) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_SKITTER.get(),
                    SoundSource.HOSTILE, 1.0F, 0.9F + random.nextFloat() * 0.2F);
        }
    }

    private double[] hall() {
        BlockPos o = net.zensalio.event.LabEvents.origin();
        if (o != null) {
            // Indexes 0 and 2 give the minimum x and z, and 3 and 5 the maxima; +1 makes the
            // maxima outer edges.
            int[] h = net.zensalio.worldgen.LaboratoryBlueprint.HALL;
            return new double[] {o.getX() + h[0], o.getZ() + h[2], o.getX() + h[3] + 1, o.getZ() + h[5] + 1};
        }
        Vec3 c = this.home != null ? this.home : this.position();
        // The fallback is a 26 by 24 box around home.
        return new double[] {c.x - 13, c.z - 8, c.x + 13, c.z + 16};
    }

    /** Scan up the column for the first solid, non-liquid block; +12 fallback. */
    private double findCeiling(ServerLevel level) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int x = this.getBlockX(), z = this.getBlockZ();
        // Scans from 2 above the body's block to 23 above. The first block with collision that is
        // not liquid wins, and its integer Y is returned.
        for (int y = getBlockY() + 2; y < getBlockY() + 24; y++) {
            p.set(x, y, z);
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && !level.getBlockState(p).liquid()) return y;
        }
        return getY() + 12.0;
    }

    /** Standing Y below the body: top of the first solid shape or fluid
     * within 20 blocks down; -10 fallback. */
    private double findFloor(ServerLevel level) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int x = this.getBlockX(), z = this.getBlockZ();
        // Scans from the body's own block down 19 blocks. A full block at y 64 gives 65.0, and a
        // bottom slab at 64 gives 64.5.
        for (int y = getBlockY(); y > getBlockY() - 20; y--) {
            p.set(x, y, z);
            BlockState s = level.getBlockState(p);
            if (!s.getCollisionShape(level, p).isEmpty() || !s.getFluidState().isEmpty()) {
                // fluids count as 0.9 high
                return y + (s.getFluidState().isEmpty()
                        ? s.getCollisionShape(level, p).max(Direction.Axis.Y) : 0.9);
            }
        }
        // With nothing found, the landing point is 10 below the body.
        return getY() - 10.0;
    }

    private void tickDrop(ServerLevel level) {
        int t = moveTicks();
        // Covers drops that started without a measurement.
        if (Double.isNaN(floorY)) floorY = findFloor(level);
        if (t < DROP_FALL) {
            // Charging: a ring on the floor tightens under him.
            setDeltaMovement(Vec3.ZERO);
            if (t % 2 == 0) {
                for (int i = 0; i < 10; i++) {
                    double a = (i / 10.0) * Math.PI * 2 + t * 0.1;
                    // The ring radius shrinks 0.04 per tick: 2.4 at t 0 and 1.52 at t 22, when it
                    // is last drawn.
                    double r = 2.4 - t * 0.04;
                    level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                            0x140608, 1.6F), getX() + Math.cos(a) * r, floorY + 0.05, getZ() + Math.sin(a) * r, 1, 0.05, 0, 0.05, 0);
                }
                level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                        0x0A0204, 2.0F), getX(), floorY + 0.05, getZ(), 6, 0.8, 0, 0.8, 0);
            }
            // The drop sound plays at tick 18, six ticks before the fall.
            if (t == DROP_FALL - 6) {
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_DROP.get(),
                        SoundSource.HOSTILE, 3.0F, 1.0F);
            }
            return;
        }
        // Clearing CEILING switches animAction to 3 and lets choose's close-range swipe rule
        // apply.
        if (onCeiling()) this.entityData.set(CEILING, false);  // body falls now
        if (getY() > floorY + 0.01) {
            // Manual fall (no gravity)
            double fall = Math.min(getY() - floorY, 0.5 + (t - DROP_FALL) * 0.35);
            this.setPos(getX(), getY() - fall, getZ());
            this.setDeltaMovement(Vec3.ZERO);
            // The slam fires on the tick the floor is reached.
            if (getY() <= floorY + 0.01) slam(level);
            return;
        }
        // Landed: swipe anyone close, then climb back up.
        if (t >= DROP_FALL + 34) {
            this.climbFrom = this.position();
            startMove(CLIMB, 35);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_SKITTER.get(),
                    SoundSource.HOSTILE, 2.0F, 1.1F);
            return;
        }
        LivingEntity target = this.getTarget();
        // The landed swipe has no wind-up and resets swipeCd to 30.
        if (target != null && this.swipeCd <= 0 && distanceTo(target) < 3.2) {
            this.swipeCd = 30;
            turnTo(target, 30.0F);
            tickSwipeNow(level);
        }
    }

    private void tickSwipeNow(ServerLevel level) {
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_SWIPE.get(),
                SoundSource.HOSTILE, 2.0F, 1.0F);
        // Unlike tickSwipe, there is no facing cone; the whole ring is struck for 6.
        for (LivingEntity e : sweepRing(level, this.position(), 3.0, 2.5)) {
            if (moveHit(level, e, 6.0F, 1.0, 0.3)) net.zensalio.event.FleshInfection.add(e, infectionPerHit());
        }
    }

    /** Landing slam: block debris on a ring around the drop point, mist,
     * slam sound and damage around it. */
    private void slam(ServerLevel level) {
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_SLAM.get(),
                SoundSource.HOSTILE, 4.0F, 0.9F + random.nextFloat() * 0.2F);
        // Block debris uses the block 0.3 below the feet; over air none is sent.
        BlockState under = level.getBlockState(BlockPos.containing(getX(), getY() - 0.3, getZ()));
        for (int i = 0; i < 24; i++) {
            double a = (i / 24.0) * Math.PI * 2;
            if (!under.isAir()) {
                level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.BLOCK, under), getX() + Math.cos(a) * 2.0, getY() + 0.1, getZ() + Math.sin(a) * 2.0, 2, 0.1, 0.05, 0.1, 0.15);
            }
        }
        level.sendParticles(
                net.zensalio.ModRegistry.BLOOD_MIST.get(), getX(), getY() + 0.5, getZ(), 30, 1.2, 0.4, 1.2, 0.08);
        // The slam deals 10, the largest hit in these moves.
        for (LivingEntity e : sweepRing(level, this.position(), 3.0, 2.5)) {
            if (moveHit(level, e, 10.0F, 1.3, 0.5)) net.zensalio.event.FleshInfection.add(e, infectionPerHit());
        }
    }

    private void tickClimb(ServerLevel level) {
        int t = moveTicks();
        if (Double.isNaN(ceilingY)) ceilingY = findCeiling(level);
        // Climbing takes 30 ticks, from the drop point straight up to the ceiling.
        climbTowardCeiling(Math.min(1.0, t / (double) CLIMB_TICKS));
        if (t >= CLIMB_TICKS) {
            this.entityData.set(CEILING, true);
            endMove();
        }
    }

    // ---------------- Damage, music, boss bar ----------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Immune to suffocation, cramming, falls and drowning.
        if (source.is(net.minecraft.world.damagesource.DamageTypes.IN_WALL)
                || source.is(net.minecraft.world.damagesource.DamageTypes.CRAMMING)
                || source.is(net.minecraft.world.damagesource.DamageTypes.FALL)
                || source.is(net.minecraft.world.damagesource.DamageTypes.DROWN)) {
            return false;
        }
        // A non-creative player's damage wakes it, unless the damage type bypasses
        // invulnerability. The damage itself still applies after the wake.
        if (isDormant() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && source.getEntity() instanceof Player p && !p.isCreative()) {
            wake(p);
        }
        // Fire damage is doubled before reaching the base handler.
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) amount *= 2.0F;
        return super.hurtServer(level, source, amount);
    }

    /**
     * Never pushed, so collisions cannot shove the pinned body.
     */
    @Override public boolean isPushable() { return false; }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) { return false; }

    @Override
    public boolean canBeAffected(net.minecraft.world.effect.MobEffectInstance effect) {
        // Slowness and levitation never apply; other effects go to the base check.
        return effect.getEffect() != MobEffects.SLOWNESS
                && effect.getEffect() != MobEffects.LEVITATION
                && super.canBeAffected(effect);
    }

    @Override
    public boolean canBreatheUnderwater() { return true; }

    private void keepBossBar(ServerLevel level) {
        // Progress updates every tick, while membership changes only every 20 ticks.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (tickCount % 20 != 0) return;
        // Copied first so players can be removed while iterating. This drops players who are no
        // longer in this level, since the loop below only sees this level's players.
        for (ServerPlayer p : List.copyOf(bossEvent.getPlayers())) {
            if (p.level() != level) bossEvent.removePlayer(p);
        }
        for (ServerPlayer p : level.players()) {
            // 2304 is 48 squared, so the bar shows within 48 blocks to non-spectators.
            if (p.distanceToSqr(this) < 2304 && !p.isSpectator()) bossEvent.addPlayer(p);
            else bossEvent.removePlayer(p);
        }
    }

    private void tickMusic(ServerLevel level) {
        // musicIn starts at 0, so without wake's 20 the first awake tick would play. After each
        // send it waits 3600 ticks.
        if (--this.musicIn > 0) return;
        this.musicIn = MUSIC_EVERY;
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(this) < 2304) {
                net.zensalio.event.LabEvents.stopMusic(p);   // swap from any other track
                this.listening.add(p.getUUID());
                // The sound is sent as a positional packet at each player's position, in the
                // RECORDS category, and every recipient is recorded in listening for stopMusic.
                p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.MUSIC_MINIBOSS.getHolder().orElseThrow(),
                        SoundSource.RECORDS,
                        p.getX(), p.getY(), p.getZ(),
                        1.0F, 1.0F, level.getRandom().nextLong()));
            }
        }
    }

    private void stopMusic() {
        if (!(level() instanceof ServerLevel level)) return;
        for (java.util.UUID id : listening) {
            // Looks players up across the whole server, so players who changed level still get the
            // stop; offline players are skipped.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) {
                p.connection.send(new ClientboundStopSoundPacket(
                        ModRegistry.MUSIC_MINIBOSS.get().location(), SoundSource.RECORDS));
            }
        }
        listening.clear();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Clears the bar and music on any removal reason, not only death.
        super.remove(reason);
        bossEvent.removeAllPlayers();
        stopMusic();
    }

    /**
     * Lengthens the death sequence that deathEffects animates; its particles run for 70 ticks.
     */
    @Override protected int extraDeathDuration() { return 80; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Tick 0 handles the once-only teardown, so bar and music end as the collapse starts.
        if (tick == 0) {
            bossEvent.removeAllPlayers();
            bossEvent.setVisible(false);
            stopMusic();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_DEATH.get(),
                    SoundSource.HOSTILE, 5.0F, 1.0F);
            net.zensalio.event.LabEvents.specimenDied(level, this.position());
        }
        if (tick < 70 && tick % 3 == 0) {
            // Wet collapse.
            double h = this.phase() == 2 ? 0.8 : 4.0;
            level.sendParticles(
                    net.zensalio.ModRegistry.BLOOD_MIST.get(), getX(), getY() + random.nextDouble() * h,
                    getZ(), 6, 0.6, 0.4, 0.6, 0.05);
        }
        if (tick == 60) {
            level.sendParticles(
                    net.zensalio.ModRegistry.BLOOD_DROP.get(), getX(), getY() + 1, getZ(), 40, 1.2, 0.6, 1.2, 0.15);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        // Extra drops are added after the base loot: fixed counts, plus 3 to 5 meat and 2 to 4
        // syringes.
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        spawnAtLocation(level, new ItemStack(ModRegistry.BLOOM_SERUM.get(), 2));
        spawnAtLocation(level, new ItemStack(ModRegistry.FLOWER_ASH_BOMB.get(), 3));
        spawnAtLocation(level, new ItemStack(ModRegistry.TAINTED_MEAT.get(), 3 + random.nextInt(3)));
        spawnAtLocation(level, new ItemStack(ModRegistry.SYRINGE.get(), 2 + random.nextInt(3)));
    }

    @Override protected net.minecraft.world.item.Item headItem() { return null; }

    @Override
    public int getAmbientSoundInterval() { return 140; }

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while dormant.
        return isDormant() ? null : ModRegistry.SPECIMEN_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.SPECIMEN_HURT.get(); }

    @Override
    protected SoundEvent getDeathSound() { return null; }  // deathEffects plays its own

    @Override
    protected float getSoundVolume() { return 3.0F; }

    @Override
    protected SoundEvent getStepSound() { return null; }

    // ---------------- Persistence ----------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only dormancy, phase and home are saved. Cooldowns, the current move, CEILING and the
        // measured heights start fresh on load.
        output.putBoolean("Dormant", isDormant());
        output.putInt("Phase", phase());
        if (home != null) {
            output.putDouble("HomeX", home.x);
            output.putDouble("HomeY", home.y);
            output.putDouble("HomeZ", home.z);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(DORMANT, input.getBooleanOr("Dormant", false));
        int phase = input.getIntOr("Phase", 0);
        this.entityData.set(PHASE, phase);
        // A phase-two body reloads clinging, with ceilingY still NaN, so crawl measures the
        // ceiling again on its first tick.
        if (phase == 2) {
            // Saved in phase two: resume on the ceiling
            this.setNoGravity(true);
            this.entityData.set(CEILING, true);
        }
        double hy = input.getDoubleOr("HomeY", Double.NaN);
        // HomeY marks whether a home was saved. Missing X or Z falls back to the loaded position.
        if (!Double.isNaN(hy)) {
            this.home = new Vec3(input.getDoubleOr("HomeX", getX()), hy,
                    input.getDoubleOr("HomeZ", getZ()));
        }
        if (!isDormant()) {
            bossEvent.setVisible(true);
            // An awake boss shows its bar again and restarts the music after 40 ticks.
            musicIn = 40;
        }
    }
}

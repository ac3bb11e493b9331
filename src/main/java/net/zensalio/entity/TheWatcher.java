package net.zensalio.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * THE WATCHER — a still figure that cannot be hurt.
 *
 * It never walks. Left to itself it stands and watches, and vanishes when a
 * player comes too close or stares at it too long. It can also hang from the
 * ceiling, be bound as a servant that beams at a target, attend for a set
 * time, or be placed as a frozen prop by a script.
 */
public class TheWatcher extends Monster {

    // --- Action ids, synced to the client for animation.

    public static final int STARE = 0;
    /**
     * Ids travel as plain ints through ACTION. Each must stay unique and agree between server and
     * client.
     */
    public static final int WAVE = 1;
    public static final int POINT = 2;
    public static final int PEEK = 3;
    public static final int CROUCH = 4;
    /** Standing right behind the player: it leaves after 100 ticks, or as
     *  soon as it is looked at. */
    public static final int BEHIND = 5;
    /** Hanging from the ceiling: no gravity, kept from despawning. */
    public static final int CEILING = 6;
    public static final int BEAM = 7;
    public static final int WALK = 8;
    public static final int TEAR = 9;
    public static final int GLARE = 10;
    public static final int REACH = 11;
    public static final int HOLD = 12;
    public static final int THROW = 13;
    public static final int KNOCK = 14;
    public static final int LEAN = 15;
    public static final int STRIKE = 16;

    public static final int[] KNOCKS = { 10, 40, 75 };
    public static final int KNOCK_GAP = 5;

    /**
     * Change this only through setAction, which keeps ACTION_AT and the CEILING side effects in
     * step.
     */
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.defineId(TheWatcher.class, EntityDataSerializers.INT);
    /** Game time the current action started. */
    private static final EntityDataAccessor<Integer> ACTION_AT =
            SynchedEntityData.defineId(TheWatcher.class, EntityDataSerializers.INT);
    /** Entity id the beam is aimed at, -1 for none. */
    private static final EntityDataAccessor<Integer> BEAM_TARGET =
            SynchedEntityData.defineId(TheWatcher.class, EntityDataSerializers.INT);
    /** Whether it hangs from the ceiling. */
    private static final EntityDataAccessor<Boolean> HANGING =
            SynchedEntityData.defineId(TheWatcher.class, EntityDataSerializers.BOOLEAN);
    /** What the beam aims at (see {@link #MODE_HEART}). */
    private static final EntityDataAccessor<Integer> BEAM_MODE =
            SynchedEntityData.defineId(TheWatcher.class, EntityDataSerializers.INT);

    /** Beam aimed at the target's chest. */
    public static final int MODE_HEART = 0;
    /** Beam aimed at the target's feet. */
    public static final int MODE_GROUND = 1;
    /** Beam aimed at the target's orb or knot. */
    public static final int MODE_ORB = 2;

    /** Ticks lived, counted toward vanishing (or toward a servant's limit). */
    private int life;
    /** Ticks left before an attending Watcher vanishes. */
    private int attending;
    /**
     * While this is set, tick runs only serve. It is cleared only when a hanging one is dismissed,
     * and a standing one is removed instead.
     */
    private boolean servant;
    /**
     * Counts net ticks spent being watched, and going over 60 makes it vanish.
     */
    private int staredAt;

    // Client-side render state.
    public float clientWatchBlend;
    public float clientBeam;
    public final WalkTrack clientWalk = new WalkTrack();
    public Vec3 clientHands;
    public long clientHandsTime = -100L;

    /**
     * A scripted Watcher is a frozen prop: no AI, no gravity, no physics,
     * never saved, and it vanishes once it has gone 400 ticks without being
     * placed again.
     */
    private boolean scripted;
    /**
     * Reset by place. Past 400 the prop vanishes.
     */
    private int scriptLife;

    public TheWatcher(EntityType<? extends TheWatcher> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Full knockback resistance keeps hits from shoving it. The 128 follow range matches the
        // 128-block player search in tick.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                // it never walks
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 128.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTION, STARE);
        builder.define(ACTION_AT, 0);
        builder.define(BEAM_TARGET, -1);
        builder.define(HANGING, false);
        builder.define(BEAM_MODE, MODE_HEART);
    }

    public int getBeamMode() { return entityData.get(BEAM_MODE); }

    public boolean isHanging() { return entityData.get(HANGING); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the hanging flag is stored, so servant, attending, scripted and the counters all
        // start fresh after a reload.
        output.putBoolean("Hanging", isHanging());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        if (input.getBooleanOr("Hanging", false)) {
            // AI is turned back on because a hanging servant had it switched off, and the base mob
            // saves that flag.
            setNoAi(false);
            setAction(CEILING);
        }
    }

    /** The current action id ({@link #ACTION}). */
    public int getAction() {
        return entityData.get(ACTION);
    }

    /** Switch action; the start time is only reset when the action changes.
     *  CEILING also turns off gravity, keeps it from despawning and marks it
     *  as hanging. */
    public void setAction(int id) {
        // Setting the same action again keeps the timer running, so the animation does not
        // restart.
        if (entityData.get(ACTION) != id) {
            entityData.set(ACTION_AT, (int) level().getGameTime());
        }
        entityData.set(ACTION, id);
        // Nothing in this class ever sets HANGING back to false, so once hung it stays hung.
        if (id == CEILING) {
            setNoGravity(true);
            setPersistenceRequired();
            entityData.set(HANGING, true);
        }
    }

    public float actionTime(float partialTick) {
        // Clamped at 0 for when the client's clock is behind the synced start. Example: start
        // 1000, now 1003 and partial 0.5 give 3.5.
        return Math.max(0f, (int) level().getGameTime() - entityData.get(ACTION_AT) + partialTick);
    }

    /** Ticks since the current action began, by the name the act-driven creatures share. */
    public float actTime(float partialTick) {
        return actionTime(partialTick);
    }

    public void script() {
        this.scripted = true;
        setNoAi(true);
        setNoGravity(true);
        // With no physics it does not collide, and together with no AI and no gravity it stays
        // exactly where place puts it.
        this.noPhysics = true;
        setPersistenceRequired();
    }

    public boolean isScripted() {
        return scripted;
    }

    /**
     * Teleport AND restart the lifetime, for moving a scripted Watcher.
     */
    public void place(Vec3 position, float yRot, float headYRot, float xRot) {
        // Resetting the lifetime means a prop placed again at least every 400 ticks never times
        // out.
        this.scriptLife = 0;
        setPos(position.x, position.y, position.z);
        setYRot(yRot);
        setYBodyRot(yRot);
        setYHeadRot(headYRot);
        setXRot(xRot);
    }

    /**
     * Vanish right away, with the usual smoke and sound.
     */
    public void vanishNow() {
        if (level() instanceof ServerLevel level) vanish(level);
    }

    public int getBeamTarget() { return entityData.get(BEAM_TARGET); }

    /**
     * Bind this Watcher as a servant to {@code target} at the given beam
     * {@code mode}: it stays put, turns toward the target ({@link #serve})
     * and takes the POINT pose.
     */
    public void summonedFor(Entity target, int mode) {
        // The target is stored by id and looked up again each tick in serve, so a target that
        // leaves the level ends the service.
        this.setNoAi(true);
        this.setPersistenceRequired();
        entityData.set(BEAM_MODE, mode);
        entityData.set(BEAM_TARGET, target.getId());
        setAction(POINT);
        this.servant = true;
    }

    /**
     * Bind this Watcher as a servant to {@code target} at the given beam
     * {@code mode}, keeping its current action and restarting its lifetime.
     */
    public void enlistFor(Entity target, int mode) {
        // life is shared with roaming, and serve counts its 400-tick limit from it, so it is reset
        // here to give a full term.
        this.setNoAi(true);
        entityData.set(BEAM_MODE, mode);
        entityData.set(BEAM_TARGET, target.getId());
        this.servant = true;
        this.life = 0;
    }

    /**
     * Stand for {@code ticks} and then vanish.
     */
    public void attend(int ticks) {
        // The count runs down in tick and it vanishes at zero. Persistence keeps it from
        // despawning before then.
        this.attending = ticks;
        setPersistenceRequired();
        setAction(STARE);
    }

    /**
     * Toggle the beam pose in place. ON switches to BEAM; OFF drops back to
     * POINT — unless it is hanging, in which case it returns to CEILING.
     */
    public void setBeaming(boolean beaming) {
        // A hanging one returns to CEILING rather than POINT, so the flag and the ceiling pose
        // stay in step.
        setAction(beaming ? BEAM : isHanging() ? CEILING : POINT);
    }

    /**
     * Stand down from servant duty. A hanging one drops its beam target,
     * goes back to the CEILING action and gets its AI back; a standing one
     * simply vanishes.
     */
    public void dismiss() {
        if (isHanging()) {
            servant = false;
            entityData.set(BEAM_TARGET, -1);
            setAction(CEILING);     // keeps HANGING + no gravity
            setNoAi(false);
        } else if (level() instanceof ServerLevel level) {
            vanish(level);
        }
    }

    @Override
    protected void registerGoals() {
        // It only ever looks at players.
        this.goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 128f, 1.0f));
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // Hanging, attending and scripted Watchers stay.
        return getAction() != CEILING && !isHanging() && attending <= 0 && !scripted;
    }

    @Override
    public boolean shouldBeSaved() {
        // A scripted Watcher is a prop and must not survive a reload.
        return !scripted && super.shouldBeSaved();
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;

        int action = getAction();

        // Branch order sets precedence: scripted, servant, hanging, attending, then roaming. Each
        // branch returns, so only one runs per tick, and a hanging servant serves rather than
        // freezing.
        if (scripted) {
            // Hold position absolutely; vanish once its lifetime runs out.
            setDeltaMovement(Vec3.ZERO);
            if (++scriptLife > 400) vanish(level);
            return;
        }

        if (servant) {
            serve(level);
            return;
        }

        if (action == CEILING) {
            // Frozen up there.
            setDeltaMovement(Vec3.ZERO);
            return;
        }

        // An attending Watcher stands still, counts down and vanishes.
        if (attending > 0) {
            // Vertical speed is kept so it still falls.
            setDeltaMovement(0, getDeltaMovement().y, 0);
            if (--attending == 0) vanish(level);
            return;
        }

        // It never moves sideways, and vanishes after its lifetime:
        // 100 ticks when BEHIND, 600 otherwise.
        setDeltaMovement(0, getDeltaMovement().y, 0);
        // life counts from spawn, not from the action change, so a Watcher switched to BEHIND
        // after 100 ticks vanishes on the next tick. It also times out with no player near.
        int maxLife = action == BEHIND ? 100 : 600;
        if (++life > maxLife) { vanish(level); return; }

        Player nearest = level.getNearestPlayer(this, 128.0);
        if (nearest == null) return;

        if (action == BEHIND) {
            // breathing every 30 ticks
            if (life % 30 == 1) {
                level.playSound(null, getX(), getEyeY(), getZ(),
                        ModRegistry.WATCHER_BREATH.get(), SoundSource.HOSTILE, 0.7f, 0.9f);
            }
            // looked at: gone
            if (CreepypastaEntity.isBeingWatchedBy(nearest, this)) {
                vanish(level);
            }
            return;
        }

        // Too close and it vanishes.
        if (nearest.distanceTo(this) < 16f) { vanish(level); return; }

        // It vanishes on the 61st net watched tick. Each unwatched tick takes one back, so looking
        // away as long as you looked resets the count.
        if (CreepypastaEntity.isBeingWatchedBy(nearest, this)) {
            // stared at for more than 60 ticks: gone
            if (++staredAt > 60) vanish(level);
        } else {
            // the stare count drains while it isn't watched
            staredAt = Math.max(0, staredAt - 1);
        }
    }

    /**
     * The servant routine: keep turned toward the beam target's aim point
     * until the target is gone (or dead, for a heart beam) or 400 ticks pass,
     * then dismiss.
     */
    private void serve(ServerLevel level) {
        Entity target = level.getEntity(getBeamTarget());
        // A dead target ends only a heart beam. Ground and orb beams stay on it until it is
        // removed.
        boolean gone = target == null || target.isRemoved()
                || (!target.isAlive() && getBeamMode() == MODE_HEART);
        // After enlistFor this gives a full 400 ticks, and otherwise whatever remains of the
        // current count.
        if (gone || ++life > 400) {
            dismiss();
            return;
        }
        setDeltaMovement(0, getDeltaMovement().y, 0);
        // Face the same point the beam aims at.
        Vec3 head = aimPoint(target, 1f);
        Vec3 d = head.subtract(getEyePosition());
        // Turns the offset into Minecraft yaw, where 0 faces +Z: a target due south, d = (0,0,1),
        // gives 90 - 90 = 0. Pitch is negative upward, so d = (0,1,1) gives -45.
        float yaw = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y,
                Math.sqrt(d.x * d.x + d.z * d.z)));
        setYRot(yaw);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
        setXRot(pitch);
    }

    /**
     * The point the beam aims at on its target: the feet in ground mode, the
     * knot or orb height in orb mode, and chest height otherwise.
     */
    public Vec3 aimPoint(Entity target, float tickDelta) {
        Vec3 feet = target.getPosition(tickDelta);
        int mode = getBeamMode();
        if (mode == MODE_GROUND) return feet;
        // An orb beam on TheMended aims at its knot point, and any other target uses the orb
        // height below.
        if (mode == MODE_ORB && target instanceof TheMended heart) {
            return heart.knotPoint(tickDelta);
        }
        if (mode == MODE_ORB) {
            // the orb rises with a rising saint; otherwise it sits at full height
            float deploy = target instanceof HollowSaint saint && saint.isRising()
                    ? saint.riseTicks() + tickDelta : 112f;
            return feet.add(0, HollowSaint.orbHeight(deploy), 0);
        }
        // Chest height is 58% of the hitbox, which is 1.044 above the feet for a 1.8-tall player.
        return feet.add(0, target.getBbHeight() * 0.58, 0);
    }

    /**
     * The beam's start point: at upper-body height (or just above its
     * position when hanging), pushed 0.75 blocks horizontally toward the
     * target.
     */
    public Vec3 beamOrigin(Entity target) {
        // Aims at chest height whatever the beam mode, and uses the current rather than the
        // interpolated position.
        Vec3 chest = target.position().add(0, target.getBbHeight() * 0.58, 0);
        Vec3 eye = isHanging()
                ? position().add(0, 0.5, 0)
                : position().add(0, getBbHeight() * 0.72, 0);
        Vec3 dir = chest.subtract(eye);
        Vec3 flat = new Vec3(dir.x, 0, dir.z);
        // Under 0.01 blocks of horizontal gap, with the target straight above or below, it falls
        // back to +Z instead of normalising a near-zero vector. Example: a target 3 blocks east
        // puts the origin 0.75 east of the eye point.
        flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.normalize();
        return eye.add(flat.scale(0.75));
    }

    private void vanish(ServerLevel level) {
        level.sendParticles(ParticleTypes.SQUID_INK,
                getX(), getY() + 1.2, getZ(), 40, 0.3, 0.9, 0.3, 0.02);
        level.playSound(null, getX(), getY(), getZ(),
                ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 1.5f, 0.7f);
        // Removes it outright rather than killing it, so there is no death or drops.
        discard();
    }

    /**
     * It cannot be harmed: only damage that bypasses invulnerability gets
     * through. A roaming Watcher vanishes when hit; any other just crackles.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage that bypasses invulnerability is the only kind that reaches its health.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return super.hurtServer(level, source, amount);
        // Servants, attending and scripted Watchers reject the hit and stay.
        if (servant || attending > 0 || scripted) {
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 1.0f, 0.5f);
            // The parent is never called, so no damage, knockback or hurt effect is applied, and
            // false reports the hit as not landed.
            return false;
        }
        // A hanging one stays too.
        if (getAction() == CEILING || isHanging()) {
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 1.0f, 0.5f);
            return false;
        }
        // Even a roaming one takes no damage and just leaves.
        vanish(level);
        return false;
    }

    @Override
    public boolean isPushable() {
        // Together with full knockback resistance, this means nothing shoves it.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // It makes no idle sound, so its only sounds are breathing, vanishing and being hit.
        return null;
    }
}

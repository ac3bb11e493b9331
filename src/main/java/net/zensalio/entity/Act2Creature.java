package net.zensalio.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreakDoorGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.event.Act2Events;

/**
 * Base for creatures that stalk a target and then hunt it. Provides a synced action slot with an
 * auto-ending timer, optional per-region wounds, and an optional freeze while any player looks at
 * it.
 */
public abstract class Act2Creature extends CreepypastaEntity {

    private static final EntityDataAccessor<Integer> ACT =
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ACT_START =
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> HUNTING =
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.BOOLEAN);
    /** Synced so clients know whether a player is looking at us. */
    private static final EntityDataAccessor<Boolean> SEEN =
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.BOOLEAN);
    /** Six synced wound stages, one per body region; see {@code Wounds}. */
    private static final List<EntityDataAccessor<Integer>> WOUNDS = List.of(
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.INT),
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.INT),
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.INT),
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.INT),
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.INT),
        SynchedEntityData.defineId(Act2Creature.class, EntityDataSerializers.INT));

    /**
     * Server-only and never saved; 0 means the current action never times out.
     */
    private int actLength;
    /** Ticks spent stalking the current target before hunting. */
    protected int stalkTicks;

    protected Act2Creature(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 40;
    }

    /** The head item this creature drops. */
    protected abstract Item headItem();

    /** Line sent to the killer on the first head; null or empty for none. */
    protected abstract String firstKillLine();

    @Override
    protected boolean isImmobile() { return super.isImmobile() || isFrozen(); }

    /** Ticks to stalk before striking; 0 or less hunts at once. */
    protected int patience() { return 500; }

    // --- The action slot -------------------------------------------------------

    /** True while occupied; pauses stalking, hunting and door chopping. */
    protected boolean busy() { return false; }

    /** Swing duration in ticks. */
    public int swingTicks() { return 12; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACT, 0);
        builder.define(ACT_START, 0);
        builder.define(HUNTING, false);
        builder.define(SEEN, false);
        for (var w : WOUNDS) builder.define(w, 0);
    }

    // --- Severance -------------------------------------------------------------

    /** Opt-in: whether this creature tracks wounds when hurt. */
    public boolean bleedsWounds() { return false; }

    /** Wound stage for a region. */
    public int wound(int i) { return entityData.get(WOUNDS.get(i)); }
    /**
     * The index must be 0 to 5, because WOUNDS has exactly six entries.
     */
    void setWound(int i, int w) { entityData.set(WOUNDS.get(i), w); }

    // --- Client-side animation state -------------------------------------------
    /** Per-region wound state as seen by the model, one slot per {@code wound(i)}. */
    public final int[] clientWound = new int[6];
    /**
     * Sized 6 to match WOUNDS and the six-entry save array.
     */
    public final float[] clientWoundRun = new float[6], clientWoundRunPrev = new float[6];
    public int clientWoundSpray;
    boolean clientWoundsSeen;
    public float clientHurt, clientHurtPrev;
    public boolean clientLimpLeft;
    public float clientClutchAcross = 0.5f, clientClutchHigh;
    public float clientFrozenTime;
    public float clientFrozenWalkPos, clientFrozenWalkSpeed, clientFrozenAggro, clientFrozenSpecial;
    public boolean clientHasPose;

    // --- Freeze-on-sight -------------------------------------------------------

    /** Freeze while any player looks at us. */
    public boolean freezesWhenSeen() { return false; }
    /** Server-authoritative so every client sees the same frozen state. */
    public boolean isFrozen() { return freezesWhenSeen() && entityData.get(SEEN); }

    /** True if {@code player} looks toward {@code e} (within a forward cone, with line of sight),
     *  or stands right on top of it. */
    public static boolean inViewOf(Player player, Entity e) {
        Vec3 view = player.getViewVector(1f).normalize();
        Vec3 to = new Vec3(e.getX() - player.getX(),
            (e.getY() + e.getBbHeight() * 0.6) - player.getEyeY(),
            e.getZ() - player.getZ());
        double d = to.length();
        // This also covers d near 0, which would otherwise divide by zero below, and it skips the
        // line-of-sight check.
        if (d < 0.6) return true; // inside their personal space
        // A dot above 0.5 means within 60 degrees of the view direction. The aim point is 60% up
        // the body.
        return view.dot(to.scale(1 / d)) > 0.5 && player.hasLineOfSight(e);
    }

    protected boolean seenByAnyone() {
        for (Player p : level().players()) {
            // Compared squared, so the limit is 72 blocks.
            if (p.isAlive() && !p.isSpectator() && p.distanceToSqr(this) < 72 * 72
                && inViewOf(p, this)) return true;
        }
        return false;
    }
    /** Render-side animation mix while seen. Override for smooth transitions. */
    public float animBlend(float partialTick) { return 0; }
    /** Seen state just flipped server-side. */
    protected void onSeenChanged(boolean seen) {}

    /** Start an action. Duration is in ticks; 0 means it never ends on its own. */
    protected void act(int id, int ticks) {
        // ACT_START is stamped even when the id is unchanged, so restarting the same action resets
        // its clock.
        entityData.set(ACT, id);
        entityData.set(ACT_START, tickCount);
        this.actLength = ticks;
    }

    /** Current action number, client-safe, for animators. */
    public int currentAct() { return entityData.get(ACT); }

    /** Client-side tick at which ACT_START last synced in. */
    private int clientActStart;

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Client and server tick counts differ, so the client clocks the action from when the sync
        // arrived.
        if (ACT_START.equals(key) && level().isClientSide()) clientActStart = tickCount;
    }

    /** Ticks since the current action began (fractional); drive animation clocks from this. */
    public float actTime(float pt) {
        int start = level().isClientSide() ? clientActStart : entityData.get(ACT_START);
        // For a start at 100, tickCount 106 and pt 0.5, this gives 6.5.
        return tickCount - start + pt;
    }

    @Override
    public int animAction() {
        return currentAct();
    }

    @Override
    public float animSpecial(float pt) {
        // a clock that starts at 0 when an action begins
        return currentAct() == 0 ? 0 : actTime(pt);
    }

    // --- Hunting ---------------------------------------------------------------

    public boolean isHunting() { return entityData.get(HUNTING); }

    public void setHunting(boolean hunting) {
        if (entityData.get(HUNTING) != hunting) entityData.set(HUNTING, hunting);
    }

    // --- Shared stalking logic -------------------------------------------------

    /** May we stop stalking and strike? Yes without patience, after waiting long enough, when
     *  the target hurt us, when close, or when a player is alone in the dark past a quarter of
     *  our patience. */
    protected boolean readyToStrike(LivingEntity target) {
        // With patience 0 or less, the method always returns true. Being hurt by the target also
        // skips the wait.
        if (patience() <= 0 || stalkTicks > patience() || getLastHurtByMob() == target) return true;
        if (target instanceof Player p) {
            boolean alone = level().getEntitiesOfClass(Player.class,
                p.getBoundingBox().inflate(20), q -> q != p && q.isAlive() && !q.isSpectator()).isEmpty();
            // Raw brightness runs 0 to 15, so 6 or below counts as dark.
            boolean dark = level().getMaxLocalRawBrightness(p.blockPosition()) <= 6;
            boolean close = distanceToSqr(p) < 6 * 6;
            // With patience 500, a lone player in the dark is struck after 126 ticks of stalking;
            // within 6 blocks, at once.
            return close || (alone && dark && stalkTicks > patience() / 4);
        }
        // Targets that are not players are struck immediately.
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (bleedsWounds()) {
            // Wounds tick on both sides, so this runs before the server-only return below.
            if (level().isClientSide()) Wounds.clientTick(this);
            else Wounds.serverTick(this);
        }
        if (!(level() instanceof ServerLevel)) return;
        if (freezesWhenSeen() && isAlive()) {
            boolean seen = seenByAnyone();
            if (seen != entityData.get(SEEN)) entityData.set(SEEN, seen);
            if (seen) {
                // Rotation is captured only on the first seen tick; wasFrozen flips further down,
                // so this must stay ahead of that.
                if (!wasFrozen) { frozenYaw = getYRot(); frozenHeadYaw = getYHeadRot(); }
                var nav = getNavigation();
                nav.stop();
                // Upward and horizontal motion are cancelled while falling is kept, so a frozen
                // creature still drops to the ground.
                setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0); // settle, keep gravity
                // Rotation is reapplied every tick to override look control while frozen.
                setYRot(frozenYaw);
                yBodyRot = frozenYaw;
                yBodyRotO = frozenYaw;
                setYHeadRot(frozenHeadYaw);
                setXRot(0);
            }
            if (seen != wasFrozen) { wasFrozen = seen; onSeenChanged(seen); }
        } else if (entityData.get(SEEN)) {
            // Clears SEEN once freezing no longer applies, including on death, so clients stop
            // showing a frozen pose.
            entityData.set(SEEN, false);
        }
        // Count down the current action so subclasses need no timing code of their own.
        if (currentAct() != 0 && actLength > 0 && tickCount - entityData.get(ACT_START) >= actLength) {
            entityData.set(ACT, 0);
            actLength = 0;
        }

        LivingEntity target = getTarget();
        // Losing the target resets the stalk counter and hunting, so the next target is stalked
        // from scratch.
        if (target == null || !target.isAlive()) {
            stalkTicks = 0;
            setHunting(false);
            return;
        }
        if (!isHunting()) {
            // The counter runs only until hunting starts; hunting then persists until the target
            // is lost.
            stalkTicks++;
            if (readyToStrike(target)) {
                // Hunting started from hurtServer sets the flag and fires onStartHunting there
                // instead.
                setHunting(true);
                onStartHunting(target);
            }
        }
    }

    /** Hook: fires once when hunting begins. */
    protected void onStartHunting(LivingEntity target) {}

    private boolean wasFrozen;
    private float frozenYaw, frozenHeadYaw;

    // --- Severance -------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Hits that did not land open no wounds and trigger no hunting.
        boolean acted = super.hurtServer(level, source, amount);
        if (acted && bleedsWounds()) Wounds.open(this, source, amount);
        // hit by our own target: start hunting at once
        if (acted && source.getEntity() instanceof LivingEntity a && a == getTarget() && !isHunting()) {
            setHunting(true);
            onStartHunting(a);
        }
        return acted;
    }

    // --- Shared combat plumbing -------------------------------------------------

    /** Play the strike cue and hit the target: optional knockback, and lastHurtMob set on a hit. */
    protected boolean strike(ServerLevel level, LivingEntity target, float damage, double knock) {
        playStrike();
        boolean hit = target.hurtServer(level,
            damageSources().mobAttack(this), damage);
        if (hit && knock > 0) {
            double dx = target.getX() - getX(), dz = target.getZ() - getZ();
            // The floor keeps the division finite when both stand on the same x/z.
            double l = Math.max(0.0001, Math.sqrt(dx * dx + dz * dz));
            // Knockback resistance of 1 or more cancels the push. For example, knock 1 with
            // resistance 0.25 gives k 0.75 and a lift of 0.135.
            double k = knock * Math.max(0, 1 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            target.push(dx / l * k, 0.18 * k, dz / l * k);
            target.syncVelocity = true; // push() skips the sync
        }
        if (hit) setLastHurtMob(target);
        return hit;
    }

    /** Ease the velocity toward a point and face the given entity, or the direction of travel. */
    protected void steerTo(Vec3 point, double maxSpeed, double inertia, LivingEntity faceThreat) {
        Vec3 d = point.subtract(position());
        double l = d.length();
        // Speed is capped at 30% of the remaining distance, so approach eases in. At 2 blocks away
        // with maxSpeed 1, the wanted speed is 0.6.
        Vec3 want = l < 0.05 ? Vec3.ZERO : d.scale(Math.min(maxSpeed, l * 0.3) / l);
        if (horizontalCollision) want = want.add(0, 0.15, 0); // rise over what blocks us
        // Inertia blends old and new velocity: 1 replaces it outright, 0 leaves it unchanged.
        setDeltaMovement(getDeltaMovement().scale(1 - inertia).add(want.scale(inertia)));
        needsSync = true;
        if (faceThreat != null) faceTarget(faceThreat);
        else if (want.horizontalDistanceSqr() > 1.0E-4) { // face our direction of travel
            // Radians to degrees, minus 90 because a yaw of 0 faces +Z.
            float yaw = (float) (Math.atan2(want.z, want.x) * 57.29577951308232) - 90;
            setYRot(yaw); yBodyRot = yaw; yHeadRot = yaw;
        }
    }

    /** Height of the feet above the first colliding block within {@code max} blocks below;
     *  {@code max} if none is found. */
    protected double heightAboveGround(int max) {
        BlockPos.MutableBlockPos p = blockPosition().mutable();
        for (int i = 0; i <= max; i++) {
            var shape = level().getBlockState(p).getCollisionShape(level(), p);
            // Every non-empty shape is taken as topping out at the block's upper face, so standing
            // on a slab gives a negative value. Feet at 64.5 over block 64 return -0.5.
            if (!shape.isEmpty()) return getY() - (p.getY() + 1);
            p.move(0, -1, 0);
        }
        return max;
    }

    /** Ticks since the current action began; drive swing clocks from this. */
    protected int actTicks() {
        // Uses the synced start with no client correction, unlike actTime.
        return tickCount - entityData.get(ACT_START);
    }

    @Override
    protected void onFirstHead(ServerLevel level, ServerPlayer killer) {
        String line = firstKillLine();
        if (line == null || line.isEmpty()) return;
        Act2Events.firstHead(level, killer, line);
    }

    // --- Persistence -----------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Hunting", isHunting());
        if (bleedsWounds()) {
            // Wounds are written only for creatures that bleed. On load, a shorter array fills
            // only its slots and extra entries are ignored.
            int[] w = new int[6];
            for (int i = 0; i < w.length; i++) w[i] = wound(i);
            output.putIntArray("Wounds", w);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setHunting(input.getBooleanOr("Hunting", false));
        input.getIntArray("Wounds").ifPresent(w -> {
            for (int i = 0; i < Math.min(w.length, 6); i++) setWound(i, w[i]);
        });
    }

    /** While not hunting, circles the target on a ring between near and far, and holds still
     *  while the target player watches. */
    public static class StalkGoal extends Goal {
        private final Act2Creature mob;
        private final double near, far, speed;
        private float angle;
        private int repath;

        public StalkGoal(Act2Creature mob, double near, double far, double speed) {
            this.mob = mob; this.near = near; this.far = far; this.speed = speed;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override public boolean canUse() {
            LivingEntity t = mob.getTarget();
            // Requiring patience above 0 leaves creatures without patience to HuntGoal alone.
            return t != null && t.isAlive() && !mob.isHunting() && mob.patience() > 0 && !mob.busy() && !mob.isFrozen();
        }
        @Override public boolean canContinueToUse() { return canUse(); }
        @Override public void start() {
            LivingEntity t = mob.getTarget();
            // The circle starts from the creature's current bearing, so the first waypoint lies
            // near where it already stands.
            if (t != null) angle = (float) Math.atan2(mob.getZ() - t.getZ(), mob.getX() - t.getX());
            repath = 0;
        }
        @Override public void stop() { mob.getNavigation().stop(); }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            LivingEntity t = mob.getTarget();
            if (t == null) return;
            mob.getLookControl().setLookAt(t, 30, 30);
            if (t instanceof Player p && CreepypastaEntity.isBeingWatchedBy(p, mob)) {
                mob.getNavigation().stop(); // circling happens unwatched
                return;
            }
            // start sets this to 0, so the first tick paths at once; after that, it repaths every
            // 20 to 39 ticks.
            if (--repath > 0) return;
            repath = 20 + mob.getRandom().nextInt(20);
            double d = Math.sqrt(mob.distanceToSqr(t));
            // The bearing drifts by at most ±0.45 radians per repath.
            angle += (mob.getRandom().nextFloat() - 0.5f) * 0.9f; // wander the ring
            // Too close moves out to far, too far moves to the midpoint, and inside the band keeps
            // the current distance. With near 6 and far 14, a target 20 blocks off gives a ring of
            // 10.
            double ring = d < near ? far : (d > far ? (near + far) * 0.5 : d);
            Vec3 goal = new Vec3(t.getX() + Math.cos(angle) * ring, t.getY(),
                t.getZ() + Math.sin(angle) * ring);
            BlockPos at = BlockPos.containing(goal);
            mob.getNavigation().moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, speed);
        }
    }

    /** Melee chase, only while hunting (or without patience), not busy and not frozen. */
    public static class HuntGoal extends MeleeAttackGoal {
        private final Act2Creature mob;
        public HuntGoal(Act2Creature mob, double speed) { super(mob, speed, true); this.mob = mob; }
        @Override public boolean canUse() {
            return (mob.isHunting() || mob.patience() <= 0) && !mob.busy() && !mob.isFrozen() && super.canUse();
        }
        @Override public boolean canContinueToUse() {
            // The same gates as canUse apply here, so the chase drops the moment the creature
            // becomes busy or frozen.
            return (mob.isHunting() || mob.patience() <= 0) && !mob.busy() && !mob.isFrozen() && super.canContinueToUse();
        }
    }

    /** Door breaking on Normal and Hard with a set break time; plays a strike and the door-hit
     *  sound every 14 ticks. */
    public static class ChopDoorGoal extends BreakDoorGoal {
        private final Act2Creature mob;
        private final int ticks;
        public ChopDoorGoal(Act2Creature mob, int ticks) {
            super(mob, d -> d == Difficulty.NORMAL || d == Difficulty.HARD);
            this.mob = mob; this.ticks = ticks;
        }
        @Override protected int getDoorBreakTime() { return ticks; }
        @Override public boolean canUse() {
            return mob.getTarget() != null && !mob.busy() && !mob.isFrozen() && super.canUse();
        }
        @Override public void tick() {
            super.tick();
            // Fires at breakTime 7, 21, 35 and so on, stopping once the break time is reached.
            if (breakTime % 14 == 7 && breakTime < ticks) {
                mob.playStrike();
                mob.level().levelEvent(1019, doorPos, 0);
            }
        }
    }
}

package net.zensalio.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.client.CutsceneClient;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * An unsaved, untouchable entity that carries a running scene to the clients:
 * which script it is, the tick it started on, and where its anchors sit
 * relative to the entity. Clients build their anchors from it and report it
 * as seen; the server discards it once the script has run out.
 */
public class Cutscene extends Entity {

    // which script to run through it
    private static final EntityDataAccessor<Integer> SCRIPT = SynchedEntityData.defineId(Cutscene.class, EntityDataSerializers.INT);
    // the game tick it started, so a late joiner lands in the right moment
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.defineId(Cutscene.class, EntityDataSerializers.INT);
    // the rift and the watcher, as offsets from the entity
    private static final EntityDataAccessor<Vector3fc> RIFT = SynchedEntityData.defineId(Cutscene.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3fc> WATCHER = SynchedEntityData.defineId(Cutscene.class, EntityDataSerializers.VECTOR3);
    // omni only: mouth radius, station height and strength, packed into three floats
    private static final EntityDataAccessor<Vector3fc> PARAMS = SynchedEntityData.defineId(Cutscene.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Float> GROWTH = SynchedEntityData.defineId(Cutscene.class, EntityDataSerializers.FLOAT);

    // reach of every script except the reclaim ones
    public static final double RADIUS = 320;
    // reach of the reclaim scripts
    public static final double NEAR_RADIUS = 40;

    /**
     * Cached world-space anchors, rebuilt from the synced offsets whenever the entity has moved or
     * any synced field changes.
     */
    private EndingScript.Anchors anchors;
    private OmniScript.Anchors omni;
    private ReclaimScript.Anchors reclaim;

    public Cutscene(EntityType<? extends Cutscene> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The defaults stand only until a start method overwrites them. GROWTH keeps 1 for every
        // scene that is not omni.
        builder.define(SCRIPT, 1);
        builder.define(START, 0);
        builder.define(RIFT, new Vector3f());
        builder.define(WATCHER, new Vector3f());
        builder.define(PARAMS, new Vector3f());
        builder.define(GROWTH, 1f);
    }

    // spawns the omni scene at the shooter, with mouth and watcher stored relative to it
    public static Cutscene startOmni(ServerLevel level, OmniScript.Anchors a) {
        // Creation can fail. The caller then gets null and nothing is spawned.
        Cutscene c = ModRegistry.CUTSCENE.get().create(level, EntitySpawnReason.EVENT);
        if (c == null) return null;
        Vec3 p = a.shooter;
        c.snapTo(p.x, p.y, p.z, 0, 0);
        c.entityData.set(SCRIPT, 3);
        // Game time is cast to int here, the same way time() casts it, so the difference between
        // the two stays consistent.
        c.entityData.set(START, (int) level.getGameTime());
        // Only offsets are synced, so the anchors follow the entity wherever it is placed.
        Vec3 m = a.mouth.subtract(p), w = a.watcher.subtract(p);
        c.entityData.set(RIFT, new Vector3f((float) m.x, (float) m.y, (float) m.z));
        c.entityData.set(WATCHER, new Vector3f((float) w.x, (float) w.y, (float) w.z));
        c.entityData.set(PARAMS, new Vector3f(a.mouthR, a.stationH, a.strength));
        c.entityData.set(GROWTH, a.growth);
        level.addFreshEntity(c);
        return c;
    }

    // spawns a reclaim scene at the player, with rift and watcher stored relative to them
    public static Cutscene startScene(ServerLevel level, ReclaimScript.Anchors a) {
        Cutscene c = ModRegistry.CUTSCENE.get().create(level, EntitySpawnReason.EVENT);
        if (c == null) return null;
        Vec3 p = a.player;
        c.snapTo(p.x, p.y, p.z, 0, 0);
        c.entityData.set(SCRIPT, a.script);
        c.entityData.set(START, (int) level.getGameTime());
        Vec3 r = a.rift.subtract(p), w = a.watcher.subtract(p);
        c.entityData.set(RIFT, new Vector3f((float) r.x, (float) r.y, (float) r.z));
        c.entityData.set(WATCHER, new Vector3f((float) w.x, (float) w.y, (float) w.z));
        level.addFreshEntity(c);
        return c;
    }

    // the tick the script ends on: omni, a reclaim script, or the ending
    public int end() {
        int s = script();
        return s == 3 ? 1520
                : ReclaimScript.is(s) ? ReclaimScript.end(s) : 790;
    }

    public double radius() {
        return ReclaimScript.is(script()) ? NEAR_RADIUS : RADIUS;
    }

    public ReclaimScript.Anchors reclaim() {
        // The cached anchors hold absolute positions, so a move makes them stale even when no
        // synced data changed.
        if (reclaim == null || !reclaim.player.equals(position())) {
            Vector3fc r = entityData.get(RIFT), w = entityData.get(WATCHER);
            Vec3 p = position();
            reclaim = new ReclaimScript.Anchors(script(), p, p.add(w.x(), w.y(), w.z()),
                    p.add(r.x(), r.y(), r.z()));
        }
        return reclaim;
    }

    public OmniScript.Anchors omni() {
        if (omni == null || !omni.shooter.equals(position())) {
            Vector3fc r = entityData.get(RIFT), w = entityData.get(WATCHER), k = entityData.get(PARAMS);
            Vec3 p = position();
            omni = new OmniScript.Anchors(p, p.add(r.x(), r.y(), r.z()), p.add(w.x(), w.y(), w.z()),
                    k.x(), k.y(), entityData.get(GROWTH), k.z());
        }
        return omni;
    }

    // stands up a scene that is already `minuteAgo` ticks into its own time.
    // offsets are stored relative to the bloom.
    public static Cutscene start(ServerLevel level, int script, Vec3 bloom, Vec3 rift, Vec3 watcher, int minuteAgo) {
        Cutscene c = ModRegistry.CUTSCENE.get().create(level, EntitySpawnReason.EVENT);
        if (c == null) return null;
        c.snapTo(bloom.x, bloom.y, bloom.z, 0, 0);
        c.entityData.set(SCRIPT, script);
        // START is set in the past so the scene spawns already underway. For example, at game time
        // 1000 with minuteAgo 300, START is 700 and time(0) reads 300 straight away.
        c.entityData.set(START, (int) level.getGameTime() - minuteAgo);
        Vec3 r = rift.subtract(bloom), w = watcher.subtract(bloom);
        c.entityData.set(RIFT, new Vector3f((float) r.x, (float) r.y, (float) r.z));
        c.entityData.set(WATCHER, new Vector3f((float) w.x, (float) w.y, (float) w.z));
        level.addFreshEntity(c);
        return c;
    }

    // skips the scene ahead by `by` ticks
    public void shift(int by) {
        // Lowering START raises time() by the same amount. A negative value rewinds the scene.
        entityData.set(START, entityData.get(START) - by);
    }

    public int script() {
        return entityData.get(SCRIPT);
    }

    // ticks since the scene started, plus the partial tick
    public double time(float partial) {
        // Fractional ticks since START. This is negative if START lies in the future.
        return (int) level().getGameTime() - entityData.get(START) + partial;
    }

    public EndingScript.Anchors anchors() {
        if (anchors == null || !anchors.bloom.equals(position())) {
            Vector3fc r = entityData.get(RIFT), w = entityData.get(WATCHER);
            Vec3 b = position();
            anchors = new EndingScript.Anchors(b, b.add(r.x(), r.y(), r.z()), b.add(w.x(), w.y(), w.z()));
        }
        return anchors;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Any change to the script or an offset invalidates all three caches, since each one is
        // built from the same fields.
        anchors = null;
        omni = null;
        reclaim = null;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // Clients only report the scene and return. Discarding happens on the server alone.
            CutsceneClient.seen(this);
            return;
        }
        // gone forty ticks after the script ends
        if (time(0) > end() + 40) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    /**
     * Returning false at every distance means the entity itself is never drawn.
     */
    @Override public boolean shouldRenderAtSqrDistance(double d) { return false; }
    @Override public boolean shouldBeSaved() { return false; } // should not survive a relog
    @Override public boolean isIgnoringBlockTriggers() { return true; }

    /**
     * Nothing is written or read, since the entity is never saved.
     */
    @Override protected void readAdditionalSaveData(ValueInput in) { }
    @Override protected void addAdditionalSaveData(ValueOutput out) { }
}

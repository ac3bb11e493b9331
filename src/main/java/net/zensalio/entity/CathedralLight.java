package net.zensalio.entity;

import java.util.Arrays;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An invisible, physics-free marker entity for a stained-glass window. It does not
 * tick, cannot be hurt, and is never saved; its bounding box spans the room the
 * window lights.
 */
public class CathedralLight extends Entity {

    /** How far the lit room reaches inward from the window. */
    public static final float REACH = 26.0f;
    /** Window kinds. */
    public static final int CATHEDRAL = 0;
    public static final int MANSION   = 1;

    /** A window's panes and the per-pane state kept for them. */
    public static final class Window {
        /**
         * Per-pane arrays are indexed like panes. reach, shown and landsOn are sized from panes
         * here, while shade is stored as passed in.
         */
        public final Vec3 in;                     // inward direction from the window
        public final Vec3[] panes;                // pane centre points
        public final float[] shade;               // per pane
        public final float[] reach;               // per pane, starts at 13
        public final float[] shown;               // per pane, starts at -1
        /** Per pane, starts pointing straight up. */
        public final Vec3[] landsOn;
        public final AABB box;
        public final float seed;
        /**
         * Mutable and starts at zero, unlike the final fields.
         */
        public Vec3 workedFor = Vec3.ZERO;
        /** {@link #CATHEDRAL} or {@link #MANSION}. */
        public final int kind;

        public Window(Vec3 in, Vec3[] panes, float[] shade, AABB box, float seed, int kind) {
            this.kind  = kind;
            this.in    = in;
            this.panes = panes;
            this.shade = shade;
            this.reach = new float[panes.length];
            this.shown = new float[panes.length];
            this.landsOn = new Vec3[panes.length];
            Arrays.fill(reach, 13.0f);
            Arrays.fill(shown, -1f);
            // Every slot starts as the same Vec3 instance. Vec3 fields are final, so entries are
            // replaced rather than modified.
            Arrays.fill(landsOn, new Vec3(0.0, 1.0, 0.0));
            this.box  = box;
            this.seed = seed;
        }
    }
    public Window window;

    public CathedralLight(EntityType<? extends CathedralLight> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
        setInvisible(true);
    }

    /**
     * setPos rebuilds the bounding box from the entity's dimensions, so the room box must be set
     * after it. Any later setPos would replace it.
     */
    public void place(Window window) {
        this.window = window;
        Vec3 c = window.box.getCenter();
        setPos(c.x, c.y, c.z);
        // The bounding box covers the lit room: REACH inward, widened sideways and
        // extended downward.
        AABB room = window.box.expandTowards(window.in.scale(REACH)).inflate(15.6, 0.0, 15.6)
                .expandTowards(0.0, -REACH, 0.0);
        setBoundingBox(room);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}

    @Override public void tick() {}

    /**
     * Compares against the squared distance, so rendering stops beyond 112 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double d) { return d < 112d * 112d; }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isAttackable() { return false; }
    @Override public boolean ignoreExplosion(Explosion explosion) { return true; }
    @Override public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE;
    }
    @Override public boolean canUsePortal(boolean allowVehicles) { return false; }
    @Override public boolean shouldBeSaved() { return false; }
}

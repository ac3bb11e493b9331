/*
 * An inert entity with no per-tick logic, physics or gravity. It is invisible and ignores damage,
 * picking, explosions, pistons and portals, and it is never written to disk. Its one behaviour is
 * follow, which moves it to a point and gives it a box spanning 400 × 240 × 400 blocks around that
 * point. It also reports itself as renderable at any distance.
 */
package net.zensalio.entity;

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

/** Invisible, non-physical, unsaved entity with a very large bounding box that follows a given point. */
public class VoidWreck extends Entity {
    public VoidWreck(EntityType<? extends VoidWreck> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
        setInvisible(true);
    }

    /**
     * setPos rebuilds the box from the entity's size, so the large box must be set after it.
     * Copying the point into the previous position stops interpolation from sliding it over from
     * its old spot.
     */
    public void follow(Vec3 at) {
        setPos(at.x, at.y, at.z);
        setBoundingBox(new AABB(at.x - 200, at.y - 120, at.z - 200, at.x + 200, at.y + 120, at.z + 200));
        this.xo = at.x;
        this.yo = at.y;
        this.zo = at.z;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * The tick is empty: only follow moves it, so it stays where the last call put it.
     */
    @Override
    public void tick() {
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE;
    }

    @Override
    public boolean canUsePortal(boolean ignorePassenger) {
        return false;
    }

    /**
     * Not saved, so after a reload it exists only if it is created again.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}

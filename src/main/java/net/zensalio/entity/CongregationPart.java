/*
 * Hit-box entity tied to a TheCongregation by a synced entity id plus a synced front flag. The
 * owner is never held as a reference: owner() looks the id up in the level on every call, so each
 * query works whether or not the owner is currently loaded. bind must be called after
 * construction; until then the id stays -1 and the orphan countdown in tick is already running.
 * Hurt, pick and identity checks all defer to the resolved owner.
 */
package net.zensalio.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A hittable part of The Congregation. Damage dealt to the part is passed to its
 * owner; the part discards itself once it has had no owner for more than 20 ticks,
 * and it is never saved.
 */
public class CongregationPart extends Entity {
    /**
     * Synced rather than a plain field so that client-side calls such as isPickable can resolve
     * the owner too; -1 means not yet bound.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(CongregationPart.class, EntityDataSerializers.INT);
    /**
     * Set only by bind and read through isFront; the owner receives the part itself in
     * hurtFromPart and can ask it.
     */
    private static final EntityDataAccessor<Boolean> FRONT =
            SynchedEntityData.defineId(CongregationPart.class, EntityDataSerializers.BOOLEAN);

    /** Ticks alive with no owner to find. */
    private int orphaned;

    public CongregationPart(EntityType<? extends CongregationPart> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(FRONT, false);
    }

    /**
     * Stores the owner's numeric id, not the entity, so the link survives only as long as that id
     * resolves in this level.
     */
    void bind(TheCongregation owner, boolean front) {
        this.entityData.set(OWNER, owner.getId());
        this.entityData.set(FRONT, front);
    }

    public boolean isFront() {
        return this.entityData.get(FRONT);
    }

    /**
     * Returns null unless the stored id resolves to a TheCongregation, which covers the unbound
     * case and an owner that is gone from the level.
     */
    public TheCongregation owner() {
        return this.level().getEntity(this.entityData.get(OWNER)) instanceof TheCongregation cong
                ? cong : null;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        TheCongregation owner = this.owner();
        // Resetting here means only consecutive ownerless ticks count toward discarding.
        if (owner != null && !owner.isRemoved()) {
            this.orphaned = 0;
            return;
        }
        // Pre-increment: the part is discarded on the 21st ownerless tick in a row.
        if (++this.orphaned > 20) {
            this.discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        TheCongregation owner = this.owner();
        // Returning false leaves the hit unapplied rather than striking a dying owner again.
        if (owner == null || owner.isDeadOrDying()) {
            return false;
        }
        return owner.hurtFromPart(level, this, source, amount);
    }

    /** Pickable only while the owner is alive. */
    @Override
    public boolean isPickable() {
        TheCongregation owner = this.owner();
        return owner != null && !owner.isDeadOrDying();
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    /** The part counts as its owner. */
    @Override
    public boolean is(Entity other) {
        // Code that compares entities with is(), such as checks against an entity hitting itself,
        // treats the part and its owner as the same entity.
        return this == other || this.owner() == other;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}
}

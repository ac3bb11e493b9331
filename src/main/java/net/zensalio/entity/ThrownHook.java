/*
 * Runs a grappling hook projectile on the server through a four-state machine stored in synced
 * data. FLYING moves the hook along its velocity until it bites a living entity (CAUGHT) or hits a
 * block (ANCHORED). In the caught and anchored states the hook pulls the target toward the owner,
 * or the owner toward the hook, until a distance or tick limit sends it to RETURNING. In RETURNING
 * it flies back to the owner's hand and is discarded. A static weak map ties each player to their
 * live hook: throwFrom and each tick fill it, of reads it, and finish clears it and starts the
 * item cooldown.
 */
package net.zensalio.entity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.item.HollowWeaponItem;

public class ThrownHook extends Projectile {
    /**
     * Values of the synced STATE byte; the default branch in tick treats any value other than
     * these first three as returning.
     */
    public static final byte FLYING = 0;
    public static final byte CAUGHT = 1;
    public static final byte ANCHORED = 2;
    public static final byte RETURNING = 3;

    public static final int OUT = 1;
    /**
     * Farthest the owner may be, in blocks, while the hook is still flying; going past it makes
     * fly recall the hook.
     */
    public static final double RANGE = 22.0;

    private static final EntityDataAccessor<Byte> STATE = SynchedEntityData.defineId(ThrownHook.class,
            EntityDataSerializers.BYTE);
    /**
     * Holds the caught entity's id plus one, so zero can mean nothing is caught even though id 0
     * is a valid entity id; caught() subtracts the one again.
     */
    private static final EntityDataAccessor<Integer> CAUGHT_ID = SynchedEntityData.defineId(ThrownHook.class,
            EntityDataSerializers.INT);

    /**
     * Weak keys let the entry for an unreferenced player disappear without finish running; of()
     * also filters out hooks that are already removed.
     */
    private static final Map<Player, ThrownHook> ACTIVE = new WeakHashMap<>();

    /**
     * flight counts ticks spent flying; held counts ticks in the current state and is reset by
     * setState; heavy is set on bite and decides who gets pulled.
     */
    private int flight;
    private int held;
    private boolean heavy;

    public ThrownHook(EntityType<? extends ThrownHook> type, Level level) {
        super(type, level);
        // Position changes only through setPos in fly, the caught branch, the haul methods and
        // comeBack, and collisions come from the ray test in fly.
        this.noPhysics = true;
    }

    public static ThrownHook throwFrom(ServerLevel level, Player owner) {
        ThrownHook hook = new ThrownHook(ModRegistry.THROWN_HOOK.get(), level);
        hook.setOwner(owner);

        Vec3 look = owner.getLookAngle();
        // The cross product with straight up gives a horizontal sideways axis, for example
        // (-1,0,0) when looking along +z; looking straight up or down makes it near zero, so +x is
        // used instead.
        Vec3 side = look.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0e-4) {
            side = new Vec3(1, 0, 0);
        } else {
            side = side.normalize();
        }
        // Spawns 0.6 blocks ahead of the eyes, 0.3 to the side and 0.25 down, so the hook leaves
        // near the hand instead of from the camera.
        Vec3 start = owner.getEyePosition().add(look.scale(0.6)).add(side.scale(0.3)).add(0.0, -0.25, 0.0);
        hook.setPos(start.x, start.y, start.z);
        hook.setDeltaMovement(look.scale(2.1));
        hook.updateRotation();
        level.addFreshEntity(hook);

        // Replaces any earlier entry for this owner, so finish on an older hook no longer matches
        // and neither clears this entry nor adds a cooldown.
        ACTIVE.put(owner, hook);
        return hook;
    }

    public static ThrownHook of(Player player) {
        ThrownHook hook = ACTIVE.get(player);
        return hook == null || hook.isRemoved() ? null : hook;
    }

    public byte state() {
        return entityData.get(STATE);
    }

    private void setState(byte state) {
        entityData.set(STATE, state);
        // Resetting held here gives every state's tick limit a fresh count from zero.
        held = 0;
    }

    public Entity caught() {
        int id = entityData.get(CAUGHT_ID);
        return id > 0 ? level().getEntity(id - 1) : null;
    }

    /**
     * Calling this again while already returning does nothing, so held is not reset and the return
     * timeout keeps running.
     */
    public void recall() {
        if (state() == RETURNING) {
            return;
        }
        setState(RETURNING);
        // Clearing the id makes caught() return null from now on.
        entityData.set(CAUGHT_ID, 0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STATE, FLYING);
        builder.define(CAUGHT_ID, 0);
    }

    @Override
    protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, 2);
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Only living, alive entities that are not the owner, not spectators and not other hooks
        // can be bitten.
        return super.canHitEntity(entity)
                && entity instanceof LivingEntity living
                && living.isAlive()
                && entity != getOwner()
                && !entity.isSpectator()
                && !(entity instanceof ThrownHook);
    }

    private static boolean holdsHook(Player player) {
        return player.getMainHandItem().getItem() instanceof HollowWeaponItem weapon
                && weapon.kind() == HollowWeaponItem.Kind.HOOK;
    }

    @Override
    public void tick() {
        super.tick();
        // All behaviour runs on the server; clients only see the synced state and position.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // An owner that is missing, dead, in another level or beyond the squared limit ends the
        // hook at once with no return flight; finish(null) just discards it.
        Player owner = getOwner() instanceof Player p ? p : null;
        // 2304 = 48 blocks squared
        if (owner == null || !owner.isAlive() || owner.level() != level()
                || distanceToSqr(owner) > 2304.0) {
            finish(owner);
            return;
        }
        ACTIVE.put(owner, this);

        // Putting the hook weapon out of the main hand recalls the hook from any state.
        if (!holdsHook(owner) && state() != RETURNING) {
            recall();
        }

        switch (state()) {
            case FLYING -> fly(level, owner);
            case CAUGHT -> {
                Entity target = caught();
                if (target == null || !target.isAlive() || target.level() != level()) {
                    recall();
                } else if (heavy) {
                    setPos(target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ());
                    haulOwner(level, owner);
                } else {
                    haulCreature(level, owner, target);
                }
            }
            case ANCHORED -> haulOwner(level, owner);
            default -> comeBack(owner);
        }
    }

    private void fly(ServerLevel level, Player owner) {
        // Casts a ray along the current velocity and checks both blocks and the entities that
        // canHitEntity accepts.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        Vec3 vel = getDeltaMovement();
        if (hit instanceof EntityHitResult entityHit) {
            bite(level, owner, entityHit.getEntity());
            return;
        }
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            // Steps back 0.15 blocks along the travel direction so the anchored hook rests just
            // outside the struck block face.
            Vec3 at = blockHit.getLocation().subtract(vel.normalize().scale(0.15));
            setPos(at.x, at.y, at.z);
            setDeltaMovement(Vec3.ZERO);
            setState(ANCHORED);
            BlockState state = level.getBlockState(blockHit.getBlockPos());
            if (!state.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        at.x, at.y, at.z, 14, 0.12, 0.12, 0.12, 0.12);
            }
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 8, 0.05, 0.05, 0.05, 0.25);
            play(level, ModRegistry.WEAPON_HOOK_LATCH.get(), 1.0f, 0.85f);
            play(level, ModRegistry.WEAPON_HOOK_REEL.get(), 0.8f, 1.0f);
            return;
        }
        setPos(getX() + vel.x, getY() + vel.y, getZ() + vel.z);
        // Applies drag of 0.985 and 0.03 downward per tick; a level 2.1 velocity becomes about
        // 2.07 across with -0.03 vertical.
        setDeltaMovement(vel.scale(0.985).add(0.0, -0.03, 0.0));
        updateRotation();
        if (++flight > 22 || distanceTo(owner) > RANGE) {
            recall();
        }
    }

    private void bite(ServerLevel level, Player owner, Entity target) {
        // Stores the id plus one to match the encoding that caught() reads.
        entityData.set(CAUGHT_ID, target.getId() + 1);
        setDeltaMovement(Vec3.ZERO);
        setState(CAUGHT);
        // Bosses, the two named mob types, any bounding box whose width times height is over 3.2,
        // or a max health of at least 150 count as heavy; 1.4 by 2.7 gives 3.78 (heavy), while 0.6
        // by 1.8 gives 1.08 (not heavy).
        heavy = target instanceof EnderDragon
                || target instanceof WitherBoss
                || target instanceof HollowSaint
                || target instanceof TheMended
                || target.getBbWidth() * target.getBbHeight() > 3.2f
                || target instanceof LivingEntity living && living.getMaxHealth() >= 150.0f;
        // Bleeding is applied only when the 4-point hit actually lands on a living target.
        if (target.hurtServer(level, damageSources().thrown(this, owner), 4.0f)
                && target instanceof LivingEntity victim) {
            BleedingEffect.wound(victim, owner, 50);
        }
        double y = target.getY() + target.getBbHeight() * 0.6;
        level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                target.getX(), y, target.getZ(), 14, 0.15, 0.15, 0.15, 0.2);
        play(level, ModRegistry.WEAPON_HOOK_LATCH.get(), 1.0f, 1.0f);
        play(level, ModRegistry.WEAPON_HOOK_REEL.get(), 0.8f, 1.0f);
    }

    private void haulCreature(ServerLevel level, Player owner, Entity target) {
        setPos(target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ());
        // Points from the target's feet to a spot 0.4 above the owner's feet.
        Vec3 to = owner.position().add(0.0, 0.4, 0.0).subtract(target.position());
        double dist = to.length();
        // Stops within 2.4 blocks or after 16 ticks, and cuts the target's speed to 30% so it does
        // not fly past the owner.
        if (dist < 2.4 || ++held > 16) {
            target.setDeltaMovement(target.getDeltaMovement().scale(0.3));
            target.needsSync = true;
            recall();
            return;
        }
        // Speed is 0.38 + 0.06 × distance, capped at 0.95; at 5 blocks that gives 0.68, and the
        // cap is reached near 9.5 blocks.
        Vec3 pull = to.scale(1.0 / dist).scale(Math.min(0.95, 0.38 + dist * 0.06));
        // A grounded target gets at least 0.16 upward so the pull lifts it off the floor; an
        // airborne one keeps the plain vertical pull.
        target.setDeltaMovement(pull.x, Math.max(pull.y, target.onGround() ? 0.16 : pull.y), pull.z);
        target.needsSync = true;
        target.resetFallDistance();
        // held has already been incremented, so blood shows on every fifth pulling tick.
        if (held % 5 == 0) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    2, 0.1, 0.1, 0.1, 0.05);
        }
    }

    private void haulOwner(ServerLevel level, Player owner) {
        // Points from the centre of the owner's body to the hook.
        Vec3 to = position().subtract(owner.position().add(0.0, owner.getBbHeight() * 0.5, 0.0));
        double dist = to.length();
        // Sneaking, a 34-tick limit or arriving within 1.6 blocks ends the haul, and only arriving
        // adds the small hop.
        if (dist < 1.6 || ++held > 34 || owner.isShiftKeyDown()) {
            if (dist < 1.6) {
                owner.setDeltaMovement(owner.getDeltaMovement().scale(0.4).add(0.0, 0.25, 0.0));
                owner.needsSync = true;
            }
            recall();
            return;
        }
        // Speed is 0.5 + 0.05 × distance, capped at 1.15 from 13 blocks on; at 10 blocks it is
        // 1.0, plus a constant 0.05 upward.
        Vec3 pull = to.scale(1.0 / dist).scale(Math.min(1.15, 0.5 + dist * 0.05));
        owner.setDeltaMovement(pull.add(0.0, 0.05, 0.0));
        owner.needsSync = true;
        owner.resetFallDistance();
    }

    private void comeBack(Player owner) {
        Vec3 hand = owner.getEyePosition()
                .add(owner.getLookAngle().scale(0.5))
                .add(0.0, -0.4, 0.0);
        Vec3 to = hand.subtract(position());
        double dist = to.length();
        // Finishes within 1.4 blocks of the hand point, or after 60 ticks if the owner keeps out
        // of reach.
        if (dist < 1.4 || ++held > 60) {
            finish(owner);
            return;
        }
        // Moves straight toward the hand at most 1.9 blocks per tick; at 5 blocks away the step is
        // 1.9, at 1.5 it lands exactly on the point.
        Vec3 step = to.scale(Math.min(dist, 1.9) / dist);
        setPos(getX() + step.x, getY() + step.y, getZ() + step.z);
    }

    private void finish(Player owner) {
        // Only the hook the map still holds for this owner clears the entry and adds the 200-tick
        // cooldown on the hook item, which is skipped in instabuild mode.
        if (owner != null && ACTIVE.get(owner) == this) {
            ACTIVE.remove(owner);
            if (!owner.getAbilities().instabuild) {
                owner.getCooldowns().addCooldown(new net.minecraft.world.item.ItemStack(
                        ModRegistry.HOOK_AND_CHAIN.get()), 200);
            }
        }
        discard();
    }

    private void play(ServerLevel level, net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        // Pitch is varied randomly between 0.92 and 1.08 times the given value.
        level.playSound(null, getX(), getY(), getZ(), sound, SoundSource.PLAYERS,
                volume, pitch * (0.92f + random.nextFloat() * 0.16f));
    }

    /** Spin angle of the head while flying; zero otherwise. */
    public float spin(float partialTick) {
        // Turns 38 units per tick, with partialTick smoothing between ticks.
        return state() == FLYING ? (tickCount + partialTick) * 38.0f : 0.0f;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}

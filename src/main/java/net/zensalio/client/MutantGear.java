package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.item.StalkerClawsItem;

/**
 * Wall climbing with the stalker claws: while held against a wall the player
 * climbs at a steady rate when pressing forward into it or jumping, holds
 * still while sneaking, and otherwise slides down at a capped speed.
 * Falling distance is reset while on the wall.
 */
public final class MutantGear {

    private MutantGear() {}

    /** Climb speed / wall-sliding cap in blocks per tick. */
    public static final double CLIMB = 0.13;
    /**
     * Negative: a floor on vertical speed, so falling is capped at 0.09 blocks per tick while
     * upward motion is left alone.
     */
    public static final double SLIDE = -0.09;

    /**
     * Set only on ticks with grip and cleared on every early exit, so the ledge push below follows
     * only a tick of active climbing.
     */
    private static boolean climbing;

    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null || mc.isPaused()) {
            climbing = false;
            return;
        }
        if (p.isSpectator() || p.getAbilities().flying || p.isPassenger()
                || p.isInWater() || p.isFallFlying() || !StalkerClawsItem.held(p)) {
            climbing = false;
            return;
        }
        if (!StalkerClawsItem.onWall(mc.level, p)) {
            // Leaving the wall at the top while still climbing forward:
            // give an upward push so the player clears the ledge.
            if (climbing && p.input.keyPresses.forward() && !p.onGround()) {
                Vec3 lift = p.getDeltaMovement();
                // Math.max keeps a stronger upward speed, such as a jump, instead of lowering it
                // to 0.3.
                p.setDeltaMovement(lift.x, Math.max(lift.y, 0.3), lift.z);
            }
            climbing = false;
            return;
        }
        boolean grip = (p.input.keyPresses.forward() && p.horizontalCollision)
                || p.input.keyPresses.jump();
        climbing = grip;
        // Standing on the ground without grip leaves normal movement untouched.
        if (p.onGround() && !grip) return;

        Vec3 v = p.getDeltaMovement();
        double up;
        if (p.isShiftKeyDown()) {
            up = 0.0;
        } else if (grip) {
            up = CLIMB;
        } else {
            up = Math.max(v.y, SLIDE);
        }
        // Horizontal speed is cut 15% each tick so the player does not drift along the wall.
        p.setDeltaMovement(v.x * 0.85, up, v.z * 0.85);
        // Repeated every wall tick, so sliding down or letting go never carries fall damage from
        // height gained earlier.
        p.resetFallDistance();

        // While climbing, the claws kick up particles of the block in front.
        if (grip && p.tickCount % 4 == 0) {
            Vec3 look = p.getLookAngle();
            // Samples 0.6 blocks along the horizontal look direction, 1.4 above the feet; air
            // gives no particles.
            BlockPos behind = BlockPos.containing(p.getX() + look.x * 0.6,
                    p.getY() + 1.4, p.getZ() + look.z * 0.6);
            BlockState gore = mc.level.getBlockState(behind);
            if (!gore.isAir()) {
                mc.level.addParticle(
                        new BlockParticleOption(ParticleTypes.BLOCK, gore),
                        p.getX() + look.x * 0.35, p.getY() + 1.4,
                        p.getZ() + look.z * 0.35, 0.0, -0.05, 0.0);
            }
        }
    }
}

package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

public class BloodSpoutBlockEntity extends BlockEntity {

    /** How far out from the mouth the fall column stands. */
    public static final double REACH = 1.4;

    /**
     * NaN marks "not measured yet", so the first landY() call always scans, whatever the game
     * time.
     */
    private float landY = Float.NaN;
    private int clock;

    public BloodSpoutBlockEntity(BlockPos pos, BlockState state) {
        this(ModRegistry.BLOOD_SPOUT_BE.get(), pos, state);
    }

    protected BloodSpoutBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Mouth of the spout: just past the block centre in the facing direction. */
    public Vec3 mouth() {
        Direction d = getBlockState().getValue(BloodSpoutBlock.FACING);
        BlockPos p = getBlockPos();
        // 0.55 from the centre puts the mouth just outside the 0.5 half-width of the block face.
        // Only the X and Z steps are used, so the mouth height is always 0.42 above the block's
        // base.
        return new Vec3(p.getX() + 0.5 + d.getStepX() * 0.55,
                p.getY() + 0.42,
                p.getZ() + 0.5 + d.getStepZ() * 0.55);
    }

    /** The point REACH out from the mouth where the blood falls. */
    public Vec3 fallColumn() {
        Direction d = getBlockState().getValue(BloodSpoutBlock.FACING);
        Vec3 m = mouth();
        // Facing north (step Z -1), the column sits 0.55 + 1.4 = 1.95 blocks north of the block
        // centre, at mouth height.
        return new Vec3(m.x + d.getStepX() * REACH, m.y, m.z + d.getStepZ() * REACH);
    }

    /** Landing y under the fall column, recomputed every 40 game ticks. */
    public float landY() {
        // Any call on a game tick divisible by 40 rescans, so blocks placed or removed under the
        // fall show up within 40 ticks.
        if (Float.isNaN(landY) || (level != null && level.getGameTime() % 40 == 0)) {
            landY = findLanding();
        }
        return landY;
    }

    private float findLanding() {
        Vec3 c = fallColumn();
        if (level == null) {
            // With no level there is nothing to scan, so the landing is taken as 3 blocks below
            // the mouth.
            return (float) c.y - 3f;
        }
        // The drop falls straight down: the landing is the first surface met
        // walking down from the mouth at the drop's own column.
        // Water is a real fluid surface, never treated as "solid".
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Scans at most 10 blocks, from the mouth's own block down. If nothing is met, the landing
        // is 9 below the mouth.
        for (int dy = 0; dy <= 9; dy++) {
            m.set(Math.floor(c.x), Math.floor(c.y) - dy, Math.floor(c.z));
            BlockState s = level.getBlockState(m);
            if (!s.getFluidState().isEmpty()) {
                // Fluid is checked before collision, so the fall lands 0.02 under the fluid's
                // surface height in that block.
                return m.getY() + level.getFluidState(m).getHeight(level, m) - 0.02f;
            }
            // The mouth sits 0.42 into its block, so the fraction is always at most 0.5. A solid
            // at dy 0 is therefore always skipped, but a fluid there still counts.
            if (dy == 0 && c.y - Math.floor(c.y) <= 0.5) continue; // drop only just clears its own block
            if (s.getCollisionShape(level, m).isEmpty()) continue;
            double top = s.getCollisionShape(level, m).max(Direction.Axis.Y);
            double y = m.getY() + top;
            // Only surfaces clearly below the mouth count.
            if (y < c.y - 0.05) return (float) y;
        }
        return (float) c.y - 9f;
    }

    static void clientTick(Level level, BlockPos pos, BlockState state, BloodSpoutBlockEntity be) {
        be.clock++;
        RandomSource r = level.getRandom();
        Vec3 col = be.fallColumn();
        float land = be.landY();

        // Splash drops kicked up where the fall lands.
        if (r.nextFloat() < 0.55f) {
            level.addParticle(ModRegistry.BLOOD_DROP.get(),
                    col.x + (r.nextDouble() - 0.5) * 0.25, land + 0.05, col.z + (r.nextDouble() - 0.5) * 0.25,
                    (r.nextDouble() - 0.5) * 0.18, 0.12 + r.nextDouble() * 0.14, (r.nextDouble() - 0.5) * 0.18);
        }
        // Mist where the fall lands.
        if (r.nextFloat() < 0.08f) {
            level.addParticle(ModRegistry.BLOOD_MIST.get(), col.x, land + 0.1, col.z, 0, 0.02, 0);
        }
        // The weeping lip where the blood leaves its mouth.
        if (r.nextFloat() < 0.06f) {
            Vec3 m = be.mouth();
            level.addParticle(ModRegistry.BLOOD_DROP.get(),
                    m.x + (r.nextDouble() - 0.5) * 0.2, m.y - 0.1, m.z + (r.nextDouble() - 0.5) * 0.2,
                    0, -0.02, 0);
        }

        // (hash & 63) gives each position a phase of 0 to 63, so neighbouring spouts don't start
        // the flow loop on the same tick. Each spout plays it once every 80 of its own ticks.
        if (be.clock % 80 == (pos.hashCode() & 63) % 80) {
            // The flow sound is placed halfway down the fall, between the mouth and the landing.
            level.playLocalSound(col.x, (be.mouth().y + land) / 2D, col.z, ModRegistry.FOUNTAIN_FLOW.get(),
                    SoundSource.BLOCKS, 0.7f, 0.9f + r.nextFloat() * 0.15f, false);
        }
        if (r.nextFloat() < 0.02f) {
            level.playLocalSound(col.x, land, col.z, ModRegistry.FOUNTAIN_DRIP.get(),
                    SoundSource.BLOCKS, 0.5f, 0.8f + r.nextFloat() * 0.4f, false);
        }
    }
}

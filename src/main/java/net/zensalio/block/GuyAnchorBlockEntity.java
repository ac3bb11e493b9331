package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * The mooring point at the foot of a radio mast. It looks around for a nearby
 * mast and, when it finds one, gives the two points on it where the guy wires
 * attach. {@code lookedAt} throttles the looking.
 */
public class GuyAnchorBlockEntity extends BlockEntity {
    /* How far to look for a mast. */
    public static final int REACH = 10;

    /* The wire attachment points on the mast, recomputed at most every five seconds. */
    private net.minecraft.world.phys.Vec3[] wires = new net.minecraft.world.phys.Vec3[0];
    /**
     * MIN_VALUE means never searched, so the first call always runs find.
     */
    private long lookedAt = Long.MIN_VALUE;

    public GuyAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.GUY_ANCHOR_BE.get(), pos, state);
    }

    /** Where wires should terminate: 0.6 above the bottom centre of the block. */
    public net.minecraft.world.phys.Vec3 eye() {
        return net.minecraft.world.phys.Vec3.atBottomCenterOf(getBlockPos())
                .add(0, 0.6, 0);
    }

    /** The current wire attachment points, refreshed about every five seconds. Empty if no mast. */
    public net.minecraft.world.phys.Vec3[] wires() {
        Level lvl = getLevel();
        // With no level yet, the cached array is returned unchanged (empty at first).
        if (lvl == null) return wires;
        long now = lvl.getGameTime();
        // Reuses the result for 100 ticks. If game time is behind lookedAt, it searches again.
        // Callers get the cached array itself.
        if (lookedAt != Long.MIN_VALUE && now - lookedAt < 100 && now >= lookedAt) return wires;
        lookedAt = now;
        wires = find(lvl, getBlockPos());
        return wires;
    }

    /**
     * Finds the best mast column within reach and returns two attachment
     * points on it, at one and two thirds of its height, nudged towards the
     * anchor. Columns score by height, less their distance.
     */
    private static net.minecraft.world.phys.Vec3[] find(Level lvl, BlockPos anchor) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int mx = 0, mz = 0, bestTop = 0, bestBot = 0;
        double bestScore = -1;
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                // Only columns within radius 10 and at least 2 away are checked, so the anchor's
                // own column and its direct neighbours are skipped.
                if (dx * dx + dz * dz > REACH * REACH || dx * dx + dz * dz < 4) continue;
                // Measure the mast column from three below to 48 above the anchor,
                // and treat a gap of more than one block as the end of it.
                int bottom = Integer.MAX_VALUE, top = Integer.MIN_VALUE;
                for (int dy = -3; dy <= 48; dy++) {
                    m.set(anchor.getX() + dx, anchor.getY() + dy, anchor.getZ() + dz);
                    if (lvl.getBlockState(m).is(ModRegistry.RADIO_MAST.get())) {
                        bottom = Math.min(bottom, m.getY());
                        top = Math.max(top, m.getY());
                    } else if (top >= bottom && m.getY() > top + 1) {
                        break;
                    }
                }
                // A mast needs a span of at least 5 (6 blocks).
                if (top < bottom || top - bottom < 5) continue;
                // Tall beats near
                double d = (top - bottom) * 4.0 - Math.sqrt(dx * dx + dz * dz);
                if (d > bestScore) {
                    bestScore = d;
                    mx = anchor.getX() + dx;
                    mz = anchor.getZ() + dz;
                    bestBot = bottom;
                    bestTop = top;
                }
            }
        }
        if (bestScore < 0) return new net.minecraft.world.phys.Vec3[0];
        // Attachment heights at one and two thirds of the mast.
        double y2 = bestBot + (bestTop + 1 - bestBot) * 2.0 / 3.0;
        double y1 = bestBot + (bestTop + 1 - bestBot) / 3.0;
        double cx = mx + 0.5, cz = mz + 0.5;
        // Shift the points off the mast's centre towards the anchor
        double ox = (anchor.getX() + 0.5 - cx), oz = (anchor.getZ() + 0.5 - cz);
        double len = Math.max(0.001, Math.sqrt(ox * ox + oz * oz));
        // Each axis moves at most 0.38. An anchor due west gives ua -0.38 and ub 0; a diagonal one
        // gives about 0.389 per axis, capped at 0.38.
        double ua = Math.min(0.38, Math.abs(ox / len) * 0.55) * Math.signum(ox);
        double ub = Math.min(0.38, Math.abs(oz / len) * 0.55) * Math.signum(oz);
        net.minecraft.world.phys.Vec3[] v = new net.minecraft.world.phys.Vec3[2];
        // v[0] is the lower point and v[1] the upper, at the same x and z.
        v[0] = new net.minecraft.world.phys.Vec3(cx + ua, y1, cz + ub);
        v[1] = new net.minecraft.world.phys.Vec3(cx + ua, y2, cz + ub);
        return v;
    }
}

// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape as a list of boxes in block-local coordinates. */
public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return boxes.stream().reduce(AABB::minmax).get();
    }
    public double max(Direction.Axis axis) { return isEmpty() ? Double.NEGATIVE_INFINITY : pick(bounds(), axis, true); }
    private static double pick(AABB b, Direction.Axis axis, boolean max) {
        return switch (axis) { case X -> max ? b.maxX : b.minX; case Y -> max ? b.maxY : b.minY; case Z -> max ? b.maxZ : b.minZ; };
    }
    public VoxelShape move(Vec3 v) { return move(v.x, v.y, v.z); }
    public VoxelShape move(double dx, double dy, double dz) { return map(b -> b.move(dx, dy, dz)); }
    VoxelShape map(UnaryOperator<AABB> f) { return new VoxelShape(boxes.stream().map(f).toList()); }

    /** The nearest box hit by the segment from a to b, with the shape placed at pos; the face is the side of the box the hit lies on. */
    public BlockHitResult clip(Vec3 a, Vec3 b, BlockPos pos) {
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB box : boxes) {
            AABB placed = box.move(pos);
            Optional<Vec3> hit = placed.clip(a, b);
            if (hit.isPresent() && (best == null || a.distanceToSqr(hit.get()) < a.distanceToSqr(best))) { best = hit.get(); bestBox = placed; }
        }
        if (best == null) return null;
        double[] d = {best.x - bestBox.minX, bestBox.maxX - best.x, best.y - bestBox.minY, bestBox.maxY - best.y, best.z - bestBox.minZ, bestBox.maxZ - best.z};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int f = 0;
        for (int i = 1; i < 6; i++) if (Math.abs(d[i]) < Math.abs(d[f])) f = i;
        return new BlockHitResult(best, faces[f], pos, bestBox.contains(a));
    }
}

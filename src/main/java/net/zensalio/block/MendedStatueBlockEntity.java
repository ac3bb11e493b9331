package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/** Blood spout for the mended statue; the spout sits at the statue's mouth, above and in front of the
 *  block along its facing. */
public class MendedStatueBlockEntity extends BloodSpoutBlockEntity {
    /** Render scale of the statue. */
    public static final float SCALE = 0.8f;
    /** Mouth offset in the statue model. */
    public static final float MOUTH_Y = -24.1f;
    public static final float MOUTH_Z = -13.4f;

    public MendedStatueBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.MENDED_STATUE_BE.get(), pos, state);
    }

    /** The mouth in world space: raised above the block and pushed out along the facing. */
    @Override
    public Vec3 mouth() {
        Direction d = getBlockState().getValue(MendedStatueBlock.FACING);
        BlockPos p = getBlockPos();
        double up = 2.405f;
        // The value equals |MOUTH_Z| × SCALE / 16 = 13.4 × 0.8 / 16 = 0.67. Keep it in step if
        // either constant changes.
        double out = 0.67f;
        // X and Z start from the block centre. The facing step is -1, 0 or 1, so the point moves
        // 0.67 along one axis only; facing north gives z − 0.67. Y is measured from the block's
        // floor, not its centre.
        return new Vec3(p.getX() + 0.5 + d.getStepX() * out, p.getY() + up, p.getZ() + 0.5 + d.getStepZ() * out);
    }
}

/*
 * Turns a cornerstone block into a cathedral. A random tick, or a use on the server, goes through
 * raise into raiseAt. raiseAt checks that the block is still a cornerstone, replaces it with air
 * and hands the position to CathedralBuilder.build.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Raises the cathedral when used or randomly ticked — destroys itself and builds the cathedral in its place. */
public class CathedralCornerstoneBlock extends Block {
    public CathedralCornerstoneBlock(Properties props) { super(props); }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        raise(level, pos, random);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the server builds; the client side still returns SUCCESS without building anything.
        if (level instanceof ServerLevel s) raise(s, pos, s.getRandom());
        return InteractionResult.SUCCESS;
    }

    private void raise(ServerLevel level, BlockPos pos, RandomSource random) {
        raiseAt(level, pos);
    }

    /** Destroys the cornerstone at @p pos and builds the cathedral in its place. */
    public static boolean raiseAt(ServerLevel level, BlockPos pos) {
        // Returns false without building when the block is not a cornerstone.
        if (!(level.getBlockState(pos).getBlock() instanceof CathedralCornerstoneBlock)) return false;
        // Clearing before building means a repeat call at this position returns false unless a
        // cornerstone stands there again.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        CathedralBuilder.build(level, pos, level.getRandom());
        return true;
    }
}

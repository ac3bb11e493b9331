package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.zensalio.ModRegistry;

/**
 * Block entity of the watching head; it holds no data of its own.
 */
public class WatchingHeadBlockEntity extends BlockEntity {

    public WatchingHeadBlockEntity(BlockPos pos, BlockState state) {
        // The type is read from the registry on every construction, so that entry must be
        // registered before any head is placed or loaded.
        super(ModRegistry.WATCHING_HEAD.get(), pos, state);
    }
}

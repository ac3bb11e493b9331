/*
 * Head block that also acts as an EntityBlock, giving each placed instance a
 * WatchingHeadBlockEntity.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A head block that carries a {@link WatchingHeadBlockEntity}.
 */
public class WatchingHeadBlock extends HeadBlock implements EntityBlock {

    public WatchingHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A fresh entity is built for each position and state. Its type comes from the entity's
        // own constructor.
        return new WatchingHeadBlockEntity(pos, state);
    }
}

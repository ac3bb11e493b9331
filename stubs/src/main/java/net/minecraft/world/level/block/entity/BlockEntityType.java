// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.CHEST)));
    public static final BlockEntityType<BarrelBlockEntity> BARREL = register("barrel", new BlockEntityType<>(BarrelBlockEntity::new, Set.of(Blocks.BARREL)));
    public static final BlockEntityType<LecternBlockEntity> LECTERN = register("lectern", new BlockEntityType<>(LecternBlockEntity::new, Set.of(Blocks.LECTERN)));
    public static final BlockEntityType<ChiseledBookShelfBlockEntity> CHISELED_BOOKSHELF = register("chiseled_bookshelf", new BlockEntityType<>(ChiseledBookShelfBlockEntity::new, Set.of(Blocks.CHISELED_BOOKSHELF)));
    public static final BlockEntityType<ShelfBlockEntity> SHELF = register("shelf", new BlockEntityType<>(ShelfBlockEntity::new, Set.of(Blocks.DARK_OAK_SHELF)));

    private static <T extends BlockEntity> BlockEntityType<T> register(String id, BlockEntityType<T> type) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.withDefaultNamespace(id), type);
    }

    /**
     * Both arguments are ignored in this stub, whereas Minecraft keeps the factory to create block
     * entities and the blocks to check which may hold one.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {}

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}

// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) { super(properties); }

    /** Grows a growing block (one with an age below its maximum) one step and uses up one bone meal. */
    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        IntegerProperty age = BlockStateProperties.AGE_3;
        if (!state.hasProperty(age) || state.getValue(age) >= age.max()) return false;
        level.setBlock(pos, state.setValue(age, state.getValue(age) + 1), 2);
        stack.shrink(1);
        return true;
    }
}

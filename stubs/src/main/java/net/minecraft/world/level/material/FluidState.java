// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.material;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    public Fluid getType() { return owner; }
    public boolean isEmpty() { return owner.isEmpty(); }
    public boolean isSource() { return owner.isSource(this); }
    public int getAmount() { return owner.getAmount(this); }
    public float getOwnHeight() { return getAmount() / 9.0f; }
    public float getHeight(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return owner.isSame(level.getFluidState(pos.above()).getType()) ? 1.0f : getOwnHeight();
    }
    public boolean is(Fluid fluid) { return owner == fluid; }
    public boolean is(TagKey<Fluid> tag) { return net.minecraft.core.registries.BuiltInRegistries.FLUID.wrapAsHolder(owner).is(tag); }
    public BlockState createLegacyBlock() { return owner.createLegacyBlock(this); }
    public void tick(ServerLevel level, BlockPos pos, BlockState state) { owner.tick(level, pos, state, this); }
}

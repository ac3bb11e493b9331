// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Fluid getFluid() { return fluid; }
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) { return block.shape(state, level, pos, collisionContext); }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;

        VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // VISUAL takes the outline shape here, where Minecraft takes the visual shape;
            // FALLDAMAGE_RESETTING takes each block's collision shape, where Minecraft gives a
            // full cube only for blocks in its fall-damage-resetting tag.
            return this == COLLIDER || this == FALLDAMAGE_RESETTING ? state.getCollisionShape(level, pos, ctx) : state.getShape(level, pos, ctx);
        }
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean canPick(FluidState state) {
            return switch (this) { case NONE -> false; case SOURCE_ONLY -> state.isSource(); case ANY -> !state.isEmpty(); case WATER -> state.is(net.minecraft.tags.FluidTags.WATER); };
        }
    }
}

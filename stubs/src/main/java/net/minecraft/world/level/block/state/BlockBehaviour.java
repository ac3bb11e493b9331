// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block, its settings, and the state's view of both. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision, noLootTable;
    protected final float explosionResistance;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.noLootTable = properties.noLootTable;
        this.explosionResistance = properties.explosionResistance;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean precise) {}
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {}
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {}
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {}
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {}
    protected boolean propagatesSkylightDown(BlockState state) { return !state.canOcclude() && state.getFluidState().isEmpty(); }
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    /**
     * A fixed 1.0 here, whereas Minecraft gives 0.2 when the collision shape is a full block.
     */
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) { return 1.0f; }
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
            BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return state;
    }
    protected boolean skipRendering(BlockState state, BlockState neighbour, Direction direction) { return false; }
    /**
     * For WATER this stub accepts any fluid and for other types tests only hasCollision; Minecraft
     * tests for water and, outside water, for a full-block collision shape.
     */
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return type == PathComputationType.LAND ? !state.isCollisionShapeFullBlock(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO)
                : type == PathComputationType.WATER ? !state.getFluidState().isEmpty() : !hasCollision;
    }
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    /**
     * This stub derives water from any WATERLOGGED property; Minecraft's default gives the empty
     * fluid and leaves waterlogging to each block.
     */
    protected FluidState getFluidState(BlockState state) {
        return state.getOptionalValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED).orElse(false)
                ? Fluids.WATER.getSource(false) : Fluids.EMPTY.defaultFluidState();
    }
    /**
     * Tests canOcclude, where Minecraft tests isSolidRender, so an occluding block with a partial
     * shape gives 15 here.
     */
    protected int getLightDampening(BlockState state) { return state.canOcclude() ? 15 : propagatesSkylightDown(state) ? 0 : 1; }

    public enum OffsetType { NONE, XZ, XYZ }

    public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }
    public interface StateArgumentPredicate<A> { boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg); }
    public interface ViewPredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos, AABB box); }

    public static class Properties {
        ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true, canOcclude = true, isRandomlyTicking, replaceable, requiresCorrectToolForDrops, ignitedByLava, liquid, forceSolidOn, noLootTable;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float destroyTime, explosionResistance, speedFactor = 1.0f;
        PushReaction pushReaction = PushReaction.NORMAL;
        OffsetType offsetType = OffsetType.NONE;
        /**
         * Minecraft's default isSuffocating also requires blocksMotion; this stub checks the
         * full-block collision shape alone.
         */
        StatePredicate isRedstoneConductor = (s, l, p) -> s.isCollisionShapeFullBlock(l, p), isSuffocating = (s, l, p) -> s.isCollisionShapeFullBlock(l, p);
        ViewPredicate isViewBlocking = (s, l, p, b) -> s.isCollisionShapeFullBlock(l, p);
        /**
         * Minecraft's default also requires light emission below 14; this stub checks only a
         * sturdy top face.
         */
        StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, t) -> s.isFaceSturdy(l, p, Direction.UP);
        Predicate<BlockState> emissiveRendering = s -> false;

        private Properties() {}

        public static Properties of() { return new Properties(); }

        public ResourceKey<Block> id() { return id; }
        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0); }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties pushReaction(PushReaction r) { pushReaction = r; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties ignitedByLava() { ignitedByLava = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties forceSolidOn() { forceSolidOn = true; return this; }
        public Properties speedFactor(float f) { speedFactor = f; return this; }
        public Properties offsetType(OffsetType t) { offsetType = t; return this; }
        /**
         * Ignored in this stub; Minecraft turns off terrain particles.
         */
        public Properties noTerrainParticles() { return this; }
        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> p) { isValidSpawn = p; return this; }
        public Properties isViewBlocking(ViewPredicate p) { isViewBlocking = p; return this; }
        public Properties isSuffocating(StatePredicate p) { isSuffocating = p; return this; }
        public Properties isRedstoneConductor(StatePredicate p) { isRedstoneConductor = p; return this; }
        public Properties emissiveRendering(Predicate<BlockState> p) { emissiveRendering = p; return this; }
    }

    /** The state's view of its block: every query goes to the block's hooks and settings. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) { super(owner, values); }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }
        public boolean is(Block block) { return owner == block; }
        public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }
        public boolean isAir() { return owner instanceof net.minecraft.world.level.block.AirBlock; }
        public boolean liquid() { return owner.properties.liquid; }
        /**
         * Uses flags only, whereas Minecraft, without forceSolidOn or forceSolidOff, judges
         * solidity from the collision shape's size.
         */
        public boolean isSolid() {
            return owner.properties.forceSolidOn || (!isAir() && !liquid() && owner.properties.hasCollision && !owner.properties.replaceable);
        }
        public boolean canBeReplaced() { return owner.properties.replaceable || isAir(); }
        /**
         * The context is ignored here; Minecraft also refuses replacement by a stack of this
         * block's own item.
         */
        public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext context) { return canBeReplaced(); }
        public boolean canOcclude() { return owner.properties.canOcclude; }
        public boolean isSolidRender() { return canOcclude() && isCollisionShapeFullBlock(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO); }
        public boolean blocksMotion() { return isSolid(); }
        public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }
        public boolean isRandomlyTicking() { return owner.isRandomlyTicking(asState()); }
        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }
        public int getLightDampening() { return owner.getLightDampening(asState()); }
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }
        public SoundType getSoundType() { return owner.properties.soundType; }
        public FluidState getFluidState() { return owner.getFluidState(asState()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(asState(), level, pos, ctx); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getCollisionShape(asState(), level, pos, ctx); }
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            VoxelShape s = getCollisionShape(level, pos);
            return !s.isEmpty() && s.toAabbs().stream().anyMatch(b -> b.equals(new AABB(0, 0, 0, 1, 1, 1)));
        }
        /**
         * Tests only the shape's bounding box, so an L-shaped shape whose bounds reach the face
         * counts as sturdy, unlike Minecraft, which needs the whole face covered.
         */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            VoxelShape s = getCollisionShape(level, pos);
            if (s.isEmpty()) return false;
            AABB b = s.bounds();
            boolean fullFace = switch (face.getAxis()) {
                case X -> b.minY <= 0 && b.maxY >= 1 && b.minZ <= 0 && b.maxZ >= 1 && (face == Direction.EAST ? b.maxX >= 1 : b.minX <= 0);
                case Y -> b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1 && (face == Direction.UP ? b.maxY >= 1 : b.minY <= 0);
                case Z -> b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1 && (face == Direction.SOUTH ? b.maxZ >= 1 : b.minZ <= 0);
            };
            return fullFace;
        }
        public Vec3 getOffset(BlockPos pos) {
            if (owner.properties.offsetType == OffsetType.NONE) return Vec3.ZERO;
            long h = pos.getX() * 3129871L ^ pos.getZ() * 116129781L;
            h = h * h * 42317861L + h * 11L;
            double x = (((h >> 16) & 15) / 15.0 - 0.5) * 0.5, z = (((h >> 24) & 15) / 15.0 - 0.5) * 0.5;
            double y = owner.properties.offsetType == OffsetType.XYZ ? (((h >> 20) & 15) / 15.0 - 1.0) * 0.2 : 0;
            return new Vec3(x, y, z);
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(asState(), level, pos); }
        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(asState(), level, pos, random); }
        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(asState(), level, pos, random); }
        public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) { owner.onPlace(asState(), level, pos, old, moved); }
        public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean moved) { owner.affectNeighborsAfterRemoval(asState(), level, pos, moved); }
        public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos,
                BlockState neighbourState, RandomSource random) {
            return owner.updateShape(asState(), level, ticks, pos, direction, neighbourPos, neighbourState, random);
        }
        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit); }
        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }
        public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean precise) { owner.entityInside(asState(), level, pos, entity, effects, precise); }
        public void attack(Level level, BlockPos pos, Player player) { owner.attack(asState(), level, pos, player); }
    }
}

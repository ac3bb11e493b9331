// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A falling block: falls under gravity and places its block where it lands, telling a Fallable block it landed (or broke). */
public class FallingBlockEntity extends net.minecraft.world.entity.Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public boolean dropItem = true;
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax;
    public int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        // The state is stored as given, while Minecraft's fall first clears a waterlogged
        // property.
        FallingBlockEntity e = new FallingBlockEntity(EntityTypes.FALLING_BLOCK, level);
        e.blockState = state;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        e.setOldPosAndRot();
        level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() { return blockState; }
    public void disableDrop() { dropItem = false; }
    public void setHurtsEntities(float damagePerDistance, int max) { hurtEntities = true; fallDamagePerDistance = damagePerDistance; fallDamageMax = max; }

    @Override
    public void tick() {
        if (blockState.isAir()) { discard(); return; }
        super.tick();
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide()) return;
        BlockPos at = blockPosition();
        if (onGround()) {
            BlockState was = level().getBlockState(at);
            if (was.canBeReplaced()) {
                level().setBlock(at, blockState, Block.UPDATE_ALL);
                if (blockState.getBlock() instanceof net.minecraft.world.level.block.Fallable f) f.onLand(level(), at, blockState, was, this);
            } else if (dropItem && level() instanceof ServerLevel sl) {
                // Drops here ignore the entity-drop game rule, which Minecraft checks before
                // dropping the item.
                if (blockState.getBlock() instanceof net.minecraft.world.level.block.Fallable f) f.onBrokenAfterFall(level(), at, this);
                spawnAtLocation(sl, new net.minecraft.world.item.ItemStack(blockState.getBlock().asItem()));
            }
            discard();
        } else if (time > 600 || at.getY() < level().getMinY()) {
            // Minecraft discards outside the height range only once time passes 100, but this stub
            // discards on any tick below the minimum Y.
            discard();
        }
    }

    /** On landing, the entities under the block take damage by the distance it fell. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int blocks = (int) Math.ceil(fallDistance - 1.0);
        if (!hurtEntities || blocks <= 0 || !(level() instanceof ServerLevel sl)) return false;
        float damage = Math.min(net.minecraft.util.Mth.floor(blocks * fallDamagePerDistance), fallDamageMax);
        for (net.minecraft.world.entity.LivingEntity e : sl.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, getBoundingBox()))
            e.hurtServer(sl, damageSources().source(net.minecraft.world.damagesource.DamageTypes.FALLING_BLOCK, this), damage);
        return false;
    }

    @Override protected double getDefaultGravity() { return 0.04; }
    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    /**
     * No save data is read or written here, while Minecraft stores the block state, time and drop
     * flags.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}

package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Fallable;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;

/**
 * A specimen jar. Wisps drift up inside it, and with a player close by a heart jar beats and a hand
 * jar knocks. Breaking it, or letting it fall, shatters the glass and spills the brine.
 */
public class SpecimenJarBlock extends Block implements Fallable {

    /** What floats behind the glass; decides which sound it makes when a player is near. */
    public enum Contents { EYE, HEART, HAND, SEED }

    /**
     * The jar is 8.8 pixels wide, centred in the block, and 14.4 pixels tall.
     */
    private static final VoxelShape SHAPE = Block.box(3.6, 0, 3.6, 12.4, 14.4, 12.4);

    private final Contents contents;

    public SpecimenJarBlock(BlockBehaviour.Properties properties, Contents contents) {
        super(properties);
        this.contents = contents;
    }

    public Contents contents() {
        return contents;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.getX() + 0.5;
        double y = pos.getY();
        double z = pos.getZ() + 0.5;

        // A lazy tumble of garden wisps drifting up through the brine.
        if (random.nextInt(6) == 0) {
            // Runs on about one display tick in six. Wisps start within 0.15 of the centre and
            // 0.15 to 0.55 above the floor, rising 0.006 per tick.
            level.addParticle(ModRegistry.GARDEN_WISP.get(),
                x + (random.nextDouble() - 0.5) * 0.3, y + 0.15 + random.nextDouble() * 0.4,
                z + (random.nextDouble() - 0.5) * 0.3, 0, 0.006, 0);
        }

        // They only stir when a player is close by.
        Player near = level.getNearestPlayer(x, y + 0.5, z, 4.5, false);
        // Beyond 4.5 blocks of the jar's mid-height nothing else happens. Eye and seed jars never
        // make a sound here.
        if (near == null) return;

        // Rough odds per display tick: a heart jar beats one time in 50, and a hand jar knocks one
        // time in 70.
        switch (contents) {
            case HEART -> {
                if (random.nextInt(50) == 0) {
                    level.playLocalSound(x, y + 0.5, z, ModRegistry.JAR_HEARTBEAT.get(),
                        SoundSource.BLOCKS, 0.5f, 0.9f + random.nextFloat() * 0.15f, false);
                }
            }
            case HAND -> {
                if (random.nextInt(70) == 0) {
                    level.playLocalSound(x, y + 0.5, z, ModRegistry.JAR_KNOCK.get(),
                        SoundSource.BLOCKS, 0.7f, 0.9f + random.nextFloat() * 0.2f, false);
                }
            }
            default -> {}
        }
    }

    /** Brine dust and water, plus blood for a heart jar. Used when a player breaks the jar and when
     *  a falling jar breaks. */
    private static void spill(ServerLevel level, BlockPos pos, BlockState state) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.35;
        double z = pos.getZ() + 0.5;
        level.sendParticles(new DustParticleOptions(0x7E9A3C, 1.2f), x, y, z, 18, 0.25, 0.2, 0.25, 0);
        level.sendParticles(ParticleTypes.FALLING_WATER, x, y + 0.2, z, 8, 0.2, 0.1, 0.2, 0);
        // The state may come from a falling entity rather than the world, so the jar type is read
        // from it directly.
        if (state.getBlock() instanceof SpecimenJarBlock jar
            && jar.contents == SpecimenJarBlock.Contents.HEART) {
            // The heart bleeds into the brine.
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), x, y + 0.1, z, 8, 0.15, 0.1, 0.15, 0.1);
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Spill on every player break, survival or creative.
        if (level instanceof ServerLevel sl) spill(sl, pos, state);
        // Only the server spills, because sendParticles broadcasts the particles to clients.
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Turns the jar into a falling block that drops nothing and breaks where it lands. */
    public static void shatter(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Positions that don't hold a jar are left untouched.
        if (state.getBlock() instanceof SpecimenJarBlock) {
            FallingBlockEntity falling = FallingBlockEntity.fall(level, pos, state);
            // The falling jar gives no item when it breaks or lands.
            falling.disableDrop();
        }
    }

    /** Knocks the jar off its spot as a falling block that drops nothing, pushed outwards along
     *  the given direction. */
    public static void knockOff(ServerLevel level, BlockPos pos, Direction out) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof SpecimenJarBlock) {
            FallingBlockEntity falling = FallingBlockEntity.fall(level, pos, state);
            falling.disableDrop();
            // Pushes 0.17 out along the direction and 0.22 up. For UP or DOWN the horizontal steps
            // are 0, so the jar only hops upward.
            falling.setDeltaMovement(out.getStepX() * 0.17, 0.22, out.getStepZ() * 0.17);
            // Only a knock-off plays this knock. A plain shatter is silent until the jar breaks.
            level.playSound(null, pos, ModRegistry.JAR_KNOCK.get(), SoundSource.BLOCKS, 0.8f, 1.2f);
        }
    }

    @Override
    public void onLand(Level level, BlockPos pos, BlockState fallingState, BlockState currentState, FallingBlockEntity entity) {
        if (level instanceof ServerLevel sl) {
            // The landing spot becomes air when currentState was air or replaceable; otherwise
            // currentState is put back. Flag 3 updates neighbours and sends the change to clients.
            sl.setBlock(pos, currentState.isAir() || currentState.canBeReplaced()
                ? Blocks.AIR.defaultBlockState() : currentState, 3);
            broken(sl, pos, fallingState);
        }
    }

    @Override
    public void onBrokenAfterFall(Level level, BlockPos pos, FallingBlockEntity entity) {
        // Runs when the falling jar could not settle. The entity's own state still names the jar,
        // so a heart jar bleeds here too.
        if (level instanceof ServerLevel sl) broken(sl, pos, entity.getBlockState());
    }

    /** A falling jar breaking: shatter sound, glass, brine, and whatever spills. */
    private static void broken(ServerLevel level, BlockPos pos, BlockState state) {
        // Pitch varies between 0.9 and 1.1.
        level.playSound(null, pos, ModRegistry.JAR_SHATTER.get(), SoundSource.BLOCKS, 1.0f,
            0.9f + level.getRandom().nextFloat() * 0.2f);
        // Twenty break particles using the jar's own state.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
            pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5, 20, 0.25, 0.15, 0.25, 0.12);
        spill(level, pos, state);
    }
}

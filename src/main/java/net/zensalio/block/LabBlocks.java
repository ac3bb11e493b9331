/*
 * Holds the shared block-state properties and the Laboratory block classes that read them.
 * Furnishing is the base for most of them. It keeps one shape per horizontal facing, rotated from
 * a north shape, and faces its placer; WallFurnishing instead faces away from the wall it is
 * placed against. The interactive blocks check their own state and pass a server-side use, blow or
 * presented keycard to LabEvents or TapePlayback; only the hazmat locker changes its own state, to
 * shut itself. The other blocks carry flags such as LIT, OPEN, CORE or BURST that their classes
 * never change themselves, though OPEN also sets the blast door's shape.
 */
package net.zensalio.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.event.LabEvents;
import net.zensalio.event.TapePlayback;

/**
 * The Laboratory's blocks: lights, furniture, the keycard reader, the blast doors, the coolant
 * levers, the tape recorders, the director's desk, the hazmat lockers, the reactor rack and the
 * containment tanks. Their uses are handed to {@link LabEvents}.
 */
public final class LabBlocks {
    /**
     * Private, so the holder itself is never created; it only carries properties and nested
     * classes.
     */
    private LabBlocks() {}

    /**
     * RosemontDevice reuses this same property object, so both blocks share one facing property.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Vanilla's own LIT and OPEN properties, reused here instead of new ones.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /** The reader has accepted a card and shows green. */
    public static final BooleanProperty GRANTED = BooleanProperty.create("granted");
    /** Blows the director's desk has taken; the third breaks it open. */
    public static final IntegerProperty HITS = IntegerProperty.create("hits", 0, 3);
    /** Which of the three coolant levers. */
    public static final IntegerProperty NUMBER = IntegerProperty.create("number", 1, 3);
    /**
     * True once the lever has been pulled; CoolantLever starts it false and never sets it itself.
     */
    public static final BooleanProperty PULLED = BooleanProperty.create("pulled");
    /** Which audio log the recorder holds. */
    public static final IntegerProperty LOG = IntegerProperty.create("log", 0, 5);
    /**
     * Once set, the recorder ignores use entirely.
     */
    public static final BooleanProperty TAKEN = BooleanProperty.create("taken");
    /**
     * Decides whether the next plain use stops or starts playback.
     */
    public static final BooleanProperty PLAYING = BooleanProperty.create("playing");
    /** The rack still holds the reactor core. */
    public static final BooleanProperty CORE = BooleanProperty.create("core");
    /** The tank's glass is broken. */
    public static final BooleanProperty BURST = BooleanProperty.create("burst");
    /**
     * Both default to true, so a lone section is capped at both ends; ContainmentTank never
     * changes them itself.
     */
    public static final BooleanProperty CAP_TOP = BooleanProperty.create("cap_top");
    public static final BooleanProperty CAP_BOTTOM = BooleanProperty.create("cap_bottom");

    /** A block with a front: it faces the placer and its shape turns with it. */
    public static class Furnishing extends Block {
        /** The shape per facing, from the shape given for north. */
        private final Map<Direction, VoxelShape> shapes;

        /**
         * north is the shape as seen facing north; rotateHorizontal derives the other three
         * facings once, when the block is constructed.
         */
        public Furnishing(BlockBehaviour.Properties properties, VoxelShape north) {
            super(properties);
            this.shapes = Shapes.rotateHorizontal(north);
            // Subclasses that register a default again start from this state via
            // defaultBlockState(), so their facing also defaults to north.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // Subclasses override this and must add FACING again, since the constructor sets it
            // and getShape reads it.
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The front turns toward the placer: a player looking east places a block facing west.
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // FACING only takes horizontal values, and rotateHorizontal supplied a shape for each
            // of them.
            return shapes.get(state.getValue(FACING));
        }
    }

    /** A furnishing hung on a wall: it faces out from the face it was placed against. */
    public static class WallFurnishing extends Furnishing {
        public WallFurnishing(BlockBehaviour.Properties properties, VoxelShape north) {
            super(properties, north);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The clicked face points out of the clicked block, so the furnishing faces away from
            // that wall: clicking a wall's east side gives FACING east.
            Direction face = ctx.getClickedFace();
            // A click on a floor or ceiling returns null, which refuses the placement.
            return face.getAxis().isHorizontal() ? defaultBlockState().setValue(FACING, face) : null;
        }
    }

    /** The lining of the reactor pool, lit while the core is in. */
    public static class ReactorLiner extends Block {
        public ReactorLiner(BlockBehaviour.Properties properties) {
            super(properties);
            // Lit by default; this class never changes LIT.
            registerDefaultState(stateDefinition.any().setValue(LIT, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(LIT);
        }
    }

    /** A ceiling panel light; the lockdown puts them out. */
    public static class CeilingLight extends Block {
        /**
         * A 12 by 12 pixel panel, 2 pixels thick, flush with the top of the cell.
         */
        private static final VoxelShape SHAPE = Block.box(2, 14, 2, 14, 16, 14);

        public CeilingLight(BlockBehaviour.Properties properties) {
            super(properties);
            // Lit by default; the class itself never turns it off.
            registerDefaultState(stateDefinition.any().setValue(LIT, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(LIT);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    /** A red emergency lamp on any face: floor, ceiling or wall. */
    public static class EmergencyLight extends Block {
        public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
        /**
         * Built for a lamp against the north side (z 0 to 4) and rotated to all six directions.
         */
        private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateAll(Block.box(5, 5, 0, 11, 11, 4));

        public EmergencyLight(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // Unlike Furnishing, the facing is the clicked face itself and may be any of six:
            // clicking a floor's top gives UP.
            return defaultBlockState().setValue(FACING, ctx.getClickedFace());
        }

        /**
         * A lamp facing UP looks up the DOWN shape, so it rests on the floor; one facing NORTH
         * hangs on the south side of its cell.
         */
        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // The lamp sits against the block behind it, opposite its facing.
            return SHAPES.get(state.getValue(FACING).getOpposite());
        }
    }

    /** Reads a Level 2 keycard; without one it refuses. */
    public static class KeycardReader extends Furnishing {
        public KeycardReader(BlockBehaviour.Properties properties) {
            // The north shape is a 2-pixel plate at z 14 to 16, so a reader facing north sits
            // against the south side of its cell.
            super(properties, Block.box(4, 3, 14, 12, 13, 16));
            // Starts refused; this class never sets GRANTED itself.
            registerDefaultState(defaultBlockState().setValue(GRANTED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // FACING is declared again beside GRANTED, because this override replaces
            // Furnishing's.
            builder.add(FACING, GRANTED);
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
            // TRY_WITH_EMPTY_HAND sends any other item on to useWithoutItem, which reports a use
            // without a card.
            if (!stack.is(ModRegistry.LEVEL_2_KEYCARD.get())) return InteractionResult.TRY_WITH_EMPTY_HAND;
            // The last argument tells LabEvents a keycard was presented; useWithoutItem passes
            // false.
            if (level instanceof ServerLevel server) LabEvents.keycard(server, pos, state, player, true);
            return InteractionResult.SUCCESS;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Reached with an empty hand, or with any item other than the keycard.
            if (level instanceof ServerLevel server) LabEvents.keycard(server, pos, state, player, false);
            return InteractionResult.SUCCESS;
        }
    }

    /** A blast door panel: a wall while shut, open air once it has slid away. */
    public static class BlastDoor extends Block {
        public BlastDoor(BlockBehaviour.Properties properties) {
            super(properties);
            // Shut by default.
            registerDefaultState(stateDefinition.any().setValue(OPEN, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(OPEN);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // While open it has no shape, so no outline and no collision, since the default
            // collision shape follows getShape; when shut it is a full cube.
            return state.getValue(OPEN) ? Shapes.empty() : Shapes.block();
        }
    }

    /** One of the three coolant levers; pulled in the right order they isolate the coolant. */
    public static class CoolantLever extends Furnishing {
        public CoolantLever(BlockBehaviour.Properties properties) {
            super(properties, Block.box(5, 3, 12, 11, 13, 16));
            // Defaults to lever 1, unpulled; whether an order counts as right is up to
            // LabEvents.lever, not this class.
            registerDefaultState(defaultBlockState().setValue(NUMBER, 1).setValue(PULLED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // Declares FACING again, with the lever number and the pulled flag.
            builder.add(FACING, NUMBER, PULLED);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // This method does not touch PULLED itself.
            if (level instanceof ServerLevel server) LabEvents.lever(server, pos, state, player);
            return InteractionResult.SUCCESS;
        }
    }

    /** A tape recorder holding an audio log: use plays or stops it, sneak-use takes the tape. */
    public static class TapeRecorder extends Furnishing {
        public TapeRecorder(BlockBehaviour.Properties properties) {
            super(properties, Block.box(3, 0, 5, 13, 5, 11));
            // Defaults to log 0, tape present and not playing.
            registerDefaultState(defaultBlockState().setValue(LOG, 0).setValue(TAKEN, false).setValue(PLAYING, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, LOG, TAKEN, PLAYING);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // With the tape gone, use does nothing on either side and returns PASS.
            if (state.getValue(TAKEN)) return InteractionResult.PASS;
            if (level instanceof ServerLevel server) {
                // Sneaking is checked first, so a sneaking player takes the tape even while it
                // plays.
                if (player.isShiftKeyDown()) LabEvents.tapeTaken(server, pos, state, player);
                else if (state.getValue(PLAYING)) TapePlayback.stopAt(server, pos);
                else TapePlayback.playAt(server, pos, state.getValue(LOG));
            }
            // SUCCESS on the client too, so the use is consumed there as well.
            return InteractionResult.SUCCESS;
        }
    }

    /** The director's locked desk: three blows break it open. */
    public static class DirectorDesk extends Furnishing {
        public DirectorDesk(BlockBehaviour.Properties properties) {
            super(properties, Block.box(0, 0, 2, 16, 14, 16));
            // Starts with no blows taken.
            registerDefaultState(defaultBlockState().setValue(HITS, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, HITS);
        }

        @Override
        protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
            // attack runs on a left click against the block; once HITS reaches 3, further blows
            // are ignored here, and this class never raises HITS itself.
            if (level instanceof ServerLevel server && state.getValue(HITS) < 3) LabEvents.deskStruck(server, pos, state, player);
        }
    }

    /** A hazmat locker: opening it hands out a suit while suits last; use again shuts it. */
    public static class HazmatLocker extends Furnishing {
        public HazmatLocker(BlockBehaviour.Properties properties) {
            super(properties, Block.box(1, 0, 2, 15, 16, 16));
            // Shut by default.
            registerDefaultState(defaultBlockState().setValue(OPEN, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, OPEN);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (level instanceof ServerLevel server) {
                // An open locker is simply shut here, with no call out; only opening goes through
                // LabEvents.lockerOpened.
                if (state.getValue(OPEN)) server.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
                else LabEvents.lockerOpened(server, pos, state, player);
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** The rack in the reactor pool; hold use on it to lift the core out. */
    public static class ReactorRack extends Block {
        /**
         * 14 pixels wide and 14 high, centred.
         */
        private static final VoxelShape SHAPE = Block.column(14, 0, 14);

        public ReactorRack(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(CORE, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(CORE);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // An emptied rack ignores use on both sides and returns PASS.
            if (!state.getValue(CORE)) return InteractionResult.PASS;
            // CORE is not cleared here; the lift is left to LabEvents.liftCore.
            if (level instanceof ServerLevel server) LabEvents.liftCore(server, pos, state, player);
            return InteractionResult.SUCCESS;
        }
    }

    /** A glass containment tank, stacked in sections capped top and bottom. */
    public static class ContainmentTank extends Block {
        /**
         * Full height and 14 pixels wide, so stacked sections meet without vertical gaps.
         */
        private static final VoxelShape SHAPE = Block.column(14, 0, 16);

        public ContainmentTank(BlockBehaviour.Properties properties) {
            super(properties);
            // Intact and capped at both ends by default; this class only registers these flags and
            // never reads or changes them.
            registerDefaultState(stateDefinition.any().setValue(BURST, false)
                .setValue(CAP_TOP, true).setValue(CAP_BOTTOM, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BURST, CAP_TOP, CAP_BOTTOM);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }
}

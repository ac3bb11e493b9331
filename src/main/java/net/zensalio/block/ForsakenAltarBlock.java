/*
 * An altar block with two state flags: BUILT records whether its shrine has been raised, and AWAKE
 * whether a player has woken it. A random tick or a bare-hand use runs ensureBuilt, which sets
 * BUILT before calling raiseShrine and calls AltarGrounds.ensure on every pass. A bare-hand use on
 * the server then wakes a sleeping altar and notifies HauntingEvents and CathedralEvents, or
 * messages the player if the altar is already awake. Using the orbital core item hands off to
 * EndingFinale.infuse instead. raiseShrine works in a fixed order: clear, clutter, floor with
 * fill, pillars and caps, candles, litter, campfire, blood, then graves.
 */
package net.zensalio.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** An altar that raises a shrine around itself the first time it is ticked or touched,
 *  and wakes when a player uses it. */
public class ForsakenAltarBlock extends Block {
    public static final BooleanProperty AWAKE = BooleanProperty.create("awake");
    public static final BooleanProperty BUILT = BooleanProperty.create("built");
    /** The shrine the altar grows around itself. */
    private static final net.zensalio.worldgen.SurfaceSite.Footprint SHRINE =
            new net.zensalio.worldgen.SurfaceSite.Footprint(4, -4, 4);

    public ForsakenAltarBlock(Properties props) {
        super(props);
        // A newly placed altar has neither raised its shrine nor been woken.
        registerDefaultState(stateDefinition.any().setValue(AWAKE, false).setValue(BUILT, false));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(AWAKE, BUILT);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // On an altar that is already built, a tick only re-runs AltarGrounds.ensure.
        ensureBuilt(level, pos);
    }

    // Using the orbital core on the altar hands it to the finale.
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls back to the default item handling.
        if (!stack.is(net.zensalio.ModRegistry.ORBITAL_CORE.get())) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        // The client returns SUCCESS without infusing; only the server calls the finale.
        if (level instanceof ServerLevel s) net.zensalio.event.EndingFinale.infuse(s, pos, player, stack);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel s) {
            ensureBuilt(s, pos);                 // the shrine always answers a touch
            // ensureBuilt may have replaced the state with BUILT set, so the old local state is
            // stale. Writing it back with AWAKE would reset BUILT to false.
            state = level.getBlockState(pos);
            // Stops quietly if the block at this position is no longer this altar.
            if (!state.is(this)) return InteractionResult.SUCCESS;
            if (state.getValue(AWAKE)) {
                player.sendSystemMessage(Component.literal(
                                "The altar is already awake. It is looking at you.")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            } else {
                // AWAKE is stored before the events fire, so any later touch takes the message
                // branch instead of waking it again.
                level.setBlock(pos, state.setValue(AWAKE, true), Block.UPDATE_ALL);
                net.zensalio.event.HauntingEvents.awakenAltar(s, pos, player);
                net.zensalio.event.CathedralEvents.altarWoke(s, pos);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Raises the shrine if this altar has not built it yet; returns whether it was raised now. */
    public static boolean ensureBuilt(ServerLevel level, BlockPos altar) {
        BlockState state = level.getBlockState(altar);
        if (!(state.getBlock() instanceof ForsakenAltarBlock)) return false;
        // Once built, only the grounds are checked again; the shrine is never raised twice.
        if (state.getValue(BUILT)) {
            net.zensalio.worldgen.AltarGrounds.ensure(level, altar);
            return false;
        }
        // BUILT is stored before raising, so any later call, including one made during raising,
        // takes the early branch.
        level.setBlock(altar, state.setValue(BUILT, true), Block.UPDATE_ALL);
        raiseShrine(level, altar, level.getRandom());
        net.zensalio.worldgen.AltarGrounds.ensure(level, altar);
        return true;
    }

    private static boolean soft(BlockState s) {
        // Air, replaceable blocks, and any block holding fluid all count as ground that may be
        // overwritten.
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty();
    }

    private static void raiseShrine(ServerLevel level, BlockPos altar, RandomSource random) {
        int s = 4;                                // shrine half-size; floor and pillars sit one block inside it
        Block iron = CathedralBuilder.vanilla("iron_bars", Blocks.COBWEB);

        // Clear natural blocks out of the shrine's volume first.
        for (int dx = -SHRINE.halfX(); dx <= SHRINE.halfX(); dx++)
            for (int dz = SHRINE.front(); dz <= SHRINE.back(); dz++)
                for (int y = 0; y <= 14; y++) {
                    // Clears only blocks SurfaceSite.natural accepts, from altar level up to 14
                    // blocks above. UPDATE_CLIENTS sends the change to clients without neighbour
                    // updates.
                    BlockPos c = altar.offset(dx, y, dz);
                    if (c.equals(altar)) continue;            // never touch the altar itself
                    if (net.zensalio.worldgen.SurfaceSite.natural(level.getBlockState(c)))
                        level.setBlock(c, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }

        // Scatter clutter across the shrine's footprint.
        net.zensalio.worldgen.SurfaceSite.clutter(level, altar, SHRINE, 14, 6)
                .forEach((pos, state) -> level.setBlock(pos, state, Block.UPDATE_CLIENTS));

        // Lay a floor just below the altar, with the corners notched.
        for (int dx = -(s - 1); dx <= s - 1; dx++)
            for (int dz = -(s - 1); dz <= s - 1; dz++) {
                // With s = 4 the floor spans -3 to 3 on both axes. Skipping the four corners at
                // (±3, ±3) leaves 45 cells.
                if (Math.abs(dx) == s - 1 && Math.abs(dz) == s - 1) continue;   // notch the corners
                BlockPos floor = altar.offset(dx, -1, dz);   // flush with the altar's own base
                BlockState under = level.getBlockState(floor);
                // Floor replaces only natural or soft blocks, so built blocks already there are
                // kept.
                if (!net.zensalio.worldgen.SurfaceSite.natural(under) && !soft(under)) continue;
                // the inner square is hollow tiles; the rest is a weathered mix
                boolean core = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                // Outside the 3×3 core, which is always hollow tiles, r picks the block: 0–2
                // cracked bricks (3 in 12), 3 bloodied bricks, 4–5 grave soil, 6 ossuary bricks,
                // 7–11 plain bricks (5 in 12).
                int r = random.nextInt(12);
                Block floorBlock = core ? net.zensalio.ModRegistry.HOLLOW_TILES.get()
                        : r < 3 ? net.zensalio.ModRegistry.CRACKED_HOLLOW_STONE_BRICKS.get()
                        : r < 4 ? net.zensalio.ModRegistry.BLOODIED_HOLLOW_STONE_BRICKS.get()
                        : r < 6 ? net.zensalio.ModRegistry.GRAVE_SOIL.get()
                        : r < 7 ? net.zensalio.ModRegistry.OSSUARY_BRICKS.get()
                        : net.zensalio.ModRegistry.HOLLOW_STONE_BRICKS.get();
                level.setBlock(floor, floorBlock.defaultBlockState(),
                        Block.UPDATE_CLIENTS);
                // fill soft ground beneath the floor so it does not hover
                for (int down = 2; down <= 8; down++) {
                    // Fills from two to eight blocks below the altar, stopping at the first block
                    // that is not soft.
                    BlockPos fill = altar.offset(dx, -down, dz);
                    BlockState fs = level.getBlockState(fill);
                    if (!soft(fs)) break;
                    level.setBlock(fill, net.zensalio.ModRegistry.HOLLOW_STONE
                            .get().defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }

        // Pillars: cardinal ones start a block taller than the diagonal ones.
        int[][] pillars = {{s - 1, 0}, {-(s - 1), 0}, {0, s - 1}, {0, -(s - 1)}, {2, 2}, {-2, 2}, {2, -2}, {-2, -2}};
        for (int[] pxz : pillars) {
            // Cardinal pillars stand 3 out and diagonal ones at (±2, ±2). Tall ones aim for 2–4
            // blocks and diagonal ones for 1–3.
            boolean tall = pxz[0] == 0 || pxz[1] == 0;
            int height = (tall ? 2 : 1) + random.nextInt(3);
            int built = 0;
            // a pillar stops at the first block that is not empty
            for (int y = 0; y < height; y++) {
                BlockPos p = altar.offset(pxz[0], y, pxz[1]);
                // built can end below height when something blocks the pillar, and it stays 0 if
                // the base cell is occupied.
                if (!level.isEmptyBlock(p)) break;
                // The base is always ossuary bricks; each block above is cracked bricks one time
                // in three, otherwise a hollow pillar.
                level.setBlock(p, y == 0 ? net.zensalio.ModRegistry.OSSUARY_BRICKS.get()
                                .defaultBlockState()
                        : random.nextInt(3) == 0
                                ? net.zensalio.ModRegistry.CRACKED_HOLLOW_STONE_BRICKS.get().defaultBlockState()
                                : net.zensalio.ModRegistry.HOLLOW_PILLAR.get().defaultBlockState(),
                        Block.UPDATE_CLIENTS);
                built++;
            }
            // a cap crowns only pillars that actually rose
            BlockPos top = altar.offset(pxz[0], built, pxz[1]);
            // The cap sits directly on the last placed block: skull for roll 0, cobweb for roll 1,
            // soul lantern for rolls 2–3.
            if (built > 0 && level.isEmptyBlock(top)) {
                int roll = random.nextInt(4);
                Block crown = roll == 0 ? Blocks.SKELETON_SKULL
                        : roll == 1 ? Blocks.COBWEB
                        : Blocks.SOUL_LANTERN;
                level.setBlock(top, crown.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        // Candles around the altar, then litter scattered outside the inner square.
        int[][] candles = {{1, 0}, {-1, 0}, {0, -1}, {1, 1}, {-1, 1}};
        // Candles fill five of the eight neighbouring cells, leaving (0, 1) and the two -z
        // diagonals open.
        for (int[] c : candles) {
            BlockPos p = altar.offset(c[0], 0, c[1]);
            if (level.isEmptyBlock(p)) level.setBlock(p, Blocks.CANDLE.defaultBlockState(),
                    Block.UPDATE_CLIENTS);
        }
        for (int i = 0; i < 6; i++) {
            // Offsets run from -2 to 2, and the next check skips the inner 3×3. Litter therefore
            // lands only on the ring two blocks out, in at most six attempts.
            BlockPos p = altar.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
            if (Math.abs(p.getX() - altar.getX()) <= 1 && Math.abs(p.getZ() - altar.getZ()) <= 1) continue;
            if (!level.isEmptyBlock(p)) continue;
            int roll = random.nextInt(3);
            // iron is whatever CathedralBuilder.vanilla returned for "iron_bars", with cobweb as
            // the fallback.
            Block litter = roll == 0 ? Blocks.COBWEB : roll == 1 ? Blocks.BONE_BLOCK : iron;
            level.setBlock(p, litter.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // a soul campfire two blocks from the altar
        BlockPos fire = altar.offset(0, 0, 2);
        // Litter has already had its chance at this cell, so the campfire may not appear.
        if (level.isEmptyBlock(fire))
            level.setBlock(fire, Blocks.SOUL_CAMPFIRE.defaultBlockState(), Block.UPDATE_CLIENTS);
        for (int i = 0; i < 4; i++) {
            BlockPos p = altar.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
            // Up to four splatters are tried across the 5×5 square, each only where the cell is
            // empty and the splatter can survive there.
            if (level.isEmptyBlock(p) && net.zensalio.ModRegistry.BLOOD_SPLATTER.get()
                    .defaultBlockState().canSurvive(level, p))
                level.setBlock(p, net.zensalio.ModRegistry.BLOOD_SPLATTER.get().defaultBlockState(),
                        Block.UPDATE_CLIENTS);
        }

        // Grave markers at the shrine's edge.
        int[][] graves = {{-2, -3}, {2, 3}, {3, -1}};
        for (int[] g : graves) {
            BlockPos p = altar.offset(g[0], 0, g[1]);
            // Each of the three grave spots gets a marker about half the time.
            if (!random.nextBoolean()) continue;
            // only on solid ground — never a grave in mid-air
            if (level.isEmptyBlock(p) && !level.isEmptyBlock(p.below())) {
                // One marker in three is a cross, the rest gravestones, each facing a random
                // horizontal direction.
                Block marker = random.nextInt(3) == 0 ? net.zensalio.ModRegistry.GRAVE_CROSS.get()
                        : net.zensalio.ModRegistry.GRAVESTONE.get();
                level.setBlock(p, marker.defaultBlockState().setValue(GraveMarkerBlock.FACING,
                        Direction.Plane.HORIZONTAL.getRandomDirection(random)), Block.UPDATE_CLIENTS);
            }
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.getX() + 0.5D;
        double y = pos.getY() + 1.05D;
        double z = pos.getZ() + 0.5D;
        // An awake altar emits two soul flames every frame plus large smoke one frame in four; a
        // sleeping one shows plain smoke one frame in six.
        if (state.getValue(AWAKE)) {
            for (int i = 0; i < 2; i++) {
                level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, x + (random.nextDouble() - 0.5D) * 0.6D, y,
                        z + (random.nextDouble() - 0.5D) * 0.6D, 0, 0.03D, 0);
            }
            if (random.nextInt(4) == 0) {
                level.addParticle(ParticleTypes.LARGE_SMOKE, x, y + 0.2D, z, 0, 0.04D, 0);
            }
        } else if (random.nextInt(6) == 0) {
            level.addParticle(ParticleTypes.SMOKE, x + (random.nextDouble() - 0.5D) * 0.5D,
                    y, z + (random.nextDouble() - 0.5D) * 0.5D, 0, 0.01D, 0);
        }
    }
}

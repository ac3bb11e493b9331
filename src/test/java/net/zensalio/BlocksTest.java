/*
 * Server-side tests that place the mod's blocks in the shared overworld, by a setblock command or
 * a direct setBlock call, then drive them with use, game ticks or direct method calls. Each test
 * then checks a block state property, a block entity's contents or value, or the entities around
 * the block. Most tests work at fixed coordinates hundreds or thousands of blocks apart, while the
 * fern test works beside the operator.
 */
package net.zensalio;

import static net.zensalio.Host.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.zensalio.block.AviationLightBlock;
import net.zensalio.block.BloodSpoutBlockEntity;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.block.ForsakenAltarBlock;
import net.zensalio.block.LabBlocks;
import net.zensalio.block.WatchingFernBlock;
import net.zensalio.entity.TheWatcher;
import net.zensalio.worldgen.AltarGrounds;
import net.zensalio.worldgen.HollowStructures;

class BlocksTest {
    static ServerLevel level() {
        return Host.overworld();
    }

    static BlockState at(BlockPos pos) {
        return level().getBlockState(pos);
    }

    /**
     * Builds the command text with the mod's namespace added, so (-3000, 64, 0) with
     * "forsaken_altar" becomes "setblock -3000 64 0 zensalio:forsaken_altar".
     */
    static void set(BlockPos pos, String id) {
        Host.run("setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " zensalio:" + id);
    }

    @Test
    void theForsakenAltarWakesOnceAndThenSaysItIsAwake() {
        BlockPos altar = new BlockPos(-3000, 64, 0);
        set(altar, "forsaken_altar");
        // The first use wakes the altar; its reply is not checked.
        use(altar);
        assertTrue(at(altar).getValue(ForsakenAltarBlock.AWAKE));
        // The reply list is compared whole, so an extra or missing line fails the test.
        assertEquals(List.of("The altar is already awake. It is looking at you."), use(altar));
    }

    @Test
    void anAltarsCampOnGroundFiveAboveItGetsItsLootAndDiary() {
        BlockPos altar = new BlockPos(-3000, 64, 600);
        // An 81 by 81 stone floor (offsets -40 to 40 inclusive) four blocks above the altar; flag
        // 2 sends the change to clients without neighbour updates.
        for (BlockPos p : BlockPos.betweenClosed(altar.offset(-40, 4, -40), altar.offset(40, 4, 40)))
            level().setBlock(p, Blocks.STONE.defaultBlockState(), 2);
        // The altar is placed already marked BUILT, and the camp is then asked for directly
        // instead of by using the altar.
        level().setBlock(altar, ModRegistry.FORSAKEN_ALTAR.get().defaultBlockState().setValue(ForsakenAltarBlock.BUILT, true), 3);
        AltarGrounds.ensure(level(), altar);
        // The floor top is at altar height plus five, so the scan covers that one layer and hands
        // the check to Host.soon, whose result is asserted.
        assertTrue(Host.soon(() -> {
            for (BlockPos p : BlockPos.betweenClosed(altar.offset(-40, 5, -40), altar.offset(40, 5, 40)))
                if (level().getBlockEntity(p) instanceof RandomizableContainerBlockEntity b && at(p).is(Blocks.BARREL))
                    return !b.getItem(13).isEmpty();
            return false;
        }));
    }

    @Test
    void aWatchingFernOpensItsEyesBehindANearbyPlayer() {
        // Four blocks toward negative z from the operator's feet, so a player is always nearby.
        BlockPos fern = Host.operator().blockPosition().offset(0, 0, -4);
        // The potting soil goes in before the fern is placed on top of it.
        level().setBlock(fern.below(), ModRegistry.POTTING_SOIL.get().defaultBlockState(), 3);
        set(fern, "watching_fern");
        assertFalse(at(fern).getValue(WatchingFernBlock.EYES));
        // Eight game ticks through the tick command turn EYES from false to true.
        Host.run("tick step 8");
        assertTrue(at(fern).getValue(WatchingFernBlock.EYES));
    }

    @Test
    void aBloodSpoutsFallLandsOnTheFirstFloorBelowIt() {
        BlockPos spout = new BlockPos(400, 80, 400);
        // A 5 by 5 stone floor three below the spout: with the spout at y 80 the stone sits at 77
        // and its top face is at 78, the expected landing height.
        for (BlockPos p : BlockPos.betweenClosed(spout.offset(-2, -3, -2), spout.offset(2, -3, 2))) {
            level().setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        }
        set(spout, "blood_spout");
        BloodSpoutBlockEntity be = (BloodSpoutBlockEntity) level().getBlockEntity(spout);
        // landY is a floating value, compared to within 0.01.
        assertEquals(spout.getY() - 2, be.landY(), 0.01);
    }

    @Test
    void aTapeRecorderPlaysItsLogAndStopsOnTheNextUse() {
        BlockPos rec = new BlockPos(-400, 64, 400);
        set(rec, "tape_recorder");
        // Each use flips PLAYING: the first turns it on, the second off.
        use(rec);
        assertTrue(at(rec).getValue(LabBlocks.PLAYING));
        use(rec);
        assertFalse(at(rec).getValue(LabBlocks.PLAYING));
    }

    @Test
    void anAviationLightBlinksEverySecond() {
        BlockPos light = new BlockPos(600, 90, -600);
        set(light, "aviation_light");
        // LIT is true on placing, false 20 ticks later and true again after 20 more.
        assertTrue(at(light).getValue(AviationLightBlock.LIT));
        Host.run("tick step 20");
        assertFalse(at(light).getValue(AviationLightBlock.LIT));
        Host.run("tick step 20");
        assertTrue(at(light).getValue(AviationLightBlock.LIT));
    }

    @Test
    void theCathedralPieceSetsItsCornerstoneOnlyFromTheChunkHoldingIt() {
        BlockPos stone = new BlockPos(5000, 70, 5000);
        HollowStructures.CathedralPiece piece = new HollowStructures.CathedralPiece(stone);
        // The chunk one east of the cornerstone's: 5000 >> 4 is 312, so this is chunk (313, 312)
        // while the stone lies in (312, 312).
        ChunkPos other = new ChunkPos((stone.getX() >> 4) + 1, stone.getZ() >> 4);
        // Two arguments are passed as null, and the box covers only the other chunk.
        piece.postProcess(level(), null, null, level().getRandom(), box(other), other, stone);
        // From a chunk that does not hold it, the cornerstone is not placed.
        assertTrue(at(stone).isAir());
        ChunkPos home = ChunkPos.containing(stone);
        piece.postProcess(level(), null, null, level().getRandom(), box(home), home, stone);
        assertTrue(at(stone).is(ModRegistry.CATHEDRAL_CORNERSTONE.get()));
    }

    /**
     * A box spanning one whole chunk column from y -64 to 320; chunk (312, 312) gives x and z 4992
     * to 5007.
     */
    static BoundingBox box(ChunkPos c) {
        return new BoundingBox(c.x() << 4, -64, c.z() << 4, (c.x() << 4) + 15, 320, (c.z() << 4) + 15);
    }

    @Test
    void aUsedCornerstoneIsRaisedIntoTheCathedralByTheBuildQueue() {
        BlockPos stone = new BlockPos(3000, 64, 3000);
        set(stone, "cathedral_cornerstone");
        use(stone);
        // Using the cornerstone removes it at once.
        assertTrue(at(stone).isAir());
        // A point one below the cornerstone's height, offset by the builder's yard constants, is
        // empty before building and filled 200 ticks later.
        BlockPos ground = stone.offset(CathedralBuilder.YARD_X, -1, -CathedralBuilder.YARD_FRONT);
        assertTrue(at(ground).isAir());
        // No Watcher is within 80 blocks before the ticks run, and at least one is after.
        assertTrue(level().getEntitiesOfClass(TheWatcher.class, new AABB(stone).inflate(80)).isEmpty());
        Host.run("tick step 200");
        assertFalse(at(ground).isAir());
        assertFalse(level().getEntitiesOfClass(TheWatcher.class, new AABB(stone).inflate(80)).isEmpty());
    }
}

/*
 * Runs the operator's /zensalio subcommands through Host.run and compares the reply lines either
 * whole or by their start. Some tests also check what the commands left in the world, such as
 * entities spawned near a bed or altar and the operator's infection load. Several tests run the
 * same command twice, and the second reply differs because the first call's state stays on the
 * server.
 */
package net.zensalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.zensalio.entity.Mourner;
import net.zensalio.entity.TheUnderneath;
import net.zensalio.event.CathedralEvents;
import net.zensalio.event.FleshInfection;

/** The operator's /zensalio commands, typed at the server start's console. */
class CommandsTest {
    @Test
    void underbedPeekPutsSomethingUnderTheNearestBed() {
        ServerLevel level = Host.overworld();
        BlockPos foot = Host.operator().blockPosition().offset(3, 0, 0);
        // A red bed three blocks east of the operator, foot and head both facing east, with the
        // head one block further east.
        level.setBlock(foot, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.EAST), 3);
        level.setBlock(foot.east(), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.EAST)
                .setValue(BedBlock.PART, BedPart.HEAD), 3);
        assertEquals(List.of("Something is under the bed. Look."), Host.run("zensalio underbed peek"));
        // Exactly one TheUnderneath is within four blocks of the foot.
        assertEquals(1, level.getEntitiesOfClass(TheUnderneath.class, new AABB(foot).inflate(4)).size());
        // one a bed: a second peek is refused
        assertEquals(List.of("No bed close enough (within 10 blocks)."), Host.run("zensalio underbed peek"));
    }

    @Test
    void cathedralRunsItsEventsAtTheNearestRegisteredPlace() {
        BlockPos at = Host.operator().blockPosition();
        // Before any altar is registered, the pilgrims event finds nothing within 128 blocks.
        assertEquals(List.of("There's no cathedral (or for pilgrims, no altar) within 128 blocks."),
                Host.run("zensalio cathedral pilgrims"));
        BlockPos altar = at.offset(0, 0, 20);
        // A 13 by 13 stone floor one below a spot twenty blocks toward positive z.
        for (BlockPos p : BlockPos.betweenClosed(altar.offset(-6, -1, -6), altar.offset(6, -1, 6)))
            Host.overworld().setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        // The altar is only registered with CathedralEvents; no altar block is placed there.
        CathedralEvents.registerAltar(altar);
        List<String> said = Host.run("zensalio cathedral pilgrims");
        assertEquals(List.of("Pilgrims kneel round the altar at " + altar.toShortString() + "."), said);
        List<Mourner> pilgrims = Host.overworld().getEntitiesOfClass(Mourner.class, new AABB(altar).inflate(6));
        // At least four Mourners within six blocks of the altar, each of them a pilgrim.
        assertTrue(pilgrims.size() >= 4 && pilgrims.stream().allMatch(Mourner::isPilgrim), pilgrims.toString());
        // An unknown event name is refused with a reply that starts with a fixed phrase.
        assertTrue(Host.run("zensalio cathedral nothing").get(0).startsWith("That isn't one of them: "));
    }

    @Test
    void endingReportsItsState() {
        List<String> said = Host.run("zensalio ending status");
        assertEquals(1, said.size());
        // The status fits on one line and starts with no cutscene and not mutated.
        assertTrue(said.get(0).startsWith("Ending: no cutscene, mutated: false"), said.get(0));
        assertEquals(List.of("It can't now (the Great Bloom has to be risen and loaded, or it's already done)."),
                Host.run("zensalio ending start"));
    }

    @Test
    void locateNamesEachPlaceOrRefusesAnUnknownOne() {
        assertEquals(List.of("stomach: it hasn't swallowed anyone yet"), Host.run("zensalio locate stomach"));
        // An unknown place gets a reply beginning with the list of places.
        assertTrue(Host.run("zensalio locate nowhere").get(0).startsWith("No such place. Places: "));
    }

    @Test
    void bloomBreakBreaksTheBindingOnce() {
        assertEquals(List.of("The Binding is broken. Ten seconds."), Host.run("zensalio bloom break"));
        // The second break is refused because the first one's state persists.
        assertEquals(List.of("It's already broken."), Host.run("zensalio bloom break"));
    }

    @Test
    void fleshWakesAndSetsTheOperatorsLoad() {
        // Setting the front before the flesh is awake is refused with a hint to wake it.
        assertEquals(List.of("It isn't awake yet (/zensalio flesh wake)."), Host.run("zensalio flesh front 10"));
        assertEquals(List.of("The ground in front of you is splitting."), Host.run("zensalio flesh wake"));
        // A second wake is refused, since the first already woke it.
        assertEquals(List.of("It can't: it's already awake, or you aren't in the Overworld."), Host.run("zensalio flesh wake"));
        assertTrue(Host.run("zensalio flesh state").get(0).startsWith("Awake."));
        assertTrue(Host.run("zensalio flesh front 10").get(0).startsWith("Its front is now "));
        assertEquals(List.of("Your infection's load is now 50."), Host.run("zensalio flesh load 50"));
        // Two ticks pass before the operator's load is read back as 50.
        Host.run("tick step 2");
        assertEquals(50, FleshInfection.load(Host.operator()));
    }
}

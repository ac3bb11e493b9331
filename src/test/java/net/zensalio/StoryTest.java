/*
 * Drives the story systems in a running test server through Host, the way the operator would reach
 * them. It places blocks in the overworld, uses them, sends zensalio and tick commands, and checks
 * both the replies those commands send back and static state such as HauntState, FleshSpread and
 * CathedralEvents. Positions are taken relative to where the operator stands, each test at its own
 * offset. World state and those static flags carry over from test to test. Tests that need the
 * Rosemont, Laboratory and Shelter sites first call sitesDown, which brings them down at most once
 * for the whole class.
 */
package net.zensalio;

import static net.zensalio.Host.said;
import static net.zensalio.Host.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.block.LabBlocks;
import net.zensalio.event.LabEvents;
import net.zensalio.event.RosemontEvents;
import net.zensalio.entity.HollowBreach;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.Stitchjaw;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.zensalio.event.Act2Events;
import net.zensalio.event.CathedralEvents;
import net.zensalio.event.LaunchEvents;
import net.zensalio.worldgen.HollowStructures;
import net.minecraft.server.level.ServerPlayer;
import net.zensalio.event.DeviceEvents;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.FleshSpread;
import net.zensalio.event.HauntState;

/** The story systems, reached as the operator reaches them: commands, ticks and used blocks. */
class StoryTest {
    /**
     * Offsets the operator's current block by dx east and dz south, at his own height. His
     * position is read at each call, so the result follows him if a test has moved him.
     */
    private static BlockPos near(int dx, int dz) {
        return Host.operator().blockPosition().offset(dx, 0, dz);
    }

    /**
     * Static, so it is shared by every test instance JUnit creates for this class. Once set, no
     * later call repeats the wake and the long tick step.
     */
    private static boolean sitesDown;

    /** Rosemont, the Laboratory and the Shelter go down one after another once the Flesh is awake. */
    private static void sitesDown() {
        if (sitesDown) return;
        // Raised before the wake runs, so whichever site test runs first pays for the wake and the
        // 6600 ticks, and the rest read the sites already standing.
        sitesDown = true;
        assertTrue(wake());
        // 6600 ticks give the three sites room to go down one after another before any site test
        // reads them.
        Host.run("tick step 6600");
    }

    /**
     * Sends the wake command and reports whether FleshSpread now counts the Flesh awake; callers
     * that only need the side effect ignore the result.
     */
    private static boolean wake() {
        Host.run("zensalio flesh wake");
        return FleshSpread.awake();
    }

    @Test
    void touchingTheForsakenAltarWakesTheHaunting() {
        BlockPos altar = near(60, 0);
        Host.overworld().setBlock(altar, ModRegistry.FORSAKEN_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        // Using the altar wakes the haunting at once. The line that names the operator only
        // arrives after ticks pass, within the next 60.
        use(altar);
        assertTrue(HauntState.isAltarAwake());
        assertTrue(said("tick step 60").contains("Something heard Operator."));
        // A Stitchjaw is spawned five blocks east and five north and killed with 10,000 damage
        // from the operator's own attack source, so the kill counts as his; within 100 ticks the
        // reply must carry the warning.
        Stitchjaw kin = ModRegistry.STITCHJAW.get().create(Host.overworld(), EntitySpawnReason.COMMAND);
        kin.snapTo(Vec3.atCenterOf(near(5, -5)));
        Host.overworld().addFreshEntity(kin);
        kin.hurtServer(Host.overworld(), Host.operator().damageSources().playerAttack(Host.operator()), 10_000);
        assertTrue(said("tick step 100").contains("you shouldn't have done that, Operator."));
    }

    @Test
    void theFedReliquarySummonsTheSaintWhoseFallTearsABreach() {
        ServerLevel level = Host.overworld();
        BlockPos reliquary = near(-60, 0);
        level.setBlock(reliquary, ModRegistry.HOLLOW_RELIQUARY.get().defaultBlockState(), Block.UPDATE_ALL);
        // Each PEDESTALS entry is an x,z offset from the reliquary, and a Stitchjaw head is set
        // one block up on every one before the use.
        for (int[] q : CathedralBuilder.PEDESTALS)
            level.setBlock(reliquary.offset(q[0], 1, q[1]), ModRegistry.STITCHJAW_HEAD_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        use(reliquary);
        AABB around = new AABB(reliquary).inflate(32);
        // Exactly one saint must stand within 32 blocks of the reliquary after the use.
        List<HollowSaint> saints = level.getEntitiesOfClass(HollowSaint.class, around, s -> true);
        assertEquals(1, saints.size());
        Host.run("tick step 220");
        // Killing the saint marks the boss defeated at once. The breach message, and a
        // HollowBreach found in the same 32-block box, come within 900 more ticks.
        saints.get(0).kill(level);
        assertTrue(HauntState.isBossDefeated());
        assertTrue(said("tick step 900").contains("Something has torn open where the Hollow Saint fell."));
        assertFalse(level.getEntitiesOfClass(HollowBreach.class, around, b -> true).isEmpty());
    }

    @Test
    void theCornerstoneRaisesACathedralWhoseEventsRunThere() {
        BlockPos stone = near(0, -70);
        Host.overworld().setBlock(stone, ModRegistry.CATHEDRAL_CORNERSTONE.get().defaultBlockState(), Block.UPDATE_ALL);
        use(stone);
        // 2000 ticks let the cathedral rise before the cornerstone's position is looked up among
        // the known cathedrals.
        Host.run("tick step 2000");
        assertTrue(CathedralEvents.cathedrals().contains(stone));
        // With a cathedral registered, the midnight command runs there and names the cornerstone's
        // coordinates in short form.
        assertEquals("Done at the cathedral at " + stone.toShortString() + ".", said("zensalio cathedral midnight"));
        assertTrue(said("zensalio cathedral tombs").endsWith("sealed tombs opened."));
    }

    @Test
    void somethingWaitsUnderANearbyBed() {
        // The bed is placed whole: the foot three east and three south, and the head one step
        // along the foot's facing, so the peek command finds it near the operator.
        BlockPos foot = near(3, 3);
        BlockState bed = Blocks.RED_BED.defaultBlockState();
        Host.overworld().setBlock(foot, bed, Block.UPDATE_ALL);
        Host.overworld().setBlock(foot.relative(bed.getValue(BedBlock.FACING)), bed.setValue(BedBlock.PART, BedPart.HEAD), Block.UPDATE_ALL);
        assertTrue(said("zensalio underbed peek").contains("Something is under the bed. Look."));
    }

    @Test
    void theFleshWakesAndSpreads() {
        // Once the wake succeeds, the state reply starts with Awake and the nest command reports a
        // nest.
        assertTrue(wake());
        assertTrue(said("zensalio flesh state").startsWith("Awake. Heart"));
        assertTrue(said("zensalio flesh nest").startsWith("Nest "));
    }

    @Test
    void theInfectionTurnsTowardItsLastBreath() {
        ServerPlayer op = Host.operator();
        // Infection load is set directly by command, and each change is given 40 ticks before its
        // effects are checked.
        wake();
        Host.run("zensalio flesh load 50");
        Host.run("tick step 40");
        // At 50 the load is at least TURNING and Hunger is applied; at 100 Last Breath is applied;
        // dropping to 0 clears the infection entirely.
        assertTrue(FleshInfection.load(op) >= FleshInfection.TURNING);
        assertTrue(op.hasEffect(MobEffects.HUNGER));
        Host.run("zensalio flesh load 100");
        Host.run("tick step 40");
        // orElseThrow fails the test outright if the Last Breath effect holder is not registered.
        assertTrue(op.hasEffect(ModRegistry.LAST_BREATH.getHolder().orElseThrow()));
        Host.run("zensalio flesh load 0");
        Host.run("tick step 40");
        assertFalse(FleshInfection.isInfected(op));
    }

    @Test
    void rosemontGoesDownOnceTheFleshIsAwakeAndTheBriefingFollows() {
        // Shares the sites brought down once for the class; the city reply and the briefing moment
        // must already be there.
        sitesDown();
        assertTrue(said("zensalio flesh city").startsWith("Rosemont stands at"));
        assertTrue(HauntState.hasMoment(RosemontEvents.BRIEFED));
    }

    @Test
    void theLaboratoryFollowsRosemontAndItsCoolantLeversTakeTheCode() {
        sitesDown();
        assertTrue(said("zensalio flesh lab").startsWith("The Laboratory stands at"));
        ServerLevel level = Host.overworld();
        BlockPos[] levers = new BlockPos[4];
        // Scans 97 by 97 blocks around the Laboratory origin, from 40 below it to 8 above, and
        // files each coolant lever by its NUMBER value, so NUMBER must lie between 0 and 3.
        // Immutable copies are kept because betweenClosed hands out one reused mutable position.
        for (BlockPos p : BlockPos.betweenClosed(LabEvents.origin().offset(-48, -40, -48), LabEvents.origin().offset(48, 8, 48)))
            if (level.getBlockState(p).getBlock() instanceof LabBlocks.CoolantLever)
                levers[level.getBlockState(p).getValue(LabBlocks.NUMBER)] = p.immutable();
        // Pulling the levers in the order LabEvents holds completes the code, which the lab reply
        // then marks as done.
        for (int n : LabEvents.order()) use(levers[n]);
        assertTrue(said("zensalio flesh lab").contains("(done)"));
    }

    @Test
    void theLaboratorysSecondStairLeavesTheBlastLockWholeWhereItComesIn() {
        sitesDown();
        // Two fixed points below the Laboratory origin are checked: an emergency light 19 down and
        // open air 23 down, where the second stair comes in.
        BlockPos o = LabEvents.origin();
        ServerLevel level = Host.overworld();
        assertTrue(level.getBlockState(o.offset(2, -19, 12)).is(ModRegistry.EMERGENCY_LIGHT.get()));
        assertTrue(level.getBlockState(o.offset(0, -23, 12)).isAir());
    }

    @Test
    void theShelterFollowsTheLaboratoryAndItsGeneratorsRun() {
        sitesDown();
        // The generators read off until the power command runs, and running afterwards.
        assertTrue(said("zensalio flesh shelter").contains("Generators: off, off."));
        assertEquals("Shelter No. 4: both generators running.", said("zensalio flesh shelter power"));
        assertTrue(said("zensalio flesh shelter").contains("Generators: running, running."));
    }

    @Test
    void theDeviceIsBuiltAndSetDown() {
        sitesDown();
        // Builds the Device at the sites, then checks the flag that DeviceEvents reports.
        assertTrue(said("zensalio flesh device build").startsWith("The Rosemont Device, wired and set down"));
        assertTrue(DeviceEvents.built());
    }

    @Test
    void aBroodIsPutInThePlayerAndAVillagerIsHollowed() {
        // Needs no sites: the brood command puts the brood in the operator, and the villager
        // summoned two east and two north of him is the one hollowturn turns.
        assertTrue(said("zensalio ending broodme").contains("There's a brood in you now"));
        Host.run("summon minecraft:villager ~2 ~ ~-2");
        assertTrue(said("zensalio ending hollowturn").endsWith(" turns."));
    }

    @Test
    void theLaunchTearsTheRiftAndTheDeviceGoesOffPastTheLedge() {
        ServerPlayer op = Host.operator();
        Vec3 home = op.position();
        // The operator is moved 600 blocks south, and a Gardens site is built 30 blocks further
        // south of him, away from the other tests' blocks.
        op.teleportTo(home.x, home.y, home.z + 600);
        Act2Events.build(Host.overworld(), HollowStructures.SiteKind.GARDENS, op.blockPosition().offset(0, 0, 30));
        // After 3000 ticks the glasshouse can be brought down. 2000 more ticks precede the launch,
        // whose four commands run in order: force, open, mark, fire.
        Host.run("tick step 3000");
        assertEquals("The glasshouse is coming down.", said("zensalio bloom rise"));
        Host.run("tick step 2000");
        assertEquals("Something is right behind you.", said("zensalio flesh launch force"));
        assertEquals("Torn open: the rift, and the ledge on the other side.", said("zensalio flesh launch open"));
        assertEquals("The Device is on the launch mark.", said("zensalio flesh launch mark"));
        assertTrue(said("zensalio flesh launch fire").endsWith("Launched. Ten seconds."));
        // 300 ticks after firing, the Device has gone off.
        Host.run("tick step 300");
        assertTrue(LaunchEvents.nuked());
        // Puts the operator back where he started, for the tests that follow.
        op.teleportTo(home.x, home.y, home.z);
    }
}

/*
 * Tests the story's realm crossings and the Botanic Gardens on a server that stays running between
 * tests, driving it through Host commands, ticks and its messages. The first test covers the
 * breach to the Void Isle, whose altar starts Act II, and the gate back. The second covers the
 * Hollow Realm's pull and release. The rest need the gardens, and most of those need the risen
 * bloom, so they call gardens() and risen(). Those helpers build that state on first use and reuse
 * it afterwards, so the tests can run in any order.
 */
package net.zensalio;

import static net.zensalio.Host.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.GardenGate;
import net.zensalio.entity.TheGardener;
import net.zensalio.event.Act2Events;
import net.zensalio.event.GardenEvents;
import net.zensalio.event.HauntState;
import net.zensalio.event.HollowRealm;
import net.zensalio.event.VoidEvents;
import net.zensalio.worldgen.HollowStructures;

/** The story systems that carry the operator away, and those that need the Botanic Gardens standing. */
class RealmsAndGardensTest {
    /**
     * Static, so it outlives JUnit's per-test instances; once true, later callers of risen() skip
     * the rise command.
     */
    private static boolean risen;

    /** The gardens, built as Act II builds them once a player comes near their site. */
    private static BlockPos gardens() {
        // A null origin means no gardens exist yet, so the build runs at most once per server run.
        if (GardenEvents.origin() == null) {
            ServerPlayer op = Host.operator();
            // The site is placed 30 blocks along +Z from the operator.
            Act2Events.build(Host.overworld(), HollowStructures.SiteKind.GARDENS, op.blockPosition().offset(0, 0, 30));
            // The 3000 ticks give the build time to finish and its residents time to spawn before
            // anything is checked.
            Host.run("tick step 3000");
            // The search box spans 80 blocks in every direction from the gardens' origin block.
            AABB site = new AABB(GardenEvents.origin()).inflate(80);
            assertFalse(Host.overworld().getEntitiesOfClass(TheGardener.class, site, e -> true).isEmpty());
            assertFalse(Host.overworld().getEntitiesOfClass(GardenGate.class, site, e -> true).isEmpty());
            // The gate starts locked.
            assertFalse(GardenEvents.isUnlocked());
        }
        return GardenEvents.origin();
    }

    private static void risen() {
        gardens();
        // gardens() comes first so the gardens exist even when this is the first helper called.
        if (risen) return;
        // Set before the asserts, so a failed rise is not attempted again by a later test.
        risen = true;
        assertEquals("The glasshouse is coming down.", said("zensalio bloom rise"));
        // The rise is only confirmed once its message arrives within 2000 ticks.
        assertTrue(said("tick step 2000").contains("message.zensalio.bloom_risen"));
    }

    @Test
    void theFirstBreachLeadsToTheVoidIsleWhoseAltarStartsActTwoAndTheGateLeadsBack() {
        ServerPlayer op = Host.operator();
        // The boss is marked defeated before the breach opens 3 blocks along +X from the operator.
        HauntState.setBossDefeated();
        Act2Events.openBreach(Host.overworld(), op.position().add(3, 0, 0));
        // The breach comes back as x, y, z in indexes 0 to 2.
        double[] b = HauntState.getBreach();
        op.teleportTo(b[0], b[1], b[2]);
        // Standing in the breach and ticking is what carries the operator into the Void.
        Host.run("tick step 100");
        assertTrue(VoidEvents.isIn(op));
        ServerLevel v = VoidEvents.level(Host.server());
        BlockPos altar = VoidEvents.island(v);
        // Uses the altar empty-handed, as a click on the top face at the block's centre.
        v.getBlockState(altar).useWithoutItem(v, op, new BlockHitResult(Vec3.atCenterOf(altar), Direction.UP, altar, false));
        assertTrue(HauntState.isAct2());
        double[] back = HauntState.getBreachBack();
        op.teleportTo(back[0], back[1], back[2]);
        Host.run("tick step 100");
        // Identity comparison: the player must be back in the very overworld level object.
        assertTrue(op.level() == Host.overworld());
        assertTrue(Act2Events.breachesSealed());
    }

    @Test
    void theLullabyMothersPullCarriesThePlayerToTheHollowRealmAndBack() {
        ServerPlayer op = Host.operator();
        Vec3 from = op.position();
        // a chest in the cube that the chamber takes keeps what it held
        BlockPos chest = new BlockPos(op.getBlockX(), -50, op.getBlockZ() + 3);
        // Flag 2 sends the change to clients without updating neighbours.
        Host.overworld().setBlock(chest, Blocks.CHEST.defaultBlockState(), 2);
        ((ChestBlockEntity) Host.overworld().getBlockEntity(chest)).setItem(0, new ItemStack(Items.BREAD));
        HollowRealm.pull(op);
        assertTrue(HollowRealm.isInside(op));
        // More than 10 blocks from the start shows the player was really moved.
        assertTrue(op.position().distanceTo(from) > 10);
        HollowRealm.release(Host.server(), op.getUUID());
        assertFalse(HollowRealm.isInside(op));
        // Under 1 block shows release puts the player back where the pull took them.
        assertTrue(op.position().distanceTo(from) < 1);
        assertTrue(Host.overworld().getBlockEntity(chest) instanceof ChestBlockEntity c && c.getItem(0).is(Items.BREAD));
    }

    @Test
    void theGardensAreBuiltWithTheirGardenerBehindALockedGate() {
        BlockPos o = gardens();
        // The locate output names the origin as "gardens: [x y z]".
        assertTrue(said("zensalio locate gardens").startsWith("gardens: [" + o.getX() + " " + o.getY() + " " + o.getZ() + "]"));
        // a player can't break the sealed gardens' buildings
        BlockPos held = null;
        // Scans 61 by 15 by 61 blocks round the origin and stops at the first held block;
        // immutable() is needed because betweenClosed reuses one mutable position.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(-30, -2, -30), o.offset(30, 12, 30))) {
            if (GardenEvents.held(Host.overworld(), p, Host.overworld().getBlockState(p))) { held = p.immutable(); break; }
        }
        assertNotNull(held);
        // The break is refused, and the block is still there afterwards.
        assertFalse(Host.operator().gameMode.destroyBlock(held));
        assertFalse(Host.overworld().getBlockState(held).isAir());
    }

    @Test
    void theBloomsRiftOpensAndTheRisenBloomSwallows() {
        gardens();
        // The rift can open before the bloom has risen.
        assertTrue(said("zensalio bloom open").contains("The green rift is tearing open"));
        risen();
        // The swallow is reported on the action bar.
        assertTrue(said("zensalio bloom swallow").startsWith("[action bar] message.zensalio.stomach_swallowed"));
    }

    @Test
    void theEndingsCutsceneRunsOnceTheBloomHasRisen() {
        risen();
        assertEquals("The cutscene begins.", said("zensalio ending start"));
        Host.run("tick step 200");
        String status = said("zensalio ending status");
        // The whole status string is the failure message.
        assertTrue(status.startsWith("Ending: cutscene at"), status);
    }

    @Test
    void theRisenBloomLetsTheGardenerRebornOut() {
        risen();
        assertEquals("The Bloom turns to look at you.", said("zensalio flesh device release"));
        Host.run("tick step 200");
        // After 200 ticks the device state reports the reborn gardener fighting.
        assertTrue(said("zensalio flesh device state").contains("Gardener, Reborn: fighting"));
    }
}

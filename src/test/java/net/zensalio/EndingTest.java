/*
 * Runs the mod's ending commands as the operator on a grass floor and checks their replies and the
 * items, advancements, entities and blocks they leave. Much of this state is world-wide and
 * outlasts each test. bloom() raises the Great Bloom only while EndingEvents.bloomCenter() is
 * null, and mutated() changes it only when it is not yet changed, so tests can run in any order
 * while the long setup happens at most once. Finale and Watcher tests end with, or start with,
 * their reset commands so the next test finds them unstarted. clear runs after every test,
 * discarding non-players in AREA and restoring the operator's effects, health, motion, place and
 * facing.
 */
package net.zensalio;

import static net.zensalio.Host.AREA;
import static net.zensalio.Host.said;
import static net.zensalio.Host.soon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.block.BlightBlocks;
import net.zensalio.entity.HostBrood;
import net.zensalio.entity.Parasite;
import net.zensalio.entity.StaticHound;
import net.zensalio.entity.TheHollowed;
import net.zensalio.event.Act2Events;
import net.zensalio.event.BloomHunger;
import net.zensalio.event.EndingEvents;
import net.zensalio.event.EndingFinale;
import net.zensalio.event.EndingSites;
import net.zensalio.event.OmniFinale;
import net.zensalio.event.OmniReclaim;
import net.zensalio.event.ReactorParts;
import net.zensalio.event.WatcherBuild;
import net.zensalio.event.WatcherReturn;
import net.zensalio.worldgen.EndSite;
import net.zensalio.worldgen.HollowStructures;

/** `/zensalio ending …` typed by the operator on a grass floor, and the endings and static events they run. */
class EndingTest {
    /** The Botanic Gardens (and so the Great Bloom) go up this far out, beyond the changed Bloom's reach. */
    private static final int GARDENS = 800;

    @BeforeAll
    static void floor() {
        Host.floor(Blocks.GRASS_BLOCK, -24, -24, 24, 24);
    }

    @AfterEach
    void clear() {
        // Every non-player entity in AREA is discarded, including hounds, parasites, the Hollowed
        // and summoned villagers, so the hollow test's "No villager" reply depends on this.
        for (Entity e : Host.overworld().getEntitiesOfClass(Entity.class, AREA, e -> !(e instanceof Player))) e.discard();
        ServerPlayer op = Host.operator();
        op.removeAllEffects();
        op.setHealth(op.getMaxHealth());
        op.setDeltaMovement(Vec3.ZERO);
        // teleportTo keeps his current level; the yaw reset makes every test look along +z, which
        // is where the hound pack's 0, 64, 16 comes from.
        op.teleportTo(0.5, 64.0, 0.5);
        op.setYRot(0.0F);
    }

    /**
     * The advancement is looked up by the mod's id, and progress is read with getOrStartProgress,
     * so one he has never touched simply reads as not done.
     */
    private static boolean awarded(String id) {
        AdvancementHolder h = Host.server().getAdvancements().get(ZensaLio.id(id));
        return Host.operator().getAdvancements().getOrStartProgress(h).isDone();
    }

    /**
     * True if any stack in any slot is of the item, whatever its count.
     */
    private static boolean carries(Item item) {
        return Host.operator().getInventory().contains(s -> s.is(item));
    }

    /**
     * The box reaches r blocks each way across and from 4 below to 2 above, so r 6 scans 13 × 13 ×
     * 7 = 1183 positions.
     */
    private static int blocks(BlockPos at, int r, Predicate<BlockState> what) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-r, -4, -r), at.offset(r, 2, r)))
            if (what.test(Host.overworld().getBlockState(p))) n++;
        return n;
    }

    /** The Great Bloom risen, as Act II raises it, far out along +z. */
    private static Vec3 bloom() {
        // Only the first caller in a run builds the gardens and waits; later callers get the
        // centre already stored by EndingEvents.
        if (EndingEvents.bloomCenter() == null) {
            // The gardens go up at z 800 along +z, and 3000 ticks pass before the rise command is
            // given, then 2000 more after it.
            Act2Events.build(Host.overworld(), HollowStructures.SiteKind.GARDENS, new BlockPos(0, 64, GARDENS));
            Host.run("tick step 3000");
            assertEquals("The glasshouse is coming down.", said("zensalio bloom rise"));
            Host.run("tick step 2000");
            // ground inside the rim of the pit its change will dig
            Host.overworld().setBlock(inPit(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        return EndingEvents.bloomCenter();
    }

    private static BlockPos inPit() {
        // The point is 20 blocks along +x and 3 below the block holding the Bloom's centre.
        return BlockPos.containing(EndingEvents.bloomCenter()).offset(20, -3, 0);
    }

    /** The risen Bloom, changed. */
    private static Vec3 mutated() {
        Vec3 c = bloom();
        // The mutate command runs only when the Bloom is unchanged, so each caller after the first
        // reuses the change already made.
        if (!EndingEvents.mutated()) assertEquals("It has changed.", said("zensalio ending mutate"));
        return c;
    }

    @Test
    void houndsPackUpOnTheGroundSixteenBlocksOutAndComeForHim() {
        ServerPlayer op = Host.operator();
        String said = said("zensalio ending hounds");
        // Facing +z from (0.5, 64, 0.5), sixteen blocks out is 0, 64, 16, on the grass floor.
        assertEquals("A pack at 0, 64, 16, coming for you.", said);
        List<StaticHound> pack = Host.overworld().getEntitiesOfClass(StaticHound.class, new AABB(new BlockPos(0, 64, 16)).inflate(4));
        // Exactly four hounds must be within 4 blocks of that point, every one of them targeting
        // him.
        assertEquals(4, pack.size());
        assertTrue(pack.stream().allMatch(h -> h.getTarget() == op));
        // out over the floor's edge there is no ground to stand on
        op.teleportTo(0.5, 64.0, -20.5);
        // Facing -z from z -20.5, sixteen blocks out is about z -36.5, past the floor's edge at
        // -24.
        op.setYRot(180.0F);
        assertTrue(said("zensalio ending hounds").startsWith("It can't now"));
    }

    @Test
    void aBroodInTheOperatorRipensAndBurstsOutOfHim() {
        ServerPlayer op = Host.operator();
        assertTrue(said("zensalio ending brood99").endsWith("There's a brood in you now, at 99 of 100."));
        // The brood99 command sets the stage straight to 99, so the burst is one step away.
        assertEquals(99, HostBrood.stage(op));
        assertTrue(awarded("something_inside"));
        // a host is never infected twice
        assertTrue(said("zensalio ending broodme").startsWith("It can't now"));
        // Stage 0 means the brood has burst out, which also costs him health and leaves a Parasite
        // near him.
        assertTrue(soon(() -> HostBrood.stage(op) == 0));
        assertTrue(op.getHealth() < op.getMaxHealth());
        assertTrue(awarded("it_came_out"));
        assertFalse(Host.overworld().getEntitiesOfClass(Parasite.class, op.getBoundingBox().inflate(8)).isEmpty());
    }

    @Test
    void aBroodIsBurntOutOfHim() {
        ServerPlayer op = Host.operator();
        Host.run("zensalio ending broodme");
        op.igniteForSeconds(8.0F);
        assertTrue(soon(() -> HostBrood.stage(op) == 0));
        // clear does not put out fire, so without this he would still be burning in the next test.
        op.clearFire();
        assertTrue(awarded("burn_it_out"));
    }

    @Test
    void theStaticSettlesInAVillagerWhoTurnsIntoTheHollowed() {
        // Before any villager is summoned, the command refuses with the 24-block range in its
        // reply.
        assertEquals("No villager within 24 blocks.", said("zensalio ending hollow"));
        Host.run("summon minecraft:villager 3 64 3");
        AbstractVillager v = Host.overworld().getEntitiesOfClass(AbstractVillager.class, AREA).get(0);
        assertTrue(said("zensalio ending hollow").startsWith("The static is in the "));
        assertTrue(TheHollowed.marked(v));
        // Turning removes the villager and puts one Hollowed in AREA that targets him.
        assertTrue(said("zensalio ending hollowturn").endsWith(" turns."));
        assertTrue(v.isRemoved());
        List<TheHollowed> hollowed = Host.overworld().getEntitiesOfClass(TheHollowed.class, AREA);
        assertEquals(1, hollowed.size());
        assertEquals(Host.operator(), hollowed.get(0).getTarget());
        assertTrue(awarded("the_hollowed"));
    }

    @Test
    void thePartsAndTheRailgunAreHandedOver() {
        assertEquals("The three parts.", said("zensalio ending parts"));
        assertTrue(carries(ModRegistry.TARGETING_ARRAY.get()) && carries(ModRegistry.CAPACITOR_CELL.get())
                && carries(ModRegistry.BOUND_SOUL.get()));
        assertEquals("The railgun.", said("zensalio ending gun"));
        assertTrue(carries(ModRegistry.ORBITAL_RAILGUN.get()));
    }

    @Test
    void theChangedBloomDigsItsPitAndOpensTheEndingSitesWhichGoDown() {
        // The mutate command is given here directly rather than through mutated(), so its reply
        // and the state it sets are checked in this test.
        bloom();
        assertEquals("It has changed.", said("zensalio ending mutate"));
        assertTrue(EndingEvents.mutated());
        assertEquals(2, EndingEvents.bloom(Host.overworld()).mode());
        assertTrue(EndingSites.open());
        // The first kind of ending site must finish building before the site list is read.
        assertTrue(soon(() -> EndSite.Kind.values()[0].built()));
        assertTrue(said("zensalio ending sites").contains(" (down)"));
        // bloom() set stone at this spot inside the rim, so air here means the pit reached it.
        assertTrue(Host.overworld().getBlockState(inPit()).isAir(), "the pit is dug round it");
    }

    @Test
    void aRailgunStrikeLandsOnTheChangedBloom() {
        mutated();
        // The count is read first because another test may already have struck; the reply must
        // give one more than that count out of 5.
        int hits = EndingFinale.hits();
        assertEquals("Finale: hits " + (hits + 1) + "/5", said("zensalio ending strike"));
        assertEquals(hits + 1, EndingFinale.hits());
    }

    @Test
    void theChangedBloomGrowsOnWhatItEats() {
        mutated();
        assertTrue(said("zensalio ending starve").startsWith("Hunger: starving"));
        float before = BloomHunger.growth();
        assertTrue(said("zensalio ending feed").startsWith("Hunger: fed"));
        // Feeding adds 0.25 growth capped at GROW_MAX, so growth 1.0 becomes 1.25 unless the cap
        // is lower.
        assertEquals(Math.min(BloomHunger.GROW_MAX, before + 0.25F), BloomHunger.growth(), 0.001F);
    }

    @Test
    void theBlightSpreadsOverTheGroundAroundHim() {
        mutated();
        assertTrue(said("zensalio ending blight").startsWith("Blight: front 10"));
        BlockPos home = Host.operator().blockPosition();
        // More than 20 blighted blocks must appear in the 41 × 41 × 7 box around where he stood
        // when he gave the command.
        assertTrue(soon(() -> blocks(home, 20, s -> s.getBlock() instanceof BlightBlocks.Blighted) > 20));
    }

    @Test
    void theOmniBlastsTheChangedBloomAndIsOver() {
        mutated();
        assertTrue(said("zensalio ending omni").startsWith("The Omni is fired."));
        // omninova and omnibye jump the running Omni sequence ahead to the steps named in their
        // replies; it must then report over, and later stop running.
        assertTrue(said("zensalio ending omninova").startsWith("On to 930."));
        assertTrue(soon(OmniFinale::over));
        assertTrue(said("zensalio ending omnibye").startsWith("On to 1306."));
        assertTrue(soon(() -> !OmniFinale.running()));
        assertTrue(awarded("the_omni_ray"));
        // The reset clears the over flag, so the next test finds the Omni unfired.
        assertTrue(said("zensalio ending omnireset").startsWith("As if the Omni was never fired."));
        assertFalse(OmniFinale.over());
    }

    @Test
    void theOmniSkippedPastItsBlastStillBlastsTheChangedBloom() {
        mutated();
        assertTrue(said("zensalio ending omni").startsWith("The Omni is fired."));
        // Skipping straight to the later step still leaves the Omni over.
        assertTrue(said("zensalio ending omnibye").startsWith("On to 1306."));
        assertTrue(OmniFinale.over());
        assertTrue(soon(() -> !OmniFinale.running()));
        said("zensalio ending omnireset");
    }

    @Test
    void theWatcherTakesTheOmniBack() {
        assertTrue(said("zensalio ending reclaim").startsWith("The Watcher comes for the Omni."));
        // The reclaim hands him the Omni railgun first; the Watcher must then take it from his
        // inventory.
        assertTrue(carries(ModRegistry.OMNI_ORBITAL_RAILGUN.get()));
        assertTrue(soon(OmniReclaim::reclaimed));
        assertFalse(carries(ModRegistry.OMNI_ORBITAL_RAILGUN.get()));
        assertTrue(soon(() -> !OmniReclaim.running()));
        said("zensalio ending reclaimreset");
    }

    @Test
    void theWatcherComesBackToWarnOfTheParasites() {
        // Reset first, because the chapter-five test marks the return done and may have run
        // earlier.
        said("zensalio ending backreset");
        assertFalse(WatcherReturn.done());
        assertTrue(said("zensalio ending backfield").startsWith("The Watcher comes back."));
        Host.run("tick step 1000");
        // On failure the message is WatcherReturn.describe(), read when the assertion is built.
        assertTrue(soon(WatcherReturn::done), WatcherReturn.describe());
        assertTrue(awarded("ten_days_later"));
    }

    @Test
    void theWatcherBuildsTheDeviceFromTheThreeReactorParts() {
        ServerPlayer op = Host.operator();
        // One issued item for every part goes into his inventory before the build is asked for.
        for (ReactorParts.Part part : ReactorParts.Part.values()) op.getInventory().add(ReactorParts.issue(part, op));
        assertTrue(said("zensalio ending build").startsWith("The Watcher comes to build it."));
        // Exactly one device block must appear within 6 blocks of him.
        assertTrue(soon(() -> blocks(op.blockPosition(), 6, b -> b.is(ModRegistry.ROSEMONT_DEVICE.get())) == 1));
        assertTrue(soon(() -> !WatcherBuild.running()));
    }

    @Test
    void theWatcherBuildsTheDeviceWhenTheFrontAssemblyWentInBefore() {
        ServerPlayer op = Host.operator();
        Predicate<BlockState> device = b -> b.is(ModRegistry.ROSEMONT_DEVICE.get());
        // Device blocks in a 33 × 17 × 33 box round the origin are cleared, before the build so
        // one from the previous test is not counted and after it so none is left behind.
        Runnable clear = () -> {
            for (BlockPos p : BlockPos.betweenClosed(-16, 56, -16, 16, 72, 16))
                if (device.test(Host.overworld().getBlockState(p))) Host.overworld().setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        };
        clear.run();
        // The front is marked as already installed, so only the rear and core go into his
        // inventory.
        ReactorParts.install(ReactorParts.Part.FRONT);
        op.getInventory().add(ReactorParts.issue(ReactorParts.Part.REAR, op));
        op.getInventory().add(ReactorParts.issue(ReactorParts.Part.CORE, op));
        assertTrue(said("zensalio ending build").startsWith("The Watcher comes to build it."));
        assertTrue(soon(() -> !WatcherBuild.running()));
        assertEquals(1, blocks(op.blockPosition(), 6, device));
        clear.run();
    }

    @Test
    void chapterFiveSetsTheParasitesOnTheBloom() {
        Vec3 c = mutated();
        // Chapter five also marks the Watcher's return done.
        assertTrue(said("zensalio ending chapter5").startsWith("Chapter five: the parasites are out."));
        assertTrue(WatcherReturn.done());
        ServerPlayer op = Host.operator();
        // He is made invulnerable while near the Bloom, and the finally block takes that back even
        // if an assertion fails.
        op.getAbilities().invulnerable = true;
        try {
            // close by, where it can't take him, and once its mouth has grown, ground round it for the resin to take
            op.teleportTo(c.x, c.y, c.z - 150);
            Host.run("tick step 400");
            // r0 is taken as the mouth's radius for the present growth; growth 1.0 gives 49.5 ×
            // 0.85 = 42.075.
            double r0 = 49.5 * BloomHunger.growth() * 0.85;
            BlockPos mid = BlockPos.containing(c);
            // The scan box reaches 50 past r0, so 92 blocks for growth 1.0.
            int r = (int) r0 + 50;
            for (BlockPos p : BlockPos.betweenClosed(mid.offset(-r, -1, -r), mid.offset(r, -1, r))) {
                double d = Math.hypot(p.getX() - c.x, p.getZ() - c.z);
                // A grass ring is laid one below the centre from r0 − 2 to r0 + 46, about 40 to 88
                // blocks out for growth 1.0.
                if (d >= r0 - 2 && d <= r0 + 46) Host.overworld().setBlock(p, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            }
            Host.run("tick step 400");
            // Resin anywhere in the scanned box shows the parasites took the ground.
            assertTrue(blocks(mid, r, b -> b.is(ModRegistry.XENO_RESIN.get())) > 0);
        } finally {
            op.getAbilities().invulnerable = false;
        }
    }
}

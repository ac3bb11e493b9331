/*
 * Tests the Act II sites and the cathedral against a server that stays running, moving the
 * operator and stepping ticks through Host. A player's path into Act II is replayed once by
 * actTwo(), and site() waits for the start-up search to find a site. A cathedral raised once by
 * cathedral() is shared by every cathedral test. until() moves the world clock to a time of day.
 * seated() resets the Congregation that praying() then counts. After each test the operator goes
 * back to HOME, so one test's teleports do not move the next.
 */
package net.zensalio;

import static net.zensalio.Host.said;
import static net.zensalio.Host.sounds;
import static net.zensalio.Host.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.block.CathedralBlocks;
import net.zensalio.entity.Interred;
import net.zensalio.entity.Mourner;
import net.zensalio.entity.TheWatcher;
import net.zensalio.event.Act2Events;
import net.zensalio.event.CathedralEvents;
import net.zensalio.event.HauntState;
import net.zensalio.event.VoidEvents;
import net.zensalio.worldgen.CathedralDepths;
import net.zensalio.worldgen.HollowStructures;
import net.zensalio.worldgen.HollowStructures.SiteKind;

/** Act II's sites as a player comes upon them, and the cathedral's organ, bell, confessional, tombs and pilgrims. */
class SitesAndCathedralTest {
    /**
     * Taken once when the class is first loaded, so every test and backHome() use the same spot.
     */
    private static final Vec3 HOME = Host.operator().position();

    @AfterEach
    void backHome() {
        Host.operator().teleportTo(HOME.x, HOME.y, HOME.z);
    }

    /** Act II begins as the player's path begins it: through the first breach to the Void Isle's altar, and back. */
    private static void actTwo() {
        // Act II is reached only once per server run; later callers return at once.
        if (HauntState.isAct2()) return;
        ServerPlayer op = Host.operator();
        HauntState.setBossDefeated();
        Act2Events.openBreach(Host.overworld(), op.position().add(3, 0, 0));
        double[] b = HauntState.getBreach();
        op.teleportTo(b[0], b[1], b[2]);
        Host.run("tick step 100");
        ServerLevel v = VoidEvents.level(Host.server());
        // Using the Void Isle's altar is the step that starts Act II.
        use(VoidEvents.island(v));
        double[] back = HauntState.getBreachBack();
        op.teleportTo(back[0], back[1], back[2]);
        Host.run("tick step 100");
        // Act II must have begun and the operator must stand in the overworld again.
        assertTrue(HauntState.isAct2() && op.level() == Host.overworld());
    }

    /** Where the server start's search put a site, once it has found it. */
    private static BlockPos site(SiteKind kind) {
        // Polls at most 50 times, 20 ticks apart, which is 1000 ticks in all; if the site is still
        // unknown the result is null.
        for (int i = 0; i < 50 && HollowStructures.siteIfKnown(Host.overworld(), kind) == null; i++) Host.run("tick step 20");
        return HollowStructures.siteIfKnown(Host.overworld(), kind);
    }

    @Test
    void theMansionIsBuiltAsAPlayerComesNearItsSiteAndTheWatcherKnowsIt() {
        actTwo();
        ServerPlayer op = Host.operator();
        BlockPos mansion = site(SiteKind.MANSION);
        assertNotNull(mansion);
        // The locate output must begin with the same X as the known site.
        assertTrue(said("zensalio locate mansion").startsWith("mansion: [" + mansion.getX() + " "));
        // while the breach leads into the Void, the breach altar's site stays bare
        BlockPos altar = site(SiteKind.BREACH_ALTAR);
        // The operator stands 2 blocks above the altar's site.
        op.teleportTo(altar.getX(), altar.getY() + 2, altar.getZ());
        Host.run("tick step 40");
        // Even with the player there for 40 ticks, nothing is built at the breach altar while the
        // breach leads into the Void.
        assertNull(HauntState.getBuilt(SiteKind.BREACH_ALTAR.id));
        // The operator stands 12 blocks along +Z from the mansion site, at the centre of the block
        // column (+0.5).
        op.teleportTo(mansion.getX() + 0.5, mansion.getY() + 2, mansion.getZ() + 12);
        // Everything the operator is sent over 3000 ticks, which should include the Watcher's
        // line.
        String heard = said("tick step 3000");
        BlockPos at = HauntState.getBuilt(SiteKind.MANSION.id);
        assertNotNull(at);
        assertTrue(heard.contains("this is their house."), heard);
        // The Watcher must be within 40 blocks of where the mansion was built.
        assertFalse(Host.overworld().getEntitiesOfClass(TheWatcher.class, new AABB(at).inflate(40), w -> true).isEmpty());
    }

    /**
     * Cornerstone of the shared cathedral; null until cathedral() first raises it.
     */
    private static BlockPos cathedral;

    /** A cathedral raised from its cornerstone south of the operator, finished and furnished. */
    private static BlockPos cathedral() {
        if (cathedral == null) {
            // The cornerstone goes 70 blocks along -Z from HOME.
            cathedral = BlockPos.containing(HOME).offset(0, 0, -70);
            Host.overworld().setBlock(cathedral, ModRegistry.CATHEDRAL_CORNERSTONE.get().defaultBlockState(), Block.UPDATE_ALL);
            // Using the cornerstone is what raises the cathedral; 2000 ticks let it finish and be
            // furnished.
            use(cathedral);
            Host.run("tick step 2000");
            assertTrue(CathedralEvents.cathedrals().contains(cathedral));
        }
        return cathedral;
    }

    /** Lets time pass until the given time of day; gives back what the operator was sent meanwhile. */
    private static String until(long tod) {
        // Steps 1 + floorMod(tod - 1 - now, 24000) ticks, which is always 1 to 24000 and never 0.
        // For example, from 1000 to 13100 that is 1 + 12099 = 12100 ticks; when the clock already
        // shows tod, floorMod(-1) gives 23999, so a full day of 24000 passes.
        return said("tick step " + (1 + Math.floorMod(tod - 1 - Host.overworld().getDayTime(), 24000L)));
    }

    /** The Congregation of a cathedral still at prayer. */
    private static List<Mourner> praying(BlockPos o) {
        // The box reaches 12 blocks in X, 14 in Y and 48 in Z from the cornerstone. Only living,
        // praying mourners that are not pilgrims count.
        return Host.overworld().getEntitiesOfClass(Mourner.class, new AABB(o).inflate(12, 14, 48),
                m -> m.isAlive() && !m.isPilgrim() && m.praying());
    }

    /** A fresh Congregation, seated as at dusk. */
    private static List<Mourner> seated(BlockPos o) {
        // Every mourner in that box is discarded first, so the count covers only those the seat
        // command adds.
        Host.overworld().getEntitiesOfClass(Mourner.class, new AABB(o).inflate(12, 14, 48)).forEach(Mourner::discard);
        Host.run("zensalio cathedral seat");
        return praying(o);
    }

    @Test
    void playingTheOrganStrikesAChordAndWakesTheCongregation() {
        BlockPos o = cathedral();
        // Seating fills the full Congregation before the organ is played.
        assertEquals(CathedralEvents.CONGREGATION, seated(o).size());
        long chords = sounds("event.organ_chord");
        // ORGAN holds the organ's x, y, z offset from the cornerstone.
        BlockPos organ = o.offset(CathedralDepths.ORGAN[0], CathedralDepths.ORGAN[1], CathedralDepths.ORGAN[2]);
        use(organ);
        use(organ);   // a key struck again at once is not heard
        // Two uses in a row yield exactly one more chord.
        assertEquals(chords + 1, sounds("event.organ_chord"));
        Host.run("tick step 100");
        // Within 100 ticks of the chord, none are still praying.
        assertTrue(praying(o).isEmpty());
    }

    @Test
    void strikingOneOfTheSeatedWakesTheWholeCongregation() {
        BlockPos o = cathedral();
        List<Mourner> seated = seated(o);
        assertTrue(seated.size() > 1);
        ServerPlayer op = Host.operator();
        // One point of damage as a player attack on a single mourner is enough.
        seated.get(0).hurtServer(Host.overworld(), op.damageSources().playerAttack(op), 1);
        Host.run("tick step 100");
        assertTrue(praying(o).isEmpty());
    }

    @Test
    void theConfessionalWhispersBackOnceInAWhile() {
        // SCREENS[0] is the first confessional screen's offset from the cornerstone.
        BlockPos screen = cathedral().offset(CathedralDepths.SCREENS[0][0], CathedralDepths.SCREENS[0][1], CathedralDepths.SCREENS[0][2]);
        long whispers = sounds("event.confession_whisper");
        // Copied into a new ArrayList so the second use's messages can be added to it.
        List<String> heard = new ArrayList<>(use(screen));
        heard.addAll(use(screen));   // it answers the same sinner once in a while
        assertEquals(whispers + 1, sounds("event.confession_whisper"));
        // Across the two uses, only one whisper and one message come back.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).startsWith("[action bar] message.zensalio.confession."), heard.toString());
    }

    @Test
    void theBellTollsThirteenAtMidnightAndTheWatcherComesToTheDoor() {
        BlockPos o = cathedral();
        ServerPlayer op = Host.operator();
        // The operator stands 30.5 blocks along +Z from the cornerstone.
        op.teleportTo(o.getX() + 0.5, o.getY() + 1, o.getZ() + 30.5);
        long strokes = sounds("event.cathedral_midnight");
        // Stops 10 ticks short of day time 18000, midnight, so all 700 following ticks are heard.
        until(17990);
        String heard = said("tick step 700");
        // Thirteen strokes of the midnight sound, not twelve.
        assertEquals(strokes + 13, sounds("event.cathedral_midnight"));
        assertTrue(heard.contains("message.zensalio.cathedral.thirteen"), heard);
        // The Watcher must be within 3 blocks of the block just -Z of the cornerstone.
        assertFalse(Host.overworld().getEntitiesOfClass(TheWatcher.class, new AABB(o.offset(0, 0, -1)).inflate(3), w -> true).isEmpty());
    }

    @Test
    void pilgrimsKneelByNightRoundAnAwakenedAltarAndFadeWhenSeen() {
        ServerLevel level = Host.overworld();
        ServerPlayer op = Host.operator();
        // The altar is placed 35 blocks along +Z from HOME.
        BlockPos altar = BlockPos.containing(HOME).offset(0, 0, 35);
        // A 17 by 17 stone floor one block below the altar's level.
        for (BlockPos p : BlockPos.betweenClosed(altar.offset(-8, -1, -8), altar.offset(8, -1, 8)))
            level.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(altar, ModRegistry.FORSAKEN_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        // Using the altar awakens it.
        use(altar);
        // Waits until day time 13100, after nightfall.
        until(13100);
        // Pilgrims are searched within 10 blocks across and 4 up or down from the altar.
        AABB round = new AABB(altar).inflate(10, 4, 10);
        List<Mourner> pilgrims = level.getEntitiesOfClass(Mourner.class, round, Mourner::isPilgrim);
        assertFalse(pilgrims.isEmpty());
        // Standing 2 blocks along +X from the first pilgrim is close enough for it to be seen.
        op.teleportTo(pilgrims.get(0).getX() + 2, pilgrims.get(0).getY(), pilgrims.get(0).getZ());
        Host.run("tick step 300");
        // After 300 ticks in sight, no pilgrim is left in the box.
        assertTrue(level.getEntitiesOfClass(Mourner.class, round, Mourner::isPilgrim).isEmpty());
    }

    @Test
    void theHymnSnuffsTheNavesCandlesFromTheDoorAndLightsThemAgainAfter() {
        // A nave spot 12 blocks along +Z and one up from the cornerstone.
        BlockPos candle = cathedral().offset(0, 1, 12);
        Host.overworld().setBlock(candle, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), Block.UPDATE_ALL);
        long hymns = sounds("event.organ_hymn");
        // The hymn command answers at once, and one hymn sound is counted.
        assertTrue(said("zensalio cathedral hymn").startsWith("Done at the cathedral"));
        assertEquals(hymns + 1, sounds("event.organ_hymn"));
        Host.run("tick step 200");
        // The candle is out 200 ticks into the hymn and lit again 600 ticks later.
        assertFalse(Host.overworld().getBlockState(candle).getValue(CandleBlock.LIT));
        Host.run("tick step 600");
        assertTrue(Host.overworld().getBlockState(candle).getValue(CandleBlock.LIT));
    }

    @Test
    void openingASealedTombRaisesWhatLiesInItOnce() {
        BlockPos o = cathedral();
        ServerLevel level = Host.overworld();
        BlockPos tomb = null;
        // Scans the cathedral's block range for the foot half of a sealed sarcophagus that is not
        // yet open, and stops at the first one.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(-28, -10, -26), o.offset(28, 0, 60))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof CathedralBlocks.Sarcophagus && s.getValue(CathedralBlocks.SEALED)
                    && s.getValue(CathedralBlocks.PART) == BedPart.FOOT && !s.getValue(CathedralBlocks.OPEN)) { tomb = p.immutable(); break; }
        }
        assertNotNull(tomb);
        AABB round = new AABB(tomb).inflate(4);
        use(tomb);
        // The second use must not raise a second occupant; the count below is exactly 1.
        use(tomb);
        List<Interred> risen = level.getEntitiesOfClass(Interred.class, round, i -> true);
        assertEquals(1, risen.size());
        // What rises targets the player who opened the tomb.
        assertEquals(Host.operator(), risen.get(0).getTarget());
        assertTrue(level.getBlockState(tomb).getValue(CathedralBlocks.OPEN));
    }
}

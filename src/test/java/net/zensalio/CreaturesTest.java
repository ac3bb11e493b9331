/*
 * Exercises the mod's creatures on a live server: each test summons one or more of them with the
 * summon command, placed relative to the operator, then asserts on what they target, what they
 * spawn, what effects reach the operator, or the damage dealt. summon finds the new entity by
 * registry path in a small box around the spot where it was summoned. count tallies living
 * entities of a type in AREA, and has checks the operator's active effects by identifier. floor
 * resets everything and lays stone once for the whole class. clear runs after every test and is
 * also called partway through a test to reset between creatures, discarding every non-player in
 * AREA and restoring the operator's infection load, effects, health, motion and place.
 */
package net.zensalio;

import static net.zensalio.Host.AREA;
import static net.zensalio.Host.soon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.Dogman;
import net.zensalio.entity.HollowRift;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.TheCongregation;
import net.zensalio.event.FleshInfection;

/** Creatures summoned by the operator on a stone floor around him, ticked by the server, each case cleared after. */
class CreaturesTest {
    @BeforeAll
    static void floor() {
        // clear is an instance method, so a throwaway instance runs it here to remove what earlier
        // test classes left in AREA and reset the operator before the floor is laid.
        new CreaturesTest().clear();
        Host.floor(Blocks.STONE, -24, -24, 24, 60);
    }

    @AfterEach
    void clear() {
        // Players are kept so the operator survives from test to test; everything else in AREA
        // goes, including offspring and parts that a creature spawned during the test.
        for (Entity e : Host.overworld().getEntitiesOfClass(Entity.class, AREA, e -> !(e instanceof Player))) e.discard();
        ServerPlayer op = Host.operator();
        // A load left over from the mutate or infection tests would otherwise carry into the next
        // case.
        FleshInfection.setLoad(op, 0);
        op.removeAllEffects();
        op.setHealth(op.getMaxHealth());
        op.setDeltaMovement(Vec3.ZERO);
        // Every test takes its summon offsets from this same spot, block centre (0.5, 64, 0.5),
        // facing yaw 0 (toward +z) with level pitch; snapTo does not change his dimension.
        op.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
    }

    /**
     * The spawn point is the operator's position plus dx, dz at a fixed y of 64, so with the
     * operator at x 0.5 a dx of 8 summons at x 8.5. If the first reply line lacks the "Summoned
     * new" prefix, the assertion reports all the output. The lookup matches only the path, not the
     * namespace, in a box 1 wide and 2 tall, and get(0) throws if nothing matching is inside it.
     */
    private static Entity summon(String id, double dx, double dz) {
        ServerPlayer op = Host.operator();
        double x = op.getX() + dx, z = op.getZ() + dz;
        List<String> said = Host.run("summon zensalio:" + id + " " + x + " 64 " + z);
        assertTrue(said.get(0).startsWith("Summoned new zensalio:" + id), said.toString());
        return Host.overworld().getEntitiesOfClass(Entity.class, new AABB(x - 0.5, 63, z - 0.5, x + 0.5, 65, z + 0.5),
                e -> id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath())).get(0);
    }

    /**
     * Only living entities count, so discarded or dead ones are ignored; like summon, it matches
     * the path alone.
     */
    private static int count(String id) {
        return Host.overworld().getEntitiesOfClass(Entity.class, AREA,
                e -> e.isAlive() && id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath())).size();
    }

    /**
     * The argument is parsed as a full identifier and compared with each active effect's registry
     * key, so callers pass "namespace:path", such as "minecraft:darkness".
     */
    private static boolean has(String effect) {
        return Host.operator().getActiveEffects().stream()
                .anyMatch(i -> BuiltInRegistries.MOB_EFFECT.getKey(i.getEffect().value()).equals(Identifier.parse(effect)));
    }

    @Test
    void infectedHumansHuntTheOperatorAndMutate() {
        ServerPlayer op = Host.operator();
        Mob civilian = (Mob) summon("infected_civilian", 8, 0);
        // It is summoned 8 blocks out, so this holds only once it targets him and has come at
        // least 2 blocks closer.
        assertTrue(soon(() -> civilian.getTarget() == op && civilian.distanceTo(op) < 6), "it closes in on him");

        // A reply starting with "None" fails the test; the civilian must then be gone and exactly
        // one stalker stand in its place.
        List<String> said = Host.run("zensalio flesh mutate");
        assertFalse(said.get(0).startsWith("None"), said.toString());
        assertTrue(soon(() -> count("stalker") == 1));
        assertTrue(civilian.isRemoved());
    }

    @Test
    void broodmotherBroodsCrawlersAndFlies() {
        summon("broodmother", 4, 0);
        assertTrue(soon(() -> count("crawler") + count("flesh_fly") > 0));
    }

    @Test
    void siteBossesFightWithTheirParts() {
        ServerPlayer op = Host.operator();
        summon("specimen_zero", 4, 0);
        assertTrue(soon(() -> count("specimen_tendril") > 0));
        // Without this reset, leftover parts would count toward the next boss, and the warden
        // check could not start from full health.
        clear();

        summon("the_congregation", 4, 0);
        assertTrue(soon(() -> count("congregation_part") > 0));
        clear();

        summon("shelter_warden", 4, 0);
        // clear restored full health, so any loss shows the warden has hit him.
        assertTrue(soon(() -> op.getHealth() < op.getMaxHealth()));
    }

    @Test
    void anAwakeBossesBarLeavesHimWhenHeGoesToAnotherLevel() {
        ServerPlayer op = Host.operator();
        TheCongregation boss = (TheCongregation) summon("the_congregation", 8, 0);
        // The boss is woken directly with the operator, so the bar check does not wait for it to
        // notice him.
        boss.wake(op);
        assertTrue(Host.said("tick step 40").contains("[boss bar]"), "he sees its bar");
        try {
            // The finally block brings him back, because clear's snapTo moves him only within his
            // current level and later tests expect the overworld.
            op.teleportTo(Host.server().getLevel(Level.NETHER), 0.5, 64, 0.5, Set.of(), 0, 0, true);
            assertTrue(Host.said("tick step 40").contains(" gone"), "and loses it in the nether");
        } finally {
            op.teleportTo(Host.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0, true);
        }
    }

    @Test
    void creepypastasHollowSaintAndWatcher() {
        ServerPlayer op = Host.operator();
        Mob saint = (Mob) summon("hollow_saint", 4, 0);
        assertTrue(soon(() -> saint.getTarget() == op && has("minecraft:darkness")));
        clear();

        summon("dogman", 4, 0);
        assertTrue(soon(() -> has("zensalio:bleeding")));
        clear();

        Entity watcher = summon("the_watcher", 4, 0);
        // The operator faces +z while the Watcher stands at +x, so this passes only if the
        // creature's own check finds it seen from there.
        assertTrue(soon(watcher::isRemoved), "the Watcher is gone once seen");
    }

    @Test
    void actTwoCreaturesAndTheMended() {
        ServerPlayer op = Host.operator();
        summon("mothman", 4, 0);
        assertTrue(soon(() -> has("minecraft:darkness")), "its screech darkens him");
        clear();

        Mob mended = (Mob) summon("the_mended", 6, 0);
        assertTrue(soon(() -> mended.getTarget() == op));
    }

    @Test
    void gardenBloomAndVoidCreatures() {
        ServerPlayer op = Host.operator();
        summon("great_flower", 4, 0);
        assertTrue(soon(() -> has("zensalio:sapromyiophilous")));
        clear();

        summon("hive", 4, 0);
        assertTrue(soon(() -> count("flesh_fly") > 0));
        clear();

        Mob lamprey = (Mob) summon("void_lamprey", 6, 0);
        assertTrue(soon(() -> lamprey.getTarget() == op));
    }

    @Test
    void projectilesLandAndTakeEffect() {
        summon("infected_spitter", 6, 0);
        assertTrue(soon(() -> count("bile_puddle") > 0), "the spitter's glob leaves a puddle");
        clear();

        // Yaw 0 faces +z, so a dz of 3 puts the civilian directly ahead of the operator, in the
        // path of what he throws.
        Mob civilian = (Mob) summon("infected_civilian", 0, 3);
        Host.run("item replace entity Operator weapon.mainhand with zensalio:flashbang");
        Host.run("use");
        assertTrue(soon(() -> civilian.hasEffect(MobEffects.SLOWNESS)), "the operator's flashbang stuns the infected it bursts among");
        assertFalse(has("minecraft:blindness"), "and spares its thrower");
        // No thrown flashbang entity may be left once it has burst.
        assertEquals(0, count("thrown_flashbang"));
    }

    @Test
    void theSniperBacksOffAfterItsShot() {
        ServerPlayer op = Host.operator();
        Mob sniper = (Mob) summon("infected_sniper", 0, 12);
        // Stepping one tick at a time, for at most 300 ticks, stops the loop on the tick after the
        // first hit, so the later step count is measured from the shot.
        for (int i = 0; i < 300 && op.getHealth() >= op.getMaxHealth(); i++) Host.run("tick step 1");
        assertTrue(op.getHealth() < op.getMaxHealth(), "it fires at him");
        // The shot is its move's tick 30; it backs off at 36 and the move runs to 43. A stroll may
        // take its path later, so the retreat is read while the move still holds the sniper.
        Host.run("tick step 9");
        // About 30 plus 9 gives tick 39, between the retreat at 36 and the end of the move at 43;
        // isDone is false while a path is still being followed.
        assertFalse(sniper.getNavigation().isDone(), "it retreats after the shot");
    }

    @Test
    void endingStrikeAndRupture() {
        ServerPlayer op = Host.operator();
        // Summoned 40 blocks out, so the strike lands far from the operator, whose health the
        // rupture check below reads.
        LivingEntity brute = (LivingEntity) summon("brute", 0, 40);
        float before = brute.getHealth();
        OrbitalBeam.fire(Host.overworld(), OrbitalBeam.STRIKE, brute.position(), null, 1.0f, null);
        assertTrue(soon(() -> brute.getHealth() < before));
        // The beam entity must also go away on its own once it has struck.
        assertTrue(soon(() -> count("orbital_beam") == 0));

        // The rupture is made at the operator's own position and passed the operator, then added
        // to the level by hand.
        Host.overworld().addFreshEntity(HollowRift.rupture(Host.overworld(), op.position(), op));
        assertTrue(soon(() -> op.getHealth() < op.getMaxHealth()));
    }

    @Test
    void aStrikeHurtsWhatStandsHighAboveItLessThanItsCentre() {
        Mob brute = (Mob) summon("brute", 0, 40);
        // With no AI it stays put, so it is still eight blocks above the strike point when the
        // damage lands.
        brute.setNoAi(true);
        float before = brute.getHealth();
        OrbitalBeam.fire(Host.overworld(), OrbitalBeam.STRIKE, brute.position().add(0, -8, 0), null, 1.0f, null);
        assertTrue(soon(() -> brute.getHealth() < before));
        // Less than 40 health lost, which is the measure taken for being far from the centre.
        assertTrue(before - brute.getHealth() < 40, "eight blocks above the strike is far from its centre");
    }

    @Test
    void aDogmanHitByTheOneItStalksHowls() {
        ServerPlayer op = Host.operator();
        Dogman dogman = (Dogman) summon("dogman", 12, 0);
        // The target is set before the hit, so the damage comes from the one it stalks; hurtServer
        // returning true means the hit was taken.
        dogman.setTarget(op);
        assertTrue(dogman.hurtServer(Host.overworld(), op.damageSources().playerAttack(op), 1.0F));
        assertTrue(dogman.isHunting());
        assertEquals(Dogman.HOWL, dogman.currentAct(), "the hunt it starts opens with a howl");
    }

    @Test
    void aBurstWhoseCatchDiesSinksAway() {
        ServerPlayer op = Host.operator();
        Host.run("summon minecraft:villager " + (op.getX() + 6) + " 64 " + op.getZ());
        // The first non-player living entity in AREA is taken, which is only the villager because
        // clear emptied the area after the last test.
        LivingEntity villager = Host.overworld().getEntitiesOfClass(LivingEntity.class, AREA, e -> !(e instanceof Player)).get(0);
        // One health point means any damage from the burst kills it.
        villager.setHealth(1.0F);
        BloomTendril tendril = BloomTendril.burst(Host.overworld(), villager.position(), 1, null);
        assertTrue(soon(() -> !villager.isAlive()), "the burst kills what it catches");
        assertTrue(soon(tendril::isRemoved), "and sinks back into the ground");
    }
}

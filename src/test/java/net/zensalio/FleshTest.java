/*
 * Exercises the Flesh's hordes and nests, the blood cough, Rosemont's car alarms, the cradle
 * holding the rear reactor part, and the tracker bar, through commands and direct calls on the
 * shared overworld with no cleanup between tests. Because state carries over, ground() lays a
 * fresh stone disc at respawn height and clears whatever grew above it, horde tests first stop any
 * standing horde, and the blood-cough test clears nearby entities and restores the operator.
 * ahead() turns his level look into a block a set distance out, and horde() lists infected still
 * in a horde near a point. city() wakes the Flesh and waits 6600 ticks once, caching Rosemont's
 * origin for later tests. tracker() reads RosemontEvents' private tracker bar by reflection.
 */
package net.zensalio;

import static net.zensalio.Host.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.block.CityBlocks;
import net.zensalio.entity.Bellwether;
import net.zensalio.entity.Broodmother;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.event.BloodCough;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.HordeEvents;
import net.zensalio.event.NestEvents;
import net.zensalio.event.ReactorParts;
import net.zensalio.event.RosemontEvents;
import net.zensalio.worldgen.RosemontBlueprint;

/** Hordes and nests, the blood cough, and Rosemont's alarms, cradle, rear part and tracker, reached from the start. */
class FleshTest {
    /** Stone to stand on where the operator (re)spawns, in a disc of radius r around a column. */
    private static void ground(BlockPos centre, int r) {
        // The disc sits one below the respawn position's height, so it is the ground he stands on
        // when he spawns there.
        int y = Host.overworld().getRespawnData().pos().getY() - 1;
        // The square around the centre is cut to a disc by dx² + dz² ≤ r²: with r 10, offset (6,
        // 8) gives 100 and is kept, while (8, 7) gives 113 and is left.
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                if (dx * dx + dz * dz <= r * r) {
                    int x = centre.getX() + dx, z = centre.getZ() + dz;
                    int top = Host.overworld().getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                    // The first pass always lays stone, even where the surface is lower; each
                    // later pass clears one block up to one below the top WORLD_SURFACE reports.
                    for (int up = 0; up == 0 || y + up < top; up++) // the flesh of the tests before may have grown over it, to any height
                        Host.overworld().setBlock(new BlockPos(x, y + up, z),
                                (up == 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), Block.UPDATE_CLIENTS);
                }
    }

    private static BlockPos ahead(int blocks) {
        ServerPlayer op = Host.operator();
        // Zeroing y before normalising keeps the distance level however far up or down he looks,
        // so facing +z, 48 gives a block 48 further along z.
        return BlockPos.containing(op.position().add(op.getLookAngle().multiply(1, 0, 1).normalize().scale(blocks)));
    }

    private static List<InfectedHuman> horde(BlockPos around, double r) {
        // Only infected whose horde id is nonzero count, so ones scattered from a dead Bellwether,
        // which have id 0, are left out.
        return Host.overworld().getEntitiesOfClass(InfectedHuman.class, new AABB(around).inflate(r), e -> e.hordeId() != 0);
    }

    private static BlockPos city;

    /** Rosemont goes down once the Flesh is awake. */
    private static BlockPos city() {
        // The wake and the long wait run only for the first test that needs the city.
        if (city == null) {
            Host.run("zensalio flesh wake");
            Host.run("tick step 6600");
            city = RosemontEvents.origin();
        }
        assertNotNull(city);
        return city;
    }

    @Test
    void aHordeGetsUpAheadOnCommandAndSinksOnStop() {
        // Stopping first keeps a horde from an earlier test out of the count.
        Host.run("zensalio flesh horde stop");
        BlockPos at = ahead(48);
        ground(at, 10);
        assertEquals("A horde is getting up 48 blocks in front of you. Listen for the bell.", said("zensalio flesh horde 5"));
        List<InfectedHuman> risen = horde(at, 10);
        // Asking for 5 raises six, exactly one of which is a Bellwether.
        assertEquals(6, risen.size());
        assertEquals(1, risen.stream().filter(e -> e instanceof Bellwether).count());
        assertEquals("6 of them sank back into the ground.", said("zensalio flesh horde stop"));
        assertTrue(risen.stream().allMatch(InfectedHuman::isRemoved));
        ServerPlayer op = Host.operator();
        Vec3 home = op.position();
        // 3000 blocks away there is no laid ground, so the command refuses; he is then put back.
        op.teleportTo(home.x + 3000, home.y, home.z);
        assertEquals("There's no open ground 48 blocks in front of you for it to get up out of.", said("zensalio flesh horde"));
        op.teleportTo(home.x, home.y, home.z);
    }

    @Test
    void theBellwethersDeathScattersItsHordeAndTheBellTollsForItsKiller() {
        Host.run("zensalio flesh horde stop");
        BlockPos at = ahead(48);
        ground(at, 10);
        Host.run("zensalio flesh horde 3");
        List<InfectedHuman> risen = horde(at, 10);
        ServerPlayer op = Host.operator();
        InfectedHuman lead = risen.stream().filter(e -> e instanceof Bellwether).findFirst().orElseThrow();
        lead.hurtServer(Host.overworld(), op.damageSources().playerAttack(op), 10_000);
        Host.run("tick step 5");
        // The others are scattered rather than killed: each is alive with horde id 0.
        assertTrue(risen.stream().filter(e -> e != lead).allMatch(e -> e.hordeId() == 0 && e.isAlive()));
        AdvancementHolder tolls = Host.server().getAdvancements().get(ZensaLio.id("the_bell_tolls"));
        assertTrue(op.getAdvancements().getOrStartProgress(tolls).isDone());
    }

    @Test
    void anAwakeFleshRaisesAHordeAtNightThatGoesHomeAtDaybreak() {
        Host.run("zensalio flesh horde stop");
        Host.run("zensalio flesh wake");
        BlockPos home = Host.operator().blockPosition();
        ground(home, 92);
        // The loop begins two days past today, so a day time of 30000 gives day 3 and a setting of
        // 3 × 24000 + 14000 = 86000, at night.
        long day = Host.overworld().getDayTime() / 24000 + 2;
        for (int nights = 0; nights < 30 && HordeEvents.count() == 0; nights++, day++) {
            Host.run("time set " + (day * 24000 + 14000));
            // Each night gets up to 20 steps of 10 ticks before the next one is tried, for at most
            // 30 nights.
            for (int t = 0; t < 20 && HordeEvents.count() == 0; t++) Host.run("tick step 10");
        }
        assertEquals(1, HordeEvents.count());
        List<InfectedHuman> risen = horde(home, 90);
        Bellwether lead = (Bellwether) risen.stream().filter(e -> e instanceof Bellwether).findFirst().orElseThrow();
        double d = Math.sqrt(lead.distanceToSqr(Host.operator()));
        assertTrue(d >= HordeEvents.FORM_MIN - 4 && d <= HordeEvents.FORM_MAX + 4, "formed at " + d);
        Host.run("time set " + (day * 24000 + 1000));
        Host.run("tick step 1810");
        assertEquals(0, HordeEvents.count());
    }

    @Test
    void aNestHoldsABroodmotherWhoseDeathClearsIt() {
        ground(ahead(20), 26);
        String s = said("zensalio flesh nest");
        // The nest number is the text between "Nest " and the first colon, so "Nest 3: …" gives 3.
        int n = Integer.parseInt(s.substring("Nest ".length(), s.indexOf(':')));
        assertTrue(NestEvents.standing().contains(n));
        ServerLevel level = Host.overworld();
        // Only the Broodmother tied to this nest, within 4 blocks of it, is taken.
        Broodmother mother = level.getEntitiesOfClass(Broodmother.class, new AABB(NestEvents.at(n)).inflate(4), b -> b.nest() == n)
                .get(0);
        mother.kill(level);
        Host.run("tick step 40");
        assertTrue(NestEvents.isCleared(n));
        assertFalse(NestEvents.standing().contains(n));
    }

    @Test
    void deepInTheFleshANestFormsOnItsOwnNearThePlayer() {
        Host.run("zensalio flesh wake");
        ground(Host.operator().blockPosition(), 92);
        Host.run("zensalio flesh front 1");
        // the nest made by command is cleared in its own test: a standing one formed on its own
        for (int i = 0; i < 20 && NestEvents.standing().isEmpty(); i++) Host.run("tick step 600");
        assertFalse(NestEvents.standing().isEmpty());
    }

    @Test
    void bittenWhileBleedingTheOperatorCoughsBloodOnceAndIsHeldForTheFit() {
        ServerPlayer op = Host.operator();
        ServerLevel level = Host.overworld();
        // the hordes before leave infected, and the bile puddles of their spitters
        level.getEntitiesOfClass(Entity.class, op.getBoundingBox().inflate(96), e -> !(e instanceof Player)).forEach(Entity::discard);
        assertTrue(Host.soon(op::isAlive)); // the bites of the hordes before may have killed him
        FleshInfection.setLoad(op, 0); // or have him turning
        op.removeAllEffects();
        // Twenty ticks pass before his health is restored, so nothing taken in that time is left
        // to count.
        Host.run("tick step 20");
        op.setHealth(op.getMaxHealth());
        // Vanilla effect syntax: bleeding for 30 seconds at amplifier 1.
        Host.run("effect give Operator zensalio:bleeding 30 1");
        Mob soldier = ModRegistry.INFECTED_SOLDIER.get().create(level, EntitySpawnReason.COMMAND);
        soldier.snapTo(op.getX() + 2, op.getY(), op.getZ());
        level.addFreshEntity(soldier);
        for (int i = 0; i < 3; i++) {
            // Zeroing the invulnerable time lets each of the three bites land on the same tick.
            op.setInvulnerableTime(0);
            op.hurtServer(level, op.damageSources().mobAttack(soldier), 1);
        }
        // The soldier goes before the fit so it cannot hurt him while his health is measured.
        soldier.discard();
        assertTrue(BloodCough.isCoughing(op));
        // The cough clears the bleeding effect when it starts.
        assertFalse(op.hasEffect(ModRegistry.BLEEDING.getHolder().orElseThrow()));
        float before = op.getHealth();
        Host.run("tick step " + BloodCough.COUGH_TICKS);
        assertFalse(BloodCough.isCoughing(op));
        // Over COUGH_TICKS he must lose exactly DAMAGE, to within 0.01.
        assertEquals(before - BloodCough.DAMAGE, op.getHealth(), 0.01);
    }

    @Test
    void aStruckCarSoundsItsAlarmAndDrawsTheInfected() {
        ServerLevel level = Host.overworld();
        BlockPos car = level.getRespawnData().pos().offset(-150, 0, -150); // on the ground's height, wherever the operator was pushed
        ground(car, 24);
        // The car body is set on the disc's centre block, with an infected 20 blocks along +x from
        // it.
        level.setBlock(car, ModRegistry.CAR_BODY.get().defaultBlockState(), Block.UPDATE_ALL);
        Mob walker = ModRegistry.INFECTED_CIVILIAN.get().create(level, EntitySpawnReason.COMMAND);
        walker.snapTo(car.getX() + 20.5, car.getY(), car.getZ() + 0.5);
        level.addFreshEntity(walker);
        level.getBlockState(car).attack(level, car, Host.operator());
        // The struck car must have played the alarm sound at its own block.
        assertTrue(level.recordedSounds.stream().anyMatch(o -> o instanceof Level.RecordedSound r
                && r.sound() == ModRegistry.CAR_ALARM.get() && BlockPos.containing(r.x(), r.y(), r.z()).equals(car)));
        // Through the alarm's life: a random stroll may take the walker off between two draws, never for long.
        Host.run("tick step " + RosemontEvents.ALARM_TICKS);
        // He must still be within 6 blocks of the car horizontally once the alarm has run its full
        // length.
        assertTrue(walker.position().subtract(Vec3.atBottomCenterOf(car)).horizontalDistance() < 6, "still at " + walker.position());
    }

    @Test
    void threeBlowsOpenTheCradleWhoseRearPartGoesBackWhenLost() throws ReflectiveOperationException {
        ServerLevel level = Host.overworld();
        ServerPlayer op = Host.operator();
        // The cradle is found at the blueprint's offset from Rosemont's origin.
        BlockPos cradle = city().offset(RosemontBlueprint.CRADLE[0], RosemontBlueprint.CRADLE[1], RosemontBlueprint.CRADLE[2]);
        for (int blow = 0; blow < 3; blow++) {
            level.getBlockState(cradle).attack(level, cradle, op);
            level.getBlockState(cradle).attack(level, cradle, op); // while it winds a blow does nothing
            // Waiting WIND + 1 ticks lets each wind finish before the next blow, taking the lock
            // through 1, 2 and 3.
            Host.run("tick step " + (RosemontEvents.WIND + 1));
            assertEquals(blow < 2 ? blow + 1 : 3, level.getBlockState(cradle).getValue(CityBlocks.LOCK));
        }
        BlockState open = level.getBlockState(cradle);
        open.useWithoutItem(level, op, new BlockHitResult(Vec3.atCenterOf(cradle), Direction.UP, cradle, false));
        // Using the open cradle takes the lock to 4 and the rear part into his keeping.
        assertEquals(4, level.getBlockState(cradle).getValue(CityBlocks.LOCK));
        assertEquals(ReactorParts.CARRIED, ReactorParts.state(ReactorParts.Part.REAR));
        assertTrue(op.getInventory().contains(s -> ReactorParts.isReal(s, ReactorParts.Part.REAR)));
        Host.run("tick step 20");
        // A third of the tracker's bar is filled once the rear part is carried.
        assertEquals(1 / 3f, tracker().getProgress(), 1e-6);
        // Emptying his inventory loses the part; within 1200 ticks it goes back, and the cradle
        // returns to lock 3.
        op.getInventory().clearContent();
        assertTrue(said("tick step 1200").contains("you lost it. it's back on the truck."));
        assertEquals(ReactorParts.IN_PLACE, ReactorParts.state(ReactorParts.Part.REAR));
        assertEquals(3, level.getBlockState(cradle).getValue(CityBlocks.LOCK));
    }

    @Test
    void afterTheBriefingTheTrackerShowsItselfInTheOverworldOnly() throws ReflectiveOperationException {
        city();
        ServerPlayer op = Host.operator();
        Vec3 home = op.position();
        Host.run("tick step 20");
        assertTrue(tracker().getPlayers().contains(op));
        op.teleportTo(Host.server().getLevel(Level.NETHER), home.x, home.y, home.z, Set.of(), op.getYRot(), op.getXRot(), true);
        Host.run("tick step 20");
        // In the Nether he is dropped from the bar, and back in the overworld he is added again.
        assertFalse(tracker().getPlayers().contains(op));
        op.teleportTo(Host.overworld(), home.x, home.y, home.z, Set.of(), op.getYRot(), op.getXRot(), true);
        Host.run("tick step 20");
        assertTrue(tracker().getPlayers().contains(op));
    }

    private static ServerBossEvent tracker() throws ReflectiveOperationException {
        // The field is static, so it is read with a null instance.
        Field f = RosemontEvents.class.getDeclaredField("tracker");
        f.setAccessible(true);
        return (ServerBossEvent) f.get(null);
    }
}

/*
 * Tests the hooks into the TaCZ gun mod. Two tests write a default gun pack under target/guns,
 * start the server main in a child JVM, then read its output and the files it left. The rest hand
 * a body name to inGunGame, which starts InGunGame.main in a child JVM. That main finds the body
 * by reflection, runs it, and prints PASSED with the name only when the body returns. Each run
 * gets a folder named after its test or body, and taczMod adds the stub mod folder to every
 * child's class path.
 */
package net.zensalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.zensalio.compat.MendedRot;
import net.zensalio.entity.InfectedCivilian;
import net.zensalio.entity.InfectedPolice;
import net.zensalio.event.EndingEvents;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.HauntState;

/**
 * The gun mod's hooks. The gun mod has to be on the class path when the loader starts, so each test starts a
 * JVM of its own through the same loader with a mod folder of id "tacz" added, and runs its body (a method of the same
 * name in {@link InGunGame}) there on the server that Host starts; see {@link InGunGame#main}.
 */
class GunsTest {
    @Test
    void infectedShootersArmAndFireMendedGuns() throws Exception {
        inGunGame("infectedShootersArmAndFireMendedGuns");
    }

    @Test
    void aVillagerTheOperatorKillsWithAMendedGunRisesInfected() throws Exception {
        inGunGame("aVillagerTheOperatorKillsWithAMendedGunRisesInfected");
    }

    @Test
    void aKilledSquadLeaderDropsAMendedGunAndRounds() throws Exception {
        inGunGame("aKilledSquadLeaderDropsAMendedGunAndRounds");
    }

    @Test
    void onceTheEndingIsSpentACarriedMendedGunRotsDeadAndJams() throws Exception {
        inGunGame("onceTheEndingIsSpentACarriedMendedGunRotsDeadAndJams");
    }

    @Test
    void theStartTrimsTheGunModsDefaultPackToTheMendedGuns() throws Exception {
        // A folder of its own under target, kept apart from other runs' folders.
        Path dir = Path.of("target/guns/trim").toAbsolutePath();
        Path pack = dir.resolve("run/tacz/tacz_default_gun/data/tacz");
        // Lays out a default pack with one gun, one ammo and two attachments; only the scope tag
        // names one of the attachments.
        write(pack.resolve("index/guns/ak47.json"), "{}");
        write(pack.resolve("index/ammo/762x39.json"), "{}");
        write(pack.resolve("index/attachments/scope_acog.json"), "{}");
        write(pack.resolve("index/attachments/grip_vertical.json"), "{}");
        write(pack.resolve("tacz_tags/attachments/scope.json"), "{\"values\": [\"tacz:scope_acog\"]}");
        write(pack.resolve("data/blocks/gun_smith_table.json"),
                "{\"tabs\": [{\"id\": \"tacz:rifle\", \"icon\": {\"item\": \"tacz:modern_kinetic_gun\", \"nbt\": {\"GunId\": \"tacz:ak47\"}}}]}");
        write(pack.resolve("recipe_filters/default.json"), "{\"blacklist\": []}");

        // Runs the server main, not InGunGame, so only what the start does to the pack is checked;
        // out holds the child's output.
        String out = StartTest.startWith("server", dir, File.pathSeparator + taczMod(dir), "", "net.minecraft.server.Main");
        assertTrue(out.contains("Took 3 of TaCZ's default guns"), out);
        // The gun and the attachment missing from the scope tag are deleted while the tagged scope
        // stays. The smith table gains the mended marksman and the recipe filter gains a pattern
        // for lrtactical test items.
        assertFalse(Files.exists(pack.resolve("index/guns/ak47.json")));
        assertFalse(Files.exists(pack.resolve("index/attachments/grip_vertical.json")));
        assertTrue(Files.exists(pack.resolve("index/attachments/scope_acog.json")));
        assertTrue(Files.readString(pack.resolve("data/blocks/gun_smith_table.json")).contains("zensalio:mended_marksman"));
        assertTrue(Files.readString(pack.resolve("recipe_filters/default.json")).contains("^lrtactical:.*test_.*$"));
    }

    @Test
    void aPackWithoutTheKeptAttachmentGroupsIsLeftAlone() throws Exception {
        Path dir = Path.of("target/guns/untrimmed").toAbsolutePath();
        Path gun = dir.resolve("run/tacz/tacz_default_gun/data/tacz/index/guns/ak47.json");
        // Only a gun file is written and there is no tags folder, so the start must report the
        // missing attachment groups and keep the file.
        write(gun, "{}");
        String out = StartTest.startWith("server", dir, File.pathSeparator + taczMod(dir), "", "net.minecraft.server.Main");
        assertTrue(out.contains("has no attachment groups where they were expected; left it alone"), out);
        assertTrue(Files.exists(gun));
    }

    /** Runs the named body of InGunGame in a JVM of its own with the gun mod loaded. */
    private static void inGunGame(String body) throws Exception {
        // Named after the body, so each body's server runs in a folder of its own.
        Path dir = Path.of("target/guns/" + body).toAbsolutePath();
        // The InGunGame class name is followed by the body name, which InGunGame.main reads as
        // args[0].
        String out = StartTest.startWith("server", dir, File.pathSeparator + taczMod(dir), "", InGunGame.class.getName(), body);
        // The marker is the only sign of success read back. On failure the child prints the stack
        // trace instead, and out becomes the assertion message.
        assertTrue(out.contains("PASSED " + body), out);
    }


    private static Path taczMod(Path dir) throws Exception {
        // A minimal Fabric mod description with id "tacz" is what marks the folder as a mod of
        // that id. The folder is returned to go on the child's class path.
        write(dir.resolve("tacz/fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"tacz\", \"version\": \"1\"}");
        return dir.resolve("tacz");
    }

    private static void write(Path file, String text) throws Exception {
        // Parent folders are made first, and an existing file is overwritten.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static String custom(ItemStack s) {
        var d = s.get(DataComponents.CUSTOM_DATA);
        // Gives an empty string when the stack has no custom data, so callers can test contains
        // without a null check.
        return d == null ? "" : d.copyTag().toString();
    }

    private static LivingEntity summon(String id, double x, double z) {
        // Coordinates are centred with +0.5 and the mob stands at y 64, just above the y-63 floor.
        List<String> said = Host.run("summon zensalio:" + id + " " + (x + 0.5) + " 64 " + (z + 0.5));
        // The first line sent to the operator must confirm the summon; otherwise get(0) below
        // would fail with a less telling error.
        assertTrue(said.get(0).startsWith("Summoned new zensalio:" + id), said.toString());
        // Takes the first living entity in the one-block column from y 63 to 65 at that cell.
        return Host.overworld().getEntitiesOfClass(LivingEntity.class, new AABB(x, 63, z, x + 1, 65, z + 1)).get(0);
    }

    /** A Police Officer that stays where he stands (as the guns test's shooter does) with the target set. */
    private static InfectedPolice standingShooter(double x, LivingEntity target) {
        InfectedPolice police = (InfectedPolice) summon("infected_police", x, 0);
        // With no AI he neither walks nor picks targets for himself, so the target set here is the
        // one he keeps.
        police.setNoAi(true);
        police.setTarget(target);
        return police;
    }

    /** The bodies, run in the JVM with the gun mod loaded. */
    static final class InGunGame {
        public static void main(String[] args) {
            try {
                // The body is looked up by name among InGunGame's declared methods, which must be
                // static and take no arguments. invoke(null) works because no instance is needed.
                InGunGame.class.getDeclaredMethod(args[0]).invoke(null);
                System.out.println("PASSED " + args[0]);
                // The exit code also carries the result: 0 after PASSED, 1 after a stack trace.
                System.exit(0);
            } catch (Throwable t) {
                (t instanceof java.lang.reflect.InvocationTargetException e ? e.getCause() : t).printStackTrace(System.out);
                System.exit(1);
            }
        }

        static void infectedShootersArmAndFireMendedGuns() {
            // The floor runs from x -48 to 48 and z -16 to 16, under both shooters and their
            // targets.
            ServerLevel level = Host.floor(Blocks.STONE, -48, -16, 48, 16);
            Mob ravager = EntityTypes.RAVAGER.create(level, EntitySpawnReason.COMMAND);
            ravager.setNoAi(true);
            // The ravager stands at (40.5, 64, 6), 5.5 blocks south of the shooter placed at x 40,
            // z 0 and centred to (40.5, 0.5).
            ravager.snapTo(40.5, 64, 6, 0, 0);
            level.addFreshEntity(ravager);
            InfectedPolice atRavager = standingShooter(40, ravager);
            // The second shooter aims at an Infected Civilian at (10.5, 6), also 5.5 blocks from
            // his own (10.5, 0.5).
            InfectedPolice atInfected = standingShooter(10, summon("infected_civilian", 10, 5.5));
            Host.run("tick step 400");

            ItemStack gun = atRavager.getMainHandItem();
            IGun g = IGun.getIGunOrNull(gun);
            // The mod must have armed the police officer with the Mended SMG, and he must have
            // spent rounds.
            assertEquals(ZensaLio.id("mended_smg"), g.getGunId(gun));
            assertTrue(g.getCurrentAmmoCount(gun) < 30, "rounds left " + g.getCurrentAmmoCount(gun));
            // A Mended SMG round from an Infected deals 0.45 of its base damage, and carries infection.
            float lost = ravager.getMaxHealth() - ravager.getHealth();
            // Each round costs exactly 2.25 health, so the total lost must be a whole multiple:
            // three hits leave 6.75. 2.25 and its multiples are exact in float, which lets the %
            // test compare with zero.
            assertTrue(lost > 0 && lost % 2.25f == 0, "lost " + lost);
            assertTrue(FleshInfection.load(ravager) > 0);
            // Their rounds never hurt other Infected.
            ItemStack other = atInfected.getMainHandItem();
            // Fewer than 30 rounds shows this shooter fired too, so the unhurt target below was
            // shot at and not merely spared.
            assertTrue(IGun.getIGunOrNull(other).getCurrentAmmoCount(other) < 30);
            assertEquals(atInfected.getTarget().getMaxHealth(), atInfected.getTarget().getHealth());
        }

        static void aVillagerTheOperatorKillsWithAMendedGunRisesInfected() {
            ServerLevel level = Host.floor(Blocks.STONE, -48, -16, 48, 16);
            ServerPlayer op = Host.operator();
            Mob villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.COMMAND);
            villager.setNoAi(true);
            villager.snapTo(op.getX(), 64, op.getZ() + 6, 0, 0);
            level.addFreshEntity(villager);
            // One health point left, so a single round kills.
            villager.setHealth(1);
            Host.run("zensalio guns give mended_smg");
            ItemStack gun = op.getMainHandItem();
            // A round goes straight into the chamber, so the shot needs no reload.
            IGun.getIGunOrNull(gun).setBulletInBarrel(gun, true);
            IGunOperator shooter = IGunOperator.fromLivingEntity(op);
            shooter.draw(op::getMainHandItem);

            // Pitch and yaw are both 0: a level aim facing +z, where the villager stands six
            // blocks off.
            assertEquals(ShootResult.SUCCESS, shooter.shoot(() -> 0f, () -> 0f));
            assertFalse(villager.isAlive());
            Host.run("tick step 80");
            // 80 ticks later exactly one Infected Civilian must stand within one block of the
            // villager's box.
            assertEquals(1, level.getEntitiesOfClass(InfectedCivilian.class, villager.getBoundingBox().inflate(1)).size());
        }

        static void aKilledSquadLeaderDropsAMendedGunAndRounds() {
            ServerLevel level = Host.floor(Blocks.STONE, -48, -16, 48, 16);
            Entity leader = summon("infected_squad_leader", -40, 0);
            ServerPlayer op = Host.operator();
            // A 10000-point hit kills at once, and as a player attack the kill is the operator's.
            leader.hurtServer(level, level.damageSources().playerAttack(op), 10000);

            List<ItemStack> dropped = level.getEntitiesOfClass(ItemEntity.class, leader.getBoundingBox().inflate(3))
                    .stream().map(ItemEntity::getItem).toList();
            ItemStack gun = dropped.stream().filter(s -> IGun.getIGunOrNull(s) != null).findFirst().orElseThrow();
            assertEquals(ZensaLio.id("mended_smg"), IGun.getIGunOrNull(gun).getGunId(gun));
            // The gun must hold 12 rounds. The loose rounds are the first stack whose custom data
            // holds an AmmoId, and they must name the infected round and number 16 to 31.
            assertEquals(12, IGun.getIGunOrNull(gun).getCurrentAmmoCount(gun));
            ItemStack rounds = dropped.stream().filter(s -> custom(s).contains("AmmoId")).findFirst().orElseThrow();
            assertTrue(custom(rounds).contains("zensalio:infected_round"), custom(rounds));
            assertTrue(rounds.getCount() >= 16 && rounds.getCount() < 32, "rounds " + rounds.getCount());
        }

        static void onceTheEndingIsSpentACarriedMendedGunRotsDeadAndJams() {
            ServerPlayer op = Host.operator();
            // Sets the DEAD ending moment before the gun is given.
            HauntState.moment(EndingEvents.DEAD);
            // The give command must send exactly this one line.
            assertEquals(List.of("Given mended_smg"), Host.run("zensalio guns give mended_smg"));
            ItemStack gun = op.getMainHandItem();
            IGun g = IGun.getIGunOrNull(gun);

            Host.run("tick step 3100");
            // After 3100 ticks the rot must pass 3000. After 9000 more, the display must turn to
            // the dead one and the action-bar message must have been sent.
            assertTrue(MendedRot.rot(gun) > 3000, "rot " + MendedRot.rot(gun));
            List<String> said = Host.run("tick step 9000");
            assertEquals(ZensaLio.id("mended_smg_dead_display"), g.getGunDisplayId(gun));
            assertTrue(said.stream().anyMatch(s -> s.startsWith("[action bar] message.zensalio.mended_dead")), said.toString());

            g.setBulletInBarrel(gun, true);
            IGunOperator shooter = IGunOperator.fromLivingEntity(op);
            shooter.draw(op::getMainHandItem);
            // The sound count so far marks where to start, so only sounds from this shot are
            // searched for the jam.
            int sounds = op.level().recordedSounds.size();
            // The shot is cancelled, and the chambered round stays in place.
            assertEquals(ShootResult.FORGE_EVENT_CANCEL, shooter.shoot(() -> 0f, () -> 0f));
            assertTrue(g.hasBulletInBarrel(gun));
            assertTrue(op.level().recordedSounds.subList(sounds, op.level().recordedSounds.size()).stream()
                    .anyMatch(s -> ((Level.RecordedSound) s).sound() == ModRegistry.MENDED_JAM.get()));
        }
    }
}

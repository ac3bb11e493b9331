package net.zensalio;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.TheWatcher;
import net.zensalio.event.Act2Events;
import net.zensalio.event.HauntState;
import net.zensalio.event.VoidEvents;
import net.zensalio.worldgen.HollowStructures;
import net.zensalio.worldgen.HollowStructures.SiteKind;

/** Act II's sites as a player comes upon them, and the cathedral's organ, bell, confessional and pilgrims. */
class Story3Test {
    private static String said(String line) {
        return String.join("\n", Host.run(line));
    }

    private static void use(ServerLevel level, BlockPos pos) {
        level.getBlockState(pos).useWithoutItem(level, Host.operator(),
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Act II begins as the player's path begins it: through the first breach to the Void Isle's altar, and back. */
    private static void actTwo() {
        if (HauntState.isAct2()) return;
        ServerPlayer op = Host.operator();
        HauntState.setBossDefeated();
        Act2Events.openBreach(Host.overworld(), op.position().add(3, 0, 0));
        double[] b = HauntState.getBreach();
        op.teleportTo(b[0], b[1], b[2]);
        Host.run("tick step 100");
        ServerLevel v = VoidEvents.level(Host.server());
        use(v, VoidEvents.island(v));
        double[] back = HauntState.getBreachBack();
        op.teleportTo(back[0], back[1], back[2]);
        Host.run("tick step 100");
        assertTrue(HauntState.isAct2() && op.level() == Host.overworld());
    }

    /** Where the server start's search put a site, once it has found it. */
    private static BlockPos site(SiteKind kind) {
        for (int i = 0; i < 50 && HollowStructures.siteIfKnown(Host.overworld(), kind) == null; i++) Host.run("tick step 20");
        return HollowStructures.siteIfKnown(Host.overworld(), kind);
    }

    @Test
    void theMansionIsBuiltAsAPlayerComesNearItsSiteAndTheWatcherKnowsIt() {
        actTwo();
        ServerPlayer op = Host.operator();
        Vec3 home = op.position();
        BlockPos mansion = site(SiteKind.MANSION);
        assertNotNull(mansion);
        assertTrue(said("zensalio locate mansion").startsWith("mansion: [" + mansion.getX() + " "));
        // while the breach leads into the Void, the breach altar's site stays bare
        BlockPos altar = site(SiteKind.BREACH_ALTAR);
        op.teleportTo(altar.getX(), altar.getY() + 2, altar.getZ());
        Host.run("tick step 40");
        assertNull(HauntState.getBuilt(SiteKind.BREACH_ALTAR.id));
        op.teleportTo(mansion.getX() + 0.5, mansion.getY() + 2, mansion.getZ() + 12);
        String heard = said("tick step 3000");
        BlockPos at = HauntState.getBuilt(SiteKind.MANSION.id);
        assertNotNull(at);
        assertTrue(heard.contains("this is their house."), heard);
        assertTrue(Host.overworld().getEntitiesOfClass(TheWatcher.class, new AABB(at).inflate(40), w -> true).size() > 0);
        op.teleportTo(home.x, home.y, home.z);
    }
}

package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.zensalio.ModRegistry;
import net.zensalio.entity.VoidWreck;
import net.zensalio.event.VoidEvents;

/**
 * keeps one client-only wreck entity following the player while in the void dimension,
 * and removes it when the player leaves or the level changes.
 */
public final class VoidSky {

    private static VoidWreck wreck;
    private static ClientLevel in;

    private VoidSky() {
    }

    public static void tick(Minecraft mc) {
        ClientLevel lvl = mc.level;
        boolean here = lvl != null && mc.player != null && lvl.dimension() == VoidEvents.VOID;
        // a level change counts as leaving; the wreck is removed from the level in in, where it
        // was added, not from lvl.
        if (!here || lvl != in) {
            // drop the wreck from the level it was added to
            if (wreck != null && in != null && !wreck.isRemoved()) {
                in.removeEntity(wreck.getId(), Entity.RemovalReason.DISCARDED);
            }
            wreck = null; in = null;
        }
        if (!here) return;
        // recreated if the level removed it on its own.
        if (wreck == null || wreck.isRemoved()) {
            wreck = new VoidWreck(ModRegistry.VOID_WRECK.get(), lvl);
            // a fixed negative id, clear of the ids the server hands out
            wreck.setId(-77_000_001);
            // positioned before addEntity so it enters the level at the player.
            wreck.follow(mc.player.position());
            lvl.addEntity(wreck);
            in = lvl;
        }
        wreck.follow(mc.player.position());
    }
}

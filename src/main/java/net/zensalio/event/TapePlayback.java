package net.zensalio.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.LabBlocks;

/**
 * Plays the tapes: each log's voice lines one after another (tape.voice.&lt;log&gt;.&lt;line&gt;, the
 * ordered line as tape.voice.&lt;log&gt;.&lt;line&gt;.&lt;order&gt;), from an audio log in a player's hand
 * or from a tape player. Lines are spaced by their lengths in {@link TapeVoices}.
 */
public final class TapePlayback {
    private TapePlayback() {}

    /** Silence between two lines, in ticks. */
    private static final int GAP = 12;
    /** The log that ends in Jenkins' laugh. */
    private static final int LAUGH_LOG = 5;
    /** Players this close hear a tape, and are sent the stop when it stops. */
    private static final double HEARD = 48.0;

    /** One tape running: where it plays from, and the clip now playing. */
    private static final class Run {
        final ServerLevel level;
        final ServerPlayer holder;
        final BlockPos pos;
        final int log;
        int next;
        SoundEvent playing;
        boolean stopped;

        Run(ServerLevel level, ServerPlayer holder, BlockPos pos, int log) {
            this.level = level;
            this.holder = holder;
            this.pos = pos;
            this.log = Math.floorMod(log, TapeVoices.TICKS.length);
        }

        Vec3 at() {
            return holder != null ? holder.position().add(0, 1.0, 0) : Vec3.atCenterOf(pos);
        }
    }

    private static final Map<UUID, Run> HELD = new HashMap<>();
    private static final Map<BlockPos, Run> AT = new HashMap<>();

    /** Forget every tape, as the server stops. */
    public static void clear() {
        for (Run r : HELD.values()) r.stopped = true;
        for (Run r : AT.values()) r.stopped = true;
        HELD.clear();
        AT.clear();
    }

    /** Plays a log in the player's hand, or stops it if one is playing; another log takes its place. */
    public static void toggleHeld(ServerPlayer p, int log) {
        Run old = HELD.remove(p.getUUID());
        if (old != null) {
            stop(old);
            click(old, 0.75f);
            if (old.log == Math.floorMod(log, TapeVoices.TICKS.length)) return;
        }
        Run r = new Run(p.level(), p, null, log);
        HELD.put(p.getUUID(), r);
        click(r, 1.0f);
        HauntingEvents.later(r.level.getServer(), 10, () -> step(r));
    }

    /** Plays a log from the tape player at {@code pos}, from its start. */
    public static void playAt(ServerLevel level, BlockPos pos, int log) {
        stopAt(level, pos);
        Run r = new Run(level, null, pos.immutable(), log);
        AT.put(r.pos, r);
        playing(r, true);
        click(r, 1.0f);
        HauntingEvents.later(level.getServer(), 10, () -> step(r));
    }

    /** Stops the tape playing at {@code pos}, if any. */
    public static void stopAt(ServerLevel level, BlockPos pos) {
        Run r = AT.get(pos);
        if (r == null || r.level != level) return;
        AT.remove(pos);
        stop(r);
    }

    /** Plays the next line and schedules the one after, until the log runs out. */
    private static void step(Run r) {
        if (r.stopped) return;
        if (r.holder != null && (r.holder.isRemoved() || r.holder.level() != r.level)) {
            HELD.remove(r.holder.getUUID(), r);
            stop(r);
            return;
        }
        int[] ticks = TapeVoices.TICKS[r.log];
        int i = r.next++;
        String name;
        int length;
        if (i < ticks.length) {
            if (TapeText.ordered(r.log, i)) {
                int k = LabEvents.orderIndex();
                name = "tape.voice." + r.log + "." + (i + 1) + "." + k;
                length = TapeVoices.ORDER_TICKS[k];
            } else {
                name = "tape.voice." + r.log + "." + (i + 1);
                length = ticks[i];
            }
        } else if (i == ticks.length && r.log == LAUGH_LOG) {
            name = "tape.laugh";
            length = TapeVoices.LAUGH_TICKS;
        } else {
            finish(r);
            return;
        }
        r.playing = SoundEvent.createVariableRangeEvent(ZensaLio.id(name));
        Vec3 at = r.at();
        r.level.playSound(null, at.x, at.y, at.z, r.playing, SoundSource.RECORDS, 1.0f, 1.0f);
        HauntingEvents.later(r.level.getServer(), length + GAP, () -> step(r));
    }

    private static void finish(Run r) {
        r.stopped = true;
        if (r.holder != null) HELD.remove(r.holder.getUUID(), r);
        else {
            AT.remove(r.pos, r);
            playing(r, false);
        }
    }

    /** Cuts the clip now playing for everyone in earshot. */
    private static void stop(Run r) {
        finish(r);
        if (r.playing == null) return;
        Vec3 at = r.at();
        for (ServerPlayer p : r.level.players())
            if (p.distanceToSqr(at) < HEARD * HEARD)
                p.connection.send(new ClientboundStopSoundPacket(r.playing.location(), SoundSource.RECORDS));
    }

    /** The tape player's PLAYING flag follows its tape. */
    private static void playing(Run r, boolean on) {
        BlockState s = r.level.getBlockState(r.pos);
        if (s.hasProperty(LabBlocks.PLAYING) && s.getValue(LabBlocks.PLAYING) != on)
            r.level.setBlock(r.pos, s.setValue(LabBlocks.PLAYING, on), 3);
    }

    private static void click(Run r, float pitch) {
        Vec3 at = r.at();
        r.level.playSound(null, at.x, at.y, at.z, ModRegistry.TAPE_PLAY.get(), SoundSource.BLOCKS, 0.8f, pitch);
    }
}

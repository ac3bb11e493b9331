/*
 * Runs the Omni Ray finale as a server-side script keyed to one tick counter. start() measures the
 * Bloom and the shooter into an OmniScript.Anchors record, spawns the cutscene and beam, holds
 * nearby players and sets ticks to 0. tick() then advances one step per server tick and fires each
 * sound, line, lift and Watcher move at a fixed step, with nova() at step 960 and end() from step
 * 1520. HauntState markers for the blast, the title, lifted players and granted flight or
 * invulnerability outlive the static fields, so afterward() and releaseLifted() can finish or undo
 * the event later.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.BloomShape;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.Cutscene;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.OmniScript;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.TheWatcher;

/**
 * The Omni Ray finale: the shot on the Great Bloom, the scripted cutscene around it,
 * the lift of nearby players, the blast and the aftermath.
 */
public final class OmniFinale {
    /**
     * Holds only static state and methods and is never instantiated.
     */
    private OmniFinale() {
    }

    /** Ticks into the engagement, -1 when idle */
    private static int ticks = -1;
    /**
     * Geometry of the running engagement, built in start(); every script step reads its positions
     * from it, and viewers() returns nobody while it is null.
     */
    private static OmniScript.Anchors anchors;
    /**
     * UUID of the player who fired, used by liftUp() to give that player the first station slot.
     */
    private static UUID shooter;
    /**
     * Overworld entity ids of the cutscene, the beam show and The Watcher, -1 when absent; end()
     * removes whatever they still point to.
     */
    private static int cutsceneId = -1;
    private static int showId = -1;
    private static int watcherId = -1;
    /** Game time the engagement began */
    private static long startedAt;

    /** Players held during the engagement, and those lifted with their origin for setdown */
    private static final Set<UUID> HELD = new HashSet<>();
    private static final Map<UUID, Vec3> LIFTED = new LinkedHashMap<>();
    /**
     * Prefix joined with a player's UUID for the persisted lifted marker and the stored origin
     * block, which releaseLifted() reads after a restart when LIFTED is empty.
     */
    private static final String LIFTED_KEY = "omni.lifted.";
    /**
     * Prefix for the marker saying the lift, not the player's game mode, granted mayfly.
     */
    private static final String LIFTED_FLY = "omni.lifted_fly.";
    /**
     * Makes liftUp() run only once per engagement, although OmniScript.lifted() is true on many
     * steps.
     */
    private static boolean liftDone;

    /**
     * Persisted keys: OVER is set at the blast, DONE once finish() has shown the title, and the
     * two numbers record when the blast happened.
     */
    private static final String OVER = "omni.over";
    private static final String OVER_CLOCK = "omni.over_clock";
    private static final String OVER_AT = "omni.over_at";
    private static final String DONE = "omni.done";

    /** The level the engagement plays in */
    private static net.minecraft.server.level.ServerLevel playingIn;

    /**
     * Clears only in-memory state. The HauntState markers stay, so over() and done() keep their
     * values across restarts and a half-played engagement is not resumed.
     */
    public static void serverStarted() {
        ticks = -1;
        anchors = null;
        shooter = null;
        cutsceneId = -1;
        showId = -1;
        watcherId = -1;
        playingIn = null;
        HELD.clear();
        LIFTED.clear();
    }

    public static boolean over() {
        return HauntState.hasMoment(OVER);
    }

    public static boolean done() {
        return HauntState.hasMoment(DONE);
    }

    /** The overworld clock at the blast - null if it was never recorded */
    public static Long overClock() {
        return HauntState.getNumber(OVER_CLOCK);
    }

    /** The game time at the blast, 0 if unknown */
    public static long overAt() {
        // A missing value reads as 0, which afterward() then passes on as the phase start.
        Long at = HauntState.getNumber(OVER_AT);
        return at == null ? 0L : at;
    }

    public static boolean running() {
        return ticks >= 0;
    }

    public static long startedAt() {
        return startedAt;
    }

    /** Whether the entity is held by the running engagement */
    public static boolean holds(Entity e) {
        // False whenever no engagement runs, even if HELD still has entries.
        return ticks >= 0 && HELD.contains(e.getUUID());
    }

    /**
     * Refuses while this or another ending event, the ray-gun ritual or the Watcher build is busy,
     * or once the Omni is already over, so at most one engagement runs at a time.
     */
    static boolean start(ServerLevel level, ServerPlayer sp, ItemStack stack) {
        if (running() || over() || EndingEvents.running() || RayGunRitual.busy() || WatcherBuild.running()) {
            return false;
        }
        GreatBloom b = EndingEvents.bloom(level);
        // The Bloom's position comes from the live entity first, then its recorded spot, then its
        // centre; with none of these the shot is refused.
        Vec3 c = b != null ? b.position()
                : EndingEvents.bloomAt() != null ? EndingEvents.bloomAt() : EndingEvents.bloomCenter();
        if (c == null) {
            return false;
        }
        // Growth falls back to BloomHunger when the Bloom entity is not loaded.
        float g = b != null ? b.growth() : BloomHunger.growth();
        int hunger = BloomHunger.hunger(level);
        // vs grows with the square root of growth. At growth 1 it is 5.5, which puts the mouth
        // 8.25 blocks below the centre and makes mouthR 49.5.
        double vs = 5.5 * Math.sqrt(g);
        Vec3 m = c.add(0.0, -1.5 * vs, 0.0);
        float mouthR = 49.5F * g;
        // Worked strength: growth 1 and hunger 0 give 0.22; growth 2 and hunger 1 give 0.22 + 0.25
        // + 0.14 = 0.61; growth 3 and hunger 2 would be 1.0 and are clamped there. testStrength
        // replaces this when it is not negative.
        float strength = testStrength >= 0.0f
                ? testStrength
                : Mth.clamp(0.22F + 0.5F * (g - 1.0F) / 2.0F + 0.14F * hunger, 0.0F, 1.0F);
        Vec3 p = sp.position();
        double reach = Math.hypot(m.x - p.x, m.z - p.z);
        // The station top sits above the higher of shooter and Bloom by 0.95 of the horizontal
        // reach, kept between 160 and 270; a reach of 100 gives 160, a reach of 200 gives 190.
        double top = Math.max(p.y, c.y) + Mth.clamp(reach * 0.95, 160.0, 270.0);
        float stationH = (float) (top - m.y);
        /* The station must clear the highest reach of the Bloom's arms */
        double[] cup = BloomShape.liftedReach(5.5f * g / vs);
        stationH = (float) Math.max(stationH, 1.5 * vs + cup[1] * vs + 80.0);
        /* The Watcher stands beside and slightly ahead of the shooter */
        Vec3 d = new Vec3(m.x - p.x, 0.0, m.z - p.z).normalize();
        Vec3 side = new Vec3(-d.z, 0.0, d.x);
        Vec3 w = p.add(side.scale(3.2)).add(d.scale(0.8));
        /* Ground height there, unless it is far from the shooter's feet */
        int wy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(w.x), Mth.floor(w.z));
        // Example: with the shooter at y 70, ground at 72 gives 72, but ground at 90 keeps 70, so
        // a cliff or overhang cannot put The Watcher far above or below the shooter.
        w = new Vec3(w.x, Math.abs(wy - p.y) < 5.0 ? wy : p.y, w.z);
        anchors = new OmniScript.Anchors(p, m, w, mouthR, stationH, g, strength);
        /* If that spot is inside a petal, move The Watcher on top of it */
        double[] petal = OmniScript.petalSpan(anchors, w.x, w.z);
        // The check treats The Watcher as 2.6 blocks tall. If that height overlaps the petal's
        // band above the rim, it is raised to the band's top, and anchors is rebuilt so every
        // later lookup sees the moved spot.
        if (petal != null && w.y + 2.6 > OmniScript.rimY(anchors) + petal[0]
                && w.y < OmniScript.rimY(anchors) + petal[1]) {
            w = new Vec3(w.x, OmniScript.rimY(anchors) + petal[1], w.z);
            anchors = new OmniScript.Anchors(p, m, w, mouthR, stationH, g, strength);
        }
        // A failed cutscene returns before the shooter, clock, hold and cooldown are touched.
        Cutscene cs = Cutscene.startOmni(level, anchors);
        if (cs == null) {
            return false;
        }
        cutsceneId = cs.getId();
        // The beam show is optional, and without it showId keeps -1. setAux passes The Watcher's
        // offset from the shooter, plus the mouth radius, station height and growth.
        OrbitalBeam show = OrbitalBeam.fire(level, 7, p, m, strength, sp);
        if (show != null) {
            show.setAux(w.subtract(p), new Vec3(mouthR, stationH, g));
            showId = show.getId();
        }
        shooter = sp.getUUID();
        playingIn = level;
        startedAt = level.getGameTime();
        // ticks is set to 0 before the hold and the opening sound, so everyone() already treats
        // nearby players as viewers and plays to them at the camera.
        ticks = 0;
        HELD.clear();
        LIFTED.clear();
        liftDone = false;
        // hold() needs anchors set first, since viewers() returns nobody while it is null.
        hold(level);
        // 6000 ticks is five minutes at the normal 20 ticks per second.
        sp.getCooldowns().addCooldown(stack, 6000);
        /* Stop music and clear titles for every viewer */
        for (ServerPlayer v : viewers(level)) {
            // A null sound id stops every sound on the RECORDS channel, which is also where
            // finish() later plays the ending music.
            v.connection.send(new ClientboundStopSoundPacket(null, SoundSource.RECORDS));
            v.connection.send(new ClientboundClearTitlesPacket(true));
        }
        if (b != null) {
            b.setPhase(21);
        }
        letGo(level, c);
        Vec3 mz = anchors.muzzle();
        // The flash and end-rod burst mark the muzzle. The call sound is placed 30 blocks above it
        // and, with far at 0, reaches only viewers.
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFF0E0FF), mz.x, mz.y, mz.z, 1, 0, 0, 0,
                0);
        level.sendParticles(ParticleTypes.END_ROD, mz.x, mz.y, mz.z, 30, 0.2, 0.2, 0.2, 0.3);
        everyone(level, ModRegistry.OMNI_CALL.get(), 1.0f, 1.0f, mz.add(0.0, 30.0, 0.0), 0.0);
        ZensaLio.LOGGER.info("Static Hollow: the Omni is fired on the changed Bloom (growth {}, strength {})", g, strength);
        return true;
    }

    /** Removes every Bloom tendril around the given point */
    private static void letGo(ServerLevel level, Vec3 c) {
        // Removes tendrils in a box reaching 390 blocks out horizontally and 200 up and down from
        // the given point.
        double r = 390.0;
        for (BloomTendril tendril : level.getEntitiesOfClass(BloomTendril.class, new AABB(c, c).inflate(r, 200, r))) {
            tendril.discard();
        }
    }

    /** Living players within 320 blocks of the shooter's position */
    private static List<ServerPlayer> viewers(ServerLevel overworld) {
        // Distance is measured from the shooter's position at firing time, not where the shooter
        // is now, so the viewer ring stays fixed on the spot of the shot.
        List<ServerPlayer> out = new ArrayList<>();
        if (anchors == null) {
            return out;
        }
        for (ServerPlayer p : overworld.players()) {
            if (p.isAlive() && p.distanceToSqr(anchors.shooter) < 320.0 * 320.0) {
                out.add(p);
            }
        }
        return out;
    }

    /** Keeps viewers safe and still while the engagement plays */
    private static void hold(ServerLevel overworld) {
        for (ServerPlayer p : viewers(overworld)) {
            // HELD.add is true only on first sight, so invulnerability is granted at most once per
            // player and never to one who already had it. Later calls still clear effects, fire
            // and fall distance.
            if (HELD.add(p.getUUID()) && !p.isPermanentlyInvulnerable()) {
                p.setPermanentlyInvulnerable(true);
                /* Marks that the hold granted the invulnerability, so only that is taken back */
                HauntState.moment("ending.held." + p.getUUID());
            }
            p.removeEffect(MobEffects.NAUSEA);
            p.removeEffect(MobEffects.DARKNESS);
            p.removeEffect(MobEffects.BLINDNESS);
            /* Lifted players keep their motion */
            if (!LIFTED.containsKey(p.getUUID())) {
                p.setDeltaMovement(Vec3.ZERO);
            }
            // Runs from start() and every 10 steps from tick(), so players who come within 320
            // blocks mid-scene join the hold.
            p.resetFallDistance();
            p.clearFire();
        }
    }

    /**
     * Plays a sound to everyone: viewers hear it near the cutscene camera, others (when
     * {@code far} is positive) hear it later at {@code far} volume, delayed by distance
     */
    private static void everyone(ServerLevel overworld, SoundEvent s, float volume, float pitch, Vec3 from,
            double far) {
        // Packets go to each player directly, so the sound's position can be chosen per listener.
        Holder<SoundEvent> h = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(s);
        for (ServerPlayer p : overworld.players()) {
            boolean in = anchors != null && ticks >= 0
                    && p.distanceToSqr(anchors.shooter) < 320.0 * 320.0;
            // Inside tick(), ticks has already been advanced, so ticks - 1 is the current step and
            // the eye matches what the cutscene camera shows.
            Vec3 eye = in ? OmniScript.camera(anchors, Math.max(0, ticks - 1)).eye : p.getEyePosition();
            Vec3 dir = from.subtract(eye);
            double d = dir.length();
            // A source right at the eye gets straight up as its direction, which avoids dividing
            // by zero.
            dir = d < 0.001 ? new Vec3(0, 1, 0) : dir.scale(1.0 / d);
            if (in) {
                // The sound is put at most 2 blocks from the eye toward the source, so it is heard
                // at the given volume but from the source's side.
                Vec3 at = eye.add(dir.scale(Math.min(d, 2.0)));
                p.connection.send(new ClientboundSoundPacket(h, SoundSource.HOSTILE, at.x, at.y, at.z, volume, pitch,
                        overworld.getRandom().nextLong()));
            } else if (far > 0.0) {
                // Outsiders hear it after d / 34 ticks, truncated, capped at 200 and at least 1; a
                // listener 680 blocks off waits 20 ticks. It is placed 24 blocks from the eye
                // toward the source at volume far, with pitch scaled by 0.85.
                int delay = (int) Math.min(200.0, d / 34.0);
                Vec3 dd = dir;
                MinecraftServer server = overworld.getServer();
                Act2Events.later(server, Math.max(1, delay), () -> {
                    // The player may have left or changed dimension during the delay, and then
                    // nothing is sent.
                    if (p.isRemoved() || p.level() != overworld) return;
                    Vec3 at = p.getEyePosition().add(dd.scale(24.0));
                    p.connection.send(new ClientboundSoundPacket(h, SoundSource.HOSTILE, at.x, at.y, at.z, (float) far,
                            pitch * 0.85f, overworld.getRandom().nextLong()));
                });
            }
        }
    }

    /** Like {@link #everyone}, but every listener hears the sound delayed by its distance from the source */
    private static void everyoneLate(ServerLevel overworld, SoundEvent s, float volume, float pitch, Vec3 from,
            double far) {
        Holder<SoundEvent> h = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(s);
        MinecraftServer server = overworld.getServer();
        // The anchors seen now are captured so a delayed play can tell whether the same engagement
        // is still running.
        OmniScript.Anchors anchor = anchors;
        for (ServerPlayer p : overworld.players()) {
            boolean in = anchor != null && ticks >= 0
                    && p.distanceToSqr(anchor.shooter) < 320.0 * 320.0;
            // With far not positive, players outside the 320-block ring are skipped entirely.
            if (!in && far <= 0.0) continue;
            Vec3 ear = in ? OmniScript.camera(anchor, Math.max(0, ticks - 1)).eye : p.getEyePosition();
            // Unlike everyone(), viewers are delayed too, at 17.15 blocks per tick, rounded and
            // capped at 240; a listener 343 blocks away hears it 20 ticks later.
            int delay = (int) Math.round(Math.min(240.0, ear.distanceTo(from) / 17.15));
            // The seed is drawn up front, so it does not depend on when the delayed play runs.
            long seed = overworld.getRandom().nextLong();
            Runnable play = () -> {
                if (p.isRemoved() || p.level() != overworld) return;
                // If the engagement ended or was replaced while waiting, a viewer gets the
                // outsider placement: 24 blocks away, at the louder of far and volume.
                boolean still = in && ticks >= 0 && anchors == anchor;
                Vec3 e = still ? OmniScript.camera(anchor, Math.max(0, ticks - 1)).eye : p.getEyePosition();
                Vec3 dir = from.subtract(e);
                double dd = dir.length();
                dir = dd < 0.001 ? new Vec3(0, 1, 0) : dir.scale(1.0 / dd);
                Vec3 at = e.add(dir.scale(Math.min(dd, still ? 2.0 : 24.0)));
                p.connection.send(new ClientboundSoundPacket(h, SoundSource.HOSTILE, at.x, at.y, at.z,
                        still ? volume : (float) Math.max(far, volume), pitch, seed));
            };
            if (delay <= 0) {
                play.run();
            } else {
                Act2Events.later(server, delay, play);
            }
        }
    }

    private static TheWatcher watcher(ServerLevel overworld) {
        // Looks the id up in the overworld and returns null when it was never spawned, is gone, or
        // the id now belongs to another kind of entity.
        Entity e = watcherId >= 0 ? overworld.getEntity(watcherId) : null;
        return e instanceof TheWatcher w ? w : null;
    }

    /** Vanilla yaw to face a point (XZ) */
    private static float yawTo(Vec3 from, Vec3 to) {
        // Example: a target due south (+z) gives atan2 of 90 degrees minus 90, yaw 0, which faces
        // south; a target due east (+x) gives -90.
        return (float) (Math.toDegrees(Math.atan2(to.z - from.z, to.x - from.x)) - 90.0);
    }

    private static float pitchTo(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        // Negated because looking upward is negative pitch; a target 10 blocks up and 10 away
        // gives -45.
        return (float) -Math.toDegrees(Math.atan2(to.y - from.y, Math.sqrt(dx * dx + dz * dz)));
    }

    public static void tick(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null) {
            return;
        }
        // While idle, every 40 ticks at offset 23, the aftermath is kept up once the blast has
        // happened.
        if (ticks < 0) {
            if (server.getTickCount() % 40 == 23 && over()) {
                afterward(server, overworld);
            }
            return;
        }
        // now is the step being played and ticks already points at the next. Every step below
        // fires on an exact value of now, so a step passed over by skipTo() never plays.
        int now = ticks++;
        OmniScript.Anchors anchor = anchors;
        // The hold is refreshed every 10 steps and nausea is stripped every 2.
        if (now % 10 == 0) {
            hold(overworld);
        }
        if (now % 2 == 0) {
            for (ServerPlayer p : viewers(overworld)) {
                p.removeEffect(MobEffects.NAUSEA);
            }
        }
        /* Keep the Bloom in the Omni phase until the blast */
        GreatBloom b = EndingEvents.bloom(overworld);
        // setPhaseSince uses startedAt, so the Bloom's phase timing stays in line with the
        // engagement even if something else changed the phase.
        if (b != null && now < 960 && b.phase() != 21) {
            b.setPhaseSince(21, startedAt);
        }
        RandomSource r = overworld.getRandom();
        // st is the station's position at this step and serves as the source of the station
        // sounds.
        Vec3 st = OmniScript.stationAt(anchor, now);
        // At step 40 The Watcher spawns at its anchor spot, facing the mouth and looking 40
        // degrees up, and its id is kept for later lookups.
        if (now == 40) {
            TheWatcher w = ModRegistry.THE_WATCHER.get().create(overworld, EntitySpawnReason.EVENT);
            if (w != null) {
                w.script();
                float yaw = yawTo(anchor.watcher, anchor.mouth);
                w.snapTo(anchor.watcher.x, anchor.watcher.y, anchor.watcher.z, yaw, -40.0f);
                w.setYHeadRot(yaw);
                w.setYBodyRot(yaw);
                overworld.addFreshEntity(w);
                w.setAction(0);
                watcherId = w.getId();
                overworld.sendParticles(ParticleTypes.SQUID_INK,
                        anchor.watcher.x, anchor.watcher.y + 1.2, anchor.watcher.z, 30, 0.3, 0.9, 0.3, 0.02);
                everyone(overworld, ModRegistry.WATCHER_STATIC.get(), 1.0f, 0.7f, anchor.watcher, 0.0);
            }
        }
        TheWatcher w = watcher(overworld);
        // liftDone makes the lift and its spoken line happen on the first lifted step only.
        if (OmniScript.lifted(now) && !liftDone) {
            liftDone = true;
            liftUp(overworld, anchor);
            Act2Events.say(viewers(overworld), "come up here. you'll want to see this.");
        }
        // At step 1180 every lifted player is set down; heldUp() then finds LIFTED empty.
        if (now == 1180) {
            setDownAll(overworld, anchor);
        }
        if (OmniScript.lifted(now)) {
            heldUp(overworld, anchor, now);
        }
        /* The Watcher's placement and where it looks */
        if (w != null) {
            Vec3 me = OmniScript.watcherAt(anchor, now);
            Vec3 head = me.add(0, 2.3, 0);
            // Look target by step: before 560 the station; from 560 to 959 the clash point, or the
            // emitter from 776 when helped; from 960 to 1305 a point 60 above the mouth. Pitch is
            // clamped to -80..30.
            if (now < 1306) {
                Vec3 at = now < 560 ? st
                        : now < 960 ? (anchor.helped && now >= 776
                                ? anchor.emitter : OmniScript.clashAt(anchor, now))
                        : anchor.mouth.add(0, 60, 0);
                float yaw = yawTo(me, at);
                w.place(me, yaw, yaw, Mth.clamp(pitchTo(head, at), -80F, 30F));
            } else {
                /* Afterwards it faces the shooter */
                Vec3 to = anchor.shooter.add(0, 1.6, 0);
                float yaw = yawTo(me, to);
                w.place(me, yaw, yaw, Mth.clamp(pitchTo(head, to), -30F, 30F));
            }
        }
        if (now == 60) {
            Act2Events.staticHiss(viewers(overworld), 0.7f);
            Act2Events.say(viewers(overworld), "look up.");
        }
        if (now == 110) {
            everyone(overworld, ModRegistry.OMNI_REENTRY.get(), 1.0f, 1.0f, st, 0.0);
        }
        if (now == 232) {
            everyoneLate(overworld, ModRegistry.OMNI_BOOM.get(), 1.0f, 1.0f, st, 1.4);
        }
        if (now == 236) {
            everyone(overworld, ModRegistry.OMNI_THRUSTERS.get(), 1.0f, 1.0f, st, 0.0);
        }
        if (now == 300) {
            everyone(overworld, ModRegistry.OMNI_STATION.get(), 1.0f, 1.0f, st, 0.0);
        }
        if (now == 330) {
            everyone(overworld, ModRegistry.OMNI_CONVERGE.get(), 1.0f, 1.0f, anchor.station.lerp(anchor.mouth, 0.5), 0.0);
            Act2Events.say(viewers(overworld), "everything it has. all in one place.");
        }
        /* Guide rings along the span between mouth and station */
        for (int i = 0; i < 5; i++) {
            // Each of the five rings plays once at its lock step, from its height along the
            // mouth-to-station span, pitched 0.8 to 1.2 in steps of 0.1.
            if (now == OmniScript.ringLock(i)) {
                Vec3 ra = anchor.mouth.add(0, OmniScript.span(anchor) * OmniScript.ringAt(i), 0);
                everyone(overworld, ModRegistry.OMNI_RING.get(), 1.0f, 0.8f + 0.1f * i, ra, 0.0);
            }
        }
        if (now == 520) {
            everyone(overworld, ModRegistry.OMNI_LOCK.get(), 1.0f, 1.0f, anchor.mouth, 0.0);
        }
        if (now == 526) {
            everyone(overworld, ModRegistry.OMNI_CHARGE.get(), 1.0f, 1.0f, anchor.emitter, 0.0);
        }
        if (now == 548) {
            everyone(overworld, ModRegistry.BLOOM_BEAM.get(), 1.0f, 1.0f, anchor.mouth, 0.0);
            everyone(overworld, ModRegistry.MUTANT_ROAR.get(), 1.0f, 0.85f, anchor.mouth, 2.0);
        }
        if (now == 560) {
            everyone(overworld, ModRegistry.OMNI_FIRE.get(), 1.0f, 1.0f, anchor.emitter, 1.2);
        }
        if (now == 572) {
            everyone(overworld, ModRegistry.OMNI_CLASH.get(), 1.0f, 1.0f, OmniScript.clashAt(anchor, now), 0.0);
        }
        // Fires at steps 612, 692, 772, 852 and 932, with pitch 0.80 to 0.92.
        if (now > 572 && now < 960 && (now - 572) % 80 == 40) {
            everyone(overworld, ModRegistry.MUTANT_HURT.get(), 1.0f, 0.8f + 0.04f * r.nextInt(4), anchor.mouth, 0.0);
        }
        if (now == 610) {
            Act2Events.say(viewers(overworld), "it's fighting it.");
        }
        // (now - 568) % 64 == 0 gives steps 568, 632, 696, 760, 824, 888 and 952, with pitch 0.94
        // to 1.02.
        if (now >= 568 && now < 960 && (now - 560 - 8) % 64 == 0) {
            everyone(overworld, ModRegistry.OMNI_BEAM_ROAR.get(), 1.0f, 0.94f + 0.04f * r.nextInt(3), OmniScript.clashAt(anchor, now), 0.0);
        }
        /* Random discharges around the clash point */
        if (now > 572 && now < 960 && r.nextInt(18) == 0) {
            Vec3 x = OmniScript.clashAt(anchor, now);
            double up = (r.nextDouble() - 0.3) * OmniScript.span(anchor) * 0.5;
            everyone(overworld, ModRegistry.OMNI_DISCHARGE.get(), 0.8f, 0.85f + r.nextFloat() * 0.35f,
                    x.add(0, up, 0), 0.0);
        }
        // anchor.helped picks the line here and the branches at steps 820 and 878.
        if (now == 728) {
            Act2Events.say(viewers(overworld), anchor.helped
                    ? "it's eaten too much. it's too strong."
                    : "it hasn't eaten enough. it can't hold it back.");
        }
        if (now == 820) {
            // When helped but The Watcher is gone, step 820 plays nothing.
            if (anchor.helped && w != null) {
                w.setAction(7);
                Act2Events.say(viewers(overworld), "take mine. all of it.");
                everyone(overworld, ModRegistry.WATCHER_BEAM_CHARGE.get(), 1.0f, 0.8f, anchor.perchHands, 0.0);
            } else if (!anchor.helped) {
                Act2Events.say(viewers(overworld), "it doesn't need me. not this time.");
                everyone(overworld, ModRegistry.OMNI_OVERDRIVE.get(), 1.0f, 1.0f, anchor.emitter, 0.0);
            }
        }
        if (now == 878 && anchor.helped) {
            everyone(overworld, ModRegistry.WATCHER_BEAM_FIRE.get(), 1.0f, 0.8f, anchor.perchHands, 0.0);
        }
        if (now == 884) {
            everyone(overworld, ModRegistry.OMNI_SURGE.get(), 1.0f, 1.0f, anchor.emitter, 0.0);
        }
        if (now == 954 && w != null) {
            w.setAction(0);
        }
        // The last roar at 946 precedes The Watcher's reset at 954 and the blast at 960. Their
        // order in the code does not matter, since each fires on its own step.
        if (now == 946) {
            lastRoar(overworld);
        }
        if (now == 960) {
            // nova() runs once, here or from skipTo() when a jump passes step 960.
            nova(server, overworld, b);
        }
        if (now == 1010) {
            everyone(overworld, ModRegistry.MUTANT_DEATH.get(), 1.0f, 0.7f, anchor.mouth, 1.5);
        }
        /* Souls rising from the mouth after the blast */
        if (now > 960 && now < 1260 && now % 4 == 0) {
            for (int i = 0; i < 3; i++) {
                double aa = r.nextDouble() * Math.PI * 2.0;
                double dd = r.nextDouble() * anchor.mouthR * 0.8;
                // With a count of zero the 0, 1, 0 offsets act as a direction, so each soul moves
                // straight up at speed 0.3 to 0.7. It starts within 0.8 of the mouth radius and up
                // to 30 blocks above the mouth.
                overworld.sendParticles(ParticleTypes.SOUL, true, true, anchor.mouth.x + Math.cos(aa) * dd,
                        anchor.mouth.y + r.nextDouble() * 30.0, anchor.mouth.z + Math.sin(aa) * dd, 0, 0, 1, 0,
                        0.3 + r.nextDouble() * 0.4);
            }
        }
        if (now == 1308 && w != null) {
            w.setAction(0);
        }
        if (now == 1322) {
            Act2Events.staticHiss(viewers(overworld), 0.6f);
            Act2Events.say(viewers(overworld), "i need time to rest. this took too much power.");
        }
        if (now == 1390) {
            everyone(overworld, ModRegistry.OMNI_ASCEND.get(), 1.0f, 1.0f, st, 0.0);
        }
        if (now == 1396) {
            Act2Events.say(viewers(overworld), "but when i come back with our work, i'll be ten "
                    + "times stronger. thanks to you.");
        }
        if (now == 1446) {
            if (w != null) {
                w.setAction(1);
            }
        }
        if (now == 1462) {
            Act2Events.say(viewers(overworld), "i will repay you. but for now, i must rest.");
        }
        if (now == 1506 && w != null) {
            // watcherId is cleared here so end() does not vanish it a second time.
            w.vanishNow();
            watcherId = -1;
        }
        // end() sets ticks to -1, so it runs on the first step from 1520 only.
        if (now >= 1520) {
            end(server, overworld);
        }
    }

    /** The station slot for the n-th lifted player */
    private static Vec3 slot(OmniScript.Anchors anchor, int i) {
        // Slot 0 is the seat, and each next slot lies 1.7 blocks further along the opposite of
        // side.
        return anchor.seat.subtract(anchor.side.scale(1.7 * i));
    }

    /** Lifts the held players up to the station, the shooter first, and moves The Watcher with them */
    private static void liftUp(ServerLevel overworld, OmniScript.Anchors anchor) {
        List<ServerPlayer> who = viewers(overworld);
        // Booleans sort false first, so the shooter, whose flag is false, takes slot 0.
        who.sort((x, y) -> Boolean.compare(!x.getUUID().equals(shooter), !y.getUUID().equals(shooter)));
        int i = 0;
        for (ServerPlayer p : who) {
            // Only held players not yet lifted take a slot, and i grows only for them. Slots
            // therefore stay contiguous and match LIFTED's insertion order, which heldUp() relies
            // on.
            if (!HELD.contains(p.getUUID()) || LIFTED.containsKey(p.getUUID())) {
                continue;
            }
            Vec3 at = slot(anchor, i++);
            Vec3 was = p.position();
            // LIFTED keeps the exact origin in memory. The persisted block position lets
            // releaseLifted() set the player down after a restart.
            LIFTED.put(p.getUUID(), was);
            HauntState.moment(LIFTED_KEY + p.getUUID());
            /* The origin is stored so the player can be set down later */
            HauntState.setBuilt(LIFTED_KEY + p.getUUID(), p.blockPosition());
            overworld.sendParticles(ParticleTypes.SQUID_INK, true, true, was.x, was.y + 1.0, was.z, 40, 0.3, 0.8, 0.3, 0.02);
            overworld.sendParticles(ParticleTypes.REVERSE_PORTAL, true, true, was.x, was.y + 1.0, was.z, 24, 0.3, 0.8, 0.3, 0.08);
            // Dismounting and no gravity keep the player from falling or being carried while the
            // script moves them.
            p.stopRiding();
            p.setNoGravity(true);
            /* Flight granted here is marked so it can be taken back on setdown */
            if (!p.getAbilities().mayfly) {
                p.getAbilities().mayfly = true;
                HauntState.moment(LIFTED_FLY + p.getUUID());
            }
            // Flight is allowed but switched off, so the player cannot hover under their own
            // control.
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
            // Players appear rise(86) above their slot, with absolute yaw toward the mouth and
            // pitch -18, then start moving at LIFT_V0.
            Vec3 from = at.add(0.0, OmniScript.rise(86.0), 0.0);
            p.teleportTo(overworld, from.x, from.y, from.z, Set.of(), yawTo(at, anchor.mouth), -18f, true);
            p.setDeltaMovement(0.0, OmniScript.LIFT_V0, 0.0);
            p.needsSync = true;
            p.resetFallDistance();
        }
        // Only The Watcher's departure and arrival spots get particles here; its own move comes
        // from watcherAt() in tick().
        Vec3 w0 = anchor.watcher;
        Vec3 w1 = anchor.perch.add(0.0, OmniScript.rise(86.0), 0.0);
        overworld.sendParticles(ParticleTypes.SQUID_INK, true, true, w0.x, w0.y + 1.2, w0.z, 40, 0.3, 0.9, 0.3, 0.02);
        for (Vec3 q : new Vec3[]{w1, anchor.seat.add(0.0, OmniScript.rise(86.0), 0.0)}) {
            overworld.sendParticles(ParticleTypes.SQUID_INK, true, true, q.x, q.y + 1.0, q.z, 50, 0.4, 0.9, 0.4, 0.02);
            overworld.sendParticles(ParticleTypes.REVERSE_PORTAL, true, true, q.x, q.y + 1.0, q.z, 30, 0.4, 1.0, 0.4, 0.1);
        }
        everyone(overworld, ModRegistry.WATCHER_STATIC.get(), 1.0f, 0.7f, w1, 0.0);
        everyone(overworld, ModRegistry.OMNI_WATCHER_RISE.get(), 1.0f, 1.0f, w1, 0.0);
    }

    /** Per-tick particles and position correction for everyone aloft */
    private static void heldUp(ServerLevel overworld, OmniScript.Anchors anchor, int now) {
        // Before step 146 players rise on their own. At 146 they are snapped to within 0.6 blocks
        // of their slot, and later, every 10 steps, pulled back only when more than 1.5 blocks
        // off.
        boolean rising = now < 146;
        boolean stop = now == 146;
        int i = 0;
        for (Map.Entry<UUID, Vec3> e : LIFTED.entrySet()) {
            // i advances for every entry, missing players included, so each player keeps the slot
            // it got in liftUp().
            Vec3 at = slot(anchor, i++);
            if (!(overworld.getPlayerByUUID(e.getKey()) instanceof ServerPlayer p) || !p.isAlive()) {
                continue;
            }
            if (rising ? now % 2 == 0 : now % 6 == 0) {
                overworld.sendParticles(ParticleTypes.REVERSE_PORTAL, true, true, p.getX(), p.getY() - 0.1, p.getZ(),
                        rising ? 3 : 1, 0.25, 0.1, 0.25, 0.02);
            }
            if (rising && now % 5 == 0) {
                overworld.sendParticles(ParticleTypes.SQUID_INK, true, true, p.getX(), p.getY() - 0.3, p.getZ(),
                        2, 0.2, 0.1, 0.2, 0.0);
            }
            /* While rising the players move on their own; afterwards they are corrected every 10 ticks */
            if (!stop && (rising || now % 10 != 0)) {
                continue;
            }
            if (!p.isNoGravity()) {
                p.setNoGravity(true);
            }
            if (p.position().distanceToSqr(at) > (stop ? 0.36 : 2.25)) {
                // Relative X_ROT and Y_ROT with 0 keep the player's look direction.
                p.teleportTo(overworld, at.x, at.y, at.z, Set.of(Relative.X_ROT, Relative.Y_ROT), 0f, 0f, true);
            }
            if (p.getDeltaMovement().lengthSqr() > 0.0001) {
                p.setDeltaMovement(Vec3.ZERO);
                p.needsSync = true;
            }
            p.resetFallDistance();
        }
        TheWatcher w = watcher(overworld);
        // The Watcher's trail shows on every other step while rising and every 8 steps after.
        if (w != null && (rising ? now % 2 == 1 : now % 8 == 3)) {
            Vec3 me = OmniScript.watcherAt(anchor, now);
            overworld.sendParticles(ParticleTypes.SQUID_INK, true, true, me.x, me.y - 0.1, me.z, 1, 0.3, 0.1, 0.3, 0.0);
        }
    }

    /** Sets every lifted player back down where they were */
    private static void setDownAll(ServerLevel overworld, OmniScript.Anchors anchor) {
        // Iterates a copy. Players offline or in another level are skipped but keep their
        // persisted marker, so releaseLifted() can still set them down.
        for (Map.Entry<UUID, Vec3> e : new ArrayList<>(LIFTED.entrySet())) {
            if (overworld.getServer().getPlayerList().getPlayer(e.getKey()) instanceof ServerPlayer p
                    && p.level() == overworld) {
                setDown(overworld, p, e.getValue());
            }
        }
        // Cleared for everyone, which ends heldUp()'s corrections.
        LIFTED.clear();
        Vec3 up = anchor.perch;
        Vec3 down = anchor.watcher;
        overworld.sendParticles(ParticleTypes.SQUID_INK, true, true, up.x, up.y + 1.2, up.z, 40, 0.3, 0.9, 0.3, 0.02);
        overworld.sendParticles(ParticleTypes.SQUID_INK, true, true, down.x, down.y + 1.2, down.z, 40, 0.3, 0.9, 0.3, 0.02);
        overworld.sendParticles(ParticleTypes.REVERSE_PORTAL, true, true, down.x, down.y + 1.2, down.z, 30, 0.4, 1.0, 0.4, 0.1);
        everyone(overworld, ModRegistry.WATCHER_STATIC.get(), 1.0f, 0.7f, down, 0.0);
    }

    private static void setDown(ServerLevel overworld, ServerPlayer p, Vec3 to) {
        overworld.sendParticles(ParticleTypes.SQUID_INK, true, true, p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.3, 0.8, 0.3, 0.02);
        p.setNoGravity(false);
        /* Take back flight granted by the lift; creative and spectator keep it */
        if (HauntState.hasMoment(LIFTED_FLY + p.getUUID())) {
            // Only flight the lift granted is undone, and mayfly is then set from the game mode.
            p.getAbilities().mayfly = p.isCreative() || p.isSpectator();
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
            HauntState.forget(LIFTED_FLY + p.getUUID());
        }
        p.teleportTo(overworld, to.x, to.y, to.z, Set.of(Relative.X_ROT, Relative.Y_ROT), 0f, 0f, true);
        p.setDeltaMovement(Vec3.ZERO);
        p.needsSync = true;
        p.resetFallDistance();
        overworld.sendParticles(ParticleTypes.SQUID_INK, true, true, to.x, to.y + 1.0, to.z, 30, 0.3, 0.8, 0.3, 0.02);
        // Both persisted entries are dropped last, so a later releaseLifted() passes over this
        // player.
        HauntState.forget(LIFTED_KEY + p.getUUID());
        HauntState.forgetBuilt(LIFTED_KEY + p.getUUID());
    }

    /** Sets down players still marked as lifted when no engagement is running */
    static void releaseLifted(net.minecraft.server.MinecraftServer server) {
        // Does nothing mid-engagement, since lifted players are being held on purpose then.
        if (running()) {
            return;
        }
        ServerLevel overworld = server.overworld();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (HauntState.hasMoment(LIFTED_KEY + p.getUUID()) && p.level() == overworld) {
                BlockPos b = HauntState.getBuilt(LIFTED_KEY + p.getUUID());
                // Uses the stored block's centre at floor level, or the current position when none
                // was stored.
                setDown(overworld, p, b == null ? p.position() : new Vec3(b.getX() + 0.5, b.getY(), b.getZ() + 0.5));
            }
        }
    }

    private static void lastRoar(ServerLevel overworld) {
        // The first roar also reaches outsiders at volume 3; viewers hear both copies, at pitches
        // 1.0 and 0.9.
        everyone(overworld, ModRegistry.BLOOM_LAST_ROAR.get(), 1.0f, 1.0f, anchors.mouth, 3.0);
        everyone(overworld, ModRegistry.BLOOM_LAST_ROAR.get(), 1.0f, 0.9f, anchors.mouth, 0.0);
        everyone(overworld, ModRegistry.MUTANT_ROAR.get(), 1.0f, 0.7f, anchors.mouth, 3.0);
    }

    /** The blast: marks the Omni as over, plays the sounds and particles and kills what is around the mouth */
    private static void nova(MinecraftServer server, ServerLevel overworld, GreatBloom b) {
        OmniScript.Anchors anchor = anchors;
        // OVER is written first, so over() holds from here on and tick() calls afterward() once
        // ticks is back to -1.
        HauntState.moment(OVER);
        HauntState.setNumber(OVER_AT, overworld.getGameTime());
        HauntState.setNumber(OVER_CLOCK, overworld.getOverworldClockTime());
        if (b != null) {
            b.setPhase(22);
        }
        letGo(overworld, anchor.mouth);
        // zero is the rim height above the mouth's centre. It is the source of the shock and roll
        // sounds, which reach viewers delayed by distance too.
        Vec3 zero = new Vec3(anchor.mouth.x, anchor.rimY, anchor.mouth.z);
        everyone(overworld, ModRegistry.OMNI_NOVA.get(), 1.0f, 1.0f, anchor.mouth, 0.0);
        everyoneLate(overworld, ModRegistry.OMNI_SHOCK.get(), 1.0f, 1.0f, zero, 0.0);
        everyoneLate(overworld, ModRegistry.OMNI_NOVA_ROLL.get(), 1.0f, 1.0f, zero, 0.0);
        /* Players outside the engagement hear a far blast, delayed by distance */
        for (ServerPlayer p : overworld.players()) {
            if (anchors != null && p.distanceToSqr(anchors.shooter) < 320.0 * 320.0) {
                continue;
            }
            // The delay is d / 17 ticks, capped at 240 and at least 1. everyoneLate() above skips
            // these players because far is 0, so this is their only blast sound.
            double d = Math.sqrt(p.distanceToSqr(anchor.mouth));
            int delay = (int) Math.min(240.0, d / 17.0);
            Act2Events.later(server, Math.max(1, delay), () -> {
                if (!p.isRemoved() && p.level() == overworld) {
                    p.connection.send(new ClientboundSoundPacket(
                            BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModRegistry.OMNI_NOVA_FAR.get()),
                            SoundSource.HOSTILE, p.getX(), p.getEyeY(), p.getZ(), 1.0f, 1.0f,
                            overworld.getRandom().nextLong()));
                }
            });
        }
        Vec3 m = anchor.mouth;
        overworld.sendParticles(ParticleTypes.EXPLOSION_EMITTER, true, true, m.x, m.y + 6.0, m.z, 16,
                anchor.mouthR * 0.4, 8.0, anchor.mouthR * 0.4, 0.0);
        overworld.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
                true, true, m.x, m.y + 10.0, m.z, 4, 2.0, 2.0, 2.0, 0.0);
        overworld.sendParticles(new DustParticleOptions(0xFFE8C0, 4.0f),
                true, true, m.x, m.y + 20.0, m.z, 400, anchor.mouthR * 0.5, 30.0, anchor.mouthR * 0.5, 0.0);
        overworld.sendParticles(ParticleTypes.LAVA, true, true, m.x, m.y + 4.0, m.z, 120,
                anchor.mouthR * 0.6, 4.0, anchor.mouthR * 0.6, 0.0);
        // Kill radius at growth 1 is 49.5 * 2.2 + 30 = 138.9. The box is a cube, but the hypot
        // check keeps only a vertical cylinder of that radius.
        double r = anchor.mouthR * 2.2 + 30.0;
        DamageSource src = new DamageSource(overworld.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(OrbitalBeam.STRIKE_DAMAGE));
        for (LivingEntity e : overworld.getEntitiesOfClass(LivingEntity.class, new AABB(m, m).inflate(r, r, r))) {
            /* Players, The Watcher, armor stands and held entities are spared */
            if (!e.isAlive() || e instanceof Player || e instanceof TheWatcher || e instanceof ArmorStand
                    || EndingEvents.held(e) || Math.hypot(e.getX() - m.x, e.getZ() - m.z) > r) {
                continue;
            }
            // 4000 damage of the beam's strike type, plus ten seconds of fire.
            e.hurtServer(overworld, src, 4000.0f);
            e.igniteForSeconds(10.0f);
        }
        ZensaLio.LOGGER.info("Static Hollow: the Omni's blast - the changed Bloom is a husk");
    }

    /** Ends the engagement: removes its entities, sets players down and releases the hold */
    private static void end(MinecraftServer server, ServerLevel overworld) {
        // ticks is set to -1 first, so running() is false and releaseLifted() would act from here
        // on.
        ticks = -1;
        // Each staged entity still present is removed; The Watcher goes through vanishNow()
        // instead of discard().
        for (int id : new int[]{cutsceneId, showId, watcherId}) {
            Entity e = id >= 0 ? overworld.getEntity(id) : null;
            if (e == null) {
                continue;
            }
            if (e instanceof TheWatcher tw) {
                tw.vanishNow();
            } else {
                e.discard();
            }
        }
        watcherId = -1;
        showId = -1;
        cutsceneId = -1;
        // LIFTED is normally already empty from step 1180; this sets down anyone left.
        if (!LIFTED.isEmpty() && anchors != null) {
            setDownAll(overworld, anchors);
        }
        // Only online players are released here.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!HELD.contains(p.getUUID())) {
                continue;
            }
            p.setDeltaMovement(Vec3.ZERO);
            p.resetFallDistance();
            /* Only invulnerability granted by the hold is taken back */
            String k = "ending.held." + p.getUUID();
            if (HauntState.hasMoment(k)) {
                p.setPermanentlyInvulnerable(false);
                HauntState.forget(k);
            }
        }
        HELD.clear();
        // late is false because the lines were already spoken live.
        finish(server, overworld, false);
        ZensaLio.LOGGER.info("Static Hollow: the Omni Ray is over");
    }

    /** Title, music and awards for everyone online; {@code late} adds the spoken lines for players who missed it */
    private static void finish(MinecraftServer server, ServerLevel overworld, boolean late) {
        HauntState.moment(DONE);
        // A copy of the player list is kept for the delayed lines, which go to whoever is online
        // now.
        List<ServerPlayer> all = new ArrayList<>(server.getPlayerList().getPlayers());
        for (ServerPlayer p : all) {
            // Title timing in ticks: 30 to fade in, 110 to stay, 40 to fade out.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(30, 110, 40));
            p.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("title.zensalio.omni_ray.sub")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
            p.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("title.zensalio.omni_ray")
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)));
            p.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModRegistry.MUSIC_LAST_LIGHT.get()),
                    SoundSource.RECORDS, p.getX(), p.getY(), p.getZ(), 1.0f, 1.0f, overworld.getRandom().nextLong()));
            award(server, p);
        }
        if (late) {
            // The lines go out 60, 160, 260 and 360 ticks later.
            Act2Events.later(server, 60, () -> Act2Events.say(all, "you're back. it's done - it's only a husk now."));
            Act2Events.later(server, 160, () -> Act2Events.say(all, "i need time to rest. this took too much power."));
            Act2Events.later(server, 260, () -> Act2Events.say(all,
                    "but when i come back with our work, i'll be ten times stronger. thanks to you."));
            Act2Events.later(server, 360, () -> Act2Events.say(all, "i will repay you. but for now, i must rest."));
        } else {
            Act2Events.later(server, 200, () -> Act2Events.staticHiss(all, 0.5F));
        }
    }

    /** After the blast: keeps the Bloom in its final phase, finishes once, and re-awards periodically */
    private static void afterward(MinecraftServer server, ServerLevel overworld) {
        GreatBloom b = EndingEvents.bloom(overworld);
        // Only a Bloom with mode 2 is touched. Its phase is set back to 22 from the blast time
        // when either the phase or its start has drifted.
        if (b != null && b.mode() == 2 && (b.phase() != 22
                || b.phaseAt() != (int) overAt())) {
            b.setPhaseSince(22, overAt());
        }
        // When the title was never shown, for example because the server stopped between the blast
        // and end(), the first online player brings on finish() with the late lines.
        if (!HauntState.hasMoment(DONE) && !server.getPlayerList().getPlayers().isEmpty()) {
            finish(server, overworld, true);
        }
        // afterward() runs only on ticks where count % 40 == 23, and 400 is a multiple of 40, so
        // this matches every tenth call.
        if (server.getTickCount() % 400 == 23) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                award(server, p);
            }
        }
    }

    /** The ending award, then the advancement once per player when it exists */
    private static void award(MinecraftServer server, ServerPlayer p) {
        // EndingFinale.award runs on every call; the advancement is granted only while it is not
        // yet done.
        EndingFinale.award(server, p);
        AdvancementHolder h = server.getAdvancements().get(ZensaLio.id("the_omni_ray"));
        if (h != null && !p.getAdvancements().getOrStartProgress(h).isDone()) {
            p.getAdvancements().award(h, "requirement");
        }
    }

    public static OmniScript.Anchors anchors() {
        return anchors;
    }

    public static String describe() {
        // One status line for debugging; the Anchors part appears only while anchors is set.
        return "Omni: " + (running() ? "playing at " + ticks : "not playing")
                + ", over: " + over() + (over() ? " (" + overAt() + ")" : "")
                + ", held: " + HELD.size()
                + (anchors != null ? String.format(", strength %.2f, station %.0f over the mouth, reach %.0f",
                        anchors.strength, anchors.stationH, anchors.reach()) : "");
    }

    /** Jumps the engagement forward to the given tick, shifting startedAt and the staged entities with it.
     *  Returns false when not running */
    public static boolean skipTo(int to) {
        if (ticks < 0) {
            return false;
        }
        // Only moves forward: a target at or below the current step changes nothing. From 500 to
        // 1000, by is 500, and every exact-step event in between is passed over.
        int by = Math.max(0, to - ticks);
        int from = ticks;
        ticks += by;
        // startedAt moves back by the same amount, so game time since the start still matches the
        // step.
        startedAt -= by;
        if (by > 0 && anchors != null) {
            ServerLevel overworld = playingIn;
            if (overworld != null) {
                // The cutscene and beam show are shifted to stay in step. The Watcher is not; it
                // takes its place from watcherAt() on the next tick.
                for (int id : new int[]{cutsceneId, showId}) {
                    Entity e = overworld.getEntity(id);
                    if (e instanceof Cutscene c) {
                        c.shift(by);
                    } else if (e instanceof OrbitalBeam ob) {
                        ob.shift(by);
                    }
                }
                // A jump past the blast step plays the blast now, since tick() would never reach it.
                if (from <= 960 && ticks > 960) {
                    nova(overworld.getServer(), overworld, EndingEvents.bloom(overworld));
                }
            }
        }
        return true;
    }

    /** Forgets that the Omni happened and returns the Bloom to phase 0 */
    public static void reset(ServerLevel overworld) {
        // Clears the persisted markers only; a running engagement and any lifted players are left
        // as they are.
        HauntState.forget(OVER);
        HauntState.forget(OVER_AT);
        HauntState.forget(OVER_CLOCK);
        HauntState.forget(DONE);
        GreatBloom b = EndingEvents.bloom(overworld);
        if (b != null && b.mode() == 2) {
            b.setPhase(0);
        }
    }

    /**
     * A negative value means no override.
     */
    private static float testStrength = -1f;

    /** Strength override for tests; negative means derived from the Bloom's state */
    public static void testStrength(float k) {
        testStrength = k;
    }

    /** Starts the Omni for tests, with a fresh railgun stack */
    public static boolean testStart(ServerLevel level, ServerPlayer sp) {
        // Goes through the same checks and setup as a real shot, cooldown included.
        return start(level, sp, new ItemStack(ModRegistry.OMNI_ORBITAL_RAILGUN.get()));
    }

}

/*
 * Drives a client-side camera for a cutscene entity. seen() records a cutscene near the player,
 * and tick() treats it as live only while it was seen within the last 3 ticks, its time lies
 * between -5 and its end, and the player is alive. While the cutscene is live, tick() creates a
 * Marker as the camera and hides the HUD. It also installs a CutsceneOverlay, starts music and
 * poses the marker from the script's shots at t and t+1 so that rendering interpolates between
 * them. When the cutscene stops being live, stop() restores the view, and CutsceneOverlay reads
 * the shared static state through playing().
 */
package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.zensalio.ModRegistry;
import net.zensalio.entity.Cutscene;
import net.zensalio.entity.EndingScript;
import net.zensalio.entity.ReclaimScript;

public final class CutsceneClient {
    private CutsceneClient() {}

    private static Cutscene current;
    /**
     * Starting at -100 keeps the 3-tick freshness check failing until seen() first runs.
     */
    private static int seenAt = -100;
    private static int ticks;

    private static Marker cam;
    private static boolean hidHud;
    private static int shot = -1;
    private static CutsceneOverlay overlay;
    private static SoundInstance music;
    private static double lastT;
    /**
     * Captured from the cutscene when the camera is created; stop() compares it with lastT to
     * decide whether the music is cut.
     */
    private static int endT = 790;

    /** Remembers a cutscene that is within its radius of the local player. */
    public static void seen(Cutscene c) {
        // The negated comparison also accepts a player exactly on the radius: with radius 10, a
        // squared distance of 100 passes.
        if (Minecraft.getInstance().player != null
                && !(Minecraft.getInstance().player.distanceToSqr(c) > c.radius() * c.radius())) {
            current = c;
            seenAt = ticks;
        }
    }

    public static boolean active() { return cam != null; }

    static Cutscene playing() { return cam != null ? current : null; }

    public static void tick(Minecraft mc) {
        ticks++;
        // seen() must keep being called, at most 3 ticks apart, or the cutscene lapses.
        boolean live = current != null && !current.isRemoved() && mc.level != null
                && current.level() == mc.level && ticks - seenAt <= 3
                && mc.player != null && mc.player.isAlive();
        double t = live ? current.time(0) : 0;
        if (live && (t > current.end() || t < -5)) live = false;

        if (!live) {
            if (cam != null) stop(mc);
            // A cutscene that is only out of its time range stays remembered while still fresh, so
            // it can resume.
            if (current != null && (current.isRemoved() || ticks - seenAt > 3))
                current = null;
            return;
        }

        // While paused, the marker keeps its last pose, so the view holds still.
        if (mc.isPaused()) return;

        // Camera setup runs on the first live tick, and again after a level change.
        if (cam == null || cam.level() != mc.level) {
            cam = new Marker(net.minecraft.world.entity.EntityTypes.MARKER, mc.level);
            shot = -1;
            overlay = new CutsceneOverlay();
            endT = current.end();
            mc.getMusicManager().stopPlaying();
            // Reclaim scripts play no music; script 3 and script 2 get their own tracks, and every
            // other script gets the default ending track.
            music = ReclaimScript.is(current.script()) ? null
                    : SimpleSoundInstance.forMusic(current.script() == 3
                    ? ModRegistry.MUSIC_OMNI_RAY.get()
                    : current.script() == 2 ? ModRegistry.MUSIC_ENDING_LATE.get()
                    : ModRegistry.MUSIC_ENDING.get());
            if (music != null) mc.getSoundManager().play(music);
        }
        lastT = t;

        if (mc.getCameraEntity() != cam) mc.setCameraEntity(cam);
        if (!mc.gui.hud.isHidden()) { mc.gui.hud.toggle(); hidHud = true; }
        if (mc.gui.overlay() == null) mc.gui.setOverlay(overlay);

        EndingScript.Shot now = shot(current, t);
        EndingScript.Shot next = shot(current, t + 1);
        // A cut happens when this tick enters a new shot or the next tick belongs to a different
        // shot.
        boolean cut = shot != now.id || next.id != now.id;

        // a shot change snaps instantly
        EndingScript.Shot from = next.id != now.id ? next : now;
        float y0 = from.yaw();
        float y1 = next.yaw();
        // Wrapping the difference keeps the turn short: yaw 170 to -170 becomes 170 to 190, a
        // 20-degree turn instead of 340.
        y1 = y0 + Mth.wrapDegrees(y1 - y0);

        // Reclaim shots that would park the eye inside solid blocks get
        // pulled back toward the look target until it is outside them
        boolean keepOut = ReclaimScript.is(current.script());
        Vec3 e0 = keepOut ? clear(mc, from) : from.eye;
        Vec3 e1 = keepOut ? clear(mc, next) : next.eye;
        // On a cut, previous and current pose are equal, so the renderer never interpolates across
        // the shot change.
        if (cut) set(e0, y0, from.pitch(), e0, y0, from.pitch());
        else set(e0, y0, from.pitch(), e1, y1, next.pitch());
        // Stores the next shot's id so that the following tick can detect a change of shot.
        shot = next.id;
    }

    /** Camera shot of the cutscene's script at time t. */
    private static EndingScript.Shot shot(Cutscene c, double t) {
        // Script 3 reads the Omni data, Reclaim scripts read the reclaim data, and every other
        // script reads the ending anchors.
        if (c.script() == 3) return net.zensalio.entity.OmniScript.camera(c.omni(), t);
        return ReclaimScript.is(c.script())
                ? ReclaimScript.camera(c.reclaim(), t)
                : EndingScript.camera(c.anchors(), t);
    }

    /**
     * Pulls a shot's eye toward its look target so that no block sits
     * between them.
     */
    private static Vec3 clear(Minecraft mc, EndingScript.Shot s) {
        Vec3 look = s.look;
        Vec3 eye = s.eye;
        Vec3 d = eye.subtract(look);
        double len = d.length();
        // Eyes closer than 0.6 to the target are left in place.
        if (len < 0.6 || mc.level == null) return eye;
        // The ray runs from the look target out to 0.3 beyond the eye, so blocks just behind the
        // eye also count.
        BlockHitResult hit = mc.level.clip(new ClipContext(look,
                eye.add(d.scale(0.3 / len)),
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        if (hit.getType() == HitResult.Type.MISS) return eye;
        // A hit at the target itself (target inside a block) leaves the eye unchanged.
        if (hit.getLocation().distanceTo(look) < 0.05) return eye;
        // Example with eye 5 from target: a hit at 3 gives 2.7; a hit at 0.6 gives the 0.5
        // minimum; a hit at 5.3 gives 5.0, which is at least len, so the eye stays.
        double at = Math.max(0.5, hit.getLocation().distanceTo(look) - 0.3);
        return at >= len ? eye : look.add(d.scale(at / len));
    }

    /** Clear-sky strength while the Omni clip is playing, else 0. */
    public static float clearSky(float partial) {
        Cutscene c = playing();
        return c != null && c.script() == 3
                ? net.zensalio.entity.OmniScript.clear(c.time(partial)) : 0;
    }

    /**
     * Pose a goes into the previous-tick fields and pose b into the current ones, so the renderer
     * blends from a to b using the partial tick.
     */
    private static void set(Vec3 a, float yawA, float pitchA,
                            Vec3 b, float yawB, float pitchB) {
        cam.setPos(b.x, b.y, b.z);
        cam.xo = a.x; cam.yo = a.y; cam.zo = a.z;
        cam.setYRot(yawB); cam.setXRot(pitchB);
        cam.yRotO = yawA; cam.xRotO = pitchA;
    }

    private static void stop(Minecraft mc) {
        if (mc.player != null) mc.setCameraEntity(mc.player);
        // The HUD is only re-shown if this class hid it.
        if (hidHud && mc.gui.hud.isHidden()) mc.gui.hud.toggle();
        hidHud = false;
        if (overlay != null && mc.gui.overlay() == overlay) mc.gui.setOverlay(null);
        // Music is stopped only when the cutscene ends early: with endT 790, stopping at t 700
        // cuts it, while stopping at 775 lets it play out.
        if (music != null && lastT < endT - 20) mc.getSoundManager().stop(music);
        music = null;
        cam = null;
        overlay = null;
        shot = -1;
    }

}

/*
 * Four independent client events, each with its own static listener list, let registered code
 * override fog color, fog near and far planes, field of view, and camera yaw, pitch and roll. A
 * caller passes current values to the static fire method, which builds one mutable event and hands
 * it to every listener in registration order, so later listeners see and can overwrite earlier
 * changes. Fire then returns the final values, except in RenderFog, which writes straight into the
 * given FogData.
 */
package net.zensalio.platform.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.fog.FogData;

/**
 * Small client events for overriding camera-driven render values.
 */
public final class ViewportEvent {

    private ViewportEvent() {}

    // ── ComputeFogColor ───────────────────────────────────────────────────────

    public static final class ComputeFogColor {
        /**
         * Static and shared by every fire call; nothing in this class removes a listener.
         */
        private static final List<Consumer<ComputeFogColor>> LISTENERS = new ArrayList<>();

        private final Camera camera;
        private final float  partialTick;
        /**
         * The color fields stay mutable so listeners can change them; fire reads them back
         * afterwards.
         */
        private float        red;
        private float        green;
        private float        blue;

        private ComputeFogColor(Camera camera, float partialTick, float red, float green, float blue) {
            this.camera = camera;
            this.partialTick = partialTick;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public static void listen(Consumer<ComputeFogColor> listener) { LISTENERS.add(listener); }

        /** Run the listener chain; returns {red, green, blue} after all listeners. */
        public static float[] fire(Camera camera, float partialTick, float r, float g, float b) {
            // Unlike RenderFog and ComputeFov, this always builds an event, even with no
            // listeners, in which case the result equals the input r, g, b.
            ComputeFogColor e = new ComputeFogColor(camera, partialTick, r, g, b);
            for (var l : LISTENERS) l.accept(e);
            // A new array each call, e.g. input (0.2, 0.3, 0.4) with one listener calling
            // setRed(0.5f) gives {0.5, 0.3, 0.4}.
            return new float[]{ e.red, e.green, e.blue };
        }

        public Camera getCamera()      { return camera; }
        public float  getPartialTick() { return partialTick; }
        public float  getRed()         { return red; }
        public float  getGreen()       { return green; }
        public float  getBlue()        { return blue; }

        /**
         * Values are stored as given, with no clamping to any range.
         */
        public void setRed(float v)   { this.red = v; }
        public void setGreen(float v) { this.green = v; }
        public void setBlue(float v)  { this.blue = v; }
    }

    // ── RenderFog ─────────────────────────────────────────────────────────────

    /** Lets listeners move the fog's near and far planes; changes write straight into the {@link FogData}. */
    public static final class RenderFog {
        private static final List<Consumer<RenderFog>> LISTENERS = new ArrayList<>();

        private final Camera  camera;
        private final float   partialTick;
        /**
         * Held by reference, so setter changes land in the caller's FogData; fire returns nothing.
         */
        private final FogData data;

        private RenderFog(Camera camera, float partialTick, FogData data) {
            this.camera = camera;
            this.partialTick = partialTick;
            this.data = data;
        }

        public static void listen(Consumer<RenderFog> listener) { LISTENERS.add(listener); }

        public static void fire(Camera camera, float partialTick, FogData data) {
            // With no listeners no event is created and data is left untouched.
            if (LISTENERS.isEmpty()) return;
            RenderFog e = new RenderFog(camera, partialTick, data);
            for (var l : LISTENERS) l.accept(e);
        }

        public Camera getCamera()             { return camera; }
        public float  getPartialTick()        { return partialTick; }
        /**
         * Far plane reads renderDistanceEnd and near plane renderDistanceStart, so getters see
         * earlier listeners' changes.
         */
        public float  getFarPlaneDistance()   { return data.renderDistanceEnd; }
        public float  getNearPlaneDistance()  { return data.renderDistanceStart; }

        public void setFarPlaneDistance(float d)  { data.renderDistanceEnd = d; }
        public void setNearPlaneDistance(float d) { data.renderDistanceStart = d; }
    }

    // ── ComputeFov ────────────────────────────────────────────────────────────

    public static final class ComputeFov {
        private final Camera    camera;
        private final float     partialTick;
        /**
         * Only read by listeners through usedConfiguredFov; fire passes it through and returns
         * only fov.
         */
        private final boolean   configured;
        private float           fov;

        private static final List<Consumer<ComputeFov>> LISTENERS = new ArrayList<>();

        private ComputeFov(Camera camera, float partialTick, float fov, boolean configured) {
            this.camera = camera;
            this.partialTick = partialTick;
            this.fov = fov;
            this.configured = configured;
        }

        public static void listen(Consumer<ComputeFov> listener) { LISTENERS.add(listener); }

        public static float fire(Camera camera, float partialTick, float fov, boolean configured) {
            // Returns the input fov unchanged without allocating when nobody listens.
            if (LISTENERS.isEmpty()) return fov;
            ComputeFov e = new ComputeFov(camera, partialTick, fov, configured);
            for (var l : LISTENERS) l.accept(e);
            // The last listener to call setFOV wins, e.g. listeners setting 80 then 90 return 90.
            return e.fov;
        }

        public Camera  getCamera()         { return camera; }
        public float   getPartialTick()    { return partialTick; }
        public boolean usedConfiguredFov() { return configured; }
        public float   getFOV()            { return fov; }
        public void    setFOV(float v)     { this.fov = v; }
    }

    // ── ComputeCameraAngles ───────────────────────────────────────────────────

    /**
     * Listeners can override yaw/pitch/roll via {@link #setYaw} etc.
     * Roll starts at zero.
     */
    public static final class ComputeCameraAngles {
        private final Camera  camera;
        private final float   partialTick;
        private float         yaw;
        private float         pitch;
        /**
         * Left unset by the constructor, so each event starts with roll 0 and only a listener can
         * make it nonzero.
         */
        private float         roll;

        private static final List<Consumer<ComputeCameraAngles>> LISTENERS = new ArrayList<>();

        private ComputeCameraAngles(Camera camera, float partialTick, float yaw, float pitch) {
            this.camera = camera;
            this.partialTick = partialTick;
            this.yaw = yaw;
            this.pitch = pitch;
        }

        public static void listen(Consumer<ComputeCameraAngles> listener) {
            LISTENERS.add(listener);
        }

        /**
         * Fire itself always builds an event, so a caller can check this first and skip the call
         * when nobody listens.
         */
        public static boolean active() { return !LISTENERS.isEmpty(); }

        /** Run the listener chain; returns {yaw, pitch, roll} after all listeners. */
        public static float[] fire(Camera camera, float partialTick, float yaw, float pitch) {
            ComputeCameraAngles e = new ComputeCameraAngles(camera, partialTick, yaw, pitch);
            for (var l : LISTENERS) l.accept(e);
            // With no listeners this returns {yaw, pitch, 0}.
            return new float[]{ e.yaw, e.pitch, e.roll };
        }

        public Camera getCamera()      { return camera; }
        public float  getPartialTick() { return partialTick; }
        public float  getYaw()         { return yaw; }
        public float  getPitch()       { return pitch; }
        public float  getRoll()        { return roll; }

        public void setYaw(float v)   { this.yaw = v; }
        public void setPitch(float v) { this.pitch = v; }
        public void setRoll(float v)  { this.roll = v; }
    }
}

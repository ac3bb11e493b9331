package net.zensalio.client;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Optional;

/**
 * SAFE bridge to Iris. Every Iris class load is wrapped in reflection:
 * nothing here can throw, and Iris being absent is just "no shaderpack".
 */
public final class ShaderCompat {
    private ShaderCompat() {}

    /**
     * looked is set before the first attempt, so a failed lookup is never retried.
     */
    private static boolean looked;
    private static Object api;
    private static Method inUse;
    private static Method shadowPass;
    private static Method sunPath;

    private static boolean lookUp() {
        if (!looked) {
            looked = true;
            try {
                Class<?> c = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                // getInstance is static, hence invoke(null).
                api = c.getMethod("getInstance").invoke(null);
                inUse = c.getMethod("isShaderPackInUse");
                shadowPass = c.getMethod("isRenderingShadowPass");
                try {
                    // A missing sunPath method only disables sunPathRotation. It does not turn the
                    // bridge off.
                    sunPath = c.getMethod("getSunPathRotation"); // optional: missing on older Iris
                } catch (Throwable e) {
                    sunPath = null;
                }
            } catch (Throwable e) {
                // With looked already true, a null api keeps lookUp false for the rest of the
                // session.
                api = null;
            }
        }
        return api != null;
    }

    // the active pack's name, via reflection on the Iris main class
    // (tried under both package names); every failure path gives null
    private static boolean lookedName;
    private static Method packName;

    public static String packName() {
        if (!active()) return null;
        if (!lookedName) {
            lookedName = true;
            // The first class name that resolves is used.
            for (String c : new String[]{"net.irisshaders.iris.Iris", "net.coderbot.iris.Iris"}) {
                try {
                    packName = Class.forName(c).getMethod("getCurrentPackName");
                    break;
                } catch (Throwable e) {
                    packName = null;
                }
            }
        }
        if (packName == null) return null;
        try {
            Object n = packName.invoke(null);
            // The result may be an Optional or a plain value, and both are unwrapped.
            if (n instanceof Optional<?> o) n = o.orElse(null);
            return n == null ? null : n.toString();
        } catch (Throwable e) {
            // Because lookedName stays true, one failed call disables pack names for good.
            packName = null;
            return null;
        }
    }

    /**
     * Whether custom BLENDED FX are allowed: always with no active pack
     * or an unknown pack name; disallowed only for Photon.
     */
    public static boolean blendsFx() {
        if (!active()) return true;
        String n = packName();
        // Case-insensitive substring match on the pack name.
        return n == null || !n.toLowerCase(Locale.ROOT).contains("photon");
    }

    /** true only while a shaderpack is both loaded AND currently enabled */
    public static boolean active() {
        if (!lookUp()) return false;
        try {
            return (boolean) inUse.invoke(api);
        } catch (Throwable e) {
            // Because looked stays true, this disables every method here, not just this one.
            api = null; // flaky -> treat as absent
            return false;
        }
    }

    /** Whether Iris is currently rendering its shadow pass. */
    public static boolean shadowPass() {
        if (!lookUp()) return false;
        try {
            return (boolean) shadowPass.invoke(api);
        } catch (Throwable e) {
            api = null; // one failure disables the whole bridge
            return false;
        }
    }

    /**
     * The active pack's sun path rotation via
     * {@code IrisApi.getSunPathRotation}; 0 with no active pack or when
     * the method is unavailable.
     */
    public static float sunPathRotation() {
        // active() runs lookUp first, so sunPath has been resolved before it is read.
        if (!active() || sunPath == null) return 0f;
        try {
            return ((Number) sunPath.invoke(api)).floatValue();
        } catch (Throwable e) {
            sunPath = null; // removed/changed under us -> stand down
            return 0f;
        }
    }
}

package net.zensalio.event;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.zensalio.ZensaLio;

/**
 * The hollow state that survives a restart: which world events have already fired, the altar, the boss, kills and
 * pending returns.
 *
 * <p>Stored as a flat {@code .properties} file in the world directory, so it can be read and edited by hand; deleting
 * it resets the haunting.
 */
public final class HauntState {
    private static final String FILE_NAME = "zensalio.properties";
    private static Path file;
    private static boolean altarAwake;
    private static boolean bossDefeated;
    /** The sleep percent to restore to the game rule, or -1 when none is stored. */
    private static int sleepRestore = -1;
    /** Act II has begun. */
    private static boolean act2;
    /** Where the breach was found, or null until it is. */
    private static double[] breach;
    /** Where to step back to after the breach, or null until it is set. */
    private static double[] breachBack;
    /** Where each of the once-only built things stands. */
    private static final Map<String, int[]> BUILT = new HashMap<>();
    /** The once-per-world moments that have fired. */
    private static final Set<String> MOMENTS = new HashSet<>();
    /** Named numbers kept across restarts. */
    private static final Map<String, Long> NUMBERS = new HashMap<>();
    /** Kill count per player. */
    private static final Map<UUID, Integer> KILLS = new HashMap<>();
    /** Pending return position per player (x, y, z). */
    private static final Map<UUID, double[]> RETURNS = new HashMap<>();

    private HauntState() {
    }

    /** Reads the state for this world, starting from defaults when there is no file. */
    public static void load(final MinecraftServer server) {
        // Every field is reset before reading, so nothing from a previous world carries over.
        file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        altarAwake = false;
        bossDefeated = false;
        sleepRestore = -1;
        act2 = false;
        breach = null;
        breachBack = null;
        BUILT.clear();
        MOMENTS.clear();
        NUMBERS.clear();
        KILLS.clear();
        RETURNS.clear();
        // The path is still set, so the first save creates the file.
        if (!Files.exists(file)) {
            return;
        }

        final Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException | IllegalArgumentException e) {
            ZensaLio.LOGGER.error("Could not read {}", file, e);
            // The fields stay at their defaults and the path stays set, so the next save writes
            // those defaults over the unreadable file.
            return;
        }

        // A malformed value fails to false, which is the quiet, undramatic outcome.
        altarAwake = Boolean.parseBoolean(props.getProperty("altar_awake", "false"));
        // Only "true", in any case, reads as true.
        bossDefeated = Boolean.parseBoolean(props.getProperty("boss_defeated", "false"));
        act2 = Boolean.parseBoolean(props.getProperty("act2", "false"));
        breach = triple(props.getProperty("breach"));
        breachBack = triple(props.getProperty("breach_back"));
        // Names are joined with commas on save, so a name holding a comma comes back as two. An
        // empty value splits to one blank entry, which is skipped.
        for (String m : props.getProperty("moments", "").split(",")) {
            if (!m.isBlank()) {
                MOMENTS.add(m.trim());
            }
        }
        try {
            // A broken value counts as "none stored", the same as an absent one.
            sleepRestore = Integer.parseInt(props.getProperty("sleep_percent_restore", "-1"));
        } catch (NumberFormatException e) {
            sleepRestore = -1;
        }
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("return.")) {
                try {
                    final String[] xyz = props.getProperty(key).split(",");
                    // "return." is 7 characters, so the rest of the key is the UUID. A bad UUID or
                    // fewer than three numbers skips the entry.
                    RETURNS.put(UUID.fromString(key.substring(7)),
                        new double[]{Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])});
                } catch (RuntimeException ignored) {
                }
            }
            if (key.startsWith("built.")) {
                final double[] at = triple(props.getProperty(key));
                if (at != null) {
                    // Saved values are whole numbers. A hand-edited "-3.7" truncates toward zero,
                    // to -3.
                    BUILT.put(key.substring(6), new int[]{(int) at[0], (int) at[1], (int) at[2]});
                }
            }
            if (key.startsWith("num.")) {
                try {
                    // "num." is 4 characters. A value that is not a long skips the entry.
                    NUMBERS.put(key.substring(4), Long.parseLong(props.getProperty(key).trim()));
                } catch (NumberFormatException e) {
                }
            }
            if (key.startsWith("kills.")) {
                try {
                    // NumberFormatException is an IllegalArgumentException, so a bad count and a
                    // bad UUID are both caught here.
                    KILLS.put(UUID.fromString(key.substring(6)), Integer.parseInt(props.getProperty(key)));
                } catch (IllegalArgumentException e) {
                    // a malformed entry is skipped
                }
            }
        }
    }

    /** Writes the current state to the file, if one is loaded. Every change calls this. */
    public static void save() {
        // Before load and after unload there is no world, so nothing is written.
        if (file == null) {
            return;
        }
        final Properties props = new Properties();
        props.setProperty("altar_awake", Boolean.toString(altarAwake));
        props.setProperty("boss_defeated", Boolean.toString(bossDefeated));
        props.setProperty("act2", Boolean.toString(act2));
        if (breach != null) {
            props.setProperty("breach", breach[0] + "," + breach[1] + "," + breach[2]);
        }
        if (breachBack != null) {
            props.setProperty("breach_back", breachBack[0] + "," + breachBack[1] + "," + breachBack[2]);
        }
        if (!MOMENTS.isEmpty()) {
            // The moments are written in set order, which can change from one save to the next.
            props.setProperty("moments", String.join(",", MOMENTS));
        }
        BUILT.forEach((id, at) -> props.setProperty("built." + id, at[0] + "," + at[1] + "," + at[2]));
        NUMBERS.forEach((key, n) -> props.setProperty("num." + key, Long.toString(n)));
        // -1 is never written. An absent key reads back as -1.
        if (sleepRestore >= 0) {
            props.setProperty("sleep_percent_restore", Integer.toString(sleepRestore));
        }
        KILLS.forEach((uuid, count) -> props.setProperty("kills." + uuid, Integer.toString(count)));
        RETURNS.forEach((uuid, xyz) -> props.setProperty("return." + uuid, xyz[0] + "," + xyz[1] + "," + xyz[2]));
        // The whole file is rewritten on every save.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            props.store(writer, "Static Hollow - delete this file to reset the haunting");
        } catch (IOException e) {
            ZensaLio.LOGGER.error("Could not write {}", file, e);
        }
    }

    /**
     * Saves the state one last time, then releases it when the server stops.
     */
    public static void unload() {
        // Saving comes first, while the path still names this world's file.
        save();
        file = null;
        altarAwake = false;
        bossDefeated = false;
        act2 = false;
        breach = null;
        breachBack = null;
        BUILT.clear();
        MOMENTS.clear();
        NUMBERS.clear();
        KILLS.clear();
        RETURNS.clear();
    }

    /** Reads an "x,y,z" value, or null when it is absent or broken. */
    private static double[] triple(final String value) {
        if (value == null) {
            return null;
        }
        try {
            final String[] xyz = value.split(",");
            // "1,2" gives null, and "1,2,3,4" gives {1, 2, 3}, since parts past the third are
            // ignored.
            return new double[]{Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isAct2() {
        return act2;
    }

    /** Starts Act II. */
    public static void setAct2() {
        act2 = true;
        save();
    }

    /** Where the breach was found, or null before it first happens. */
    public static double[] getBreach() {
        // This returns the stored array itself, not a copy.
        return breach;
    }

    /** Records where the breach was found. */
    public static void setBreach(final double x, final double y, final double z) {
        breach = new double[]{x, y, z};
        save();
    }

    /** Where to step back to after the breach, or null when not set. */
    public static double[] getBreachBack() {
        return breachBack;
    }

    /** Records where to step back to after the breach. */
    public static void setBreachBack(final double x, final double y, final double z) {
        breachBack = new double[]{x, y, z};
        save();
    }

    /** Where a once-only built thing stands, or null when it has not yet been built. */
    public static BlockPos getBuilt(final String id) {
        final int[] at = BUILT.get(id);
        return at == null ? null : new BlockPos(at[0], at[1], at[2]);
    }

    /** Records where a once-only built thing stands. */
    public static void setBuilt(final String id, final BlockPos at) {
        BUILT.put(id, new int[]{at.getX(), at.getY(), at.getZ()});
        save();
    }

    /** Forgets a built thing, so it can be built again. */
    public static void forgetBuilt(final String id) {
        // The file is written only when something was actually removed.
        if (BUILT.remove(id) != null) {
            save();
        }
    }

    /** A persisted number, or null when never written. */
    public static Long getNumber(final String key) {
        return NUMBERS.get(key);
    }

    /** Stores a number for {@link #getNumber}. */
    public static void setNumber(final String key, final long value) {
        NUMBERS.put(key, value);
        save();
    }

    /** Marks a moment as done, once in the world's life. False when it already was. */
    public static boolean moment(final String name) {
        // A false from add means the moment already fired, so there is nothing to save.
        if (!MOMENTS.add(name)) {
            return false;
        }
        save();
        return true;
    }

    public static boolean hasMoment(final String name) {
        return MOMENTS.contains(name);
    }

    /**
     * Forgets a moment, so it can fire again.
     */
    public static void forget(final String name) {
        // The file is written only when the moment was actually stored.
        if (MOMENTS.remove(name)) {
            save();
        }
    }

    /** The stored sleep percent to restore, or -1 when none is stored. */
    public static int getSleepRestore() {
        return sleepRestore;
    }

    /** Stores the sleep percent to restore. */
    public static void setSleepRestore(final int value) {
        sleepRestore = value;
        save();
    }

    public static boolean isAltarAwake() {
        return altarAwake;
    }

    /** Sets whether the altar is awake. */
    public static void setAltarAwake(final boolean awake) {
        altarAwake = awake;
        save();
    }

    public static boolean isBossDefeated() {
        return bossDefeated;
    }

    /** Marks the boss as defeated. */
    public static void setBossDefeated() {
        bossDefeated = true;
        save();
    }

    /**
     * The player's kill count, 0 when none is recorded. Survives restarts.
     */
    public static int getKills(final UUID player) {
        return KILLS.getOrDefault(player, 0);
    }

    /** Remembers where a player should be returned to. Survives restarts. */
    public static void setPendingReturn(final UUID player, final double x, final double y, final double z) {
        RETURNS.put(player, new double[]{x, y, z});
        save();
    }

    /** Removes and returns the player's pending return position, or null when there is none. */
    public static double[] takePendingReturn(final UUID player) {
        // The file is written only when an entry was taken.
        final double[] xyz = RETURNS.remove(player);
        if (xyz != null) {
            save();
        }
        return xyz;
    }

    /**
     * Counts one kill for the player, returning the new tally.
     */
    public static int addKill(final UUID player) {
        // A player with no record starts from 0, so their first kill returns 1.
        final int count = KILLS.getOrDefault(player, 0) + 1;
        KILLS.put(player, count);
        save();
        return count;
    }
}

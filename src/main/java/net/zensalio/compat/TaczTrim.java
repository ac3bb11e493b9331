package net.zensalio.compat;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.zensalio.ZensaLio;

/**
 * Strips TaCZ's stock weapon pack down to nothing but the Mended.
 *
 * <p>Deletes the default pack's guns, ammo, their recipes, loot injectors and
 * attachment allow-tags. Attachments are kept when they belong to one of the
 * {@link #KEEP_GROUPS} tag groups (nested tags are followed). If none of those
 * groups can be found, the pack is left alone.
 *
 * <p>Afterwards the workbench tabs whose icons pointed at removed items get a
 * replacement icon, and LR Tactical's test items are hidden from the workbenches.
 */
public final class TaczTrim {

    private TaczTrim() {}

    /** The attachment groups whose parts are kept in the pack. */
    private static final List<String> KEEP_GROUPS = List.of(
            "scope", "scope_sight", "scope_lowsight",
            "muzzle", "pistol_muzzle", "muzzle_shotgun",
            "light_extended_mag", "sniper_extended_mag", "shotgun_extended_mag");

    /** Recipe filter pattern that hides LR Tactical's test items. */
    private static final String HIDE_TESTS = "^lrtactical:.*test_.*$";

    /**
     * Runs in a fixed order. The groups are read before anything is deleted, and the tab icons are
     * checked after the deletions, so a tab changes only when its item's index file is already
     * gone. A second run finds nothing left to delete and does not add the filter entry twice.
     */
    public static synchronized void trim() {
        Path pack = FabricLoader.getInstance().getGameDir()
                .resolve("tacz").resolve("tacz_default_gun").resolve("data").resolve("tacz");
        // With no default pack on disk, nothing happens and nothing is logged.
        if (!Files.isDirectory(pack)) return;

        // Which parts belong to our weapons' attachment groups.
        Set<String> keep = new HashSet<>();
        // Each group starts with a fresh seen-set, so a nested group shared by two groups is read
        // twice; since the result is a set, that only costs a read.
        for (String group : KEEP_GROUPS) collect(pack, group, keep, new java.util.HashSet<>());
        // An empty set here would make the attachment wipes below delete every attachment, because
        // keep is passed as a filter, not as null.
        if (keep.isEmpty()) {
            // Better to leave a cluttered pack than to remove every attachment.
            ZensaLio.LOGGER.warn("[Static Hollow] TaCZ's default pack has no "
                    + "attachment groups where they were expected; left it alone.");
            return;
        }

        int n = 0;
        // A null keep deletes every .json in the folder and its subfolders.
        n += wipe(pack.resolve("index/guns"), null);
        n += wipe(pack.resolve("index/ammo"), null);
        // Files are spared by bare name with "tacz:" stripped, wherever they sit below the folder,
        // because ids in keep carry no namespace.
        n += wipe(pack.resolve("index/attachments"), keep);

        // Their crafting recipes, loot injectors and attachment allow-tags go
        // with them.
        n += wipe(pack.resolve("recipe/gun"), null);
        n += wipe(pack.resolve("recipe/ammo"), null);
        n += wipe(pack.resolve("recipe/attachments"), keep);
        n += wipe(pack.resolve("tacz_loot_injectors"), null);
        // The whole allow-tag folder goes. The group tags read above sit one level up and stay.
        n += wipe(pack.resolve("tacz_tags/attachments/allow_attachments"), null);

        if (n > 0) {
            ZensaLio.LOGGER.info("[Static Hollow] Took {} of TaCZ's default guns, "
                    + "rounds and attachments out of its pack (only the Mended guns' "
                    + "are left).", n);
        }

        // Must follow the wipes, since an icon is replaced only when its item's index file no
        // longer exists.
        int t = fixTabs(pack);
        if (t > 0) {
            ZensaLio.LOGGER.info("[Static Hollow] Gave {} of TaCZ's workbench tabs "
                    + "an icon that's still there (theirs were taken out with its guns).", t);
        }

        if (hideTests(pack)) {
            ZensaLio.LOGGER.info("[Static Hollow] Hid LR Tactical's test items "
                    + "(its knife, medkit and grenades) from TaCZ's workbenches.");
        }
    }

    /**
     * Replacement icons for the workbench tabs, by tab id, for tabs whose icon
     * pointed at a gun or ammo that was taken out of the pack.
     */
    private static final java.util.Map<String, String> TAB_GUN = java.util.Map.of(
            "tacz:sniper",  "zensalio:mended_marksman",
            "tacz:rifle",   "zensalio:mended_marksman",
            "tacz:shotgun", "zensalio:mended_shotgun",
            "tacz:smg",     "zensalio:mended_smg",
            "tacz:pistol",  "zensalio:mended_smg",
            "tacz:rpg",     "zensalio:mended_marksman",
            "tacz:mg",      "zensalio:mended_smg");

    /**
     * Replacement ammo icons by tab id; a tab not listed gets the infected rifle round.
     */
    private static final java.util.Map<String, String> TAB_AMMO = java.util.Map.of(
            "tacz:ammo",            "zensalio:infected_rifle_round",
            "tacz:pd_cartridges",   "zensalio:infected_round",
            "tacz:ifp_rifle_cartridges", "zensalio:infected_rifle_round",
            "tacz:lc_specialized",  "zensalio:infected_rifle_round",
            "tacz:explosives",      "zensalio:infected_rifle_round",
            "tacz:shotgun_shells",  "zensalio:infected_buckshot");

    /**
     * Tried in this order for the tacz:extended_mag tab, so any remaining _3 mag wins over every
     * _1 mag.
     */
    private static final java.util.List<String> TAB_MAGS = java.util.List.of(
            "sniper_extended_mag_3", "light_extended_mag_3", "shotgun_extended_mag_3",
            "sniper_extended_mag_1", "light_extended_mag_1", "shotgun_extended_mag_1");

    /**
     * Reads only the .json files directly inside data/blocks, not subfolders. Returns the number
     * of icons changed.
     */
    private static int fixTabs(Path pack) {
        Path blocks = pack.resolve("data/blocks");
        if (!Files.isDirectory(blocks)) return 0;
        int fixed = 0;
        try (Stream<Path> files = Files.list(blocks)) {
            // The cast lets the stream's iterator drive a for loop, while the try still closes the
            // stream.
            for (Path f : (Iterable<Path>) files.filter(p -> p.getFileName().toString().endsWith(".json"))::iterator)
                fixed += fixTabsIn(pack, f);
        } catch (IOException e) {
            ZensaLio.LOGGER.warn("[Static Hollow] Couldn't look through {}: {}", blocks, e.toString());
        }
        return fixed;
    }

    private static int fixTabsIn(Path pack, Path file) {
        com.google.gson.JsonElement root;
        try (Reader r = Files.newBufferedReader(file)) {
            root = com.google.gson.JsonParser.parseReader(r);
        } catch (IOException | RuntimeException e) {
            ZensaLio.LOGGER.warn("[Static Hollow] Couldn't read {}: {}", file, e.toString());
            return 0;
        }
        if (!root.isJsonObject() || !root.getAsJsonObject().has("tabs")
                || !root.getAsJsonObject().get("tabs").isJsonArray()) return 0;
        int fixed = 0;
        for (com.google.gson.JsonElement te : root.getAsJsonObject().getAsJsonArray("tabs")) {
            if (!te.isJsonObject() || !te.getAsJsonObject().has("icon")
                    || !te.getAsJsonObject().get("icon").isJsonObject()) continue;
            // A tab without an id gets an empty string, which matches no map entry, so it takes
            // the fallbacks.
            String tab = te.getAsJsonObject().has("id") ? te.getAsJsonObject().get("id").getAsString() : "";
            com.google.gson.JsonObject icon = te.getAsJsonObject().getAsJsonObject("icon");
            String item = icon.has("item") ? icon.get("item").getAsString() : "";
            com.google.gson.JsonObject nbt = icon.has("nbt") && icon.get("nbt").isJsonObject()
                    ? icon.getAsJsonObject("nbt") : null;
            // The item id lives in the icon's nbt, so an icon without an nbt object is never
            // changed.
            if (nbt == null) continue;

            // Only these three items name a pack entry; any other icon item is skipped.
            String key = item.equals("tacz:modern_kinetic_gun") ? "GunId"
                    : item.equals("tacz:ammo") ? "AmmoId"
                    : item.equals("tacz:attachment") ? "AttachmentId" : null;
            if (key == null || !nbt.has(key)) continue;
            String id = nbt.get(key).getAsString();
            String dir = key.equals("GunId") ? "guns"
                    : key.equals("AmmoId") ? "ammo" : "attachments";
            // Only stock TaCZ ids are checked against the pack's index.
            if (!id.startsWith("tacz:")) continue;
            // substring(5) drops "tacz:", so "tacz:abc" checks index/guns/abc.json. An entry still
            // on disk means the icon is left as it is.
            if (Files.isRegularFile(pack.resolve("index/" + dir + "/" + id.substring(5) + ".json"))) continue;

            String to = null;
            if (key.equals("GunId")) {
                to = TAB_GUN.getOrDefault(tab, "zensalio:mended_marksman");
            } else if (key.equals("AmmoId")) {
                to = TAB_AMMO.getOrDefault(tab, "zensalio:infected_rifle_round");
            } else {
                // An attachment tab holds many; any still-present mag will do as
                // the thumbnail.
                for (String m : TAB_MAGS) if (tab.equals("tacz:extended_mag")
                        && Files.isRegularFile(pack.resolve("index/attachments/" + m + ".json"))) {
                    to = "tacz:" + m; break;
                }
                // Any other attachment tab, or an extended-mag tab with no listed mag left, takes
                // the alphabetically first attachment still indexed.
                if (to == null) to = firstLeft(pack.resolve("index/attachments"));
            }
            // With no attachments left at all, the icon stays as it was.
            if (to == null) continue;
            // Only the id is rewritten; the item and the other nbt keys are kept.
            nbt.addProperty(key, to);
            fixed++;
        }
        if (fixed > 0) {
            try {
                Files.writeString(file, new com.google.gson.GsonBuilder()
                        .setPrettyPrinting().disableHtmlEscaping().create().toJson(root));
            } catch (IOException e) {
                ZensaLio.LOGGER.warn("[Static Hollow] Couldn't write {}: {}", file, e.toString());
                // A failed write counts as nothing fixed, so the caller logs none of these icons.
                return 0;
            }
        }
        return fixed;
    }

    /** Any {@code tacz:} id that is still in the pack, as a fallback icon. */
    private static String firstLeft(Path index) {
        if (!Files.isDirectory(index)) return null;
        try (Stream<Path> files = Files.list(index)) {
            // Sorting makes the pick the same on every run. n.length() - 5 cuts ".json", so
            // "abc.json" becomes "tacz:abc".
            return files.map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith(".json")).sorted().findFirst()
                    .map(n -> "tacz:" + n.substring(0, n.length() - 5)).orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean hideTests(Path pack) {
        Path file = pack.resolve("recipe_filters/default.json");
        // With no filter file, nothing is created, and the false return means nothing is logged.
        if (!Files.isRegularFile(file)) return false;

        com.google.gson.JsonElement root;
        try (Reader r = Files.newBufferedReader(file)) {
            root = com.google.gson.JsonParser.parseReader(r);
        } catch (IOException | RuntimeException e) {
            ZensaLio.LOGGER.warn("[Static Hollow] Couldn't read {}: {}", file, e.toString());
            return false;
        }
        if (!root.isJsonObject()) return false;

        com.google.gson.JsonObject o = root.getAsJsonObject();
        // A missing or non-array blacklist is replaced by a new array.
        com.google.gson.JsonArray black = o.has("blacklist") && o.get("blacklist").isJsonArray()
                ? o.getAsJsonArray("blacklist") : new com.google.gson.JsonArray();

        // Whether it is already there decides what we say and whether we write.
        for (com.google.gson.JsonElement e : black) {
            // An entry that is already there means no rewrite and no log line.
            if (e.isJsonPrimitive() && HIDE_TESTS.equals(e.getAsString())) return false;
        }
        black.add(HIDE_TESTS);
        // Needed when the array was just created; for an existing array it sets the same object
        // again.
        o.add("blacklist", black);

        try {
            Files.writeString(file, new com.google.gson.GsonBuilder()
                    .setPrettyPrinting().disableHtmlEscaping().create().toJson(root));
        } catch (IOException e) {
            ZensaLio.LOGGER.warn("[Static Hollow] Couldn't write {}: {}", file, e.toString());
            return false;
        }
        return true;
    }

    /** Every {@code tacz:} part a group reaches, following nested tags. */
    private static void collect(Path pack, String group, Set<String> out, Set<String> seen) {
        // seen stops tags that include each other, or themselves, from recursing forever.
        if (!seen.add(group)) return;
        Path f = pack.resolve("tacz_tags/attachments/" + group + ".json");
        if (!Files.isRegularFile(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            JsonElement root = JsonParser.parseReader(r);
            // Accepts a bare array or an object holding a values array; anything else counts as
            // empty. A values entry that is not an array throws and is caught below.
            JsonArray values = root.isJsonArray() ? root.getAsJsonArray()
                    : root.isJsonObject() && root.getAsJsonObject().has("values")
                            ? root.getAsJsonObject().getAsJsonArray("values") : new JsonArray();
            for (JsonElement e : values) {
                if (!e.isJsonPrimitive()) continue;
                String id = e.getAsString();
                if (id.startsWith("#")) {
                    String tag = id.substring(1);
                    // "#tacz:x" pulls in group x; tags from other namespaces are skipped.
                    if (tag.startsWith("tacz:")) collect(pack, tag.substring(5), out, seen);
                    continue;
                }
                if (id.startsWith("tacz:")) out.add(id.substring(5));
            }
        } catch (IOException | RuntimeException e) {
            // A bad group file loses only its own parts; parts already collected stay.
            ZensaLio.LOGGER.warn("[Static Hollow] Couldn't read TaCZ attachment group {}: {}", group, e.toString());
        }
    }

    /** Deletes the {@code .json} files in {@code dir}, optionally sparing a whitelist. */
    private static int wipe(Path dir, Set<String> keep) {
        if (!Files.isDirectory(dir)) return 0;
        int n = 0;
        // walk also descends into subfolders. Only files are deleted, never the folders
        // themselves.
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String name = f.getFileName().toString();
                if (!name.endsWith(".json")) continue;
                if (keep != null && keep.contains(name.substring(0, name.length() - 5))) continue;
                try {
                    Files.delete(f);
                    n++;
                } catch (IOException e) {
                    // One file we cannot remove is not a reason to leave the rest.
                    ZensaLio.LOGGER.warn("[Static Hollow] Couldn't take {} out of TaCZ's pack: {}", f, e.toString());
                }
            }
        } catch (IOException e) {
            ZensaLio.LOGGER.warn("[Static Hollow] Couldn't look through {}: {}", dir, e.toString());
        }
        return n;
    }
}

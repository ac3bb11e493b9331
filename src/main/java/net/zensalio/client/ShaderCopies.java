package net.zensalio.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Builds patched copies of known shader packs found in the shaderpacks folder, next to the packs themselves: plants
 * sway as one piece (worked out at each plant's own centre instead of at every corner), the mod's blocks and newer
 * vanilla blocks are added to the pack's block and item lists beside the blocks they're like, menu slips are
 * tidied, and the mod's dimensions are mapped to the pack's End or Nether programs. Each copy carries a note of
 * what was changed and a stamp of the release it was made from, and is rebuilt when that no longer matches.
 */
public final class ShaderCopies {

    /** A shader pack: the release's file name, the copy's, its credit line, and the files patched for the sway. */
    record Pack(String source, String target, String credit, String[] plantFiles) {}

    /**
     * Plant files are given from the zip's shaders folder down and matched by their endings.
     */
    static final Pack PHOTON = new Pack("photon_v1.3b.zip", "photon_v1.3b-ZensaLio.zip",
            "Photon Shaders by SixthSurge (see LICENSE)",
            new String[] {
                    "shaders/include/vertex/displacement.glsl",
                    "shaders/program/gbuffers_all_solid.vsh",
            });
    static final Pack INSANITY = new Pack("Insanity-Shader-Universal-v1.650.zip",
            "Insanity-Shader-Universal-v1.650-ZensaLio.zip",
            "Insanity Shader by ElocinDev, based on BSL Shaders by Capt Tatsu (see credits.txt)",
            new String[] {
                    "shaders/lib/vertex/waving.glsl",
                    "shaders/program/gbuffers_terrain.glsl",
                    "shaders/program/shadow.glsl",
            });
    static final Pack HYSTERIA = new Pack("Hysteria-Shaders-Universal-v1.2.2.zip",
            "Hysteria-Shaders-Universal-v1.2.2-ZensaLio.zip",
            "Hysteria Shaders by ElocinDev (see LICENSE.md)",
            new String[] {
                    "shaders/include/vertex/displacement.glsl",
                    "shaders/program/gbuffer/solid.glsl",
            });

    /** Every pack a copy can be built of. */
    static final Pack[] PACKS = { PHOTON, INSANITY, HYSTERIA };
    private static final String MARK = "STATIC-HOLLOW-PATCH.txt";
    /**
     * The version is part of the stamp. Raising it rebuilds every existing copy on the next run.
     */
    private static final int VERSION = 11;
    /** The line a copy's patch note carries when the glow patch was applied. */
    static final String SOFT_GLOW_FLAG = "soft-glows=1";

    private ShaderCopies() {}

    /** loose: identical text, any run of whitespace between the tokens - a pack's statements reflow freely. */
    private static Pattern loose(String text) {
        StringBuilder sb = new StringBuilder();
        // Each token is quoted, so GLSL punctuation is literal. Whitespace can vary only where the
        // text had some, and at least one whitespace character is needed there.
        for (String token : text.trim().split("\\s+")) {
            if (!sb.isEmpty()) {
                sb.append("\\s+");
            }
            sb.append(Pattern.quote(token));
        }
        return Pattern.compile(sb.toString());
    }

    /** once: the one match of find replaced ($0 in the replacement is the match); null unless there's exactly one. */
    private static String once(String src, Pattern find, String replacement) {
        Matcher m = find.matcher(src);
        if (!m.find()) {
            return null;
        }
        int start = m.start();
        int end = m.end();
        // The second search carries on after the first match. Two or more matches mean the place
        // to patch is ambiguous, so nothing is done.
        if (m.find()) {
            return null;
        }
        // This is a plain text replace, so every "$0" becomes the match and any other '$' or
        // backslash in replacement stays literal.
        return src.substring(0, start) + replacement.replace("$0", src.substring(start, end)) + src.substring(end);
    }

    /**
     * movePos: within src[from, to), calls to call with pos as first argument get with instead; null if the span
     * wasn't found or nothing in it changed.
     */
    private static String movePos(String src, int from, int to, String call, String pos, String with) {
        // A negative bound means one of the caller's indexOf searches failed. to is searched from
        // from, so it is never below it.
        if (from < 0 || to < 0) {
            return null;
        }
        String region = src.substring(from, to);
        // pos goes into the regex unquoted, so it must be a plain identifier. The comma right
        // after it means calls like f(world_pos.xz, ...) or f(world_pos + d, ...) are left alone.
        String moved = Pattern.compile(Pattern.quote(call) + "\\(\\s*" + pos + "\\s*,")
                .matcher(region).replaceAll(call + "(" + with + ",");
        // Null when nothing moved means the pack's layout isn't the expected one. The caller then
        // leaves the whole file as released.
        return moved.equals(region) ? null : src.substring(0, from) + moved + src.substring(to);
    }

    // ---- Photon: include/vertex/displacement.glsl + program/gbuffers_all_solid.vsh ------------------------

    /** The plant-centre helper put ahead of animate_vertex (Photon and Hysteria). */
    private static final String ANCHOR = "#if defined WAVING_PLANTS\n"
            + "// Static Hollow patch: a plant moves as one piece. Its sway (and, in Photon, its bend away from"
            + " the player) is\n"
            + "// worked out at the plant's own centre (the middle of its block, at each vertex's height) instead"
            + " of at every\n"
            + "// corner, so the two crossed sides of a flower move together instead of pulling apart into two"
            + " flowers.\n"
            + "vec3 sh_plant_anchor(vec3 world_pos) {\n"
            + "    vec3 centre = world_pos + at_midBlock.xyz * (1.0 / 64.0);\n"
            + "    return vec3(centre.x, world_pos.y, centre.z);\n"
            + "}\n"
            + "#endif\n\n";
    /**
     * The #else branch makes plant_pos exist without WAVING_PLANTS too, because the moved calls
     * name it either way.
     */
    private static final String PLANT_POS = "\n#if defined WAVING_PLANTS\n"
            + "    vec3 plant_pos = sh_plant_anchor(world_pos); // Static Hollow patch\n"
            + "#else\n    vec3 plant_pos = world_pos;\n#endif\n    vec3 to_player = eyePosition - plant_pos;";
    private static final String MID_BLOCK = "\n#if defined PROGRAM_GBUFFERS_TERRAIN\n"
            + "attribute vec3 at_midBlock; // Static Hollow patch: each plant's centre, for the plant sway\n"
            + "#endif";

    static String patchPhotonDisplacement(String src) {
        // The helper goes ahead of animate_vertex because GLSL needs a function declared before
        // its first use.
        String s = once(src, loose("vec3 animate_vertex("), ANCHOR + "$0");
        if (s == null) {
            return null;
        }
        // The bend away from the player is worked out from the plant's centre too.
        s = once(s, loose("vec3 to_player = eyePosition - world_pos;"), PLANT_POS);
        if (s == null) {
            return null;
        }
        // Only calls between the small-plants case and the next WAVING_LEAVES mention move, so
        // leaves and other materials keep their per-corner sway.
        int from = s.indexOf("case MATERIAL_SMALL_PLANTS:");
        int to = from < 0 ? -1 : s.indexOf("WAVING_LEAVES", from);
        return movePos(s, from, to, "get_wind_displacement", "world_pos", "plant_pos");
    }

    // ---- Hysteria: include/vertex/displacement.glsl + program/gbuffer/solid.glsl ---------------------------

    /** Hysteria's plant position, set at the top of animate_vertex. */
    private static final String PLANT_POS_HYSTERIA = "\n#if defined WAVING_PLANTS\n"
            + "\tvec3 plant_pos = sh_plant_anchor(world_pos); // Static Hollow patch\n"
            + "#endif";

    static String patchHysteriaDisplacement(String src) {
        String s = once(src, loose("vec3 animate_vertex("), ANCHOR + "$0");
        if (s == null) {
            return null;
        }
        // This is the body's opening brace. plant_pos goes first in the body so every case below
        // can use it.
        int body = s.indexOf('{', s.indexOf("vec3 animate_vertex("));
        if (body < 0) {
            return null;
        }
        s = s.substring(0, body + 1) + PLANT_POS_HYSTERIA + s.substring(body + 1);
        // The search starts at the body, so a "case 2:" earlier in the file isn't taken. Indices
        // before body didn't shift when plant_pos was inserted after it.
        int from = s.indexOf("case 2:", body);
        int to = from < 0 ? -1 : s.indexOf("WAVING_LEAVES", from);
        return movePos(s, from, to, "get_wind_displacement", "world_pos", "plant_pos");
    }

    // ---- Insanity: lib/vertex/waving.glsl + program/gbuffers_terrain.glsl + program/shadow.glsl ------------

    private static final String MID_BLOCK_INSANITY =
            "\nattribute vec3 at_midBlock; // Static Hollow patch: each plant's centre, for the plant sway";
    /**
     * at_midBlock is divided by 64. For example, an at_midBlock.x of 32 moves x by half a block.
     */
    private static final String ANCHOR_INSANITY = "\n"
            + "    // Static Hollow patch: a plant sways as one piece. Its movement is worked out at its own"
            + " centre (at each\n"
            + "    // vertex's height) instead of at every corner, so the two crossed sides of a flower move"
            + " together.\n"
            + "    vec3 plantpos = vec3(worldpos.x + at_midBlock.x / 64.0, worldpos.y,"
            + " worldpos.z + at_midBlock.z / 64.0);";

    static String patchInsanityWaving(String src) {
        // plantpos is declared right after worldpos, which it's built from.
        String s = once(src, loose("vec3 worldpos = position + cameraPosition;"), "$0" + ANCHOR_INSANITY);
        if (s == null) {
            return null;
        }
        // The plant handler, from its guard to the next block id's test.
        int from = s.indexOf("#ifdef WAVING_PLANT");
        int to = from < 0 ? -1 : s.indexOf("mc_Entity.x == 10106", from);
        return movePos(s, from, to, "CalcMove", "worldpos", "plantpos");
    }

    /**
     * Insanity's moon is drawn far brighter than the texture itself (gbuffers_skytextured multiplies the albedo
     * by 4) and blows out to a white glow. The patch only lowers that factor.
     */
    static String patchInsanityMoon(String text) {
        return once(text, loose("if (renderStage == MC_RENDER_STAGE_MOON) { albedo *= 4.0; }"),
                "if (renderStage == MC_RENDER_STAGE_MOON) {\n"
                + "\t\talbedo *= 1.5; // Static Hollow patch: was 4.0 (a blown-out white glow)\n\t}");
    }

    // ---- which files are patched, and how ------------------------------------------------------------------

    /** The plant patch for one of a pack's plant files: the sway itself, or the at_midBlock attribute it reads. */
    private static String plantPatch(Pack pack, String name, String text) {
        // Any plant file not named for waving is a vertex program that only needs at_midBlock
        // declared. Insanity declares mc_midTexCoord as vec4, so its search text differs.
        boolean waving = name.endsWith("displacement.glsl") || name.endsWith("waving.glsl");
        if (pack == PHOTON) {
            return waving ? patchPhotonDisplacement(text)
                    : once(text, loose("attribute vec2 mc_midTexCoord;"), "$0" + MID_BLOCK);
        }
        if (pack == HYSTERIA) {
            return waving ? patchHysteriaDisplacement(text)
                    : once(text, loose("attribute vec2 mc_midTexCoord;"), "$0" + MID_BLOCK);
        }
        return waving ? patchInsanityWaving(text)
                : once(text, loose("attribute vec4 mc_midTexCoord;"), "$0" + MID_BLOCK_INSANITY);
    }

    /** Whether a zip entry is one of the pack's plant files. */
    private static boolean isPlantFile(Pack pack, String name) {
        // endsWith lets packs whose files sit under a top folder in the zip still match.
        for (String f : pack.plantFiles()) {
            if (name.endsWith(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An id a pack may not list, whether the state suffixes of the id it's like are carried over, and the ids
     * it's like, in order of preference.
     */
    record Alike(String ours, boolean states, String... like) {}

    /** The prefixes of every copper oxidation stage, waxed and not. */
    private static final String[] COPPER =
            { "", "exposed_", "weathered_", "oxidized_", "waxed_", "waxed_exposed_", "waxed_weathered_", "waxed_oxidized_" };

    static final List<Alike> BLOCKS = new ArrayList<>();
    static final List<Alike> ITEMS = new ArrayList<>();
    private static final String INSANITY_SKY = "shaders/program/gbuffers_skytextured.glsl";
    static final String VOID_ID = "zensalio:the_void";
    static final String BLOOM_ID = "zensalio:the_bloom";
    static final String PHOTON_TRANSLUCENT = "program/gbuffers_all_translucent.fsh";
    private static final String MC = "minecraft:";

    static {
        for (String[] g : new String[][] {
                { "bloodthorn", "sweet_berry_bush" }, { "whispering_lily", "lily_of_the_valley" },
                { "ghost_orchid", "oxeye_daisy" }, { "watching_fern", "fern" }, { "strangler_vine", "vine" },
                { "lantern_pod", "shroomlight" }, { "iron_lattice", "iron_bars" }, { "marble", "calcite" },
                { "overgrown_marble", "calcite" }, { "planter", "terracotta" }, { "potting_soil", "rooted_dirt" },
                { "garden_flagstone", "stone_bricks" }, { "clutchvine", "weeping_vines" },
                { "weeping_bell", "spore_blossom" }, { "garden_heart", "shroomlight" }, { "potting_bench", "crafting_table" } }) {
            BLOCKS.add(new Alike("zensalio:" + g[0], false, g[1]));
        }
        for (String g : new String[] { "short_grass", "short_dry_grass", "tall_dry_grass", "bush", "firefly_bush" }) {
            BLOCKS.add(new Alike(MC + g, false, "short_grass", "grass"));
        }
        for (String f : new String[] { "torchflower", "closed_eyeblossom", "open_eyeblossom", "cactus_flower" }) {
            BLOCKS.add(new Alike(MC + f, false, "poppy"));
        }
        // With states carried over, each half of the tall plant gets its own entry.
        BLOCKS.add(new Alike(MC + "pitcher_plant", true, "rose_bush", "peony"));
        for (String s : new String[] { "cherry_sapling", "pale_oak_sapling", "mangrove_propagule" }) {
            BLOCKS.add(new Alike(MC + s, false, "oak_sapling"));
        }
        for (String l : new String[] { "cherry_leaves", "pale_oak_leaves" }) {
            BLOCKS.add(new Alike(MC + l, false, "oak_leaves"));
        }
        BLOCKS.add(new Alike(MC + "pale_hanging_moss", false, "weeping_vines", "hanging_roots"));
        BLOCKS.add(new Alike(MC + "copper_torch", false, "torch"));
        BLOCKS.add(new Alike(MC + "copper_wall_torch", true, "wall_torch"));
        BLOCKS.add(new Alike(MC + "iron_chain", true, "chain"));
        for (String c : COPPER) {
            BLOCKS.add(new Alike(MC + c + "copper_lantern", true, "lantern"));
            // iron_chain comes first because it was already added beside chain by the entry above,
            // with chain's states.
            BLOCKS.add(new Alike(MC + c + "copper_chain", true, "iron_chain", "chain"));
            BLOCKS.add(new Alike(MC + c + "copper_bars", false, "iron_bars"));
        }
        for (String w : new String[] { "oak", "spruce", "birch", "jungle", "acacia", "dark_oak",
                "mangrove", "cherry", "bamboo", "crimson", "warped", "pale_oak" }) {
            BLOCKS.add(new Alike(MC + w + "_sign", false, "oak_sign"));
            BLOCKS.add(new Alike(MC + w + "_wall_sign", false, "oak_wall_sign"));
            BLOCKS.add(new Alike(MC + w + "_hanging_sign", false, "oak_sign"));
            BLOCKS.add(new Alike(MC + w + "_wall_hanging_sign", false, "oak_wall_sign"));
        }
        BLOCKS.add(new Alike(MC + "sandstone_wall", false, "sandstone"));
        BLOCKS.add(new Alike(MC + "polished_diorite_stairs", false, "polished_diorite"));
        BLOCKS.add(new Alike(MC + "quartz_block", false, "quartz"));

        ITEMS.add(new Alike("zensalio:lantern_pod", false, "shroomlight"));
        ITEMS.add(new Alike(MC + "copper_torch", false, "torch"));
        for (String c : COPPER) {
            ITEMS.add(new Alike(MC + c + "copper_lantern", false, "lantern"));
        }
    }

    /**
     * An id as a whole token in a list (after a space, '=' or the line's start, before a space, ':', a backslash
     * or the line's end), with or without "minecraft:" for vanilla ids. Group 1 is any state suffix after it
     * (":facing=north").
     */
    private static Pattern token(String name) {
        String bare = name.startsWith(MC) ? name.substring(MC.length()) : name;
        // The lookbehind needs a space, '=' or the line's start before the id, so token("chain")
        // never matches inside "iron_chain". The lookahead stops "chain_x" from matching. Group 1
        // starts at the ':' (":axis=x") or is empty.
        return Pattern.compile("(?<![^\\s=])"
                + (name.contains(":") && !name.startsWith(MC) ? "" : "(?:" + MC + ")?")
                + Pattern.quote(bare) + "(?=[\\s:\\\\]|$)([^\\s\\\\]*)");
    }

    /**
     * Adds each id of list that src doesn't mention yet beside the first id it's like that src's entries
     * (lines starting with prefix, and their backslash continuations) list; null if nothing was added.
     */
    static String addAlike(String src, String prefix, List<Alike> list) {
        String[] lines = src.split("\n", -1);
        boolean added = false;
        for (Alike a : list) {
            // The check runs against the unchanged src, so an id that appears twice in list would
            // be inserted twice.
            if (token(a.ours()).matcher(src).find()) {
                continue; // the pack lists it already
            }
            for (String like : a.like()) {
                // This searches the lines as already changed by earlier entries of list. So an id
                // added earlier can be the one a later id is like: minecraft:iron_chain, inserted
                // beside chain, is then found for every copper chain.
                Pattern p = token(like);
                Set<String> done = new HashSet<>(); // one insertion per state suffix
                boolean inEntry = false;
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    String t = line.trim();
                    boolean starts = t.startsWith(prefix) && t.contains("=");
                    if (starts || inEntry) { // an entry's continuation lines take part too
                        Matcher m = p.matcher(line);
                        StringBuilder sb = new StringBuilder();
                        int last = 0;
                        // Without states this stops after the first insertion. With states, done
                        // lives across all lines for this like, so each distinct suffix is
                        // inserted once in the whole file.
                        while (m.find() && (a.states() || done.isEmpty())) {
                            String states = a.states() ? m.group(1) : "";
                            if (done.add(states)) {
                                // The id goes right after the matched token and its suffix, with
                                // the suffix copied only in states mode. For example,
                                // "rose_bush:half=upper" becomes "rose_bush:half=upper
                                // minecraft:pitcher_plant:half=upper".
                                sb.append(line, last, m.end()).append(' ').append(a.ours()).append(states);
                                last = m.end();
                            }
                        }
                        if (last > 0) {
                            lines[i] = sb.append(line.substring(last)).toString();
                        }
                    }
                    // A continuation is only recognised from the line before ending in a
                    // backslash. The continuation line itself needn't carry the prefix.
                    inEntry = (starts || inEntry) && t.endsWith("\\");
                }
                if (!done.isEmpty()) {
                    added = true;
                    // Later ids it's like are tried only when this one wasn't listed anywhere.
                    break; // the first id it's like that the pack lists is enough
                }
            }
        }
        return added ? String.join("\n", lines) : null;
    }

    /** block.properties: BLOCKS added, and creaking_heart:active=... entries dropped; null if nothing changed. */
    static String patchBlockProperties(String src) {
        String s = addAlike(src, "block.", BLOCKS);
        String out = s == null ? src : s;
        // Only tokens after a space or tab are dropped, with or without "minecraft:".
        String tidy = out.replaceAll("[ \\t]+(?:minecraft:)?creaking_heart:active=\\w+", "");
        // Null only when neither the additions nor the tidy changed anything.
        return s == null && tidy.equals(out) ? null : tidy;
    }

    /**
     * item.properties: block states (id:state=value) dropped from the item. entries, an entry left empty commented
     * out, and ITEMS added; null if nothing changed.
     */
    static String patchItemProperties(String src) {
        String[] lines = src.split("\n", -1);
        boolean changed = false;
        boolean inEntry = false;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String t = line.trim();
            boolean starts = t.startsWith("item.") && t.contains("=");
            if (starts || inEntry) {
                int from = starts ? line.indexOf('=') + 1 : 0;
                String head = line.substring(0, from);
                String body = line.substring(from);
                // This drops tokens of the form id:state=value. For example, "stick
                // oak_log:axis=y" becomes "stick ", and the doubled spaces left behind are
                // collapsed.
                String tidy = body.replaceAll("(?<=^|\\s)[\\w:.-]+:[\\w]+=[\\w]+(?=\\s|$)", "")
                        .replaceAll("[ \\t]{2,}", " ");
                if (!tidy.equals(body)) {
                    // A first line left with no ids is commented out rather than kept as an empty
                    // entry. A continuation line is just left blank.
                    lines[i] = starts && tidy.isBlank() ? "# " + line.trim() : head + tidy;
                    changed = true;
                }
            }
            inEntry = (starts || inEntry) && t.endsWith("\\");
        }
        String out = String.join("\n", lines);
        // The additions are made to the tidied text, so their result already carries the tidy.
        String added = addAlike(out, "item.", ITEMS);
        if (added != null) {
            return added;
        }
        return changed ? out : null;
    }

    /**
     * Drops the options the pack's code doesn't define from its profiles and its screen and slider lists; null if
     * nothing changed. A profile's GTAO switch becomes the matching SHADER_AO choice where the pack has it.
     */
    static String patchMenus(String src, Set<String> defined) {
        String[] lines = src.split("\n", -1);
        boolean changed = false;
        boolean inMenu = false;
        Pattern bare = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
        Pattern flag = Pattern.compile("!?[A-Za-z_][A-Za-z0-9_]*");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String t = line.trim();
            if (t.startsWith("profile.") && t.contains("=")) {
                int from = line.indexOf('=') + 1;
                StringBuilder body = new StringBuilder();
                boolean fixed = false;
                // The split is zero-width at every whitespace boundary, so each space is its own
                // token and rejoining keeps the layout.
                for (String tok : line.substring(from).split("(?<=\\s)|(?=\\s)")) {
                    // "!NAME" turns an option off. Tokens like "SHADOW_RES=2048" or "profile.LOW"
                    // don't match and are kept.
                    if (flag.matcher(tok).matches()) {
                        boolean off = tok.startsWith("!");
                        String name = off ? tok.substring(1) : tok;
                        if (!defined.contains(name)) {
                            fixed = true;
                            // GTAO becomes SHADER_AO=SHADER_AO_GTAO and !GTAO becomes
                            // SHADER_AO_SSAO, but only when all three names are defined. Otherwise
                            // the token is just dropped.
                            if (name.equals("GTAO") && defined.contains("SHADER_AO") && defined.contains("SHADER_AO_GTAO")
                                    && defined.contains("SHADER_AO_SSAO")) {
                                body.append(off ? "SHADER_AO=SHADER_AO_SSAO" : "SHADER_AO=SHADER_AO_GTAO");
                            }
                            continue;
                        }
                    }
                    body.append(tok);
                }
                if (fixed) {
                    lines[i] = line.substring(0, from) + body.toString().replaceAll("[ \\t]{2,}", " ");
                    changed = true;
                }
            } else {
                boolean starts = (t.startsWith("screen") || t.startsWith("sliders")) && t.contains("=");
                if (starts || inMenu) {
                    int from = starts ? line.indexOf('=') + 1 : 0;
                    StringBuilder body = new StringBuilder();
                    boolean dropped = false;
                    for (String tok : line.substring(from).split("(?<=\\s)|(?=\\s)")) {
                        // Only bare identifiers can go. Tokens with brackets, angle brackets, '*'
                        // or a leading digit are kept as they are.
                        if (bare.matcher(tok).matches() && !defined.contains(tok)) {
                            dropped = true;
                        } else {
                            body.append(tok);
                        }
                    }
                    if (dropped) {
                        lines[i] = line.substring(0, from) + body.toString().replaceAll("[ \\t]{2,}", " ");
                        changed = true;
                    }
                }
                inMenu = (starts || inMenu) && t.endsWith("\\");
            }
        }
        return changed ? String.join("\n", lines) : null;
    }

    /** Every option a pack's code knows: toggles (#define, commented out or not) and const value sliders. */
    private static void collectOptions(String code, Set<String> into) {
        // A commented-out #define still counts, so options that are off by default aren't dropped
        // from the menus.
        Matcher m = Pattern.compile("(?m)^\\s*(?://\\s*)?#define\\s+([A-Za-z_][A-Za-z0-9_]*)").matcher(code);
        while (m.find()) {
            into.add(m.group(1));
        }
        // Only consts followed by a "// [" value list are sliders. Other consts aren't options.
        m = Pattern.compile("(?m)^\\s*const\\s+\\w+\\s+([A-Za-z_][A-Za-z0-9_]*)\\s*=[^;]*;\\s*//\\s*\\[")
                .matcher(code);
        while (m.find()) {
            into.add(m.group(1));
        }
    }

    private static boolean isCode(String name) {
        return name.contains("shaders/")
                && (name.endsWith(".glsl") || name.endsWith(".fsh") || name.endsWith(".vsh")
                || name.endsWith(".gsh") || name.endsWith(".csh") || name.endsWith(".tsh") || name.endsWith(".inc"));
    }

    private static boolean isExtra(String name) {
        // the property files that may be tidied or added to, and the sky program with Insanity's moon
        return name.endsWith("shaders/block.properties")
                || name.endsWith("shaders/item.properties")
                || name.endsWith("shaders/shaders.properties")
                || name.endsWith("shaders/dimension.properties")
                || name.endsWith("shaders/program/gbuffers_skytextured.glsl");
    }


    /**
     * Builds, in gameDir's shaderpacks folder, a copy of each known pack that's there, unless an up-to-date copy
     * exists. A pack that fails is logged and skipped.
     */
    public static void run(Path gameDir) {
        Path dir = gameDir.resolve("shaderpacks");
        for (Pack pack : PACKS) {
            try {
                run(dir, pack);
            } catch (Throwable t) {
                // Any throwable, errors too, is caught so one pack can't stop the others.
                System.out.println("[Static Hollow] Couldn't make " + pack.target() + ": " + t);
            }
        }
    }

    private static void run(Path dir, Pack pack) throws IOException {
        Path src = dir.resolve(pack.source());
        Path dst = dir.resolve(pack.target());
        if (!Files.isRegularFile(src)) {
            return;
        }
        // The stamp is the release's size and modification time, for example
        // "version=11\nsource=<bytes>/<millis>\n". Replacing the release with any other file
        // rebuilds the copy.
        String stamp = "version=" + VERSION + "\nsource=" + Files.size(src) + "/"
                + Files.getLastModifiedTime(src).toMillis() + "\n";
        // Settings are carried over before the up-to-date check, so they're copied even when the
        // copy itself needn't be rebuilt.
        copySettings(dir, pack);
        // The comparison works only because the stamp is the last thing in the patch note and
        // readStamp returns everything from "version=" on. The glow flag is written ahead of it,
        // so it never takes part.
        if (Files.isRegularFile(dst) && stamp.equals(readStamp(dst))) {
            return;
        }
        Path tmp = dir.resolve(pack.target() + ".tmp");
        boolean ok = build(pack, src, tmp, stamp);
        // The finished copy replaces the old one only after build returned. A copy is made even
        // when the plant files are left as released.
        Files.move(tmp, dst, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("[Static Hollow] Made " + pack.target()
                + (ok ? ": " + pack.source() + " with plants that sway as one piece."
                : ": " + pack.source() + "'s plant files weren't as expected, so its plants are as released."));
    }

    /** The pack's saved settings, carried over to the copy once - without Photon's WAVING_PLANTS setting. */
    private static void copySettings(Path dir, Pack pack) throws IOException {
        Path srcTxt = dir.resolve(pack.source() + ".txt");
        Path dstTxt = dir.resolve(pack.target() + ".txt");
        // Settings are copied only while the copy has none, so changes made to the copy's settings
        // are never overwritten.
        if (!Files.isRegularFile(dstTxt) && Files.isRegularFile(srcTxt)) {
            StringBuilder sb = new StringBuilder();
            for (String line : Files.readAllLines(srcTxt, StandardCharsets.UTF_8)) {
                // Without the line, the copy starts from the pack's default for that setting.
                if (pack == PHOTON && line.trim().startsWith("WAVING_PLANTS=")) {
                    continue;
                }
                sb.append(line).append('\n');
            }
            Files.writeString(dstTxt, sb.toString(), StandardCharsets.UTF_8);
        }
    }

    /** The version/source lines of the copy's patch note, or null if absent or unreadable. */
    private static String readStamp(Path zip) {
        try (ZipFile z = new ZipFile(zip.toFile())) {
            ZipEntry e = z.getEntry(MARK);
            if (e == null) {
                return null;
            }
            String text = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
            int i = text.indexOf("version=");
            // Everything before "version=" (the credit, the glow flag) is ignored.
            return i < 0 ? null : text.substring(i);
        } catch (IOException e) {
            return null;
        }
    }

    /** Appends id to the first line matching one of lines, tried in order; null if none matches. */
    private static String addTo(String src, String id, String... lines) {
        for (String line : lines) {
            // Each candidate is a regex matched against one whole line. The id is appended to the
            // end of the first candidate that matches.
            Matcher m = java.util.regex.Pattern.compile("(?m)^(" + line + ")$").matcher(src);
            if (m.find()) {
                return src.substring(0, m.end()) + " " + id + src.substring(m.end());
            }
        }
        return null;
    }

    /**
     * Photon's shaders.properties: glowing things (gbuffers_spidereyes) blended over what's behind them; null if
     * the pack already blends them or its line for them wasn't found once.
     */
    static String patchPhotonGlowBlend(String props) {
        // If the pack already blends this buffer, there's nothing to add.
        if (props.contains("blend.gbuffers_spidereyes.colortex13")) {
            return null;
        }
        return once(props, Pattern.compile("(?m)^blend\\.gbuffers_spidereyes[ \\t]*=[ \\t]*off[ \\t]*$"),
                "$0\n# Static Hollow patch: glowing things are blended over what's behind them, like the other"
                + " see-through things\n"
                + "blend.gbuffers_spidereyes.colortex13 = ONE ONE_MINUS_SRC_ALPHA ONE ONE_MINUS_SRC_ALPHA");
    }

    /**
     * Photon's translucent program: for glowing things, the fog's light is scaled by the glow's own alpha, so a
     * faint glow is only fogged as much as it covers; null if the fog line wasn't found once.
     */
    static String patchPhotonGlowFog(String src) {
        return once(src, loose("fragment_color.rgb = fragment_color.rgb * fog.a + fog.rgb;"),
                "#if defined PROGRAM_GBUFFERS_SPIDEREYES\n"
                + "    // Static Hollow patch: a faint glow is only fogged as much as it covers (blended, the"
                + " whole of the fog's\n"
                + "    // light would go on again with every layer)\n"
                + "    fragment_color.rgb = fragment_color.rgb * fog.a + fog.rgb * fragment_color.a;\n"
                + "#else\n    $0\n#endif");
    }

    /**
     * The mod's own dimension.properties for a pack that ships none: the Void drawn with the pack's End program
     * (or, with none, its Nether one), the Bloom with its Nether program (or, with none, its End one).
     */
    static String dimensionProperties(Set<String> folders) {
        boolean end = folders.contains("world1");
        boolean nether = folders.contains("world-1");
        StringBuilder sb = new StringBuilder(
                "# Static Hollow patch: the Void (zensalio:the_void) is drawn the way "
                        + (end ? "the End is - no daylight, the islands dimly lit from above.\n"
                        : "the Nether is - no sky, only its own fog.\n"));
        sb.append("# (1.27.0) and the Bloom (zensalio:the_bloom) the way ")
                .append(nether ? "the Nether is - no sky, only its own green fog.\n" : "the End is.\n");
        if (folders.contains("world0")) {
            sb.append("dimension.world0=minecraft:overworld *\n");
        }
        if (nether) {
            // The Void goes on the Nether line only when there's no End folder. The Bloom always
            // goes on the Nether line when there is one.
            sb.append("dimension.world-1=minecraft:the_nether").append(end ? "" : " zensalio:the_void").append(" zensalio:the_bloom").append("\n");
        }
        if (end) {
            // The Bloom goes on the End line only when there's no Nether folder.
            sb.append("dimension.world1=minecraft:the_end ").append("zensalio:the_void").append(nether ? "" : " zensalio:the_bloom").append("\n");
        }
        return sb.toString();
    }

    /**
     * A pack's own dimension.properties: the Void added to its End line (or its Nether one), the Bloom to its
     * Nether line (or its End one); null if nothing changed or the Void had no line to go on.
     */
    static String patchDimensionProperties(String src) {
        String out = src;
        if (!out.contains("zensalio:the_void")) {
            // The End line is tried before the Nether one for the Void.
            out = addTo(out, "zensalio:the_void", "dimension\\.world1\\s*=.*", "dimension\\.world-1\\s*=.*");
        }
        // If the Void found no line, out is null and the Bloom isn't tried.
        if (out != null && !out.contains("zensalio:the_bloom")) {
            String with = addTo(out, "zensalio:the_bloom", "dimension\\.world-1\\s*=.*", "dimension\\.world1\\s*=.*");
            out = with == null ? out : with;
        }
        return out == null || out.equals(src) ? null : out;
    }

    /**
     * Writes the copy of the pack at src to out, with its patch note and stamp. False if the plant files weren't
     * as expected, in which case they're copied as released.
     */
    static boolean build(Pack pack, Path src, Path out, String stamp) throws IOException {
        List<String> names = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        List<String> extraNames = new ArrayList<>();
        List<byte[]> extraDatas = new ArrayList<>();
        boolean ok = true;
        int plantCount = 0;
        try (ZipFile z = new ZipFile(src.toFile())) {
            // the options the pack's code defines, where its shaders.properties is, and its dimension folders
            Set<String> defined = new HashSet<>();
            String shadersDir = null;
            boolean hasDims = false;
            Set<String> worlds = new HashSet<>();
            Enumeration<? extends ZipEntry> en = z.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                // The first pass reads every code file before anything is patched. The menu tidy
                // needs the full option set, and zip entries come in no set order.
                if (!e.isDirectory() && isCode(e.getName())) {
                    collectOptions(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8), defined);
                }
                String n = e.getName();
                if (n.endsWith("shaders/shaders.properties")) {
                    // Any folder above shaders/ is kept. For example,
                    // "pack/shaders/shaders.properties" gives "pack/shaders/".
                    shadersDir = n.substring(0, n.length() - "shaders.properties".length());
                }
                if (n.endsWith("shaders/dimension.properties")) {
                    hasDims = true;
                }
            }
            if (shadersDir != null) {
                String dir = shadersDir;
                for (String w : new String[] { "world0", "world-1", "world1" }) {
                    if (z.stream().anyMatch(e2 -> e2.getName().startsWith(dir + w + "/"))) {
                        worlds.add(w);
                    }
                }
            }
            String glowProgram = shadersDir == null ? null : shadersDir + PHOTON_TRANSLUCENT;
            // the glow is patched only when both of its files take the patch
            boolean glows = false;
            if (pack == PHOTON && shadersDir != null) {
                ZipEntry pe = z.getEntry(shadersDir + "shaders.properties");
                ZipEntry te = z.getEntry(glowProgram);
                if (pe != null && te != null) {
                    String props = new String(z.getInputStream(pe).readAllBytes(), StandardCharsets.UTF_8);
                    // This repeats the second pass's menu tidy and blend on the same text. glows
                    // is true only when both glow patches are sure to succeed, so the fog patch
                    // applied again below can't return null.
                    String menus = defined.size() > 50 ? patchMenus(props, defined) : null;
                    glows = patchPhotonGlowBlend(menus != null ? menus : props) != null
                            && patchPhotonGlowFog(new String(z.getInputStream(te).readAllBytes(),
                            StandardCharsets.UTF_8)) != null;
                }
            }
            Enumeration<? extends ZipEntry> en1 = z.entries();
            while (en1.hasMoreElements()) {
                ZipEntry e = en1.nextElement();
                String name = e.getName();
                boolean plant = isPlantFile(pack, name);
                // The exact name is needed here, because glowProgram already holds the folder
                // prefix.
                boolean glowFile = glows && name.equals(glowProgram);
                if (!e.isDirectory() && (plant || glowFile || isExtra(name))) {
                    String text = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    if (glowFile) {
                        extraNames.add(name);
                        extraDatas.add(patchPhotonGlowFog(text).getBytes(StandardCharsets.UTF_8));
                        continue;
                    }
                    if (!plant) {
                        // menus are only tidied when the pack's code gave a sizeable option list
                        String p = name.endsWith(INSANITY_SKY)
                                ? pack == INSANITY ? patchInsanityMoon(text) : null
                                : name.endsWith("shaders/dimension.properties") ? patchDimensionProperties(text)
                                : name.endsWith("block.properties") ? patchBlockProperties(text)
                                : name.endsWith("item.properties") ? patchItemProperties(text)
                                : defined.size() > 50 ? patchMenus(text, defined) : null;
                        // The blend goes on top of the menu tidy of the same file.
                        if (glows && name.equals(shadersDir + "shaders.properties")) {
                            p = patchPhotonGlowBlend(p != null ? p : text);
                        }
                        if (p != null) {
                            extraNames.add(name);
                            extraDatas.add(p.getBytes(StandardCharsets.UTF_8));
                        }
                        continue;
                    }
                    String p = plantPatch(pack, name, text);
                    if (p == null) {
                        // Other plant patches are still collected, but none of them is written.
                        ok = false;
                        continue;
                    }
                    names.add(name);
                    datas.add(p.getBytes(StandardCharsets.UTF_8));
                    plantCount++;
                }
            }
            // The count also catches a plant file missing from the zip, or two entries ending with
            // the same path; either makes the plants go as released.
            ok &= plantCount == pack.plantFiles().length;
            try (OutputStream fo = Files.newOutputStream(out); ZipOutputStream zo = new ZipOutputStream(fo)) {
                Enumeration<? extends ZipEntry> en2 = z.entries();
                while (en2.hasMoreElements()) {
                    ZipEntry e = en2.nextElement();
                    // The release's own patch note, if it has one, is skipped so the copy carries
                    // exactly one.
                    if (e.getName().equals(MARK)) {
                        continue;
                    }
                    // Entries are made anew from the name only. Directory entries get no data.
                    zo.putNextEntry(new ZipEntry(e.getName()));
                    int k = names.indexOf(e.getName());
                    int b = extraNames.indexOf(e.getName());
                    // Plant patches are written only when every plant file took its patch. A pack
                    // never gets the sway code without the at_midBlock attribute it reads, or the
                    // other way round.
                    if (ok && k >= 0) {
                        zo.write(datas.get(k));
                    } else if (b >= 0) {
                        zo.write(extraDatas.get(b));
                    } else if (!e.isDirectory()) {
                        try (InputStream in = z.getInputStream(e)) {
                            in.transferTo(zo);
                        }
                    }
                    zo.closeEntry();
                }
                // A dimension.properties is made only when the pack ships none and has an End or
                // Nether folder to point at. A pack's own file is patched in the loop above
                // instead.
                if (shadersDir != null && !hasDims && (worlds.contains("world1") || worlds.contains("world-1"))) {
                    zo.putNextEntry(new ZipEntry(shadersDir + "dimension.properties"));
                    zo.write(dimensionProperties(worlds).getBytes(StandardCharsets.UTF_8));
                    zo.closeEntry();
                }
                zo.putNextEntry(new ZipEntry(MARK));
                ByteArrayOutputStream note = new ByteArrayOutputStream();
                note.writeBytes((pack.credit() + ", copied from " + pack.source()
                        + " on this computer by the Static Hollow mod,\nfor personal use, with these changes:\n" + (ok
                        ? "- grass and flowers sway as one piece (worked out at each plant's centre, not at every corner), so a flower\n  no longer splits into two that slide about ("
                        + String.join(", ", pack.plantFiles()).replace("shaders/", "") + ");\n"
                        : "- (the plants are as released: this pack's plant files weren't as expected);\n")
                        + "- Static Hollow's garden blocks, and newer vanilla blocks the pack doesn't list yet, added to shaders/block.properties\n  (and item.properties) beside the blocks they're like;\n- slips Iris warns about tidied (menu entries for options the pack doesn't have, block states on items);\n- Static Hollow's Void drawn with the pack's End program (or, with none, its Nether one) (shaders/dimension.properties),\n  not a daylight sky;\n"
                        + (pack == INSANITY
                        ? "- the moon drawn at 1.5 times its texture's brightness instead of 4 (it blew out to a white glow).\n"
                        : "")
                        + (glows
                        ? "- glowing things (gbuffers_spidereyes) blended over what's behind them, and a faint glow only fogged as much as\n  it covers (shaders.properties, program/gbuffers_all_translucent.fsh).\n"
                        : "")
                        + "Everything else is the pack as released. Don't share or upload this copy - get the pack itself from its own page.\n\n")
                        .getBytes(StandardCharsets.UTF_8));
                if (glows) {
                    note.writeBytes((SOFT_GLOW_FLAG + "\n").getBytes(StandardCharsets.UTF_8));
                }
                // The stamp must stay last: readStamp compares from "version=" to the end of the
                // note, so anything written after it would force a rebuild on every run.
                note.writeBytes(stamp.getBytes(StandardCharsets.UTF_8));
                zo.write(note.toByteArray());
                zo.closeEntry();
            }
        }
        return ok;
    }

    public static void main(String[] args) {
        run(Path.of(args[0]));
    }

}

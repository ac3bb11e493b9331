package net.zensalio.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.worldgen.HollowStructures;
import net.zensalio.worldgen.LaboratorySite;
import net.zensalio.worldgen.RosemontSite;
import net.zensalio.worldgen.ShelterSite;

/**
 * Tells where each named place is: the fixed structures, the generated sites, the nests, the
 * Great Bloom, the arenas and the ending sites. Known positions come as a clickable /tp
 * suggestion with distance and direction; unknown ones as a note saying why.
 */
public final class SiteLocator {

    private SiteLocator() {
    }

    /** Everything this will answer for. */
    public static final List<String> NAMES = List.of(
            "gardens", "mansion", "breach_altar", "cathedral", "altar",
            "rosemont", "laboratory", "shelter",
            "nests", "great_bloom",
            "arena", "stomach", "uplink", "capacitor_works",
            "soul_well", "ashford_plant", "meridian_lab", "blackwater_station"
    );

    /** One named place it can answer for, wherever it is to be found. */
    private record Place(String name, ResourceKey<Level> dim, BlockPos at, String note) {
    }

    /** An overworld place, with the note to show while its position isn't known yet. */
    private static Place known(String name, BlockPos at, String notYet) {
        return new Place(name, Level.OVERWORLD, at, at == null ? notYet : null);
    }

    /**
     * With a name that isn't one of NAMES, this returns an empty list, which describe() reports as
     * no such place.
     */
    private static List<Place> places(MinecraftServer server, String only) {
        ServerLevel overworld = server.overworld();
        List<Place> out = new ArrayList<>();

        // Fixed structures: where one was built, else where the picker has placed it
        Map<String, HollowStructures.SiteKind> kinds = new LinkedHashMap<>();
        kinds.put("gardens", HollowStructures.SiteKind.GARDENS);
        kinds.put("mansion", HollowStructures.SiteKind.MANSION);
        kinds.put("breach_altar", HollowStructures.SiteKind.BREACH_ALTAR);
        kinds.put("cathedral", HollowStructures.SiteKind.CATHEDRAL);
        kinds.put("altar", HollowStructures.SiteKind.ALTAR);
        for (Map.Entry<String, HollowStructures.SiteKind> e : kinds.entrySet()) {
            if (only != null && !only.equals(e.getKey())) continue;
            BlockPos b = HauntState.getBuilt(e.getValue().id);
            // The built position wins. The picker's guess is used only when nothing was built and
            // the overworld exists.
            if (b == null && overworld != null) b = HollowStructures.siteIfKnown(overworld, e.getValue());
            out.add(known(e.getKey(), b, "still being worked out - try again in a moment"));
        }

        boolean flesh = FleshSpread.awake();

        // Generated sites, known once their origin is set
        if (only == null || only.equals("rosemont")) {
            // The note depends on whether the Flesh is awake. Before that, it tells what the site
            // waits for.
            out.add(known("rosemont", RosemontSite.origin(), flesh ? "its ground is being chosen" : "it comes when the Flesh wakes"));
        }
        if (only == null || only.equals("laboratory")) {
            out.add(known("laboratory", LaboratorySite.origin(), flesh ? "its ground is being chosen" : "it comes after Rosemont"));
        }
        if (only == null || only.equals("shelter")) {
            out.add(known("shelter", ShelterSite.origin(), flesh ? "its ground is being chosen" : "it comes after the Laboratory"));
        }

        // The nests: one line for each that is standing
        if (only == null || only.equals("nests")) {
            java.util.List<Integer> standing = NestEvents.standing();
            if (standing.isEmpty()) {
                // With no nest standing, a single line explains why instead of the list coming out
                // empty.
                out.add(new Place("nests", Level.OVERWORLD, null, "none standing (they form near you, in the Flesh)"));
            }
            for (int i : standing) {
                out.add(new Place("nest " + i, Level.OVERWORLD, NestEvents.at(i), null));
            }
        }

        // The Great Bloom: beside the gardens once risen, and the fixed column down in the green
        if (only == null || only.equals("great_bloom")) {
            BlockPos gardenOrigin = GardenEvents.origin();
            boolean up = BloomEvents.risen();
            // The gardens bloom sits 40 blocks south (+z) of the garden origin, so an origin of
            // 100 64 200 gives 100 64 240. "not known" means it has risen but the origin isn't
            // set.
            out.add(new Place("great_bloom (gardens)", Level.OVERWORLD, up && gardenOrigin != null ? gardenOrigin.offset(0, 0, 40) : null,
                    up ? "not known" : "it hasn't come up"));
            // Always listed, at a fixed position in its own dimension.
            out.add(new Place("great_bloom (down in the green)", BloomEvents.BLOOM, BloomEvents.DEEP, null));
        }

        if (only == null || only.equals("arena")) {
            out.add(known("arena", DeviceEvents.arena(), "the Gardener hasn't been given back yet"));
        }
        for (net.zensalio.worldgen.EndSite.Kind k : net.zensalio.worldgen.EndSite.Kind.values()) {
            if (only == null || only.equals(k.id)) {
                out.add(known(k.id, k.origin(),
                        !k.woken() ? "it wakes when the orbital railgun is built"
                                : (net.zensalio.event.EndingSites.open() ? "its ground is being chosen" : "it wakes when the Bloom changes")));
            }
        }
        if (only == null || only.equals("stomach")) {
            BlockPos stomachPos = overworld == null ? null : BloomStomach.built(overworld);
            out.add(known("stomach", stomachPos, "it hasn't swallowed anyone yet"));
        }

        return out;
    }

    /** Lines to send: {@code only} null for every place, or one of {@link #NAMES}. */
    public static List<Component> describe(MinecraftServer server, Vec3 from, ResourceKey<Level> fromDim, String only) {
        List<Component> lines = new ArrayList<>();
        List<Place> ps = places(server, only);
        if (ps.isEmpty()) {
            lines.add(Component.literal("No such place. Places: " + String.join(", ", NAMES)).withStyle(ChatFormatting.RED));
            return lines;
        }

        for (Place p : ps) {
            MutableComponent line = Component.literal(p.name + ": ").withStyle(ChatFormatting.DARK_RED);
            if (p.at == null) {
                line.append(Component.literal(p.note).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            } else {
                String where = p.at.getX() + " " + p.at.getY() + " " + p.at.getZ();
                // Other dimensions show their path with underscores as spaces. The overworld shows
                // nothing.
                String dimName = p.dim == Level.OVERWORLD ? "" : " (" + p.dim.identifier().getPath().replace('_', ' ') + ")";

                MutableComponent coords = Component.literal("[" + where + "]" + dimName).withStyle(s -> s
                        .withColor(ChatFormatting.GREEN)
                        // Suggests the /tp rather than running it
                        .withClickEvent(new net.minecraft.network.chat.ClickEvent.SuggestCommand(
                                p.dim == Level.OVERWORLD ? "/tp @s " + where
                                        : "/execute in " + p.dim.identifier() + " run tp @s " + where))
                        .withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(
                                Component.literal("Click to fill in a /tp there"))));
                line.append(coords);

                // Distance and direction are shown only when the player is in the same dimension
                // as the place.
                if (from != null && fromDim == p.dim) {
                    // The +0.5 aims at the block's centre. The distance is horizontal only, so
                    // height is ignored. From x 0, a place at x 10 gives dx 10.5.
                    double dx = p.at.getX() + 0.5 - from.x, dz = p.at.getZ() + 0.5 - from.z;
                    int dist = (int) Math.round(Math.hypot(dx, dz));
                    line.append(Component.literal("  " + dist + " blocks " + compass(dx, dz)).withStyle(ChatFormatting.GRAY));
                }
            }
            lines.add(line);
        }
        return lines;
    }

    /** Eight-point compass direction of an offset, with north towards -z. */
    private static String compass(double dx, double dz) {
        // Under one block on both axes this answers "here", which also keeps atan2 from seeing 0,
        // 0.
        if (Math.abs(dx) < 1 && Math.abs(dz) < 1) return "here";
        // Angle 0 is north (−z) and 90 is east (+x). For example, dx 5 and dz 0 give 90, which is
        // east.
        double a = Math.toDegrees(Math.atan2(dx, -dz));
        String[] dirs = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
        // Rounding centres each 45° sector on its direction, and floorMod folds negative angles
        // round. For example, −90 gives −2, which becomes 6, which is west.
        return dirs[Math.floorMod(Math.round(a / 45.0), 8)];
    }
}

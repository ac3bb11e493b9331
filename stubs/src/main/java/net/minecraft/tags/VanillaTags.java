// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.tags;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The vanilla tags the mod names, bound by the ids of the vanilla entries (there is no tag data here). */
public final class VanillaTags {
    private static final Set<String> DIRT = Set.of("dirt", "coarse_dirt", "rooted_dirt", "podzol", "mycelium", "grass_block",
            "moss_block", "pale_moss_block", "mud", "muddy_mangrove_roots");
    private static final Set<String> SMALL_FLOWERS = Set.of("dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley",
            "wither_rose", "torchflower", "open_eyeblossom", "closed_eyeblossom");
    private static final Map<TagKey<?>, Predicate<String>> RULES = new LinkedHashMap<>();

    static {
        rule(BlockTags.LEAVES, p -> p.endsWith("_leaves"));
        rule(BlockTags.LOGS, p -> p.endsWith("_log") || p.endsWith("_wood") || p.matches("(stripped_)?(crimson|warped)_(stem|hyphae)"));
        rule(BlockTags.OVERWORLD_NATURAL_LOGS, p -> p.endsWith("_log") && !p.startsWith("stripped_") && !p.startsWith("crimson") && !p.startsWith("warped"));
        rule(BlockTags.DIRT, DIRT::contains);
        rule(BlockTags.SUBSTRATE_OVERWORLD, DIRT::contains);
        rule(BlockTags.SUPPORTS_VEGETATION, p -> DIRT.contains(p) || p.equals("farmland"));
        rule(BlockTags.GRASS_BLOCKS, p -> p.equals("grass_block"));
        rule(BlockTags.MOSS_BLOCKS, p -> p.endsWith("moss_block"));
        rule(BlockTags.MUD, p -> p.equals("mud"));
        rule(BlockTags.SMALL_FLOWERS, SMALL_FLOWERS::contains);
        rule(BlockTags.FLOWERS, p -> SMALL_FLOWERS.contains(p) || List.of("sunflower", "lilac", "rose_bush", "peony", "pitcher_plant", "flowering_azalea", "spore_blossom").contains(p));
        rule(BlockTags.SAND, p -> p.equals("sand") || p.equals("red_sand") || p.equals("suspicious_sand"));
        rule(BlockTags.SAPLINGS, p -> p.endsWith("_sapling") || p.endsWith("_propagule") || p.endsWith("azalea"));
        rule(BlockTags.WOOL, p -> p.endsWith("_wool"));
        rule(BlockTags.WOOL_CARPETS, p -> p.endsWith("_carpet") && !p.contains("moss"));
        rule(BlockTags.BASE_STONE_OVERWORLD, p -> List.of("stone", "granite", "diorite", "andesite", "tuff", "deepslate").contains(p));
        rule(BlockTags.IMPERMEABLE, p -> p.endsWith("glass") || p.equals("tinted_glass"));
        rule(BlockTags.TERRACOTTA, p -> p.endsWith("terracotta") && !p.contains("glazed"));
        rule(BlockTags.REPLACEABLE_BY_TREES, p -> p.endsWith("_leaves") || List.of("short_grass", "tall_grass", "fern", "large_fern", "vine", "dead_bush", "snow").contains(p));
        rule(BlockTags.CROPS, p -> List.of("wheat", "carrots", "potatoes", "beetroots", "melon_stem", "pumpkin_stem", "torchflower_crop", "pitcher_crop").contains(p));
        rule(BlockTags.PLANKS, p -> p.endsWith("_planks"));
        rule(BlockTags.SNOW, p -> p.equals("snow") || p.equals("snow_block") || p.equals("powder_snow"));
        rule(BlockTags.STONE_BRICKS, p -> p.endsWith("stone_bricks") && !p.contains("end") && !p.contains("infested"));
        rule(BlockTags.CONCRETE, p -> p.endsWith("_concrete"));
        rule(BlockTags.LIGHTNING_RODS, p -> p.endsWith("lightning_rod"));
        rule(BlockTags.FENCES, p -> p.endsWith("_fence"));
        rule(BlockTags.WALLS, p -> p.endsWith("_wall"));
        rule(BlockTags.BEDS, p -> p.endsWith("_bed"));
        rule(BlockTags.CANDLES, p -> p.endsWith("candle"));
        rule(BlockTags.INCORRECT_FOR_IRON_TOOL, p -> List.of("obsidian", "crying_obsidian", "netherite_block", "respawn_anchor", "ancient_debris").contains(p));
        rule(ConventionalBlockTags.GLASS_BLOCKS, p -> p.endsWith("glass"));
        rule(ConventionalBlockTags.GLASS_PANES, p -> p.endsWith("glass_pane"));
        rule(ItemTags.AXES, p -> p.endsWith("_axe"));
        rule(ItemTags.HARNESSES, p -> p.endsWith("_harness"));
        rule(FluidTags.WATER, p -> p.equals("water") || p.equals("flowing_water"));
        rule(EntityTypeTags.UNDEAD, p -> List.of("zombie", "husk", "drowned", "skeleton", "stray", "bogged", "wither_skeleton", "wither",
                "zombie_villager", "zombified_piglin", "zoglin", "phantom", "skeleton_horse", "zombie_horse").contains(p));
    }

    private VanillaTags() {
    }

    private static void rule(TagKey<?> tag, Predicate<String> rule) {
        RULES.put(tag, rule);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void bind() {
        // Members are found by testing the path of each minecraft-namespace id against the tag's
        // rule, not read from vanilla's tag files. So an entry of another namespace is never a
        // member, and a tag can differ from the game's: Minecraft's FLOWERS also holds
        // pink_petals, which no rule here matches.
        RULES.forEach((tag, rule) -> {
            Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(tag.registry().identifier());
            if (!(registry instanceof MappedRegistry mapped)) return;
            List<Object> members = new java.util.ArrayList<>();
            mapped.listElements().forEach(o -> {
                var ref = (net.minecraft.core.Holder.Reference<?>) o;
                if (ref.key().identifier().getNamespace().equals("minecraft") && rule.test(ref.key().identifier().getPath())) members.add(ref.value());
            });
            mapped.bindTag((TagKey) tag, members);
        });
    }
}

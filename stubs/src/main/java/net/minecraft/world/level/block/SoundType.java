// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** The sounds a block makes; each named type is one shared instance. */
public class SoundType {
    public static final SoundType AMETHYST = of("amethyst");
    public static final SoundType AMETHYST_CLUSTER = of("amethyst_cluster");
    public static final SoundType ANVIL = of("anvil");
    public static final SoundType AZALEA_LEAVES = of("azalea_leaves");
    public static final SoundType BAMBOO_WOOD = of("bamboo_wood");
    public static final SoundType BASALT = of("basalt");
    public static final SoundType BIG_DRIPLEAF = of("big_dripleaf");
    public static final SoundType BONE_BLOCK = of("bone_block");
    public static final SoundType CALCITE = of("calcite");
    public static final SoundType CHAIN = of("chain");
    public static final SoundType CHERRY_WOOD = of("cherry_wood");
    public static final SoundType COPPER = of("copper");
    public static final SoundType CROP = of("crop");
    public static final SoundType DECORATED_POT = of("decorated_pot");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType DEEPSLATE_BRICKS = of("deepslate_bricks");
    public static final SoundType DEEPSLATE_TILES = of("deepslate_tiles");
    public static final SoundType DRIPSTONE_BLOCK = of("dripstone_block");
    public static final SoundType EMPTY = of("empty");
    public static final SoundType GLASS = of("glass");
    public static final SoundType GRASS = of("grass");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType HANGING_ROOTS = of("hanging_roots");
    public static final SoundType HONEY_BLOCK = of("honey_block");
    public static final SoundType IRON = of("iron");
    public static final SoundType LADDER = of("ladder");
    public static final SoundType LANTERN = of("lantern");
    public static final SoundType LODESTONE = of("lodestone");
    public static final SoundType METAL = of("metal");
    public static final SoundType MOSS = of("moss");
    public static final SoundType MOSS_CARPET = of("moss_carpet");
    public static final SoundType MUD = of("mud");
    public static final SoundType MUD_BRICKS = of("mud_bricks");
    public static final SoundType NETHERITE_BLOCK = of("netherite_block");
    public static final SoundType NETHER_BRICKS = of("nether_bricks");
    public static final SoundType NETHER_WOOD = of("nether_wood");
    public static final SoundType NYLIUM = of("nylium");
    public static final SoundType PACKED_MUD = of("packed_mud");
    public static final SoundType POLISHED_DEEPSLATE = of("polished_deepslate");
    public static final SoundType POWDER_SNOW = of("powder_snow");
    public static final SoundType ROOTED_DIRT = of("rooted_dirt");
    public static final SoundType ROOTS = of("roots");
    public static final SoundType SAND = of("sand");
    public static final SoundType SCAFFOLDING = of("scaffolding");
    public static final SoundType SLIME_BLOCK = of("slime_block");
    public static final SoundType SNOW = of("snow");
    public static final SoundType SOUL_SAND = of("soul_sand");
    public static final SoundType SOUL_SOIL = of("soul_soil");
    public static final SoundType SPORE_BLOSSOM = of("spore_blossom");
    public static final SoundType STEM = of("stem");
    public static final SoundType STONE = of("stone");
    public static final SoundType SWEET_BERRY_BUSH = of("sweet_berry_bush");
    public static final SoundType TUFF = of("tuff");
    public static final SoundType VINE = of("vine");
    public static final SoundType WEEPING_VINES = of("weeping_vines");
    public static final SoundType WET_GRASS = of("wet_grass");
    public static final SoundType WOOD = of("wood");
    public static final SoundType WOOL = of("wool");

    private final float volume, pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch;
        this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, event(name, "break"), event(name, "step"), event(name, "place"), event(name, "hit"), event(name, "fall"));
    }
    private static SoundEvent event(String name, String what) { return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + "." + what)); }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
    public SoundEvent getFallSound() { return fallSound; }
}

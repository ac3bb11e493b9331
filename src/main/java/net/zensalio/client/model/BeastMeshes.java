/*
 * Supplies layer definitions for vanilla creatures from named bone lists. Each factory passes a
 * bone table to CreatureMeshes.layer, and the tables are built by CreatureMeshes.bones from
 * space-separated text in which name<parent lists a bone together with its parent. The tables are
 * static finals filled during class initialisation, so they are ready before any factory can be
 * called from outside, even though they are declared below the factories. Every factory passes
 * true as layer's second argument except ender_dragon, which passes false. Several creatures share
 * identical bone text, and creeper_armor and wither_armor reuse the creeper and wither tables
 * outright.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.builders.LayerDefinition;

import static net.zensalio.client.model.CreatureMeshes.bones;
import static net.zensalio.client.model.CreatureMeshes.layer;

/**
 * Placeholder meshes of the hollowed vanilla beasts: one small cube per bone their animators look up.
 */
public final class BeastMeshes {
    /**
     * Holds only static factories and tables, so it is never instantiated.
     */
    private BeastMeshes() {
    }

    /**
     * VEX_BONES has exactly the same text as ALLAY_BONES, but it is its own constant, so editing
     * one leaves the other as it is.
     */
    public static LayerDefinition allay() {
        return layer(ALLAY_BONES, true);
    }

    public static LayerDefinition armadillo() {
        return layer(ARMADILLO_BONES, true);
    }

    public static LayerDefinition axolotl() {
        return layer(AXOLOTL_BONES, true);
    }

    public static LayerDefinition bat() {
        return layer(BAT_BONES, true);
    }

    public static LayerDefinition bee() {
        return layer(BEE_BONES, true);
    }

    public static LayerDefinition blaze() {
        return layer(BLAZE_BONES, true);
    }

    public static LayerDefinition breeze() {
        return layer(BREEZE_BONES, true);
    }

    public static LayerDefinition camel() {
        return layer(CAMEL_BONES, true);
    }

    public static LayerDefinition cat() {
        return layer(CAT_BONES, true);
    }

    public static LayerDefinition chicken() {
        return layer(CHICKEN_BONES, true);
    }

    public static LayerDefinition cod() {
        return layer(COD_BONES, true);
    }

    public static LayerDefinition copper_golem() {
        return layer(COPPER_GOLEM_BONES, true);
    }

    public static LayerDefinition cow() {
        return layer(COW_BONES, true);
    }

    public static LayerDefinition creaking() {
        return layer(CREAKING_BONES, true);
    }

    public static LayerDefinition creeper() {
        return layer(CREEPER_BONES, true);
    }

    /**
     * Passes the very same CREEPER_BONES as creeper(), so any edit to that table changes both
     * layers.
     */
    public static LayerDefinition creeper_armor() {
        return layer(CREEPER_BONES, true);
    }

    public static LayerDefinition dolphin() {
        return layer(DOLPHIN_BONES, true);
    }

    public static LayerDefinition donkey() {
        return layer(DONKEY_BONES, true);
    }

    /**
     * The only list written inline. It is parsed again on every call rather than held in a
     * constant. head and body hang from root, a name never listed as a bone of its own. Each wing
     * tip sits two levels below body, through its wing. It is also the only layer built with
     * false.
     */
    public static LayerDefinition ender_dragon() {
        return layer(bones("head<root jaw<head body<root left_wing<body left_wing_tip<left_wing "
                + "right_wing<body right_wing_tip<right_wing"), false);
    }

    public static LayerDefinition endermite() {
        return layer(ENDERMITE_BONES, true);
    }

    public static LayerDefinition fox() {
        return layer(FOX_BONES, true);
    }

    public static LayerDefinition frog() {
        return layer(FROG_BONES, true);
    }

    public static LayerDefinition ghast() {
        return layer(GHAST_BONES, true);
    }

    /**
     * GLOW_SQUID_BONES and SQUID_BONES have identical text, held in separate constants.
     */
    public static LayerDefinition glow_squid() {
        return layer(GLOW_SQUID_BONES, true);
    }

    public static LayerDefinition goat() {
        return layer(GOAT_BONES, true);
    }

    public static LayerDefinition guardian() {
        return layer(GUARDIAN_BONES, true);
    }

    /**
     * Same three bones as ghast(), from a separate constant with identical text.
     */
    public static LayerDefinition happy_ghast() {
        return layer(HAPPY_GHAST_BONES, true);
    }

    public static LayerDefinition hoglin() {
        return layer(HOGLIN_BONES, true);
    }

    /**
     * HORSE_BONES has the same text as the donkey, mule, skeleton-horse and zombie-horse tables.
     */
    public static LayerDefinition horse() {
        return layer(HORSE_BONES, true);
    }

    /**
     * ILLAGER_BONES has the same text as the piglin, skeleton, witch, zombie and zombie-villager
     * tables.
     */
    public static LayerDefinition illager() {
        return layer(ILLAGER_BONES, true);
    }

    public static LayerDefinition iron_golem() {
        return layer(IRON_GOLEM_BONES, true);
    }

    public static LayerDefinition llama() {
        return layer(LLAMA_BONES, true);
    }

    public static LayerDefinition magma_cube() {
        return layer(MAGMA_CUBE_BONES, true);
    }

    public static LayerDefinition mooshroom() {
        return layer(MOOSHROOM_BONES, true);
    }

    public static LayerDefinition mule() {
        return layer(MULE_BONES, true);
    }

    public static LayerDefinition nautilus() {
        return layer(NAUTILUS_BONES, true);
    }

    public static LayerDefinition ocelot() {
        return layer(OCELOT_BONES, true);
    }

    public static LayerDefinition panda() {
        return layer(PANDA_BONES, true);
    }

    public static LayerDefinition parrot() {
        return layer(PARROT_BONES, true);
    }

    public static LayerDefinition phantom() {
        return layer(PHANTOM_BONES, true);
    }

    public static LayerDefinition pig() {
        return layer(PIG_BONES, true);
    }

    public static LayerDefinition piglin() {
        return layer(PIGLIN_BONES, true);
    }

    public static LayerDefinition polar_bear() {
        return layer(POLAR_BEAR_BONES, true);
    }

    public static LayerDefinition pufferfish() {
        return layer(PUFFERFISH_BONES, true);
    }

    public static LayerDefinition rabbit() {
        return layer(RABBIT_BONES, true);
    }

    public static LayerDefinition ravager() {
        return layer(RAVAGER_BONES, true);
    }

    public static LayerDefinition salmon() {
        return layer(SALMON_BONES, true);
    }

    public static LayerDefinition sheep() {
        return layer(SHEEP_BONES, true);
    }

    public static LayerDefinition shulker() {
        return layer(SHULKER_BONES, true);
    }

    public static LayerDefinition silverfish() {
        return layer(SILVERFISH_BONES, true);
    }

    public static LayerDefinition skeleton() {
        return layer(SKELETON_BONES, true);
    }

    public static LayerDefinition skeleton_horse() {
        return layer(SKELETON_HORSE_BONES, true);
    }

    public static LayerDefinition slime() {
        return layer(SLIME_BONES, true);
    }

    public static LayerDefinition sniffer() {
        return layer(SNIFFER_BONES, true);
    }

    public static LayerDefinition snow_golem() {
        return layer(SNOW_GOLEM_BONES, true);
    }

    public static LayerDefinition spider() {
        return layer(SPIDER_BONES, true);
    }

    public static LayerDefinition squid() {
        return layer(SQUID_BONES, true);
    }

    public static LayerDefinition strider() {
        return layer(STRIDER_BONES, true);
    }

    /**
     * Same text as SLIME_BONES: body, core, jaw and torso, none with a parent.
     */
    public static LayerDefinition sulfur_cube() {
        return layer(SULFUR_CUBE_BONES, true);
    }

    public static LayerDefinition tadpole() {
        return layer(TADPOLE_BONES, true);
    }

    /**
     * TROPICAL_A_BONES and TROPICAL_B_BONES both repeat the cod, salmon and tadpole text word for
     * word.
     */
    public static LayerDefinition tropical_a() {
        return layer(TROPICAL_A_BONES, true);
    }

    public static LayerDefinition tropical_b() {
        return layer(TROPICAL_B_BONES, true);
    }

    public static LayerDefinition turtle() {
        return layer(TURTLE_BONES, true);
    }

    public static LayerDefinition vex() {
        return layer(VEX_BONES, true);
    }

    public static LayerDefinition villager() {
        return layer(VILLAGER_BONES, true);
    }

    /**
     * Built from text identical to VILLAGER_BONES.
     */
    public static LayerDefinition wandering_trader() {
        return layer(WANDERING_TRADER_BONES, true);
    }

    public static LayerDefinition warden() {
        return layer(WARDEN_BONES, true);
    }

    public static LayerDefinition witch() {
        return layer(WITCH_BONES, true);
    }

    public static LayerDefinition wither() {
        return layer(WITHER_BONES, true);
    }

    /**
     * Reuses WITHER_BONES itself, like wither(), so the two layers cannot drift apart.
     */
    public static LayerDefinition wither_armor() {
        return layer(WITHER_BONES, true);
    }

    public static LayerDefinition wolf() {
        return layer(WOLF_BONES, true);
    }

    public static LayerDefinition zombie() {
        return layer(ZOMBIE_BONES, true);
    }

    public static LayerDefinition zombie_horse() {
        return layer(ZOMBIE_HORSE_BONES, true);
    }

    public static LayerDefinition zombie_villager() {
        return layer(ZOMBIE_VILLAGER_BONES, true);
    }

    // The bones the animators and renderers look up, each with its parent.

    public static final String[][] ALLAY_BONES = bones(
            "torso arm_l<torso arm_r<torso body head<torso jaw<head root wing_l<torso wing_r<torso " +
            "x_wisp");
    /**
     * Same text as the hoglin, panda, polar bear, ravager and sheep tables: 21 bones. Each leg is
     * a chain, for example hoof_bl<shin_bl<leg_bl<body, so each hoof is three levels below body.
     * Each fragment ends in a space before the +; without it, "shin_bl<leg_bl" and
     * "hoof_bl<shin_bl" would join into the single token "shin_bl<leg_blhoof_bl<shin_bl".
     */
    public static final String[][] ARMADILLO_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body x_tail");
    /**
     * 13 bones. The gills and tail_fin are listed bare, with no parent given, unlike tail<body.
     */
    public static final String[][] AXOLOTL_BONES = bones(
            "body gills_l gills_r gills_top torso head<torso jaw<head leg_bl<body leg_br<body " +
            "leg_fl<body leg_fr<body tail<body tail_fin");
    /**
     * The wings hang from torso, but wing_tip_l and wing_tip_r are listed bare rather than under
     * their wings.
     */
    public static final String[][] BAT_BONES = bones(
            "body torso head<torso ear_l<head ear_r<head jaw<head wing_l<torso wing_r<torso " +
            "wing_tip_l wing_tip_r");
    /**
     * Nine bones; only the two wings are given a parent.
     */
    public static final String[][] BEE_BONES = bones(
            "antenna_l antenna_r body bone jaw stinger torso wing_l<torso wing_r<torso");
    /**
     * Sixteen bones. The twelve rods are listed in name order, so rod_10 and rod_11 come right
     * after rod_1.
     */
    public static final String[][] BLAZE_BONES = bones(
            "body torso head<torso jaw<head rod_0 rod_1 rod_10 rod_11 rod_2 rod_3 rod_4 rod_5 rod_6 " +
            "rod_7 rod_8 rod_9");
    /**
     * Eight bones; rods and the three wind bones have no parent given.
     */
    public static final String[][] BREEZE_BONES = bones(
            "body torso head<torso jaw<head rods wind_bottom wind_mid wind_top");
    /**
     * 24 bones: the 21 of the common quadruped set plus bridle, hump and saddle, all three listed
     * bare.
     */
    public static final String[][] CAMEL_BONES = bones(
            "body bridle torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body " +
            "shin_bl<leg_bl hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body " +
            "shin_fl<leg_fl hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr hump " +
            "jaw<head saddle tail<body x_tail");
    /**
     * Same text as FOX_BONES and OCELOT_BONES. tail_end<tail<body gives a two-link tail.
     */
    public static final String[][] CAT_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body " +
            "tail_end<tail x_tail");
    /**
     * 14 bones. Each leg ends in a foot one level down, foot_l<leg_l<body.
     */
    public static final String[][] CHICKEN_BONES = bones(
            "body leg_l<body foot_l<leg_l leg_r<body foot_r<leg_r torso neck<torso head<neck " +
            "jaw<head tail<body wing_l<torso wing_r<torso x_comb x_wattle");
    /**
     * Ten bones, the same text as salmon, tadpole and both tropical tables.
     */
    public static final String[][] COD_BONES = bones(
            "body fin_l fin_r torso head<torso jaw<head tail<body tail_fin top_fin x_top_fin");
    /**
     * Nine bones. The legs hang from body and the arms from torso, and antenna has no parent
     * given.
     */
    public static final String[][] COPPER_GOLEM_BONES = bones(
            "antenna torso arm_l<torso arm_r<torso body head<torso jaw<head leg_l<body leg_r<body");
    /**
     * 22 bones: six for body, torso, neck, head and ears, twelve across four three-link legs, then
     * jaw, tail, x_tail and x_tuft.
     */
    public static final String[][] COW_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body x_tail " +
            "x_tuft");
    /**
     * hips is the top of the chain. forearm_l<arm_l<torso<hips puts each forearm three levels
     * below hips, and the legs hang straight from hips.
     */
    public static final String[][] CREAKING_BONES = bones(
            "hips torso<hips arm_l<torso arm_r<torso body forearm_l<arm_l forearm_r<arm_r " +
            "head<torso jaw<head leg_l<hips leg_r<hips shin_l<leg_l shin_r<leg_r x_fingers_l " +
            "x_fingers_r");
    /**
     * Eight bones, shared by creeper() and creeper_armor().
     */
    public static final String[][] CREEPER_BONES = bones(
            "body torso head<torso jaw<head leg_bl<body leg_br<body leg_fl<body leg_fr<body");
    /**
     * The cod set without top_fin and x_top_fin: eight bones.
     */
    public static final String[][] DOLPHIN_BONES = bones(
            "body fin_l fin_r torso head<torso jaw<head tail<body tail_fin");
    /**
     * 28 bones, the same text as the horse, mule, skeleton-horse and zombie-horse tables. Of
     * these, bridle, both chests, mane, saddle, x_forelock and x_tail carry no parent.
     */
    public static final String[][] DONKEY_BONES = bones(
            "body bridle chest_l chest_r torso neck<torso head<neck ear_l<head ear_r<head " +
            "leg_bl<body shin_bl<leg_bl hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br " +
            "leg_fl<body shin_fl<leg_fl hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr " +
            "jaw<head mane saddle tail<body tail_end<tail x_forelock x_tail");
    /**
     * Each segment hangs from the one before it, so seg_3 is three levels below seg_0. The feelers
     * are listed bare.
     */
    public static final String[][] ENDERMITE_BONES = bones(
            "seg_0 seg_1<seg_0 seg_2<seg_1 seg_3<seg_2 x_feeler_l x_feeler_r");
    public static final String[][] FOX_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body " +
            "tail_end<tail x_tail");
    /**
     * Twelve bones. throat and tongue are given no parent, although the eyes and jaw hang from
     * head.
     */
    public static final String[][] FROG_BONES = bones(
            "body torso head<torso eye_l<head eye_r<head jaw<head leg_bl<body leg_br<body " +
            "leg_fl<body leg_fr<body throat tongue");
    /**
     * Three bones with no parents, the same text as HAPPY_GHAST_BONES.
     */
    public static final String[][] GHAST_BONES = bones(
            "body jaw torso");
    /**
     * 21 bones: eight arms and eight tips, none given a parent. Same text as SQUID_BONES.
     */
    public static final String[][] GLOW_SQUID_BONES = bones(
            "arm_0 arm_1 arm_2 arm_3 arm_4 arm_5 arm_6 arm_7 body jaw tip_0 tip_1 tip_2 tip_3 tip_4 " +
            "tip_5 tip_6 tip_7 torso x_fin_l x_fin_r");
    /**
     * The common quadruped set plus horn_l<head, horn_r<head and x_beard: 24 bones.
     */
    public static final String[][] GOAT_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr horn_l<head horn_r<head " +
            "jaw<head tail<body x_beard x_tail");
    /**
     * The tail is a chain, tail_2<tail_1<tail_0, but tail_fin is listed bare.
     */
    public static final String[][] GUARDIAN_BONES = bones(
            "body eye jaw tail_0 tail_1<tail_0 tail_2<tail_1 tail_fin torso");
    public static final String[][] HAPPY_GHAST_BONES = bones(
            "body jaw torso");
    /**
     * 21 bones, the same text as ARMADILLO_BONES.
     */
    public static final String[][] HOGLIN_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body x_tail");
    public static final String[][] HORSE_BONES = bones(
            "body bridle chest_l chest_r torso neck<torso head<neck ear_l<head ear_r<head " +
            "leg_bl<body shin_bl<leg_bl hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br " +
            "leg_fl<body shin_fl<leg_fl hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr " +
            "jaw<head mane saddle tail<body tail_end<tail x_forelock x_tail");
    /**
     * 17 bones. The legs hang from hips, and arms, body and shrooms are given no parent.
     */
    public static final String[][] ILLAGER_BONES = bones(
            "hips torso<hips arm_l<torso arm_r<torso arms body head<torso ear_l<head ear_r<head " +
            "forearm_l<arm_l forearm_r<arm_r jaw<head leg_l<hips leg_r<hips shin_l<leg_l " +
            "shin_r<leg_r shrooms");
    /**
     * chest sits between torso and the arms and head, so forearm_l<arm_l<chest<torso<hips is four
     * levels below hips.
     */
    public static final String[][] IRON_GOLEM_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest body forearm_l<arm_l " +
            "forearm_r<arm_r head<chest jaw<head leg_l<hips leg_r<hips shin_l<leg_l shin_r<leg_r");
    /**
     * The common quadruped set with chest_l and chest_r added, both listed bare.
     */
    public static final String[][] LLAMA_BONES = bones(
            "body chest_l chest_r torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body " +
            "shin_bl<leg_bl hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body " +
            "shin_fl<leg_fl hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head " +
            "tail<body x_tail");
    /**
     * Twelve bones, the eight slices among them, and none has a parent.
     */
    public static final String[][] MAGMA_CUBE_BONES = bones(
            "body core jaw slice_0 slice_1 slice_2 slice_3 slice_4 slice_5 slice_6 slice_7 torso");
    /**
     * 27 bones. The five shroom and three x_lump bones carry no parent.
     */
    public static final String[][] MOOSHROOM_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head shroom_0 shroom_1 " +
            "shroom_2 shroom_3 shroom_4 tail<body x_lump_0 x_lump_1 x_lump_2 x_tail x_tuft");
    public static final String[][] MULE_BONES = bones(
            "body bridle chest_l chest_r torso neck<torso head<neck ear_l<head ear_r<head " +
            "leg_bl<body shin_bl<leg_bl hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br " +
            "leg_fl<body shin_fl<leg_fl hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr " +
            "jaw<head mane saddle tail<body tail_end<tail x_forelock x_tail");
    /**
     * Two separate six-link chains. tentacle_5 is five levels below tentacle_0, and tentacle_tip_5
     * is five below tentacle_tip_0. The tip chain does not hang from the tentacles.
     */
    public static final String[][] NAUTILUS_BONES = bones(
            "body torso head<torso hood jaw<head tentacle_0 tentacle_1<tentacle_0 " +
            "tentacle_2<tentacle_1 tentacle_3<tentacle_2 tentacle_4<tentacle_3 " +
            "tentacle_5<tentacle_4 tentacle_tip_0 tentacle_tip_1<tentacle_tip_0 " +
            "tentacle_tip_2<tentacle_tip_1 tentacle_tip_3<tentacle_tip_2 " +
            "tentacle_tip_4<tentacle_tip_3 tentacle_tip_5<tentacle_tip_4");
    public static final String[][] OCELOT_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body " +
            "tail_end<tail x_tail");
    public static final String[][] PANDA_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body x_tail");
    /**
     * Ten bones. crest is listed bare; the legs and tail hang from body and the wings from torso.
     */
    public static final String[][] PARROT_BONES = bones(
            "body crest torso head<torso jaw<head leg_l<body leg_r<body tail<body wing_l<torso " +
            "wing_r<torso");
    /**
     * wing_tip_l, wing_tip_r, tail_base and tail_tip are all given no parent.
     */
    public static final String[][] PHANTOM_BONES = bones(
            "body torso head<torso jaw<head tail_base tail_tip wing_l<torso wing_r<torso wing_tip_l " +
            "wing_tip_r");
    public static final String[][] PIGLIN_BONES = bones(
            "hips torso<hips arm_l<torso arm_r<torso arms body head<torso ear_l<head ear_r<head " +
            "forearm_l<arm_l forearm_r<arm_r jaw<head leg_l<hips leg_r<hips shin_l<leg_l " +
            "shin_r<leg_r shrooms");
    /**
     * The common quadruped set plus saddle and x_tail_curl: 23 bones.
     */
    public static final String[][] PIG_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head saddle tail<body " +
            "x_tail x_tail_curl");
    public static final String[][] POLAR_BEAR_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body x_tail");
    /**
     * Six bones, none with a parent.
     */
    public static final String[][] PUFFERFISH_BONES = bones(
            "body fin_l fin_r jaw tail_fin torso");
    /**
     * Only the hind legs get a foot below them; leg_fl and leg_fr end at one link.
     */
    public static final String[][] RABBIT_BONES = bones(
            "body torso head<torso ear_l<head ear_r<head leg_bl<body foot_bl<leg_bl leg_br<body " +
            "foot_br<leg_br jaw<head leg_fl<body leg_fr<body tail<body");
    public static final String[][] RAVAGER_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body x_tail");
    public static final String[][] SALMON_BONES = bones(
            "body fin_l fin_r torso head<torso jaw<head tail<body tail_fin top_fin x_top_fin");
    public static final String[][] SHEEP_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body x_tail");
    /**
     * Seven bones. Only head and jaw are given parents.
     */
    public static final String[][] SHULKER_BONES = bones(
            "base body torso head<torso jaw<head lid mantle");
    /**
     * Seven chained segments, seg_6 six levels below seg_0, plus two bare feelers: nine bones.
     */
    public static final String[][] SILVERFISH_BONES = bones(
            "seg_0 seg_1<seg_0 seg_2<seg_1 seg_3<seg_2 seg_4<seg_3 seg_5<seg_4 seg_6<seg_5 " +
            "x_feeler_l x_feeler_r");
    public static final String[][] SKELETON_BONES = bones(
            "hips torso<hips arm_l<torso arm_r<torso arms body head<torso ear_l<head ear_r<head " +
            "forearm_l<arm_l forearm_r<arm_r jaw<head leg_l<hips leg_r<hips shin_l<leg_l " +
            "shin_r<leg_r shrooms");
    public static final String[][] SKELETON_HORSE_BONES = bones(
            "body bridle chest_l chest_r torso neck<torso head<neck ear_l<head ear_r<head " +
            "leg_bl<body shin_bl<leg_bl hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br " +
            "leg_fl<body shin_fl<leg_fl hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr " +
            "jaw<head mane saddle tail<body tail_end<tail x_forelock x_tail");
    public static final String[][] SLIME_BONES = bones(
            "body core jaw torso");
    /**
     * leg_ml, leg_mr and nose are listed bare, alongside the four three-link legs.
     */
    public static final String[][] SNIFFER_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head leg_ml leg_mr nose " +
            "tail<body x_tail");
    /**
     * Nine bones. base and pumpkin carry no parent.
     */
    public static final String[][] SNOW_GOLEM_BONES = bones(
            "torso arm_l<torso arm_r<torso base body head<torso jaw<head pumpkin");
    /**
     * 31 bones: eight hips on body, each with a leg and a shin under it, so
     * shin_l0<leg_l0<hip_l0<body. The fangs are listed bare.
     */
    public static final String[][] SPIDER_BONES = bones(
            "body abdomen<body fang_l fang_r torso head<torso hip_l0<body hip_l1<body hip_l2<body " +
            "hip_l3<body hip_r0<body hip_r1<body hip_r2<body hip_r3<body jaw<head leg_l0<hip_l0 " +
            "leg_l1<hip_l1 leg_l2<hip_l2 leg_l3<hip_l3 leg_r0<hip_r0 leg_r1<hip_r1 leg_r2<hip_r2 " +
            "leg_r3<hip_r3 shin_l0<leg_l0 shin_l1<leg_l1 shin_l2<leg_l2 shin_l3<leg_l3 " +
            "shin_r0<leg_r0 shin_r1<leg_r1 shin_r2<leg_r2 shin_r3<leg_r3");
    public static final String[][] SQUID_BONES = bones(
            "arm_0 arm_1 arm_2 arm_3 arm_4 arm_5 arm_6 arm_7 body jaw tip_0 tip_1 tip_2 tip_3 tip_4 " +
            "tip_5 tip_6 tip_7 torso x_fin_l x_fin_r");
    /**
     * Eight bristles with no parent, and two-link legs, shin_l<leg_l<body.
     */
    public static final String[][] STRIDER_BONES = bones(
            "body bristle_0 bristle_1 bristle_2 bristle_3 bristle_4 bristle_5 bristle_6 bristle_7 " +
            "jaw leg_l<body leg_r<body saddle shin_l<leg_l shin_r<leg_r torso");
    public static final String[][] SULFUR_CUBE_BONES = bones(
            "body core jaw torso");
    public static final String[][] TADPOLE_BONES = bones(
            "body fin_l fin_r torso head<torso jaw<head tail<body tail_fin top_fin x_top_fin");
    public static final String[][] TROPICAL_A_BONES = bones(
            "body fin_l fin_r torso head<torso jaw<head tail<body tail_fin top_fin x_top_fin");
    public static final String[][] TROPICAL_B_BONES = bones(
            "body fin_l fin_r torso head<torso jaw<head tail<body tail_fin top_fin x_top_fin");
    /**
     * The four flippers and egg are given no parent; only head and jaw are.
     */
    public static final String[][] TURTLE_BONES = bones(
            "body egg flipper_bl flipper_br flipper_fl flipper_fr torso head<torso jaw<head");
    public static final String[][] VEX_BONES = bones(
            "torso arm_l<torso arm_r<torso body head<torso jaw<head root wing_l<torso wing_r<torso " +
            "x_wisp");
    /**
     * Same text as WANDERING_TRADER_BONES. Here the legs hang from body rather than from hips.
     */
    public static final String[][] VILLAGER_BONES = bones(
            "arms body torso head<torso jaw<head leg_l<body leg_r<body nose shin_l<leg_l " +
            "shin_r<leg_r skirt");
    public static final String[][] WANDERING_TRADER_BONES = bones(
            "arms body torso head<torso jaw<head leg_l<body leg_r<body nose shin_l<leg_l " +
            "shin_r<leg_r skirt");
    /**
     * tendril_l_4 is three levels below tendril_l_1. The bare tendril_l and the heart bones carry
     * no parent.
     */
    public static final String[][] WARDEN_BONES = bones(
            "hips torso<hips arm_l<torso arm_r<torso body forearm_l<arm_l forearm_r<arm_r " +
            "head<torso heart heart_al heart_aorta heart_ar heart_v jaw<head leg_l<hips leg_r<hips " +
            "shin_l<leg_l shin_r<leg_r tendril_l tendril_l_1 tendril_l_2<tendril_l_1 " +
            "tendril_l_3<tendril_l_2 tendril_l_4<tendril_l_3 tendril_r tendril_r_1 " +
            "tendril_r_2<tendril_r_1 tendril_r_3<tendril_r_2 tendril_r_4<tendril_r_3");
    public static final String[][] WITCH_BONES = bones(
            "hips torso<hips arm_l<torso arm_r<torso arms body head<torso ear_l<head ear_r<head " +
            "forearm_l<arm_l forearm_r<arm_r jaw<head leg_l<hips leg_r<hips shin_l<leg_l " +
            "shin_r<leg_r shrooms");
    /**
     * Each of the three heads has its own jaw under it; tail hangs from body.
     */
    public static final String[][] WITHER_BONES = bones(
            "body center_head center_head_jaw<center_head frame jaw left_head " +
            "left_head_jaw<left_head ribcage right_head right_head_jaw<right_head tail<body torso");
    /**
     * x_tail_tip<x_tail is the only x_ name in this class given a parent.
     */
    public static final String[][] WOLF_BONES = bones(
            "body torso neck<torso head<neck ear_l<head ear_r<head leg_bl<body shin_bl<leg_bl " +
            "hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br leg_fl<body shin_fl<leg_fl " +
            "hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr jaw<head tail<body x_tail " +
            "x_tail_tip<x_tail");
    public static final String[][] ZOMBIE_BONES = bones(
            "hips torso<hips arm_l<torso arm_r<torso arms body head<torso ear_l<head ear_r<head " +
            "forearm_l<arm_l forearm_r<arm_r jaw<head leg_l<hips leg_r<hips shin_l<leg_l " +
            "shin_r<leg_r shrooms");
    public static final String[][] ZOMBIE_HORSE_BONES = bones(
            "body bridle chest_l chest_r torso neck<torso head<neck ear_l<head ear_r<head " +
            "leg_bl<body shin_bl<leg_bl hoof_bl<shin_bl leg_br<body shin_br<leg_br hoof_br<shin_br " +
            "leg_fl<body shin_fl<leg_fl hoof_fl<shin_fl leg_fr<body shin_fr<leg_fr hoof_fr<shin_fr " +
            "jaw<head mane saddle tail<body tail_end<tail x_forelock x_tail");
    /**
     * 17 bones, the same text as the illager, piglin, skeleton, witch and zombie tables.
     */
    public static final String[][] ZOMBIE_VILLAGER_BONES = bones(
            "hips torso<hips arm_l<torso arm_r<torso arms body head<torso ear_l<head ear_r<head " +
            "forearm_l<arm_l forearm_r<arm_r jaw<head leg_l<hips leg_r<hips shin_l<leg_l " +
            "shin_r<leg_r shrooms");
}

/*
 * Builds entity model layers for a second set of creatures with the same bones and layer helpers,
 * imported statically. Each public method hands one bone table to layer. The table comes either
 * from a static field parsed once when this class initializes, or, for three methods, from a spec
 * parsed on every call. The first call into this class initializes it and parses every table field
 * in declaration order; the first bones call in that run also initializes CreatureMeshes and
 * parses its tables. Every method backed by a field asks for the empty vanilla humanoid parts, and
 * the three inline ones do not.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.builders.LayerDefinition;

import static net.zensalio.client.model.CreatureMeshes.bones;
import static net.zensalio.client.model.CreatureMeshes.layer;

/**
 * Placeholder meshes of the Act II creatures: one small cube per bone their animators look up.
 */
public final class KillerMeshes {
    /**
     * Never instantiated; the methods only forward tables to layer.
     */
    private KillerMeshes() {
    }

    /**
     * BELLWETHER_BONES is the humanoid chain plus extras, and of those extras only yoke_l_end and
     * yoke_r_end hang on something other than rig. handbell_clapper, hose_1 to hose_3 and
     * rattle_frame are bare, so at rest they sit on rig beside handbell, hose and rattle rather
     * than under them. jaw hangs on head, while jaw_l and jaw_r are bare.
     */
    public static LayerDefinition bellwether() {
        return layer(BELLWETHER_BONES, true);
    }

    public static LayerDefinition bloater() {
        return layer(BLOATER_BONES, true);
    }

    public static LayerDefinition broodmother() {
        return layer(BROODMOTHER_BONES, true);
    }

    public static LayerDefinition brute() {
        return layer(BRUTE_BONES, true);
    }

    public static LayerDefinition bunnyman() {
        return layer(BUNNYMAN_BONES, true);
    }

    public static LayerDefinition crawler() {
        return layer(CRAWLER_BONES, true);
    }

    public static LayerDefinition dogman() {
        return layer(DOGMAN_BONES, true);
    }

    public static LayerDefinition driftlight() {
        return layer(DRIFTLIGHT_BONES, true);
    }

    public static LayerDefinition flatwoods_monster() {
        return layer(FLATWOODS_MONSTER_BONES, true);
    }

    public static LayerDefinition flesh_fly() {
        return layer(FLESH_FLY_BONES, true);
    }

    /**
     * The spec is parsed on every call and built without vanilla parts. gate sits on rig and leaf
     * on gate; lock and key branch off leaf on one side, and chain, padlock and shackle on the
     * other. That makes seven bones, with shackle five levels below rig.
     */
    public static LayerDefinition garden_gate() {
        return layer(bones("gate leaf<gate lock<leaf key<lock chain<leaf padlock<chain shackle<padlock"), false);
    }

    public static LayerDefinition gardener_reborn() {
        return layer(GARDENER_REBORN_BONES, true);
    }

    public static LayerDefinition giant_flytrap() {
        return layer(GIANT_FLYTRAP_BONES, true);
    }

    public static LayerDefinition great_flower() {
        return layer(GREAT_FLOWER_BONES, true);
    }

    public static LayerDefinition harvestman() {
        return layer(HARVESTMAN_BONES, true);
    }

    public static LayerDefinition hive() {
        return layer(HIVE_BONES, true);
    }

    public static LayerDefinition hogshead() {
        return layer(HOGSHEAD_BONES, true);
    }

    public static LayerDefinition hollowed() {
        return layer(HOLLOWED_BONES, true);
    }

    public static LayerDefinition hookman() {
        return layer(HOOKMAN_BONES, true);
    }

    public static LayerDefinition infected_breacher() {
        return layer(INFECTED_BREACHER_BONES, true);
    }

    public static LayerDefinition infected_cd_warden() {
        return layer(INFECTED_CD_WARDEN_BONES, true);
    }

    public static LayerDefinition infected_civilian() {
        return layer(INFECTED_CIVILIAN_BONES, true);
    }

    public static LayerDefinition infected_firefighter() {
        return layer(INFECTED_FIREFIGHTER_BONES, true);
    }

    public static LayerDefinition infected_hazmat() {
        return layer(INFECTED_HAZMAT_BONES, true);
    }

    public static LayerDefinition infected_heavy() {
        return layer(INFECTED_HEAVY_BONES, true);
    }

    public static LayerDefinition infected_officer() {
        return layer(INFECTED_OFFICER_BONES, true);
    }

    public static LayerDefinition infected_operator() {
        return layer(INFECTED_OPERATOR_BONES, true);
    }

    public static LayerDefinition infected_paramedic() {
        return layer(INFECTED_PARAMEDIC_BONES, true);
    }

    public static LayerDefinition infected_pharmacist() {
        return layer(INFECTED_PHARMACIST_BONES, true);
    }

    public static LayerDefinition infected_police() {
        return layer(INFECTED_POLICE_BONES, true);
    }

    public static LayerDefinition infected_researcher() {
        return layer(INFECTED_RESEARCHER_BONES, true);
    }

    public static LayerDefinition infected_resident() {
        return layer(INFECTED_RESIDENT_BONES, true);
    }

    public static LayerDefinition infected_sniper() {
        return layer(INFECTED_SNIPER_BONES, true);
    }

    public static LayerDefinition infected_soldier() {
        return layer(INFECTED_SOLDIER_BONES, true);
    }

    public static LayerDefinition infected_spitter() {
        return layer(INFECTED_SPITTER_BONES, true);
    }

    public static LayerDefinition infected_squad_leader() {
        return layer(INFECTED_SQUAD_LEADER_BONES, true);
    }

    public static LayerDefinition infected_worker() {
        return layer(INFECTED_WORKER_BONES, true);
    }

    public static LayerDefinition interred() {
        return layer(INTERRED_BONES, true);
    }

    public static LayerDefinition jersey_devil() {
        return layer(JERSEY_DEVIL_BONES, true);
    }

    public static LayerDefinition mothman() {
        return layer(MOTHMAN_BONES, true);
    }

    public static LayerDefinition mourner() {
        return layer(MOURNER_BONES, true);
    }

    public static LayerDefinition parasite() {
        return layer(PARASITE_BONES, true);
    }

    public static LayerDefinition parasite_host() {
        return layer(PARASITE_HOST_BONES, true);
    }

    public static LayerDefinition porcelain_man() {
        return layer(PORCELAIN_MAN_BONES, true);
    }

    public static LayerDefinition rootling() {
        return layer(ROOTLING_BONES, true);
    }

    /**
     * Also parsed on every call and built without vanilla parts. It has two separate roots on rig:
     * stand, with clamp_l and clamp_r, and body, with display and four fins. Each fin_n carries
     * fin_n_h, for 13 bones in all.
     */
    public static LayerDefinition rosemont_missile() {
        return layer(bones("stand clamp_r<stand clamp_l<stand body display<body fin_0<body fin_0_h<fin_0 "
                + "fin_1<body fin_1_h<fin_1 fin_2<body fin_2_h<fin_2 fin_3<body fin_3_h<fin_3"), false);
    }

    /**
     * SCREAMER_BONES also names mouth, sac and petal_n_h, but all of them are bare on rig, unlike
     * the nested tree in screamer_lure.
     */
    public static LayerDefinition screamer() {
        return layer(SCREAMER_BONES, true);
    }

    /**
     * Built without vanilla parts and parsed on every call. sac sits on rig, mouth on sac, four
     * petals on mouth, and each petal_n_h on its own petal. Turning mouth therefore carries all
     * eight petal bones, across 10 bones in total.
     */
    public static LayerDefinition screamer_lure() {
        return layer(bones("sac mouth<sac petal_0<mouth petal_0_h<petal_0 petal_1<mouth petal_1_h<petal_1 "
                + "petal_2<mouth petal_2_h<petal_2 petal_3<mouth petal_3_h<petal_3"), false);
    }

    public static LayerDefinition shelter_warden() {
        return layer(SHELTER_WARDEN_BONES, true);
    }

    public static LayerDefinition specimen_tendril() {
        return layer(SPECIMEN_TENDRIL_BONES, true);
    }

    public static LayerDefinition specimen_zero() {
        return layer(SPECIMEN_ZERO_BONES, true);
    }

    public static LayerDefinition spine_runner() {
        return layer(SPINE_RUNNER_BONES, true);
    }

    public static LayerDefinition splitter() {
        return layer(SPLITTER_BONES, true);
    }

    public static LayerDefinition spore_pod() {
        return layer(SPORE_POD_BONES, true);
    }

    public static LayerDefinition stalker() {
        return layer(STALKER_BONES, true);
    }

    public static LayerDefinition static_hound() {
        return layer(STATIC_HOUND_BONES, true);
    }

    public static LayerDefinition the_congregation() {
        return layer(THE_CONGREGATION_BONES, true);
    }

    public static LayerDefinition the_gardener() {
        return layer(THE_GARDENER_BONES, true);
    }

    public static LayerDefinition the_mended() {
        return layer(THE_MENDED_BONES, true);
    }

    public static LayerDefinition void_hand() {
        return layer(VOID_HAND_BONES, true);
    }

    public static LayerDefinition void_lamprey() {
        return layer(VOID_LAMPREY_BONES, true);
    }

    public static LayerDefinition wall_arm() {
        return layer(WALL_ARM_BONES, true);
    }

    // The bones the animators and renderers look up, each with its parent.

    public static final String[][] BELLWETHER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest bell coat_bl coat_br coat_fl " +
            "coat_fr forearm_l<arm_l hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r " +
            "hand_r<forearm_r fingers_r<hand_r leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips " +
            "shin_r<leg_r foot_r<shin_r handbell handbell_clapper neck<chest head<neck helmet hose " +
            "hose_1 hose_2 hose_3 jaw<head jaw_l jaw_r rattle rattle_frame ybell_l0 ybell_l1 " +
            "ybell_r0 ybell_r1 yoke yoke_l yoke_l_end<yoke_l yoke_r yoke_r_end<yoke_r");
    /**
     * The humanoid chain plus a bare belly. jaw hangs on head, but jaw_l and jaw_r are bare, so
     * they do not follow head.
     */
    public static final String[][] BLOATER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest belly forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck jaw<head jaw_l jaw_r");
    /**
     * There are no hips or legs; torso is the bare trunk. Five petals run petal_n, _mid, _tip, and
     * six roots run root_n, _b, _c. base, the bsac bones, crown, hair, the lips, pistil, slit, the
     * vent lids and womb are bare.
     */
    public static final String[][] BROODMOTHER_BONES = bones(
            "torso chest<torso arm_l<chest arm_r<chest base bsac_0 bsac_1 bsac_2 bsac_3 bsac_4 " +
            "crown forearm_l<arm_l hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r " +
            "hand_r<forearm_r fingers_r<hand_r hair neck<chest head<neck jaw<head jaw_l jaw_r lip_l " +
            "lip_r petal_0 petal_0_mid<petal_0 petal_0_tip<petal_0_mid petal_1 petal_1_mid<petal_1 " +
            "petal_1_tip<petal_1_mid petal_2 petal_2_mid<petal_2 petal_2_tip<petal_2_mid petal_3 " +
            "petal_3_mid<petal_3 petal_3_tip<petal_3_mid petal_4 petal_4_mid<petal_4 " +
            "petal_4_tip<petal_4_mid pistil root_0 root_0_b<root_0 root_0_c<root_0_b root_1 " +
            "root_1_b<root_1 root_1_c<root_1_b root_2 root_2_b<root_2 root_2_c<root_2_b root_3 " +
            "root_3_b<root_3 root_3_c<root_3_b root_4 root_4_b<root_4 root_4_c<root_4_b root_5 " +
            "root_5_b<root_5 root_5_c<root_5_b slit vent_0_lid vent_1_lid vent_2_lid womb");
    /**
     * The humanoid chain with helmet, spike_0 to spike_3 and tank all bare. jaw is on head, and
     * jaw_l and jaw_r are on rig.
     */
    public static final String[][] BRUTE_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest head<neck " +
            "helmet jaw<head jaw_l jaw_r spike_0 spike_1 spike_2 spike_3 tank");
    /**
     * Each ear is a two-link chain on head (ear_l then ear_l_tip), and tail hangs on hips. axe and
     * the four whiskers are bare.
     */
    public static final String[][] BUNNYMAN_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe neck<chest head<neck " +
            "ear_l<head ear_l_tip<ear_l ear_r<head ear_r_tip<ear_r forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r jaw<head tail<hips " +
            "whisker_l0 whisker_l1 whisker_r0 whisker_r1");
    /**
     * Almost flat: only h_hand, on h_fore, and l_spine_tip, on l_spine, have a parent other than
     * rig. So u_arm_l, u_fore_l and u_hand_l are siblings, not a chain.
     */
    public static final String[][] CRAWLER_BONES = bones(
            "h_arm h_fore h_hand<h_fore h_head h_rib_0 h_rib_1 h_rib_2 h_rib_3 h_rib_tip_0 " +
            "h_rib_tip_1 h_rib_tip_2 h_rib_tip_3 half l_foot_l l_foot_r l_leg_l l_leg_r l_shin_l " +
            "l_shin_r l_spine l_spine_tip<l_spine lower u_arm_l u_arm_r u_chest u_fore_l u_fore_r " +
            "u_gut_0 u_gut_1 u_gut_2 u_hand_l u_hand_r u_head u_jaw u_jaw_l u_jaw_r u_neck upper");
    /**
     * The humanoid chain with tail on hips. ankle_l and ankle_r are bare, outside the leg chains.
     */
    public static final String[][] DOGMAN_BONES = bones(
            "ankle_l ankle_r hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck jaw<head tail<hips");
    /**
     * Twelve arm_i_j bones, bell, core and eight flap hinges are bare. The eight tentacles each
     * run four links, from tent_n_0 on rig down to tent_n_3.
     */
    public static final String[][] DRIFTLIGHT_BONES = bones(
            "arm_0_0 arm_0_1 arm_0_2 arm_1_0 arm_1_1 arm_1_2 arm_2_0 arm_2_1 arm_2_2 arm_3_0 " +
            "arm_3_1 arm_3_2 bell core flap_0_hinge flap_1_hinge flap_2_hinge flap_3_hinge " +
            "flap_4_hinge flap_5_hinge flap_6_hinge flap_7_hinge tent_0_0 tent_0_1<tent_0_0 " +
            "tent_0_2<tent_0_1 tent_0_3<tent_0_2 tent_1_0 tent_1_1<tent_1_0 tent_1_2<tent_1_1 " +
            "tent_1_3<tent_1_2 tent_2_0 tent_2_1<tent_2_0 tent_2_2<tent_2_1 tent_2_3<tent_2_2 " +
            "tent_3_0 tent_3_1<tent_3_0 tent_3_2<tent_3_1 tent_3_3<tent_3_2 tent_4_0 " +
            "tent_4_1<tent_4_0 tent_4_2<tent_4_1 tent_4_3<tent_4_2 tent_5_0 tent_5_1<tent_5_0 " +
            "tent_5_2<tent_5_1 tent_5_3<tent_5_2 tent_6_0 tent_6_1<tent_6_0 tent_6_2<tent_6_1 " +
            "tent_6_3<tent_6_2 tent_7_0 tent_7_1<tent_7_0 tent_7_2<tent_7_1 tent_7_3<tent_7_2");
    /**
     * The humanoid chain. The face eyes and lids, and hood with its two lobes, are all bare, so
     * none of them follows head.
     */
    public static final String[][] FLATWOODS_MONSTER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest face_eye_l face_eye_r face_lid_l " +
            "face_lid_r forearm_l<arm_l hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r " +
            "hand_r<forearm_r fingers_r<hand_r leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips " +
            "shin_r<leg_r foot_r<shin_r neck<chest head<neck hood hood_lobe_l hood_lobe_r jaw<head");
    /**
     * body is the only bare bone. abdomen, head, six legs and both wings all hang directly on it,
     * for eleven bones.
     */
    public static final String[][] FLESH_FLY_BONES = bones(
            "body abdomen<body head<body leg_l0<body leg_l1<body leg_l2<body leg_r0<body " +
            "leg_r1<body leg_r2<body wing_l<body wing_r<body");
    /**
     * The right arm runs arm_r, fore_r, hand_r, with four fingers on that hand. chain_a and
     * chain_b are eight-link chains, tent_0 to tent_10 is one eleven-link chain, and tent_hook_2
     * hangs on tent_hook_1. Each bpetal and spetal tip hangs on its petal. hat, moss, ribs,
     * blades, clips and coat parts are bare.
     */
    public static final String[][] GARDENER_REBORN_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest blade_a blade_b blade_b2 bpetal_0 " +
            "bpetal_0_tip<bpetal_0 bpetal_1 bpetal_1_tip<bpetal_1 bpetal_2 bpetal_2_tip<bpetal_2 " +
            "bpetal_3 bpetal_3_tip<bpetal_3 bpetal_4 bpetal_4_tip<bpetal_4 bpetal_5 " +
            "bpetal_5_tip<bpetal_5 bpetal_6 bpetal_6_tip<bpetal_6 chain_a_0 chain_a_1<chain_a_0 " +
            "chain_a_2<chain_a_1 chain_a_3<chain_a_2 chain_a_4<chain_a_3 chain_a_5<chain_a_4 " +
            "chain_a_6<chain_a_5 chain_a_7<chain_a_6 chain_b_0 chain_b_1<chain_b_0 " +
            "chain_b_2<chain_b_1 chain_b_3<chain_b_2 chain_b_4<chain_b_3 chain_b_5<chain_b_4 " +
            "chain_b_6<chain_b_5 chain_b_7<chain_b_6 chin_root_0 chin_root_1 chin_root_2 clip_b " +
            "clip_l clip_r clip_t coat_flap_l coat_flap_r coat_side_l coat_side_r coat_tail " +
            "fore_r<arm_r hand_r<fore_r finger_r0<hand_r finger_r1<hand_r finger_r2<hand_r " +
            "finger_r3<hand_r leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r " +
            "foot_r<shin_r fpetal_0_leaf fpetal_1_leaf fpetal_2_leaf fpetal_3_leaf fpetal_4_leaf " +
            "hat hat_moss_0 hat_moss_1 hat_moss_2 hat_moss_3 neck<chest head<neck hpetal_0 hpetal_1 " +
            "hpetal_2 jaw<head rib_l0 rib_l1 rib_l2 rib_l3 rib_r0 rib_r1 rib_r2 rib_r3 shears " +
            "spetal_0 spetal_0_tip<spetal_0 spetal_1 spetal_1_tip<spetal_1 spetal_2 " +
            "spetal_2_tip<spetal_2 spetal_3 spetal_3_tip<spetal_3 spetal_4 spetal_4_tip<spetal_4 " +
            "spetal_5 spetal_5_tip<spetal_5 spetal_6 spetal_6_tip<spetal_6 spetal_7 " +
            "spetal_7_tip<spetal_7 spetal_8 spetal_8_tip<spetal_8 spetal_9 spetal_9_tip<spetal_9 " +
            "tent_0 tent_1<tent_0 tent_2<tent_1 tent_3<tent_2 tent_4<tent_3 tent_5<tent_4 " +
            "tent_6<tent_5 tent_7<tent_6 tent_8<tent_7 tent_9<tent_8 tent_10<tent_9 tent_hook " +
            "tent_hook_1 tent_hook_2<tent_hook_1 whip_a whip_b");
    /**
     * No bone names a parent, so all 25 hang straight on rig. head, both jaws, the leaves and the
     * small jaws are all siblings.
     */
    public static final String[][] GIANT_FLYTRAP_BONES = bones(
            "head jaw_bottom jaw_top leaf_0 leaf_1 leaf_2 leaf_3 leaf_4 leaf_5 small_bottom_0 " +
            "small_bottom_1 small_bottom_2 small_bottom_3 small_bottom_4 small_bottom_5 small_top_0 " +
            "small_top_1 small_top_2 small_top_3 small_top_4 small_top_5 stalk_0 stalk_1 stalk_2 " +
            "throat_core");
    /**
     * spine_0 to spine_15 form one sixteen-link chain, and five petals run petal_n, _mid, _tip.
     * The heart parts, the ten rims with their lips and the nine threads are bare.
     */
    public static final String[][] GREAT_FLOWER_BONES = bones(
            "heart heart_beat heart_core heart_core_back petal_0 petal_0_mid<petal_0 " +
            "petal_0_tip<petal_0_mid petal_1 petal_1_mid<petal_1 petal_1_tip<petal_1_mid petal_2 " +
            "petal_2_mid<petal_2 petal_2_tip<petal_2_mid petal_3 petal_3_mid<petal_3 " +
            "petal_3_tip<petal_3_mid petal_4 petal_4_mid<petal_4 petal_4_tip<petal_4_mid rim_0 " +
            "rim_0_lip rim_1 rim_1_lip rim_2 rim_2_lip rim_3 rim_3_lip rim_4 rim_4_lip rim_5 " +
            "rim_5_lip rim_6 rim_6_lip rim_7 rim_7_lip rim_8 rim_8_lip rim_9 rim_9_lip spine_0 " +
            "spine_1<spine_0 spine_2<spine_1 spine_3<spine_2 spine_4<spine_3 spine_5<spine_4 " +
            "spine_6<spine_5 spine_7<spine_6 spine_8<spine_7 spine_9<spine_8 spine_10<spine_9 " +
            "spine_11<spine_10 spine_12<spine_11 spine_13<spine_12 spine_14<spine_13 " +
            "spine_15<spine_14 thread_0 thread_1 thread_2 thread_3 thread_4 thread_5 thread_6 " +
            "thread_7 thread_8");
    /**
     * crow_jaw hangs on crow, but crow_head, crow_tail and both crow wings are bare, as are hat
     * and scythe. This bare hat is separate from the empty vanilla hat on the vanilla head, since
     * the two have different parents.
     */
    public static final String[][] HARVESTMAN_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest crow crow_head crow_jaw<crow " +
            "crow_tail crow_wing_l crow_wing_r forearm_l<arm_l hand_l<forearm_l fingers_l<hand_l " +
            "forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips shin_l<leg_l " +
            "foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r hat neck<chest head<neck jaw<head " +
            "scythe");
    /**
     * The humanoid chain with bag, hump, lid_0 to lid_6, jaw_l and jaw_r all bare.
     */
    public static final String[][] HIVE_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest bag forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck hump jaw<head jaw_l jaw_r lid_0 lid_1 lid_2 lid_3 lid_4 lid_5 lid_6");
    /**
     * ear_l and ear_r hang on head, but ear_tip_l and ear_tip_r are bare. apron_skirt comes before
     * hips, which is harmless because it names no parent.
     */
    public static final String[][] HOGSHEAD_BONES = bones(
            "apron_skirt hips torso<hips chest<torso arm_l<chest arm_r<chest belt_hook_0 " +
            "belt_hook_1 belt_hook_2 cleaver neck<chest head<neck ear_l<head ear_r<head ear_tip_l " +
            "ear_tip_r forearm_l<arm_l hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r " +
            "hand_r<forearm_r fingers_r<hand_r leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips " +
            "shin_r<leg_r foot_r<shin_r jaw<head mask pig_jaw");
    /**
     * There are no hips. chest and body are separate bare roots: chest carries the arms, neck and
     * head, and body carries legs that end at the shins. Each hand has four numbered fingers.
     */
    public static final String[][] HOLLOWED_BONES = bones(
            "chest arm_l<chest arm_r<chest body forearm_l<arm_l hand_l<forearm_l finger_l0<hand_l " +
            "finger_l1<hand_l finger_l2<hand_l finger_l3<hand_l forearm_r<arm_r hand_r<forearm_r " +
            "finger_r0<hand_r finger_r1<hand_r finger_r2<hand_r finger_r3<hand_r neck<chest " +
            "head<neck leg_l<body leg_r<body petal_b petal_f petal_l petal_r shin_l<leg_l " +
            "shin_r<leg_r skirt spur_0 spur_1 spur_2");
    /**
     * The humanoid chain with gauze_tail, hook and strap_0 to strap_3 bare.
     */
    public static final String[][] HOOKMAN_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r gauze_tail neck<chest " +
            "head<neck hook jaw<head strap_0 strap_1 strap_2 strap_3");
    /**
     * A 75-bone humanoid superset. tendril_0, tendril_1 and tendril_2 chain one below another,
     * while each tendril_n_1 is bare and carries tendril_n_2. sl_whip_2 hangs on sl_whip, and the
     * other extras are bare.
     */
    public static final String[][] INFECTED_BREACHER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * The same spec text as the breacher table, but bones runs again, so this field holds its own
     * arrays rather than a reference to those.
     */
    public static final String[][] INFECTED_CD_WARDEN_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. Because tendril_1 hangs on tendril_0, posing tendril_0 moves tendril_1 and
     * tendril_2 with it, while tendril_0_1 does not follow it.
     */
    public static final String[][] INFECTED_CIVILIAN_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. Bare rows such as axe and flamer become {name, rig}, so these bones sit beside
     * hips under rig rather than in any hand.
     */
    public static final String[][] INFECTED_FIREFIGHTER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. jaw follows head, but jaw_l and jaw_r are bare and only share rig with it.
     */
    public static final String[][] INFECTED_HAZMAT_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. Each leg starts on hips and runs three links, leg, shin, foot.
     */
    public static final String[][] INFECTED_HEAVY_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. Each arm is four links from chest: arm, forearm, hand, fingers.
     */
    public static final String[][] INFECTED_OFFICER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. jaw sits six levels below rig: hips, torso, chest, neck, head, jaw.
     */
    public static final String[][] INFECTED_OPERATOR_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. paddle_l and paddle_r are bare, so neither follows a hand.
     */
    public static final String[][] INFECTED_PARAMEDIC_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. hair and hair_long are bare, not children of head.
     */
    public static final String[][] INFECTED_PHARMACIST_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. host_growth_0 to host_growth_2, host_neck_growth and host_sac all hang on rig.
     */
    public static final String[][] INFECTED_POLICE_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. The three spur bones are bare.
     */
    public static final String[][] INFECTED_RESEARCHER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. coat_tail_l and coat_tail_r are bare, outside the hips chain.
     */
    public static final String[][] INFECTED_RESIDENT_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. sf_nvg and mask are bare, so neither follows head.
     */
    public static final String[][] INFECTED_SNIPER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. gun and gun_flesh are separate bare bones, not parent and child.
     */
    public static final String[][] INFECTED_SOLDIER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. sac, tongue and tank are bare.
     */
    public static final String[][] INFECTED_SPITTER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. whistle and cd_whistle are both bare.
     */
    public static final String[][] INFECTED_SQUAD_LEADER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * Same spec. hardhat, drill_bit, nailgun and sledge are bare.
     */
    public static final String[][] INFECTED_WORKER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * The humanoid chain plus bare hair and trail.
     */
    public static final String[][] INTERRED_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r hair neck<chest " +
            "head<neck jaw<head trail");
    /**
     * The wings hang on chest, but wing_tip_l and wing_tip_r are bare. tail_0 to tail_3 form a
     * four-link chain that starts on rig, not on hips. cannon_l and cannon_r are bare.
     */
    public static final String[][] JERSEY_DEVIL_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest cannon_l cannon_r forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck jaw<head tail_0 tail_1<tail_0 tail_2<tail_1 tail_3<tail_2 wing_l<chest " +
            "wing_r<chest wing_tip_l wing_tip_r");
    /**
     * The antennae and eyes hang on head, but the antenna plumes are bare. wing_l and wing_r hang
     * on chest, while the hindwings, ruff and both ankles are bare.
     */
    public static final String[][] MOTHMAN_BONES = bones(
            "ankle_l ankle_r hips torso<hips chest<torso neck<chest head<neck antenna_l<head " +
            "antenna_plume_l antenna_plume_r antenna_r<head arm_l<chest arm_r<chest eye_l<head " +
            "eye_r<head forearm_l<arm_l hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r " +
            "hand_r<forearm_r fingers_r<hand_r leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips " +
            "shin_r<leg_r foot_r<shin_r hindwing_l hindwing_r jaw<head ruff wing_l<chest " +
            "wing_r<chest");
    /**
     * hood_tip hangs on hood, which is itself bare. beads and the four robe bones are bare too.
     */
    public static final String[][] MOURNER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest beads forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck hood hood_tip<hood jaw<head robe_b robe_f robe_l robe_r");
    /**
     * body carries abdomen, head, tail and six legs, and each shin hangs on its own leg, as
     * shin_l0 does on leg_l0. The feelers and five petal blades are bare.
     */
    public static final String[][] PARASITE_BONES = bones(
            "body abdomen<body feeler_l feeler_r head<body leg_l0<body leg_l1<body leg_l2<body " +
            "leg_r0<body leg_r1<body leg_r2<body petal_blade_0 petal_blade_1 petal_blade_2 " +
            "petal_blade_3 petal_blade_4 shin_l0<leg_l0 shin_l1<leg_l1 shin_l2<leg_l2 " +
            "shin_r0<leg_r0 shin_r1<leg_r1 shin_r2<leg_r2 tail<body");
    /**
     * The same spec text as the infected tables, while PARASITE_BONES just above is a separate,
     * smaller six-legged tree.
     */
    public static final String[][] PARASITE_HOST_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest axe bag blanket broken cd_whistle " +
            "cleaver coat_tail_l coat_tail_r drill_bit forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r flamer leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r growth gun gun_flesh " +
            "hair hair_long handset hardhat neck<chest head<neck host_growth_0 host_growth_1 " +
            "host_growth_2 host_neck_growth host_sac jaw<head jaw_l jaw_r machete mask nailgun " +
            "paddle_l paddle_r pills pistol pump sac sf_nvg shield sl_whip sl_whip_2<sl_whip sledge " +
            "spur_0 spur_1 spur_2 syringe tank tendril_0 tendril_0_1 tendril_0_2<tendril_0_1 " +
            "tendril_1<tendril_0 tendril_1_1 tendril_1_2<tendril_1_1 tendril_2<tendril_1 " +
            "tendril_2_1 tendril_2_2<tendril_2_1 tie tongue whistle");
    /**
     * The humanoid chain plus a bare coattail: 21 bones.
     */
    public static final String[][] PORCELAIN_MAN_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest coattail forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck jaw<head");
    /**
     * The humanoid chain plus bare bud, leaf_0, leaf_1 and sprout.
     */
    public static final String[][] ROOTLING_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest bud forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck jaw<head leaf_0 leaf_1 sprout");
    /**
     * The humanoid chain with cap, mouth, sac and petal_0_h to petal_3_h all bare.
     */
    public static final String[][] SCREAMER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest cap forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck jaw<head mouth petal_0_h petal_1_h petal_2_h petal_3_h sac");
    /**
     * Flat apart from two patterns: each sarm_n carries sarm_n_fore, and each leg_xx carries
     * shin_xx. The heads, necks, jaws, the w_ parts, the frozen bones, mass and warden are all
     * bare.
     */
    public static final String[][] SHELTER_WARDEN_BONES = bones(
            "h0_jaw h0_jaw_l h0_jaw_r h1_jaw h1_jaw_l h1_jaw_r h2_jaw h2_jaw_l h2_jaw_r h3_jaw " +
            "h3_jaw_l h3_jaw_r head_0 head_1 head_2 head_3 leg_bl leg_br leg_fl leg_fr mass neck_0 " +
            "neck_0b neck_1 neck_1b neck_2 neck_2b neck_3 neck_3b sarm_0 sarm_0_fore<sarm_0 sarm_1 " +
            "sarm_1_fore<sarm_1 sarm_2 sarm_2_fore<sarm_2 sarm_3 sarm_3_fore<sarm_3 shin_bl<leg_bl " +
            "shin_br<leg_br shin_fl<leg_fl shin_fr<leg_fr sw_frozen_0 sw_frozen_1 sw_frozen_2 " +
            "sw_frozen_3 sw_frozen_4 w_arm_l w_arm_r w_chest w_finger_l0 w_finger_l1 w_finger_l2 " +
            "w_finger_l3 w_finger_r0 w_finger_r1 w_finger_r2 w_finger_r3 w_fore_l w_fore_r w_neck " +
            "warden");
    /**
     * seg_0 to seg_8 form one nine-link chain from rig. hook is bare, so it does not ride the tip
     * of that chain.
     */
    public static final String[][] SPECIMEN_TENDRIL_BONES = bones(
            "hook seg_0 seg_1<seg_0 seg_2<seg_1 seg_3<seg_2 seg_4<seg_3 seg_5<seg_4 seg_6<seg_5 " +
            "seg_7<seg_6 seg_8<seg_7");
    /**
     * torso is the root, and the arms run arm, fore, hand from chest. Each hand has four two-link
     * fingers (finger_l0 then finger_l0_2), and low_l and low_r hang on the forearms. Each of the
     * six limbs carries its shin and its tip directly. The cables, trunk and waist are bare.
     */
    public static final String[][] SPECIMEN_ZERO_BONES = bones(
            "torso chest<torso arm_l<chest arm_r<chest back_cable_0 back_cable_1 back_cable_2 " +
            "chest_l chest_r collar_cable_0 collar_cable_1 collar_cable_2 fore_l<arm_l " +
            "hand_l<fore_l finger_l0<hand_l finger_l0_2<finger_l0 finger_l1<hand_l " +
            "finger_l1_2<finger_l1 finger_l2<hand_l finger_l2_2<finger_l2 finger_l3<hand_l " +
            "finger_l3_2<finger_l3 fore_r<arm_r hand_r<fore_r finger_r0<hand_r " +
            "finger_r0_2<finger_r0 finger_r1<hand_r finger_r1_2<finger_r1 finger_r2<hand_r " +
            "finger_r2_2<finger_r2 finger_r3<hand_r finger_r3_2<finger_r3 neck<chest head<neck " +
            "jaw<head jaw_l jaw_r limb_0 limb_0_shin<limb_0 limb_0_tip<limb_0 limb_1 " +
            "limb_1_shin<limb_1 limb_1_tip<limb_1 limb_2 limb_2_shin<limb_2 limb_2_tip<limb_2 " +
            "limb_3 limb_3_shin<limb_3 limb_3_tip<limb_3 limb_4 limb_4_shin<limb_4 " +
            "limb_4_tip<limb_4 limb_5 limb_5_shin<limb_5 limb_5_tip<limb_5 low_l<fore_l " +
            "low_r<fore_r trunk trunk_cable_0 trunk_cable_1 trunk_cable_2 trunk_cable_3 waist");
    /**
     * chest and body are separate bare roots: chest carries the arms and head, and body carries
     * both legs down to the feet. Each hand carries four claws. tail_0 to tail_8 is a nine-link
     * chain, and tail_blade and the spurs are bare.
     */
    public static final String[][] SPINE_RUNNER_BONES = bones(
            "chest arm_l<chest arm_r<chest body fore_l<arm_l hand_l<fore_l claw_l0<hand_l " +
            "claw_l1<hand_l claw_l2<hand_l claw_l3<hand_l fore_r<arm_r hand_r<fore_r claw_r0<hand_r " +
            "claw_r1<hand_r claw_r2<hand_r claw_r3<hand_r leg_l<body shin_l<leg_l foot_l<shin_l " +
            "leg_r<body shin_r<leg_r foot_r<shin_r neck<chest head<neck jaw_l jaw_r pelvis ridge " +
            "sr_spur_0 sr_spur_1 sr_spur_2 sr_spur_3 sr_spur_4 sr_spur_5 sr_spur_6 tail_0 " +
            "tail_1<tail_0 tail_2<tail_1 tail_3<tail_2 tail_4<tail_3 tail_5<tail_4 tail_6<tail_5 " +
            "tail_7<tail_6 tail_8<tail_7 tail_blade");
    /**
     * The humanoid chain. half_l, half_r, torso_l and torso_r are bare siblings of hips, not
     * children of torso.
     */
    public static final String[][] SPLITTER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r half_l half_r " +
            "neck<chest head<neck helmet jaw<head jaw_l jaw_r torso_l torso_r");
    /**
     * Ten bones, none with a parent: pod, four roots and five sepal tips all sit on rig.
     */
    public static final String[][] SPORE_POD_BONES = bones(
            "pod pod_root_0 pod_root_1 pod_root_2 pod_root_3 sepal_0_tip sepal_1_tip sepal_2_tip " +
            "sepal_3_tip sepal_4_tip");
    /**
     * chest, with the arms, neck and head, and body, with the legs, are separate bare roots. Each
     * hand has four fingers. belly, pelvis, the spurs and the three hair bones are bare.
     */
    public static final String[][] STALKER_BONES = bones(
            "chest arm_l<chest arm_r<chest belly body forearm_l<arm_l hand_l<forearm_l " +
            "finger_l0<hand_l finger_l1<hand_l finger_l2<hand_l finger_l3<hand_l forearm_r<arm_r " +
            "hand_r<forearm_r finger_r0<hand_r finger_r1<hand_r finger_r2<hand_r finger_r3<hand_r " +
            "leg_l<body shin_l<leg_l foot_l<shin_l leg_r<body shin_r<leg_r foot_r<shin_r hair_l " +
            "hair_long hair_r neck<chest head<neck jaw<head jaw_l jaw_r pelvis spur_0 spur_1 spur_2 " +
            "spur_3");
    /**
     * Four-legged. body carries neck, tail and four legs, each leg running leg, shin, paw, and
     * tail_tip hangs on tail; the ears and jaw hang on head. snout is bare, so it does not follow
     * head, and the sac bones, petals, spurs and waist are bare too.
     */
    public static final String[][] STATIC_HOUND_BONES = bones(
            "body neck<body head<neck ear_l<head ear_r<head jaw<head leg_bl<body leg_br<body " +
            "leg_fl<body leg_fr<body shin_bl<leg_bl paw_bl<shin_bl shin_br<leg_br paw_br<shin_br " +
            "shin_fl<leg_fl paw_fl<shin_fl shin_fr<leg_fr paw_fr<shin_fr petal_l petal_r sac " +
            "sac_growth_0 sac_growth_1 snout spur_0 spur_1 spur_2 spur_3 tail<body tail_tip<tail " +
            "waist");
    /**
     * Eight arms each run four links (arm, fore, hand, fingers), fourteen legs run three (leg,
     * shin, foot), and four heads each carry a jaw. tail_tendril_0 to _2 chain one below another,
     * while each tail_tendril_n_1 is bare and carries _2 and then _3. bus, driver, engine, grille,
     * windscreen and the other unsuffixed parts are bare.
     */
    public static final String[][] THE_CONGREGATION_BONES = bones(
            "arm_l0 arm_l0_fore<arm_l0 arm_l0_hand<arm_l0_fore arm_l0_fingers<arm_l0_hand arm_l1 " +
            "arm_l1_fore<arm_l1 arm_l1_hand<arm_l1_fore arm_l1_fingers<arm_l1_hand arm_l2 " +
            "arm_l2_fore<arm_l2 arm_l2_hand<arm_l2_fore arm_l2_fingers<arm_l2_hand arm_l3 " +
            "arm_l3_fore<arm_l3 arm_l3_hand<arm_l3_fore arm_l3_fingers<arm_l3_hand arm_r0 " +
            "arm_r0_fore<arm_r0 arm_r0_hand<arm_r0_fore arm_r0_fingers<arm_r0_hand arm_r1 " +
            "arm_r1_fore<arm_r1 arm_r1_hand<arm_r1_fore arm_r1_fingers<arm_r1_hand arm_r2 " +
            "arm_r2_fore<arm_r2 arm_r2_hand<arm_r2_fore arm_r2_fingers<arm_r2_hand arm_r3 " +
            "arm_r3_fore<arm_r3 arm_r3_hand<arm_r3_fore arm_r3_fingers<arm_r3_hand bus driver " +
            "driver_arm_l driver_arm_r driver_head engine flare_l flare_r grille head_0 " +
            "head_0_jaw<head_0 head_1 head_1_jaw<head_1 head_2 head_2_jaw<head_2 head_3 " +
            "head_3_jaw<head_3 leg_l0 leg_l0_shin<leg_l0 leg_l0_foot<leg_l0_shin leg_l1 " +
            "leg_l1_shin<leg_l1 leg_l1_foot<leg_l1_shin leg_l2 leg_l2_shin<leg_l2 " +
            "leg_l2_foot<leg_l2_shin leg_l3 leg_l3_shin<leg_l3 leg_l3_foot<leg_l3_shin leg_l4 " +
            "leg_l4_shin<leg_l4 leg_l4_foot<leg_l4_shin leg_l5 leg_l5_shin<leg_l5 " +
            "leg_l5_foot<leg_l5_shin leg_l6 leg_l6_shin<leg_l6 leg_l6_foot<leg_l6_shin leg_r0 " +
            "leg_r0_shin<leg_r0 leg_r0_foot<leg_r0_shin leg_r1 leg_r1_shin<leg_r1 " +
            "leg_r1_foot<leg_r1_shin leg_r2 leg_r2_shin<leg_r2 leg_r2_foot<leg_r2_shin leg_r3 " +
            "leg_r3_shin<leg_r3 leg_r3_foot<leg_r3_shin leg_r4 leg_r4_shin<leg_r4 " +
            "leg_r4_foot<leg_r4_shin leg_r5 leg_r5_shin<leg_r5 leg_r5_foot<leg_r5_shin leg_r6 " +
            "leg_r6_shin<leg_r6 leg_r6_foot<leg_r6_shin roof_l roof_r sac_0 sac_1 sac_2 sac_3 sac_4 " +
            "tail_tendril_0 tail_tendril_0_1 tail_tendril_0_2<tail_tendril_0_1 " +
            "tail_tendril_0_3<tail_tendril_0_2 tail_tendril_1<tail_tendril_0 tail_tendril_1_1 " +
            "tail_tendril_1_2<tail_tendril_1_1 tail_tendril_1_3<tail_tendril_1_2 " +
            "tail_tendril_2<tail_tendril_1 tail_tendril_2_1 tail_tendril_2_2<tail_tendril_2_1 " +
            "tail_tendril_2_3<tail_tendril_2_2 windscreen");
    /**
     * Each hand has four numbered fingers plus a fingers bone, and tendril_0 to tendril_2 form a
     * three-link chain. The thumbs are bare, so thumb_l does not follow hand_l, and the blades,
     * hafts, coat parts, face, hat, shears and petal leaves are bare too.
     */
    public static final String[][] THE_GARDENER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest blade_a blade_b chest_heart " +
            "coat_flap_l coat_flap_r coat_side_l coat_side_r coat_tail face forearm_l<arm_l " +
            "hand_l<forearm_l finger_l0<hand_l finger_l1<hand_l finger_l2<hand_l finger_l3<hand_l " +
            "forearm_r<arm_r hand_r<forearm_r finger_r0<hand_r finger_r1<hand_r finger_r2<hand_r " +
            "finger_r3<hand_r fingers_l<hand_l fingers_r<hand_r leg_l<hips shin_l<leg_l " +
            "foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r haft_a haft_b hat neck<chest " +
            "head<neck jaw<head petal_0_leaf petal_1_leaf petal_2_leaf petal_3_leaf petal_4_leaf " +
            "shears tendril_0 tendril_1<tendril_0 tendril_2<tendril_1 thumb_l thumb_r");
    /**
     * The left hand carries four claws and fingers_l. ear_r carries ear_r_tip, tail_0 to tail_3
     * chain from rig, the wings hang on chest and crow_jaw hangs on crow. Everything else,
     * including the hooks, lamp, mask parts, straw collars and cuffs, is bare.
     */
    public static final String[][] THE_MENDED_BONES = bones(
            "ankle_r apron_skirt hips torso<hips chest<torso arm_l<chest arm_r<chest axe " +
            "belt_hook_0 belt_hook_1 blade blade_1 blade_2 cannon_l chain_dangle forearm_l<arm_l " +
            "hand_l<forearm_l claw_l0<hand_l claw_l1<hand_l claw_l2<hand_l claw_l3<hand_l crow " +
            "crow_head crow_jaw<crow crow_wing_l crow_wing_r neck<chest head<neck ear_l<head " +
            "ear_r<head ear_r_tip<ear_r fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r " +
            "fingers_r<hand_r leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r " +
            "foot_r<shin_r gauze_tail hood hook hook_c0 hook_c1 hook_c2 hook_c3 hook_point jaw<head " +
            "lamp lamp_dome mask mask_eye mask_facets_0 mask_facets_1 mask_facets_2 needle parm_l " +
            "parm_r pfore_l pfore_r phand_l phand_r ribs straw_collar0 straw_collar1 straw_collar2 " +
            "straw_collar3 straw_cuff_r0 straw_cuff_r1 straw_cuff_r2 tail_0 " +
            "tail_1<tail_0 tail_2<tail_1 tail_3<tail_2 tail_fork_l tail_fork_r tusk_l tusk_r " +
            "wing_l<chest wing_r<chest");
    /**
     * All 28 bones are bare, so the fingers, forearms, nails, palm, strands, thumbs and wrist are
     * siblings on rig with no chain between them.
     */
    public static final String[][] VOID_HAND_BONES = bones(
            "finger_0_0 finger_0_1 finger_0_2 finger_1_0 finger_1_1 finger_1_2 finger_2_0 " +
            "finger_2_1 finger_2_2 finger_3_0 finger_3_1 finger_3_2 forearm_0 forearm_1 forearm_2 " +
            "forearm_3 nail_0 nail_1 nail_2 nail_3 palm strand_0 strand_1 strand_2 thumb_0 thumb_1 " +
            "thumb_2 wrist");
    /**
     * head and tail hang on body, and seg_0 to seg_9 form a ten-link chain that starts on rig, not
     * on body. The twelve hooks, six lip hinges, three lures, bulb and rasp are bare. The hooks
     * are listed with hook_10 before hook_1, which is harmless because none of them has a child.
     */
    public static final String[][] VOID_LAMPREY_BONES = bones(
            "body bulb head<body hook_0_lean hook_10_lean hook_11_lean hook_1_lean hook_2_lean " +
            "hook_3_lean hook_4_lean hook_5_lean hook_6_lean hook_7_lean hook_8_lean hook_9_lean " +
            "lip_0_hinge lip_1_hinge lip_2_hinge lip_3_hinge lip_4_hinge lip_5_hinge lure_0 lure_1 " +
            "lure_2 rasp seg_0 seg_1<seg_0 seg_2<seg_1 seg_3<seg_2 seg_4<seg_3 seg_5<seg_4 " +
            "seg_6<seg_5 seg_7<seg_6 seg_8<seg_7 seg_9<seg_8 tail<body");
    /**
     * Each finger_n carries finger_n_2. fore, hand, thumb and upper are bare, so the arm pieces
     * are not chained to one another; 12 bones in all.
     */
    public static final String[][] WALL_ARM_BONES = bones(
            "finger_0 finger_0_2<finger_0 finger_1 finger_1_2<finger_1 finger_2 finger_2_2<finger_2 " +
            "finger_3 finger_3_2<finger_3 fore hand thumb upper");
}

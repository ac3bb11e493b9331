/*
 * Builds entity model layers made only of bones, each bone carrying one 2-unit cube, so that
 * renderers and animators can look parts up by name. The bone tables are written as compact
 * strings. bones parses each string into {child, parent} rows once, when the class initializes.
 * layer then walks those rows in order, creating each part under the part already made for its
 * parent. The public methods each pair one table with layer, and the order inside a string
 * matters: a parent must come before any of its children. KillerMeshes reuses bones and layer
 * through static imports.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * Placeholder meshes of the Act I creatures: one small cube per bone their animators look up.
 */
public final class CreatureMeshes {
    /**
     * Never instantiated; every member is static.
     */
    private CreatureMeshes() {
    }

    /**
     * A bone tree as the rig reads it: each entry is {child, parent}. The spec lists "child" or
     * "child<parent" separated by spaces, parents before their children; a bare child hangs on "rig".
     */
    static String[][] bones(String spec) {
        // Names are split on single spaces, so a bone name cannot contain a space and names must
        // be separated by exactly one. For example, "hips torso<hips" yields the tokens "hips" and
        // "torso<hips".
        String[] names = spec.split(" ");
        // One row per token, kept in spec order, because layer attaches rows in that order and
        // needs each parent built before its children.
        String[][] tree = new String[names.length][];
        for (int i = 0; i < names.length; i++) {
            // Only the first '<' splits a token. "a<b<c" gives child "a" and parent "b<c", and
            // layer would then look up "b<c" as if it were a bone name.
            int cut = names[i].indexOf('<');
            // "hips" becomes {hips, rig} and "torso<hips" becomes {torso, hips}. rig is the part
            // layer creates to hold every bare bone.
            tree[i] = cut < 0 ? new String[]{names[i], "rig"}
                    : new String[]{names[i].substring(0, cut), names[i].substring(cut + 1)};
        }
        return tree;
    }

    /**
     * A placeholder mesh: one small cube on every bone of the tree, under a "rig" root part. A
     * humanoid mesh also carries the empty vanilla parts HumanoidModel reads (the six, and the hat
     * on the head). A parent named "root" is the mesh root itself.
     */
    static LayerDefinition layer(String[][] tree, boolean humanoid) {
        // A fresh mesh is made on every call, so each returned LayerDefinition has its own part
        // tree.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        Map<String, PartDefinition> parts = new HashMap<>();
        // Because the map starts with the mesh root, an entry such as "x<root" places x beside rig
        // and the vanilla parts rather than under rig.
        parts.put("root", root);
        // The vanilla parts get no cubes and a zero pose, so they draw nothing. They are never put
        // in the map, so "jaw<head" in a spec finds the spec's own head bone, never the vanilla
        // head.
        if (humanoid) {
            root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO)
                    .addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
            for (String part : new String[]{"body", "right_arm", "left_arm", "right_leg", "left_leg"})
                root.addOrReplaceChild(part, CubeListBuilder.create(), PartPose.ZERO);
        }
        // rig is made after the vanilla parts, as their sibling on the mesh root. It is entered in
        // the map so that every bare bone, which bones gave the parent "rig", finds its parent.
        parts.put("rig", root.addOrReplaceChild("rig", CubeListBuilder.create(), PartPose.ZERO));
        // Rows are attached in order. parts.get returns null for a parent not yet added, and the
        // call on that null throws NullPointerException. The map is keyed by name alone, so a
        // repeated bone name sends later children to the newest part. Under the same parent,
        // addOrReplaceChild replaces the earlier part of that name.
        for (String[] e : tree) {
            // Each bone gets a 2x2x2 cube centred on its pivot, from -1 to 1 on every axis, and
            // every cube reads the same texture corner. With PartPose.ZERO each pivot sits on its
            // parent's, so at rest all the cubes overlap at the model origin.
            parts.put(e[0], parts.get(e[1]).addOrReplaceChild(e[0],
                    CubeListBuilder.create().texOffs(0, 0).addBox(-1.0f, -1.0f, -1.0f, 2.0f, 2.0f, 2.0f),
                    PartPose.ZERO));
        }
        // The texture is 64 by 64. A 2x2x2 box unwraps into an 8 by 4 region starting at 0,0,
        // which fits well inside it.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * ANTLER_BONES uses the humanoid chain most tables here share: hips on rig with torso and
     * chest above it. From chest come each arm as arm, forearm, hand, fingers, and neck, head,
     * jaw. From hips comes each leg as leg, shin, foot. This table adds a hoof on each shin and
     * leaves hock_l and hock_r bare, on rig.
     */
    public static LayerDefinition antler() {
        return layer(ANTLER_BONES, true);
    }

    /**
     * Each call runs layer again and returns a separate definition; only the parsed table is
     * shared between calls.
     */
    public static LayerDefinition broadcast() {
        return layer(BROADCAST_BONES, true);
    }

    public static LayerDefinition enderman() {
        return layer(ENDERMAN_BONES, true);
    }

    /**
     * HAND_BONES has no hips, yet this still asks for the vanilla humanoid parts, so the empty
     * head, body and limbs sit beside the rig.
     */
    public static LayerDefinition hand() {
        return layer(HAND_BONES, true);
    }

    public static LayerDefinition hymnal() {
        return layer(HYMNAL_BONES, true);
    }

    public static LayerDefinition lamb() {
        return layer(LAMB_BONES, true);
    }

    public static LayerDefinition mother() {
        return layer(MOTHER_BONES, true);
    }

    public static LayerDefinition neighbor() {
        return layer(NEIGHBOR_BONES, true);
    }

    public static LayerDefinition saint() {
        return layer(SAINT_BONES, true);
    }

    public static LayerDefinition shepherd() {
        return layer(SHEPHERD_BONES, true);
    }

    public static LayerDefinition stitchjaw() {
        return layer(STITCHJAW_BONES, true);
    }

    public static LayerDefinition under() {
        return layer(UNDER_BONES, true);
    }

    public static LayerDefinition watcher() {
        return layer(WATCHER_BONES, true);
    }

    // The bones the animators and renderers look up, each with its parent.

    public static final String[][] ANTLER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest head<neck " +
            "hock_l hock_r hoof_l<shin_l hoof_r<shin_r jaw<head");
    /**
     * The humanoid chain, with antenna_l and antenna_r on head; cable is bare, on rig.
     */
    public static final String[][] BROADCAST_BONES = bones(
            "hips torso<hips chest<torso neck<chest head<neck antenna_l<head antenna_r<head " +
            "arm_l<chest arm_r<chest cable forearm_l<arm_l hand_l<forearm_l fingers_l<hand_l " +
            "forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips shin_l<leg_l " +
            "foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r jaw<head");
    /**
     * Each hand carries four numbered fingers plus a fingers bone, all five directly on that hand.
     */
    public static final String[][] ENDERMAN_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "finger_l0<hand_l finger_l1<hand_l finger_l2<hand_l finger_l3<hand_l forearm_r<arm_r " +
            "hand_r<forearm_r finger_r0<hand_r finger_r1<hand_r finger_r2<hand_r finger_r3<hand_r " +
            "fingers_l<hand_l fingers_r<hand_r leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips " +
            "shin_r<leg_r foot_r<shin_r neck<chest head<neck jaw<head");
    /**
     * Five fingers, each a three-link chain: finger_n on rig, then _mid, then _tip, for 15 bones.
     */
    public static final String[][] HAND_BONES = bones(
            "finger_0 finger_0_mid<finger_0 finger_0_tip<finger_0_mid finger_1 " +
            "finger_1_mid<finger_1 finger_1_tip<finger_1_mid finger_2 finger_2_mid<finger_2 " +
            "finger_2_tip<finger_2_mid finger_3 finger_3_mid<finger_3 finger_3_tip<finger_3_mid " +
            "finger_4 finger_4_mid<finger_4 finger_4_tip<finger_4_mid");
    /**
     * book, page_flip, robe, robe_low and robe_tail are bare, so they hang on rig rather than on
     * any body bone.
     */
    public static final String[][] HYMNAL_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest book forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck jaw<head page_flip robe robe_low robe_tail");
    /**
     * plush and plush_head are both bare; plush_head does not hang on plush.
     */
    public static final String[][] LAMB_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest head<neck " +
            "jaw<head plush plush_head");
    /**
     * The right hand has finger_r0 to finger_r2 besides fingers_r, and the left hand only
     * fingers_l. knife, skirt, skirt_hem and veil sit on rig.
     */
    public static final String[][] MOTHER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_r<arm_r hand_r<forearm_r " +
            "finger_r0<hand_r finger_r1<hand_r finger_r2<hand_r forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l fingers_r<hand_r leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips " +
            "shin_r<leg_r foot_r<shin_r neck<chest head<neck jaw<head knife skirt skirt_hem veil");
    /**
     * pupil_l and pupil_r hang on head, so they follow it; tie is bare.
     */
    public static final String[][] NEIGHBOR_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest head<neck " +
            "jaw<head pupil_l<head pupil_r<head tie");
    /**
     * The largest table here. It has nine bare eyes, nine faces each with its own jaw, the spine_0
     * to spine_3 chain, skirt_mid on skirt, and bare ribs, guts and rags. arm_l and arm_r come
     * early, so the later forearm_l<arm_l still finds its parent.
     */
    public static final String[][] SAINT_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest eye_0 eye_1 eye_2 eye_3 eye_4 " +
            "eye_5 eye_6 eye_7 eye_8 face_0 face_0_jaw<face_0 face_1 face_1_jaw<face_1 face_2 " +
            "face_2_jaw<face_2 face_3 face_3_jaw<face_3 face_4 face_4_jaw<face_4 face_5 " +
            "face_5_jaw<face_5 face_6 face_6_jaw<face_6 face_7 face_7_jaw<face_7 face_8 " +
            "face_8_jaw<face_8 forearm_l<arm_l hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r " +
            "hand_r<forearm_r fingers_r<hand_r leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips " +
            "shin_r<leg_r foot_r<shin_r guts_0_0 guts_0_1 guts_0_2 guts_1_0 guts_1_1 halo " +
            "neck<chest head<neck heart jaw<head liver lower_arm_l lower_arm_r lower_forearm_l " +
            "lower_forearm_r lungs rag_0 rag_1 rag_2 rag_3 rib_l0 rib_l1 rib_l2 rib_l3 rib_r0 " +
            "rib_r1 rib_r2 rib_r3 skirt skirt_hem skirt_mid<skirt spine_0 spine_1<spine_0 " +
            "spine_2<spine_1 spine_3<spine_2 sternum");
    /**
     * bell, skirt, skirt_hem and staff are bare.
     */
    public static final String[][] SHEPHERD_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest bell forearm_l<arm_l " +
            "hand_l<forearm_l fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r " +
            "leg_l<hips shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest " +
            "head<neck jaw<head skirt skirt_hem staff");
    /**
     * There is no hips. body is a bare trunk carrying neck, head, jaw and four legs, each leg
     * running leg_xx, then _upper, then _lower. back_arm, back_forearm and back_hand are each
     * bare, so they are not chained to one another.
     */
    public static final String[][] STITCHJAW_BONES = bones(
            "back_arm back_forearm back_hand body neck<body head<neck jaw<head leg_bl<body " +
            "leg_bl_upper<leg_bl leg_bl_lower<leg_bl_upper leg_br<body leg_br_upper<leg_br " +
            "leg_br_lower<leg_br_upper leg_fl<body leg_fl_upper<leg_fl leg_fl_lower<leg_fl_upper " +
            "leg_fr<body leg_fr_upper<leg_fr leg_fr_lower<leg_fr_upper rear tongue");
    /**
     * The humanoid chain plus a bare hair bone.
     */
    public static final String[][] UNDER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r hair neck<chest " +
            "head<neck jaw<head");
    /**
     * Only the humanoid chain: 20 bones, from hips to jaw.
     */
    public static final String[][] WATCHER_BONES = bones(
            "hips torso<hips chest<torso arm_l<chest arm_r<chest forearm_l<arm_l hand_l<forearm_l " +
            "fingers_l<hand_l forearm_r<arm_r hand_r<forearm_r fingers_r<hand_r leg_l<hips " +
            "shin_l<leg_l foot_l<shin_l leg_r<hips shin_r<leg_r foot_r<shin_r neck<chest head<neck " +
            "jaw<head");
}

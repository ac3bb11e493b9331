package net.zensalio.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.zensalio.item.ArmorSet;

/**
 * Placeholder meshes of the armour pieces, keyed {@code <set>_<slot>}: every piece has a main
 * mesh, a plain box on each vanilla humanoid part its slot covers (and an empty hat). No piece
 * has a glow or tips pass, extra parts or ornament animations.
 */
public final class ArmorMeshes {
    private ArmorMeshes() {
    }

    private static final String[] SLOTS = {"head", "chest", "legs", "feet"};

    /** Every piece key: each armour set with each of the four slots. */
    public static final String[] KEYS = keys();

    private static String[] keys() {
        ArmorSet[] sets = ArmorSet.values();
        String[] keys = new String[sets.length * SLOTS.length];
        for (int i = 0; i < keys.length; i++)
            keys[i] = sets[i / SLOTS.length].id() + "_" + SLOTS[i % SLOTS.length];
        return keys;
    }

    /**
     * The mesh for a piece key ("key" for the main pass, "key#glow" or "key#tips" for the others),
     * or null where there is none.
     */
    public static LayerDefinition create(String key) {
        if (key.indexOf('#') >= 0) return null;
        String slot = key.substring(key.lastIndexOf('_') + 1);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Boxes the size of a player's parts, half a pixel out from them, at their pivots.
        box(root, "head", slot.equals("head"), -4, -8, -4, 8, 8, 8, 0, 0)
                .addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        box(root, "body", slot.equals("chest") || slot.equals("legs"), -4, 0, -2, 8, 12, 4, 0, 0);
        box(root, "right_arm", slot.equals("chest"), -3, -2, -2, 4, 12, 4, -5, 2);
        box(root, "left_arm", slot.equals("chest"), -1, -2, -2, 4, 12, 4, 5, 2);
        boolean leg = slot.equals("legs") || slot.equals("feet");
        box(root, "right_leg", leg, -2, 0, -2, 4, 12, 4, -1.9f, 12);
        box(root, "left_leg", leg, -2, 0, -2, 4, 12, 4, 1.9f, 12);
        return LayerDefinition.create(mesh, 64, 32);
    }

    private static PartDefinition box(PartDefinition root, String part, boolean covered, float x, float y, float z,
                                      float w, float h, float d, float px, float py) {
        CubeListBuilder cubes = CubeListBuilder.create();
        if (covered) cubes.texOffs(0, 0).addBox(x - 0.5f, y - 0.5f, z - 0.5f, w + 1, h + 1, d + 1);
        return root.addOrReplaceChild(part, cubes, PartPose.offset(px, py, 0));
    }

    /** The glow texture name of a piece, under textures/entity/armor_fx. */
    public static String glowTexture(String key) {
        return key + "_glow";
    }

    /** The ornament animations of a piece; none on the placeholder meshes. */
    public static ArmorAnim[] anims(String key) {
        return new ArmorAnim[0];
    }

    /** The {child, parent} links of a piece's extra parts; none on the placeholder meshes. */
    public static String[][] tree(String key) {
        return new String[0][];
    }
}

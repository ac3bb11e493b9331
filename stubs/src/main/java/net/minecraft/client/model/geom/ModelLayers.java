// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

public final class ModelLayers {
    private static final List<ModelLayerLocation> HUMANOID = new ArrayList<>();

    public static final ArmorModelSet<ModelLayerLocation> ZOMBIE_ARMOR = armor("zombie");
    public static final ArmorModelSet<ModelLayerLocation> HUSK_ARMOR = armor("husk");
    public static final ArmorModelSet<ModelLayerLocation> DROWNED_ARMOR = armor("drowned");
    public static final ArmorModelSet<ModelLayerLocation> GIANT_ARMOR = armor("giant");
    public static final ArmorModelSet<ModelLayerLocation> SKELETON_ARMOR = armor("skeleton");
    public static final ArmorModelSet<ModelLayerLocation> STRAY_ARMOR = armor("stray");
    public static final ArmorModelSet<ModelLayerLocation> BOGGED_ARMOR = armor("bogged");
    public static final ArmorModelSet<ModelLayerLocation> PARCHED_ARMOR = armor("parched");
    public static final ArmorModelSet<ModelLayerLocation> WITHER_SKELETON_ARMOR = armor("wither_skeleton");
    public static final ArmorModelSet<ModelLayerLocation> PIGLIN_ARMOR = armor("piglin");
    public static final ArmorModelSet<ModelLayerLocation> PIGLIN_BRUTE_ARMOR = armor("piglin_brute");
    public static final ArmorModelSet<ModelLayerLocation> ZOMBIFIED_PIGLIN_ARMOR = armor("zombified_piglin");
    public static final ModelLayerLocation PLAYER = humanoid("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = humanoid("player_slim", "main");
    public static final ArmorModelSet<ModelLayerLocation> PLAYER_ARMOR = armor("player");
    public static final ModelLayerLocation NAUTILUS_ARMOR = layer("nautilus", "armor");
    public static final ModelLayerLocation NAUTILUS_SADDLE = layer("nautilus", "saddle");
    public static final ModelLayerLocation HAPPY_GHAST_HARNESS = layer("happy_ghast", "harness");
    public static final ModelLayerLocation HAPPY_GHAST_BABY_HARNESS = layer("happy_ghast_baby", "harness");
    public static final ModelLayerLocation HAPPY_GHAST_ROPES = layer("happy_ghast", "ropes");
    public static final ArmorModelSet<ModelLayerLocation> ZOMBIE_VILLAGER_ARMOR = armor("zombie_villager");

    private ModelLayers() {
    }

    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(model), layer);
    }

    private static ArmorModelSet<ModelLayerLocation> armor(String model) {
        return new ArmorModelSet<>(humanoid(model, "helmet"), humanoid(model, "chestplate"), humanoid(model, "leggings"), humanoid(model, "boots"));
    }

    private static ModelLayerLocation humanoid(String model, String layer) {
        ModelLayerLocation l = layer(model, layer);
        HUMANOID.add(l);
        return l;
    }

    /** The layer definition of a vanilla layer: humanoid bones for humanoid layers, an empty root otherwise. */
    static LayerDefinition vanilla(ModelLayerLocation location) {
        // A layer outside the minecraft namespace gives null here, so EntityModelSet.bakeLayer
        // throws for it unless the mod registered it in ROOTS.
        if (!location.model().getNamespace().equals("minecraft")) return null;
        // Here, non-humanoid vanilla layers bake to an empty root, and every humanoid or armour
        // layer bakes to the same plain, uninflated body, all at 64x64. The real client instead
        // builds each layer's own geometry, armour inflation and texture size.
        MeshDefinition mesh = HUMANOID.contains(location) ? HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F) : new MeshDefinition();
        return LayerDefinition.create(mesh, 64, 64);
    }
}

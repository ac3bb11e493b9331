// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

public final class ModelLayers {
    private static final List<ModelLayerLocation> HUMANOID = new ArrayList<>();

    public static final ModelLayerLocation ZOMBIE_ARMOR = humanoid("zombie", "armor");
    public static final ModelLayerLocation HUSK_ARMOR = humanoid("husk", "armor");
    public static final ModelLayerLocation DROWNED_ARMOR = humanoid("drowned", "armor");
    public static final ModelLayerLocation GIANT_ARMOR = humanoid("giant", "armor");
    public static final ModelLayerLocation SKELETON_ARMOR = humanoid("skeleton", "armor");
    public static final ModelLayerLocation STRAY_ARMOR = humanoid("stray", "armor");
    public static final ModelLayerLocation BOGGED_ARMOR = humanoid("bogged", "armor");
    public static final ModelLayerLocation PARCHED_ARMOR = humanoid("parched", "armor");
    public static final ModelLayerLocation WITHER_SKELETON_ARMOR = humanoid("wither_skeleton", "armor");
    public static final ModelLayerLocation PIGLIN_ARMOR = humanoid("piglin", "armor");
    public static final ModelLayerLocation PIGLIN_BRUTE_ARMOR = humanoid("piglin_brute", "armor");
    public static final ModelLayerLocation ZOMBIFIED_PIGLIN_ARMOR = humanoid("zombified_piglin", "armor");
    public static final ModelLayerLocation PLAYER = humanoid("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = humanoid("player_slim", "main");
    public static final ModelLayerLocation PLAYER_ARMOR = humanoid("player", "armor");
    public static final ModelLayerLocation NAUTILUS_ARMOR = layer("nautilus", "armor");
    public static final ModelLayerLocation NAUTILUS_SADDLE = layer("nautilus", "saddle");
    public static final ModelLayerLocation HAPPY_GHAST_HARNESS = layer("happy_ghast", "harness");
    public static final ModelLayerLocation HAPPY_GHAST_BABY_HARNESS = layer("happy_ghast_baby", "harness");
    public static final ModelLayerLocation HAPPY_GHAST_ROPES = layer("happy_ghast", "ropes");
    public static final ModelLayerLocation ZOMBIE_VILLAGER_ARMOR = humanoid("zombie_villager", "armor");

    private ModelLayers() {
    }

    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(model), layer);
    }

    private static ModelLayerLocation humanoid(String model, String layer) {
        ModelLayerLocation l = layer(model, layer);
        HUMANOID.add(l);
        return l;
    }

    /** The layer definition of a vanilla layer: humanoid bones for humanoid layers, an empty root otherwise. */
    static LayerDefinition vanilla(ModelLayerLocation location) {
        if (!location.model().getNamespace().equals("minecraft")) return null;
        MeshDefinition mesh = HUMANOID.contains(location) ? HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F) : new MeshDefinition();
        return LayerDefinition.create(mesh, 64, 64);
    }
}

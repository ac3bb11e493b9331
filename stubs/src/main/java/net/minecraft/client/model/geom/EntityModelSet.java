// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The model layers known to the client: the mod's registered ones and the vanilla ones it names. */
public class EntityModelSet {
    public static final Map<ModelLayerLocation, LayerDefinition> ROOTS = new LinkedHashMap<>();

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition def = ROOTS.get(location);
        if (def == null) def = ModelLayers.vanilla(location);
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.bakeRoot();
    }
}

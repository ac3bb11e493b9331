// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.model.animal.nautilus;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.NautilusRenderState;

public class NautilusArmorModel extends EntityModel<NautilusRenderState> {
    public NautilusArmorModel(ModelPart root) { super(root); }
}

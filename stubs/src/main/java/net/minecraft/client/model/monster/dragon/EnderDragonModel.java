// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.model.monster.dragon;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;

public class EnderDragonModel extends EntityModel<EnderDragonRenderState> {
    public EnderDragonModel(ModelPart root) { super(root); }
}

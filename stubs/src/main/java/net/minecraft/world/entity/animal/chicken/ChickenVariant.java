// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.chicken;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.variant.ModelAndTexture;

public record ChickenVariant(ModelAndTexture<ChickenVariant.ModelType> modelAndTexture) {
    public static final Holder<ChickenVariant> TEMPERATE = Holder.direct(new ChickenVariant(new ModelAndTexture<>(ModelType.NORMAL, Identifier.withDefaultNamespace("entity/chicken/temperate_chicken"))));

    public enum ModelType { NORMAL, COLD, WARM }
}

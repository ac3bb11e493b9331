// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.pig;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.variant.ModelAndTexture;

public record PigVariant(ModelAndTexture<PigVariant.ModelType> modelAndTexture) {
    public static final Holder<PigVariant> TEMPERATE = Holder.direct(new PigVariant(new ModelAndTexture<>(ModelType.NORMAL, Identifier.withDefaultNamespace("entity/pig/temperate_pig"))));

    public enum ModelType { NORMAL, COLD, WARM }
}

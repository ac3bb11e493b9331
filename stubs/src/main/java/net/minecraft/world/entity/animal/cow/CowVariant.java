// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.variant.ModelAndTexture;

public record CowVariant(ModelAndTexture<CowVariant.ModelType> modelAndTexture) {
    public static final Holder<CowVariant> TEMPERATE = Holder.direct(new CowVariant(new ModelAndTexture<>(ModelType.NORMAL, Identifier.withDefaultNamespace("entity/cow/temperate_cow"))));

    public enum ModelType { NORMAL, COLD, WARM }
}

// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.nautilus;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.variant.ModelAndTexture;

public record ZombieNautilusVariant(ModelAndTexture<ZombieNautilusVariant.ModelType> modelAndTexture) {
    public static final Holder<ZombieNautilusVariant> TEMPERATE = Holder.direct(new ZombieNautilusVariant(
            new ModelAndTexture<>(ModelType.NORMAL, Identifier.withDefaultNamespace("entity/nautilus/zombie_nautilus"))));

    public enum ModelType { NORMAL, WARM }
}

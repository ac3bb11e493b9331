// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** A biome. There is no world generation, so one biome stands for every biome a structure may name. */
public class Biome {
    public static final Holder<Biome> EVERYWHERE = Holder.direct(new Biome());
}

// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    public static final Holder<VillagerType> PLAINS = Holder.direct(new VillagerType("plains"));
    public static final Holder<VillagerProfession> NONE = Holder.direct(new VillagerProfession("none"));
}

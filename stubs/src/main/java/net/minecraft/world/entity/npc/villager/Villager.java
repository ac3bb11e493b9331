// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager implements VillagerDataHolder {
    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }
    private VillagerData villagerData = new VillagerData(VillagerData.PLAINS, VillagerData.NONE, 1);
    @Override public VillagerData getVillagerData() { return villagerData; }
}

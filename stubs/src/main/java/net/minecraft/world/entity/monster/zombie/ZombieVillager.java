// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.npc.villager.VillagerDataHolder;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie implements VillagerDataHolder {
    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) { super(type, level); }
    private VillagerData villagerData = new VillagerData(VillagerData.PLAINS, VillagerData.NONE, 1);
    public boolean isConverting() { return false; }
    @Override public VillagerData getVillagerData() { return villagerData; }
}

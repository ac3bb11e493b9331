// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.component;

import java.util.List;

public record Tool(List<Object> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {}

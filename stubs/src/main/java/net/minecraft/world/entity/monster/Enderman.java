// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Enderman extends Monster {
    public Enderman(EntityType<? extends Enderman> type, Level level) { super(type, level); }
    private BlockState carried;
    private boolean creepy, staredAt;
    public BlockState getCarriedBlock() { return carried; }
    public boolean isCreepy() { return creepy; }
    public boolean hasBeenStaredAt() { return staredAt; }
    public float getSwingAnimation(float partialTick) { return getAttackAnim(partialTick); }
}

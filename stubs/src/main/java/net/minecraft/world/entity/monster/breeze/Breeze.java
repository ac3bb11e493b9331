// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster.breeze;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Breeze extends Monster {
    public Breeze(EntityType<? extends Breeze> type, Level level) { super(type, level); }
    public final AnimationState idle = new AnimationState(), slide = new AnimationState(), slideBack = new AnimationState(), longJump = new AnimationState(), shoot = new AnimationState(), inhale = new AnimationState();
}

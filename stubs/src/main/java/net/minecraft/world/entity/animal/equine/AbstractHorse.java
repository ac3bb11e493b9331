// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    public int tailCounter;
    private float standAnim, standAnimO, eatAnim, eatAnimO, mouthAnim, mouthAnimO;
    private int eatingCounter;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    public float getStandAnim(float partialTick) { return Mth.lerp(partialTick, standAnimO, standAnim); }
    public float getEatAnim(float partialTick) { return Mth.lerp(partialTick, eatAnimO, eatAnim); }
    public float getMouthAnim(float partialTick) { return Mth.lerp(partialTick, mouthAnimO, mouthAnim); }

    @Override
    public void tick() {
        super.tick();
        if (tailCounter > 0 && ++tailCounter > 8) tailCounter = 0;
        else if (tailCounter == 0 && random.nextInt(200) == 0) tailCounter = 1;
        if (eatingCounter > 0 && ++eatingCounter > 50) eatingCounter = 0;
        else if (eatingCounter == 0 && !isVehicle() && onGround() && random.nextInt(300) == 0) eatingCounter = 1;
        boolean standing = hurtTime > 0, eating = eatingCounter > 0 && !standing, mouthOpen = eating || standing;
        standAnimO = standAnim;
        // Minecraft eases these toward their ends by a share of the remaining gap each tick; this
        // stub steps them linearly by fixed amounts.
        standAnim = Mth.clamp(standAnim + (standing ? 0.2f : -0.2f), 0.0f, 1.0f);
        eatAnimO = eatAnim;
        eatAnim = Mth.clamp(eatAnim + (eating ? 0.2f : -0.2f), 0.0f, 1.0f);
        mouthAnimO = mouthAnim;
        mouthAnim = Mth.clamp(mouthAnim + (mouthOpen ? 0.3f : -0.3f), 0.0f, 1.0f);
    }
}

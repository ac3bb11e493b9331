// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;

/** Hits a closed door until its break time is reached, then destroys it. */
public class BreakDoorGoal extends DoorInteractGoal {
    private final Predicate<Difficulty> validDifficulties;
    protected int breakTime;

    public BreakDoorGoal(Mob mob, Predicate<Difficulty> validDifficulties) { super(mob); this.validDifficulties = validDifficulties; }

    protected int getDoorBreakTime() { return 240; }
    private boolean isValidDifficulty() { return mob.level() instanceof ServerLevel sl && validDifficulties.test(sl.getDifficulty()); }

    @Override public boolean canUse() { return super.canUse() && isValidDifficulty() && !isOpen(); }
    @Override public void start() { breakTime = 0; }
    @Override public boolean canContinueToUse() { return breakTime <= getDoorBreakTime() && !isOpen() && mob.distanceToSqr(doorPos.getX() + 0.5, doorPos.getY(), doorPos.getZ() + 0.5) < 4.0 && isValidDifficulty(); }
    @Override public void tick() {
        breakTime++;
        if (breakTime == getDoorBreakTime() && isValidDifficulty()) {
            mob.level().removeBlock(doorPos, false);
            mob.level().levelEvent(1021, doorPos, 0);
        }
    }
}

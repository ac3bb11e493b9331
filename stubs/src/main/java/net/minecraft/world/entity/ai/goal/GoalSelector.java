// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Runs goals by priority: each tick stops goals that can't go on, starts usable ones whose controls are free or held by a lower priority goal, then ticks the running ones. */
public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); availableGoals.sort(java.util.Comparator.comparingInt(WrappedGoal::getPriority)); }

    public void tick() {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning() && (goalContainsAnyFlags(w, disabledFlags) || !w.canContinueToUse())) {
                w.stop();
                lockedFlags.values().removeIf(x -> x == w);
            }
        }
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning() || goalContainsAnyFlags(w, disabledFlags) || !goalCanBeReplacedForAllFlags(w) || !w.canUse()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal old = lockedFlags.get(f);
                if (old != null && old != w) { old.stop(); lockedFlags.values().removeIf(x -> x == old); }
                lockedFlags.put(f, w);
            }
            w.start();
        }
        for (WrappedGoal w : List.copyOf(availableGoals)) if (w.isRunning()) w.tick();
    }

    private static boolean goalContainsAnyFlags(WrappedGoal w, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag f : w.getFlags()) if (flags.contains(f)) return true;
        return false;
    }
    private boolean goalCanBeReplacedForAllFlags(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(f);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }
    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }
}

// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;

/** The damage an entity took recently, in order. */
public class CombatTracker {
    public record CombatEntry(DamageSource source, float damage) {}

    private final List<CombatEntry> entries = new ArrayList<>();

    public CombatTracker(LivingEntity mob) {}

    public void recordDamage(DamageSource source, float damage) { entries.add(new CombatEntry(source, damage)); }
}

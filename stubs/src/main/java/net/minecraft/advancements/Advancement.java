// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.advancements;

import java.util.List;
import java.util.Set;

/** An advancement's criteria and requirements (each inner list needs one of its criteria done). */
public record Advancement(Set<String> criteria, List<List<String>> requirements) {
}

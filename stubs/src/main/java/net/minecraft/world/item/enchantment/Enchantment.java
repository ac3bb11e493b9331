// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.core.component.DataComponentType;

/** An enchantment: here only the kinds of effect it carries. */
public record Enchantment(Set<DataComponentType<?>> effects) {}

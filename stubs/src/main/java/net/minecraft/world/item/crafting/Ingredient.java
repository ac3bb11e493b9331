// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

/** What one input of a recipe accepts: an item by id, or any item of a tag ("#ns:path"). */
public record Ingredient(String id) implements Predicate<ItemStack> {
    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (id.startsWith("#")) return stack.is(TagKey.create(Registries.ITEM, Identifier.parse(id.substring(1))));
        return Identifier.parse(id).equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}

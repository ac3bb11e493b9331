// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The loaded recipes by key. */
public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();

    public void replaceRecipes(Collection<RecipeHolder<?>> recipes) {
        byKey.clear();
        for (RecipeHolder<?> holder : recipes) byKey.put(holder.id(), holder);
    }

    /** Reads one recipe file: its "type" names the serializer (a registered one, or vanilla's shapeless crafting). */
    @SuppressWarnings("unchecked")
    public static RecipeHolder<?> fromJson(ResourceKey<Recipe<?>> key, JsonObject json) {
        Identifier type = Identifier.parse(json.get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
        if (serializer == null && type.equals(Identifier.withDefaultNamespace("crafting_shapeless"))) serializer = ShapelessRecipe.SERIALIZER;
        if (serializer == null) throw new IllegalArgumentException("Unknown recipe type " + type + " in " + key.identifier());
        return new RecipeHolder<>(key, serializer.codec().decode(new Gson().fromJson(json, Map.class)));
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) { return Optional.ofNullable(byKey.get(key)); }

    /** The first loaded recipe of that type whose own matches takes the input in that level. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : byKey.values())
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        return Optional.empty();
    }
}

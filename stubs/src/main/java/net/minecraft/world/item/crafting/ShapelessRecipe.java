// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.level.Level;

/** A crafting recipe whose ingredients may lie anywhere in the grid. */
public class ShapelessRecipe extends NormalCraftingRecipe {
    /** Fields: "group", "category", "ingredients" (item ids or "#tag" ids), "result" ({"id", "count"}). */
    public static final MapCodec<ShapelessRecipe> MAP_CODEC = MapCodec.of(ShapelessRecipe::encode, ShapelessRecipe::decode);
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = new StreamCodec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public ShapelessRecipe decode(RegistryFriendlyByteBuf buffer) { return ShapelessRecipe.decode((Map<String, Object>) buffer.readValue()); }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ShapelessRecipe value) { buffer.writeValue(ShapelessRecipe.encode(value)); }
    };
    public static final RecipeSerializer<ShapelessRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);
    final ItemStack result;
    final List<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, List<Ingredient> ingredients) {
        super(new Recipe.CommonInfo(true), new CraftingRecipe.CraftingBookInfo(category, group));
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    @Override public RecipeSerializer<ShapelessRecipe> getSerializer() { return SERIALIZER; }
    @Override protected PlacementInfo createPlacementInfo() { return PlacementInfo.create(ingredients); }

    /** Each ingredient takes a distinct stack of the grid, and no stack is left over. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> left = new ArrayList<>(input.items().stream().filter(s -> !s.isEmpty()).toList());
        // Matching here is greedy: each ingredient takes the first remaining stack it accepts. So
        // a tag ingredient can take a stack that a later, narrower ingredient needed, and the
        // match fails. Minecraft solves the whole assignment between ingredients and stacks, so
        // such grids still match.
        for (Ingredient ingredient : ingredients) {
            int i = 0;
            while (i < left.size() && !ingredient.test(left.get(i))) i++;
            if (i == left.size()) return false;
            left.remove(i);
        }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.copy(); }
    @Override public List<RecipeDisplay> display() { return List.of(new ShapelessCraftingRecipeDisplay(ingredients, result.copy())); }

    private static Map<String, Object> encode(ShapelessRecipe recipe) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("group", recipe.group());
        fields.put("category", recipe.category().name().toLowerCase(Locale.ROOT));
        fields.put("ingredients", recipe.ingredients.stream().map(Ingredient::id).toList());
        fields.put("result", ItemStack.CODEC.encode(recipe.result));
        return fields;
    }

    private static ShapelessRecipe decode(Map<String, Object> fields) {
        String category = String.valueOf(fields.getOrDefault("category", "misc")).toUpperCase(Locale.ROOT);
        List<Ingredient> ingredients = new ArrayList<>();
        if (fields.get("ingredients") instanceof List<?> list) for (Object id : list) ingredients.add(new Ingredient(String.valueOf(id)));
        return new ShapelessRecipe(String.valueOf(fields.getOrDefault("group", "")), CraftingBookCategory.valueOf(category),
                ItemStack.CODEC.decode(fields.get("result")), ingredients);
    }
}

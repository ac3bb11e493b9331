// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.crafting;

/** A crafting recipe with its book info and a placement made once, on first use. */
public abstract class NormalCraftingRecipe implements CraftingRecipe {
    protected final Recipe.CommonInfo commonInfo;
    protected final CraftingRecipe.CraftingBookInfo bookInfo;
    private PlacementInfo placementInfo;

    protected NormalCraftingRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo) {
        this.commonInfo = commonInfo;
        this.bookInfo = bookInfo;
    }

    @Override
    public abstract RecipeSerializer<? extends NormalCraftingRecipe> getSerializer();

    protected abstract PlacementInfo createPlacementInfo();

    @Override
    public final PlacementInfo placementInfo() {
        if (placementInfo == null) placementInfo = createPlacementInfo();
        return placementInfo;
    }

    @Override public final boolean showNotification() { return commonInfo.showNotification(); }
    @Override public final String group() { return bookInfo.group(); }
    @Override public final CraftingBookCategory category() { return bookInfo.category(); }
}

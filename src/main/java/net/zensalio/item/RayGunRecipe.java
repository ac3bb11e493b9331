/*
 * Wraps a shapeless recipe so it uses the same ingredients, result and recipe-book display, but
 * can refuse to match. Matching asks the wrapped recipe first, then lets OmniReclaim veto the
 * craft on the server. The codecs reuse the shapeless ones, so the recipe data has the plain
 * shapeless format.
 */
package net.zensalio.item;

import java.util.List;

/**
 * The Ray Gun recipe — a normal shapeless crafting recipe that won't match while
 * {@link net.zensalio.event.OmniReclaim} refuses it.
 */
public class RayGunRecipe extends net.minecraft.world.item.crafting.NormalCraftingRecipe {

    /**
     * Decoding wraps the decoded shapeless recipe, and encoding writes back only inner, so the
     * wrapper adds no fields of its own.
     */
    public static final com.mojang.serialization.MapCodec<RayGunRecipe> MAP_CODEC =
            net.minecraft.world.item.crafting.ShapelessRecipe.MAP_CODEC
                    .xmap(RayGunRecipe::new, r -> r.inner);
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, RayGunRecipe>
            STREAM_CODEC = net.minecraft.world.item.crafting.ShapelessRecipe.STREAM_CODEC
                    .map(RayGunRecipe::new, r -> r.inner);
    public static final net.minecraft.world.item.crafting.RecipeSerializer<RayGunRecipe> SERIALIZER =
            new net.minecraft.world.item.crafting.RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final net.minecraft.world.item.crafting.ShapelessRecipe inner;

    public RayGunRecipe(net.minecraft.world.item.crafting.ShapelessRecipe inner) {
        // Notification, category and group are copied from inner so the recipe book files the
        // wrapper with the recipe it wraps.
        super(new net.minecraft.world.item.crafting.Recipe.CommonInfo(inner.showNotification()),
              new net.minecraft.world.item.crafting.CraftingRecipe.CraftingBookInfo(
                      inner.category(), inner.group()));
        this.inner = inner;
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeSerializer<RayGunRecipe> getSerializer() { return SERIALIZER; }

    @Override
    protected net.minecraft.world.item.crafting.PlacementInfo createPlacementInfo() {
        return inner.placementInfo();
    }

    @Override
    public boolean matches(net.minecraft.world.item.crafting.CraftingInput input,
                           net.minecraft.world.level.Level level) {
        // The ingredients are checked first, and the refusal is consulted only when they match. On
        // a client level the veto is skipped, so there the recipe matches whenever the ingredients
        // do.
        if (!inner.matches(input, level)) return false;
        // the refusal: OmniReclaim can block the craft on the server
        return !(level instanceof net.minecraft.server.level.ServerLevel sl
                && net.zensalio.event.OmniReclaim.refuses(sl));
    }

    @Override
    public net.minecraft.world.item.ItemStack assemble(net.minecraft.world.item.crafting.CraftingInput input) {
        return inner.assemble(input);
    }

    /** The wrapped recipe's displays, shown in the recipe book. */
    @Override
    public List<net.minecraft.world.item.crafting.display.RecipeDisplay> display() {
        return inner.display();
    }
}

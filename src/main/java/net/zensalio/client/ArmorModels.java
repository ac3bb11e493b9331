/*
 * Links hollow armor items to animated models keyed "<set id>_<slot>". Each key has up to three
 * passes: main, glow and tips. registerLayers declares a model layer for every pass that
 * ArmorMeshes can build. model() bakes those layers lazily and caches both hits and misses until
 * clear() is called. registerRenderers installs one renderer for every hollow armor item, and that
 * renderer draws the main pass through the vanilla equipment layer renderer.
 */
package net.zensalio.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.AnimatedArmorModel;
import net.zensalio.client.model.ArmorMeshes;
import net.zensalio.item.HollowArmorItem;

/** Pieces keyed <set>_<slot>. Bakes on demand and registers renderers. */
public final class ArmorModels {
    private ArmorModels() {}

    /** Layer passes for one piece. */
    private static final String[] PASSES = {"main", "glow", "tips"};

    private static ModelLayerLocation location(String key, String pass) {
        return new ModelLayerLocation(ZensaLio.id(key), pass);
    }

    private static String meshKey(String key, String pass) {
        // The main pass uses the bare key, and the other passes append "#pass"; e.g. "k" with
        // "glow" gives "k#glow".
        return pass.equals("main") ? key : key + "#" + pass;
    }

    /** Registers a model layer for every pass that has a mesh. */
    public static void registerLayers() {
        for (String key : ArmorMeshes.KEYS) {
            for (String pass : PASSES) {
                String mk = meshKey(key, pass);
                // Passes with no mesh get no layer, so model() returns null for them. The supplier
                // calls create again when the layer is built.
                if (ArmorMeshes.create(mk) == null) continue;
                ModelLayerRegistry.registerModelLayer(location(key, pass),
                        () -> ArmorMeshes.create(mk));
            }
        }
    }

    /**
     * Keyed "key/pass". An empty Optional records a mesh that is missing or failed to bake, so
     * that case is not retried until clear() empties the map.
     */
    private static final Map<String, Optional<AnimatedArmorModel>> BAKED = new HashMap<>();

    public static void clear() {
        BAKED.clear();
    }

    public static AnimatedArmorModel model(String key, String pass) {
        return BAKED.computeIfAbsent(key + "/" + pass, k -> {
            // Repeats the mesh check from registerLayers so that a pass with no mesh is cached as
            // empty without trying a bake.
            if (ArmorMeshes.create(meshKey(key, pass)) == null) return Optional.empty();
            try {
                // bakeLayer throws IllegalArgumentException for a location that was never
                // registered, and that case is cached as empty.
                return Optional.of(new AnimatedArmorModel(
                        Minecraft.getInstance().getEntityModels().bakeLayer(location(key, pass)), key));
            } catch (IllegalArgumentException missing) {
                // Layer not registered.
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** key for a worn stack, or null if it is not one of ours. */
    public static String keyOf(ItemStack stack, EquipmentSlot slot) {
        // Non-hollow items and null stacks give null, which makes the renderer skip them.
        if (stack == null || !(stack.getItem() instanceof HollowArmorItem armor)) return null;
        String kind = switch (slot) {
            case HEAD -> "head";
            case CHEST -> "chest";
            case LEGS -> "legs";
            case FEET -> "feet";
            // Hands and any other non-armor slot have no piece, so the result is null.
            default -> null;
        };
        // A set whose id() is X worn in the CHEST slot yields "X_chest", which matches the keys in
        // ArmorMeshes.KEYS.
        return kind == null ? null : armor.set().id() + "_" + kind;
    }

    /** Helmet style of a stack, or null if it is not one of ours. */
    public static HollowArmorItem.Helmet helmetOf(ItemStack stack) {
        return stack != null && stack.getItem() instanceof HollowArmorItem armor
                ? armor.helmet() : null;
    }

    /** Registers the animated armor renderer for every hollow armor item. */
    public static void registerRenderers() {
        Item[] items = ModRegistry.ITEMS.getEntries().stream()
                .map(e -> e.get())
                .filter(i -> i instanceof HollowArmorItem).toArray(Item[]::new);
        // With no hollow armor items registered there is nothing to attach a renderer to.
        if (items.length == 0) return;

        ArmorRenderer.register(context -> {
            EquipmentLayerRenderer equip = context.getEquipmentRenderer();
            return (matrices, queue, stack, render, slot, light, model) -> {
                Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
                // Draws only when the stack is equippable in the slot being rendered and names an
                // equipment asset, because the layer lookup below needs that asset id.
                if (equippable == null || equippable.slot() != slot
                        || equippable.assetId().isEmpty()) return;
                String key = keyOf(stack, slot);
                AnimatedArmorModel m = key == null ? null : model(key, "main");
                if (m == null) return;

                // Babies use the baby layer, except armor stands. LEGS uses the leggings layer,
                // and every other slot uses the normal humanoid layer.
                EquipmentClientInfo.LayerType type = render.isBaby
                        && render.entityType != EntityTypes.ARMOR_STAND
                        ? EquipmentClientInfo.LayerType.HUMANOID_BABY
                        : slot == EquipmentSlot.LEGS
                        ? EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS
                        : EquipmentClientInfo.LayerType.HUMANOID;

                // Passes the animated model in place of the default armor model, so the asset's
                // textures are drawn on the custom mesh.
                equip.renderLayers(type, (ResourceKey) equippable.assetId().get(),
                        m, render, stack, matrices, queue, light, render.outlineColor);
            };
        }, items);
    }
}

// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Creates a renderer for each entity type with a registered provider and hands it out by entity. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    public final Map<EntityType<?>, Throwable> failed = new LinkedHashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void createRenderers(EntityModelSet models) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models);
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        // Only the wide-armed player renderer is built here, while Minecraft also keeps a
        // slim-armed player renderer.
        providers.put(net.minecraft.world.entity.EntityTypes.PLAYER,
                (EntityRendererProvider<net.minecraft.world.entity.player.Player>) c -> new net.minecraft.client.renderer.entity.player.AvatarRenderer<>(c, false));
        providers.putAll(EntityRendererRegistry.PROVIDERS);
        providers.forEach((type, provider) -> {
            try {
                EntityRenderer<?, ?> renderer = provider.create(context);
                if (renderer instanceof LivingEntityRenderer living) {
                    LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(type, living,
                            layer -> living.addLayer((RenderLayer) layer), context);
                }
                renderers.put(type, renderer);
            } catch (RuntimeException | LinkageError e) {
                failed.put(type, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    public Map<EntityType<?>, EntityRenderer<?, ?>> renderers() { return renderers; }
}

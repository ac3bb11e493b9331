// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.blockentity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Creates a renderer for each block entity type with a registered provider and hands it out by block entity. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    public final Map<BlockEntityType<?>, Throwable> failed = new LinkedHashMap<>();

    public void createRenderers(EntityModelSet models) {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(models);
        BlockEntityRendererRegistry.PROVIDERS.forEach((type, provider) -> {
            try {
                renderers.put(type, provider.create(context));
            } catch (RuntimeException | LinkageError e) {
                failed.put(type, e);
            }
        });
    }

    public BlockEntityRenderer<?, ?> getRenderer(BlockEntity blockEntity) { return renderers.get(blockEntity.getType()); }

    public Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers() { return renderers; }
}

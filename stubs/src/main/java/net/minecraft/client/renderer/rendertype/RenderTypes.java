// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture, false); }

    public static RenderType entityCutoutNoCull(Identifier texture) { return new RenderType("entity_cutout_no_cull", texture, false); }

    public static RenderType entityCutoutZOffset(Identifier texture) { return new RenderType("entity_cutout_z_offset", texture, false); }

    /**
     * The mask is ignored here, unlike Minecraft, which samples it.
     */
    public static RenderType entityCutoutDissolve(Identifier texture, Identifier mask) { return new RenderType("entity_cutout_dissolve", texture, false); }

    public static RenderType entityTranslucent(Identifier texture) { return entityTranslucent(texture, true); }

    /**
     * The outline flag is ignored; Minecraft uses it to pick whether the type draws outlines.
     */
    public static RenderType entityTranslucent(Identifier texture, boolean outline) { return new RenderType("entity_translucent", texture, true); }

    public static RenderType entityTranslucentEmissive(Identifier texture) { return new RenderType("entity_translucent_emissive", texture, true); }

    /**
     * u and v are ignored; Minecraft scrolls the texture by them.
     */
    public static RenderType energySwirl(Identifier texture, float u, float v) { return new RenderType("energy_swirl", texture, true); }

    public static RenderType textSeeThrough(Identifier texture) { return new RenderType("text_see_through", texture, true); }

    public static RenderType outline(Identifier texture) { return new RenderType("outline", texture, false); }

    public static RenderType dragonRays() { return new RenderType("dragon_rays", null, true); }
}

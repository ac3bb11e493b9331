// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.component.ResolvableProfile;

/** Skins by profile: with no skin server, each profile gets the default skin its id picks. */
public class PlayerSkinRenderCache {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private final Map<UUID, RenderInfo> cache = new HashMap<>();

    public RenderInfo getOrDefault(ResolvableProfile profile) {
        UUID id = profile.partialProfile().id();
        return id == null ? new RenderInfo(defaultSkin(null)) : cache.computeIfAbsent(id, u -> new RenderInfo(defaultSkin(u)));
    }

    public static PlayerSkin defaultSkin(UUID id) {
        int h = id == null ? 6 * 2 + 1 : Math.floorMod(id.hashCode(), NAMES.length * 2);
        PlayerModelType model = h % 2 == 0 ? PlayerModelType.SLIM : PlayerModelType.WIDE;
        String path = "entity/player/" + (model == PlayerModelType.SLIM ? "slim/" : "wide/") + NAMES[h / 2];
        Identifier tex = Identifier.withDefaultNamespace(path);
        return new PlayerSkin(new PlayerSkin.Texture(tex, Identifier.withDefaultNamespace("textures/" + path + ".png")), null, null, model, false);
    }

    public record RenderInfo(PlayerSkin playerSkin) {}
}

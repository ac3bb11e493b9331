// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.UUID;

/** A player profile given by a head or a body: here always a resolved one (or EMPTY). */
public abstract sealed class ResolvableProfile permits ResolvableProfile.Static {
    public static final Codec<ResolvableProfile> CODEC = Codec.of(
            p -> p.partialProfile().id() == null ? Map.of() : Map.of("id", p.partialProfile().id().toString(), "name", p.partialProfile().name()),
            data -> data instanceof Map<?, ?> m && m.get("id") instanceof String id
                    ? createResolved(new GameProfile(UUID.fromString(id), String.valueOf(m.get("name")))) : Static.EMPTY);

    public static ResolvableProfile createResolved(GameProfile profile) { return new Static(profile); }

    public abstract GameProfile partialProfile();

    public static final class Static extends ResolvableProfile {
        public static final Static EMPTY = new Static(new GameProfile(null, ""));
        private final GameProfile profile;

        Static(GameProfile profile) { this.profile = profile; }

        @Override public GameProfile partialProfile() { return profile; }
    }
}

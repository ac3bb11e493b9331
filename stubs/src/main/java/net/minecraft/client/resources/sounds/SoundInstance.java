// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();

    boolean isRelative();

    float getVolume();

    double getX();

    double getY();

    double getZ();

    Attenuation getAttenuation();

    enum Attenuation { NONE, LINEAR }
}

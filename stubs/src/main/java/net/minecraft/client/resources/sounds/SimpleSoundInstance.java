// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Builds sound instances; its UI and music factories take a fresh RandomSource.create(), where the
 * game's own pass SoundInstance.createUnseededRandom().
 */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(Identifier id, SoundSource source, float volume, float pitch, RandomSource random, boolean looping,
                               int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        super(id, source, random);
        this.volume = volume; this.pitch = pitch; this.looping = looping; this.delay = delay;
        this.attenuation = attenuation; this.x = x; this.y = y; this.z = z; this.relative = relative;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25F); }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), SoundSource.UI, volume, pitch, RandomSource.create(), false, 0, Attenuation.NONE, 0, 0, 0, true);
    }

    public static SimpleSoundInstance forMusic(SoundEvent sound) {
        return new SimpleSoundInstance(sound.location(), SoundSource.MUSIC, 1, 1, RandomSource.create(), false, 0, Attenuation.NONE, 0, 0, 0, true);
    }
}

// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.sounds;

public class MusicManager {
    private final SoundManager sounds;

    public MusicManager(SoundManager sounds) { this.sounds = sounds; }

    public void stopPlaying() {
        for (var s : java.util.List.copyOf(sounds.played))
            if (s.getSource() == net.minecraft.sounds.SoundSource.MUSIC) sounds.stop(s);
    }
}

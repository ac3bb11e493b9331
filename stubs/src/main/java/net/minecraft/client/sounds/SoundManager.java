// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Records what it is asked to play and stop; plays nothing. */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> stopped = new ArrayList<>();
    private final List<SoundInstance> active = new ArrayList<>();
    private final List<SoundEventListener> listeners = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        active.add(sound);
        for (SoundEventListener l : List.copyOf(listeners)) l.onPlaySound(sound, new WeighedSoundEvents(sound.getIdentifier()), 16.0F);
    }

    public void playDelayed(SoundInstance sound, int ticks) { play(sound); }

    public void stop(SoundInstance sound) {
        if (active.remove(sound)) stopped.add(sound);
    }

    public boolean isActive(SoundInstance sound) { return active.contains(sound); }

    public void addListener(SoundEventListener listener) { listeners.add(listener); }

    public void tick() {
        for (SoundInstance s : List.copyOf(active)) {
            if (s instanceof TickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) stop(s);
            }
        }
    }
}

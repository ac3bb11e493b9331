// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client;

import java.util.Optional;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/** The client: its level, player, options and the parts the mod reaches through it. */
public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine(() -> this.level);
    public net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode;
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window(854, 480, 2);
    private final User user = new User("Player");
    private final net.minecraft.client.sounds.MusicManager musicManager = new net.minecraft.client.sounds.MusicManager(soundManager);
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher = new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    /**
     * No resource packs: each asset is read straight from the class path under
     * assets/<namespace>/<path>, and a missing file gives an empty Optional.
     */
    private final ResourceManager resourceManager = id -> Optional.ofNullable(Minecraft.class.getClassLoader()
            .getResource("assets/" + id.getNamespace() + "/" + id.getPath())).map(Resource::new);
    private final net.minecraft.client.renderer.PlayerSkinRenderCache playerSkinRenderCache = new net.minecraft.client.renderer.PlayerSkinRenderCache();
    private Entity cameraEntity;
    /**
     * Nothing in this stub sets paused, so it stays false and every tick runs the level and the
     * particles.
     */
    private boolean paused;

    public Minecraft() {
        instance = this;
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() { return instance; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public SoundManager getSoundManager() { return soundManager; }
    public net.minecraft.client.renderer.PlayerSkinRenderCache playerSkinRenderCache() { return playerSkinRenderCache; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    /** One client tick: the tick events around the level's, the particles' and the sounds' ticks. */
    public void tick() {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (!paused && level != null) {
            level.tick();
            particleEngine.tick();
        }
        soundManager.tick();
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public boolean isPaused() { return paused; }

    /** Opens a screen (or closes it with null); an opened screen is laid out and Fabric's after-init event fires. */
    public void setScreen(net.minecraft.client.gui.screens.Screen screen) {
        gui.setScreen(screen);
        if (screen == null) return;
        int w = window.getGuiScaledWidth(), h = window.getGuiScaledHeight();
        screen.init(w, h);
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, w, h);
    }

    public com.mojang.blaze3d.platform.Window getWindow() { return window; }

    public User getUser() { return user; }

    public net.minecraft.client.sounds.MusicManager getMusicManager() { return musicManager; }

    /**
     * Falls back to the player while no camera entity has been set.
     */
    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }

    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }
}

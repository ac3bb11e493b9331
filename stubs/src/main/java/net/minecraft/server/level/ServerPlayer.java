// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.PlayerEnderChestContainer;

/** A player on the server: its connection (recording packets), advancements, and a console that prints what it is sent. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    public Consumer<String> console;
    private final PlayerAdvancements advancements;
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this);
        BlockPos spawn = level.getRespawnData().pos();
        snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0f, 0.0f);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    @Override public MinecraftServer getServer() { return server; }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public PlayerEnderChestContainer getEnderChestInventory() { return enderChest; }
    @Override public boolean isSpectator() { return spectator; }

    // --- messages: printed through the console when one is set ---
    @Override public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }
    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    public void sendSystemMessage(Component message, boolean overlay) {
        if (console != null) console.accept((overlay ? "[action bar] " : "") + message.getString());
    }
    @Override public void sendOverlayMessage(Component message) { sendSystemMessage(message, true); }
    /** A sound that only this player hears, where he stands. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                source, getX(), getY(), getZ(), volume, pitch, getRandom().nextLong()));
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        if (isSleeping()) stopSleepInBed(true, true);
        ServerLevel origin = level();
        boolean moved = super.teleportTo(level, x, y, z, relatives, yRot, xRot, setCamera);
        if (moved && origin != level) ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, origin, level);
        return moved;
    }
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) { stopSleeping(); }
    public void stopFallFlying() { setSharedFlag(FLAG_FALL_FLYING, false); }
    public void closeContainer() { containerMenu = inventoryMenu; }
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();

    public ServerRecipeBook getRecipeBook() { return recipeBook; }

    public void resetRecipes(Collection<RecipeHolder<?>> recipes) {
        for (var r : recipes) recipeBook.remove(r.id());
    }

    /** A dead player's death plays out for 20 ticks; then it waits for its respawn (the console player asks for it at once). */
    @Override
    protected void tickDeath() {
        if (deathTime < 20) deathTime++;
    }

    /**
     * The respawn is handled between ticks, as the server handles a client's request, so what was still done to the dead
     * player in its last tick stays with it; the console player comes back where the level respawns players, as the same
     * object but as the new player the host makes: full health, no effects.
     */
    @Override
    public void tick() {
        if (isDeadOrDying() && deathTime >= 20) respawn();
        super.tick();
    }

    private void respawn() {
        ServerLevel level = level();
        BlockPos spawn = level.getRespawnData().pos();
        removeAllEffects();
        if (isSleeping()) stopSleeping();
        stopUsingItem();
        clearFire();
        dead = false;
        deathTime = 0;
        hurtTime = 0;
        setHealth(getMaxHealth());
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        resetFallDistance();
        setPose(net.minecraft.world.entity.Pose.STANDING);
        snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0f, 0.0f);
        if (console != null) console.accept("[respawned]");
    }

    /** A player's movement is its client's: the server applies the motion it was given (knockback, pushes) and damps it, with no gravity. */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        net.minecraft.world.phys.Vec3 v = getDeltaMovement();
        if (v.lengthSqr() < 1.0E-6) { setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO); return; }
        setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        setDeltaMovement(v.scale(0.6));
    }

    @Override public boolean canBeSeenAsEnemy() { return !spectator && super.canBeSeenAsEnemy(); }
    @Override public void kill(ServerLevel level) { super.kill(level); }
}

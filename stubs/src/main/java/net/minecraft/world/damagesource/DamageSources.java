// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Makes damage sources of the vanilla types, looked up by key in the level's damage type registry. */
public class DamageSources {
    private static final Map<Object, DamageSources> BY_ACCESS = new WeakHashMap<>();
    /**
     * Types in this local registry come from the function: the key's path as message id and 0.1
     * exhaustion. Vanilla's types are data with their own message ids (in_fire has "inFire") and
     * exhaustion values.
     */
    private static final Registry<DamageType> LOCAL = new MappedRegistry<>(Registries.DAMAGE_TYPE, k -> new DamageType(k.identifier().getPath(), 0.1f));
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess access) { this.damageTypes = access.lookupOrThrow(Registries.DAMAGE_TYPE); }
    private DamageSources(Registry<DamageType> types) { this.damageTypes = types; }

    /** The sources of a level: from its server's registries, or (a level with no server) from a local registry. */
    public static synchronized DamageSources of(Level level) {
        if (level instanceof ServerLevel sl && sl.getServer() != null) return BY_ACCESS.computeIfAbsent(sl.getServer(), s -> new DamageSources(sl.getServer().registryAccess()));
        return BY_ACCESS.computeIfAbsent(LOCAL, s -> new DamageSources(LOCAL));
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(damageTypes.getOrThrow(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(damageTypes.getOrThrow(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(damageTypes.getOrThrow(key), direct, causing); }

    /**
     * Each call makes a new DamageSource; Minecraft's DamageSources builds common ones such as
     * inFire once and returns that same object.
     */
    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource cactus() { return source(DamageTypes.CACTUS); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.OUT_OF_WORLD); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource sweetBerryBush() { return source(DamageTypes.SWEET_BERRY_BUSH); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource thrown(Entity direct, Entity causing) { return source(DamageTypes.THROWN, direct, causing); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource thorns(Entity entity) { return source(DamageTypes.THORNS, entity); }
    public DamageSource explosion(Entity direct, Entity causing) { return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing); }
}

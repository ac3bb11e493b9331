// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.entity;

public enum ShootResult {
    SUCCESS, NOT_DRAW, NEED_BOLT, NO_AMMO, COOL_DOWN, NOT_GUN, FORGE_EVENT_CANCEL
}

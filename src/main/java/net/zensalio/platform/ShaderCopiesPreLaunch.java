/*
 * Before the game launches, and only on the client, runs ShaderCopies against the game directory;
 * on a dedicated server it does nothing.
 */
package net.zensalio.platform;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.zensalio.client.ShaderCopies;

public final class ShaderCopiesPreLaunch implements PreLaunchEntrypoint {
    @Override
    public void onPreLaunch() {
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            ShaderCopies.run(FabricLoader.getInstance().getGameDir());
        }
    }
}

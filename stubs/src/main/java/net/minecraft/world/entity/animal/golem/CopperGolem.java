// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CopperGolem extends AbstractGolem {
    public CopperGolem(EntityType<? extends CopperGolem> type, Level level) { super(type, level); }
    private WeatherState weatherState = WeatherState.UNAFFECTED;
    private CopperGolemState state = CopperGolemState.IDLE;
    public WeatherState getWeatherState() { return weatherState; }
    public CopperGolemState getState() { return state; }
    public enum WeatherState { UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED }
}

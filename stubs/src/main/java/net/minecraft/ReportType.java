// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft;

public record ReportType(String header) {
    public static final ReportType CRASH = new ReportType("Minecraft Crash Report");
}

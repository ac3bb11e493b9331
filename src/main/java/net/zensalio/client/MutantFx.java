package net.zensalio.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.Broodmother;
import net.zensalio.entity.Brute;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.entity.Screamer;

/** Shared screen shake for the three mutants' scream and slam moves. */
public final class MutantFx {
    private MutantFx() {}

    private static final double RANGE = 32;

    private static int seenTick = -1;
    /**
     * Holds entity references for up to 5 ticks, so readers skip removed ones.
     */
    private static final List<CreepypastaEntity> NEAR = new ArrayList<>();

    // Refreshes the list of nearby mutants at most every 5 ticks.
    private static void look(LocalPlayer player) {
        // abs also forces a refresh when tickCount drops below seenTick.
        if (seenTick >= 0 && Math.abs(player.tickCount - seenTick) < 5) return;
        seenTick = player.tickCount;
        NEAR.clear();
        if (Minecraft.getInstance().level == null) return;
        for (Entity e : Minecraft.getInstance().level.entitiesForRendering()) {
            if ((e instanceof Screamer || e instanceof Brute || e instanceof Broodmother)
                    && e.distanceToSqr(player) < RANGE * RANGE) NEAR.add((CreepypastaEntity) e);
        }
    }

    /** Whether any nearby mutant is in its scream/slam move; refreshes NEAR. */
    public static boolean active() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return false;
        look(player);
        for (CreepypastaEntity e : NEAR) {
            if (e.isRemoved()) continue;
            // These move ids must match those in shake().
            if (e instanceof Screamer && e.currentMove() == 54) return true;
            if (e instanceof Brute && e.currentMove() == 55) return true;
            if (e instanceof Broodmother && e.currentMove() == 1) return true;
        }
        return false;
    }

    /**
     * Extra screen shake from the nearby mutants' scream/slam moves, fading with distance from
     * the camera.
     */
    public static float shake(Vec3 cam, float partial) {
        float a = 0;
        // Reads NEAR as the last active() call left it and never refreshes it. The total is not
        // capped, so overlapping moves add.
        for (CreepypastaEntity e : NEAR) {
            if (e.isRemoved() || !e.isAlive()) continue;
            double d = e.position().distanceTo(cam);
            if (e instanceof Screamer && e.currentMove() == 54) {
                // ramps in quickly, fades out after
                float u = e.moveTime(partial);
                // Ramps in over move ticks 15–17 and out over 34–40. Strength falls linearly to 0
                // at 24 blocks, half at 12.
                float on = Mth.clamp((u - 15) / 2f, 0, 1);
                float off = Mth.clamp((u - 34) / 6f, 0, 1);
                float k = FxDraw.smooth(on) * (1 - FxDraw.smooth(off));
                a += 0.9F * k * Mth.clamp(1 - (float) d / 24f, 0, 1);
            } else if (e instanceof Broodmother && e.currentMove() == 1) {
                // a low shake first, then a sharp spike that decays
                float u = e.moveTime(partial);
                // The low shake ramps in over ticks 8–14 and out over 40–48. The spike starts at
                // tick 46 at 1.4 and falls by 1/e every 10 ticks, reaching 30 blocks.
                float tear = Mth.clamp((u - 8) / 6f, 0, 1) * (1 - Mth.clamp((u - 40) / 8f, 0, 1));
                float scream = u >= 46 ? (float) Math.exp(-(u - 46) / 10f) : 0;
                a += (0.45F * tear + 1.4F * scream) * Mth.clamp(1 - (float) d / 30f, 0, 1);
            } else if (e instanceof Brute && e.currentMove() == 55) {
                // a decaying hit from tick 16 of the move
                float u = e.moveTime(partial) - 16;
                if (u >= 0) {
                    // Starts at 2.2 and falls by 1/e every 4 ticks, reaching only 14 blocks.
                    float k = (float) Math.exp(-u / 4f);
                    a += 2.2F * k * Mth.clamp(1 - (float) d / 14f, 0, 1);
                }
            }
        }
        return a;
    }

}

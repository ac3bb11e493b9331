package net.zensalio.client;

import net.zensalio.platform.client.RenderLivingHooks;

/**
 * Client half of {@link net.zensalio.event.BleedStun}: a stunned or coughing
 * mob is bent over by one transform pushed around its whole render, and that
 * transform is undone again once the render ends. A series of heaves deepens the
 * bend, and the whole effect eases in at the start and out at the end.
 */
public final class BleedStunClient {
    private BleedStunClient() {}

    /**
     * Hooks the tick once per client tick and both render hooks once per living-entity render.
     * Each pre must be followed by its post.
     */
    public static void register() {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(BleedStunClient::onClientTick);
        RenderLivingHooks.pre(BleedStunClient::onRenderPre);
        RenderLivingHooks.post(BleedStunClient::onRenderPost);
    }

    /** entity id -> game time its collapse began. */
    private static final java.util.Map<Integer, Long> START = new java.util.HashMap<>();

    /** What the current mob needs popping off the stack once its render ends. */
    private static net.minecraft.client.renderer.entity.state.LivingEntityRenderState bent;
    private static final org.joml.Matrix4f UNDO = new org.joml.Matrix4f();

    /**
     * Runs the other client effects first, so they tick even with no level loaded or the game
     * paused.
     */
    public static void onClientTick(net.minecraft.client.Minecraft client) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        CutsceneClient.tick(mc);
        net.zensalio.client.RayGunClient.tick(mc);
        net.zensalio.client.CoughFx.tick(mc);
        net.zensalio.client.Echoes.tick(mc);
        net.minecraft.client.multiplayer.ClientLevel level = mc.level;
        if (level == null) {
            // Entity ids belong to one level, so start times from an old level must not carry
            // over.
            START.clear();
            return;
        }
        // Scene logic pauses with the game, so a collapse doesn't play out behind
        // the pause menu.
        if (mc.isPaused()) return;

        long now = level.getGameTime();
        java.util.Set<Integer> live = new java.util.HashSet<>();
        for (net.minecraft.world.entity.Entity e : level.entitiesForRendering()) {
            if (!(e instanceof net.minecraft.world.entity.LivingEntity le)) continue;
            if (!le.isAlive()) continue;
            boolean down = (net.zensalio.event.BleedStun.affected(le)
                    && net.zensalio.event.BleedStun.isStunned(le))
                    || net.zensalio.event.BloodCough.isCoughing(le);
            if (down) {
                // putIfAbsent keeps the first tick a mob went down, so t keeps counting while it
                // stays down.
                START.putIfAbsent(le.getId(), now);
                live.add(le.getId());
            }
        }
        // Forget mobs that are no longer down or no longer rendered.
        START.keySet().retainAll(live);
    }

    public static void onRenderPre(
            net.minecraft.client.renderer.entity.state.LivingEntityRenderState renderState,
            com.mojang.blaze3d.vertex.PoseStack poseStack) {
        // Cleared before every early return, so a render that is left unbent is never undone in
        // post.
        bent = null;
        if (START.isEmpty()) return; // fast path: nothing collapsing
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.multiplayer.ClientLevel level = mc.level;
        if (level == null) return;
        net.minecraft.client.renderer.entity.state.LivingEntityRenderState state = renderState;

        // The render state carries no entity id, so it is matched back to a tracked entity by
        // type, age and position.
        Long start = find(level, state);
        if (start == null) return;

        // Fractional part of ageInTicks is the partial tick. For example, 120.4 gives 0.4.
        float partial = state.ageInTicks - net.minecraft.util.Mth.floor(state.ageInTicks);
        float t = (level.getGameTime() - start) + partial;
        // Players go down from the cough; the local player's own first-person view
        // is left alone.
        boolean cough = state.entityType == net.minecraft.world.entity.EntityTypes.PLAYER;
        if (cough && net.zensalio.client.CoughFx.ownFirstPerson(state)) return;

        // Envelope: rise over the first six ticks, hold, then ease out over the
        // last ten. The cough runs a little shorter than the bleed stun.
        float total = cough ? 50.0F : 56.0F;
        // Tick offsets of the individual heaves for each kind of collapse.
        int[] heaves = cough
                ? net.zensalio.event.BloodCough.HEAVES
                : net.zensalio.event.BleedStun.HEAVES;
        // Past total the ease-out has already reached zero, so nothing outside this window can
        // show.
        if (t < 0.0F || t > total + 2.0F) return;
        // Worked numbers for the bleed stun (total 56): at t=3 rise is smooth(0.5)=0.5, and at
        // t=51 the ease-out is also 0.5.
        float rise = smooth(net.minecraft.util.Mth.clamp(t / 6.0F, 0.0F, 1.0F));
        float envelope = rise * (1.0F - smooth(
                net.minecraft.util.Mth.clamp((t - (total - 10.0F)) / 10.0F, 0.0F, 1.0F)));
        // Below this no transform is applied, and bent stays null.
        if (envelope <= 0.001F) return;

        // Each heave gathers slightly negative for three ticks, snaps in over two,
        // then settles over nine.
        float heave = 0.0F;
        for (int h : heaves) {
            float x = t - (float) h;
            // The gather is a dip of at most -0.30 at x=-1.5. Heaves close together add up, so
            // heave can go above 1 or below 0.
            if (x > -3.0F && x < 0.0F) {
                heave += -0.30F * net.minecraft.util.Mth.sin((x + 3.0F) / 3.0F * (float) Math.PI);
            } else if (x >= 0.0F && x < 11.0F) {
                // Reaches 1 at x=2 and falls back to 0 at x=11.
                heave += x < 2.0F ? smooth(x / 2.0F) : 1.0F - smooth((x - 2.0F) / 9.0F);
            }
        }

        // A slow sway, plus one half-arc lurch over the first eight ticks.
        float lurch = t < 8.0F ? net.minecraft.util.Mth.sin(t / 8.0F * (float) Math.PI) : 0.0F;
        // Sway of ±6 degrees with a period of about 19 ticks. The lurch peaks at 9 degrees at t=4.
        float topple = net.minecraft.util.Mth.sin(t * 0.33F) * 6.0F + lurch * 9.0F;

        boolean saint = state.entityType == net.zensalio.ModRegistry.HOLLOW_SAINT.get();

        // Models with their own reel pose read these.
        if (state instanceof net.zensalio.client.CreepyRenderState creepy) {
            creepy.reel = envelope;
            // The negative gather is clamped out, so reelHeave is never below zero.
            creepy.reelHeave = Math.max(0.0F, heave) * envelope;
        }

        // The saint only gets a fraction of the whole-body bend.
        float scale = saint ? 0.3f : 1.0f;

        // (fx, fz) is the unit facing direction. (fz, 0, -fx) is the horizontal axis across the
        // body.
        float yaw = state.bodyRot * (float) (Math.PI / 180.0);
        float fx = -net.minecraft.util.Mth.sin(yaw);
        float fz = net.minecraft.util.Mth.cos(yaw);

        // Forward bend, deepened by each heave.
        float bow = (14.0F + 16.0F * heave) * envelope * scale;

        topple *= saint ? 0.4f : 1.0f;

        // A small shift forward, the bend about the sideways axis, then the sway
        // about the facing axis.
        org.joml.Matrix4f m = new org.joml.Matrix4f()
                .translate(fx * 0.06f * heave * envelope * scale, 0f, fz * 0.06f * heave * envelope * scale)
                .rotate(bow * (float) (Math.PI / 180.0), fz, 0f, -fx)
                .rotate(topple * envelope * (float) (Math.PI / 180.0), fx, 0f, fz);

        // The matrix is multiplied onto the current pose rather than pushed, so its inverse is
        // kept for onRenderPost to apply.
        poseStack.mulPose(m);
        UNDO.set(m).invert();
        bent = state;
        // The saint keeps the bend, but no head drop and no animation suppression.
        if (saint) return;

        // Tip the head toward the floor, further on a heave.
        state.xRot = net.minecraft.util.Mth.lerp(envelope, state.xRot,
                40.0F + 30.0F * Math.max(0.0F, heave));

        // Stop driving the limbs as it goes down. Animation lerps back in on its own
        // while recovering.
        state.walkAnimationSpeed *= (1.0F - envelope);
        // Crouching only switches on once the envelope passes 0.4, so it doesn't flicker in the
        // first ticks.
        if (state instanceof net.minecraft.client.renderer.entity.state.HumanoidRenderState h
                && envelope > 0.4F) {
            h.isCrouching = true;
        }
    }

    public static void onRenderPost(
            net.minecraft.client.renderer.entity.state.LivingEntityRenderState renderState,
            com.mojang.blaze3d.vertex.PoseStack poseStack) {
        // Identity check: the undo only applies to the exact state that was bent in pre.
        if (bent != null && bent == renderState) {
            poseStack.mulPose(UNDO);
        }
        bent = null;
    }

    /**
     * Match the render state to a tracked entity of the same type and age, taking
     * the closest one within half a block, and return when its collapse began.
     */
    private static Long find(net.minecraft.client.multiplayer.ClientLevel level,
                             net.minecraft.client.renderer.entity.state.LivingEntityRenderState state) {
        Long best = null;
        // Squared distance, so 0.25 means within half a block.
        double bestD = 0.25; // must be practically standing on it
        for (java.util.Map.Entry<Integer, Long> e : START.entrySet()) {
            net.minecraft.world.entity.Entity ent = level.getEntity(e.getKey());
            if (ent == null || ent.getType() != state.entityType) continue;
            // Ages within 1.5 ticks. This tells apart mobs of the same type standing close
            // together.
            if (Math.abs(state.ageInTicks - ent.tickCount) > 1.5F) continue;
            double dx = ent.getX() - state.x, dy = ent.getY() - state.y, dz = ent.getZ() - state.z;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bestD) {
                bestD = d;
                best = e.getValue();
            }
        }
        return best;
    }

    private static float smooth(float x) {
        // Smoothstep: 0→0, 0.5→0.5, 1→1, flat at both ends. Callers keep x within [0, 1].
        return x * x * (3.0F - 2.0F * x);
    }

}

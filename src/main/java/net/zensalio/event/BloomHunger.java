package net.zensalio.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.GreatBloom;

/**
 * THE MUTANT EATS, AND GROWS.
 *
 * <p>Once the Bloom has changed, every body that falls into its mouth leaves it bigger for good,
 * up to {@link #GROW_MAX}; a line is spoken as it passes each size milestone.</p>
 *
 * <p>A hungry Bloom takes it out on whoever stands in its field - between the mouth and the petals:
 * BLOOM TENDRILS break up out from under them. The hungrier, the more, and the less warning. It
 * stops the moment the Bloom eats.</p>
 */
public final class BloomHunger {

    /** The most feeding can grow the Bloom. */
    public static final float GROW_MAX = 3.0F;

    /**
     * Stored as a whole number because HauntState keeps longs; a growth of 1.35 is saved as 1350.
     */
    private static final String GROWTH = "bloom.growth";             // number x1000
    private static final String FED_AT = "bloom.fed_at";             // gameTime of the last feeding
    private static final String SAID = "bloom.growth_said";          // highest growth milestone already spoken
    public static final int HUNGRY_AFTER = 2 * 20 * 60;              // 2 minutes unfed - grumbling
    public static final int STARVING_AFTER = 6 * 20 * 60;            // 6 minutes - it's killing, not waiting

    private BloomHunger() {}

    /** The player-targeting loop's cadence. */
    private static int nextAmbush = 200;
    private static int nextFarGrowl = 300;

    /**
     * These counters are static fields, so they are put back to their first delays when a server
     * starts rather than carrying over from the last world.
     */
    public static void serverStarted() {
        nextAmbush = 200;
        nextFarGrowl = 300;
    }

    /** 1..{@link #GROW_MAX}. No growth has been eaten yet -> the size the spirit was born at. */
    public static float growth() {
        Long g = HauntState.getNumber(GROWTH);
        // Clamped on read as well as on write, so a stored value outside 1..GROW_MAX still reads
        // back inside it.
        return g == null ? 1F : Mth.clamp(g / 1000F, 1F, GROW_MAX);
    }

    private static void setGrowth(float growth) {
        // Rounded to thousandths: 1.2349 is saved as 1235 and reads back as 1.235.
        HauntState.setNumber(GROWTH, Math.round(Mth.clamp(growth, 1F, GROW_MAX) * 1000F));
    }

    /** 0 fed . 1 hungry . 2 starving. Never fed counts from the mutation; with neither recorded, hungry. */
    public static int hunger(ServerLevel level) {
        Long at = HauntState.getNumber(FED_AT);
        if (at == null) at = HauntState.getNumber("bloom.mutated_at");
        // With no timestamp, since equals HUNGRY_AFTER exactly, which fails the first test and
        // lands on hungry. Thresholds: 2400 ticks hungry, 7200 ticks starving.
        long since = at == null ? HUNGRY_AFTER : level.getGameTime() - at;
        return since < HUNGRY_AFTER ? 0 : since < STARVING_AFTER ? 1 : 2;
    }

    /** The Bloom changed - start its growth over and count it as just fed. */
    public static void changed(ServerLevel level) {
        // With no stored growth, growth() reads 1 again.
        HauntState.forget(GROWTH);
        HauntState.forget(SAID);
        HauntState.setNumber(FED_AT, level.getGameTime());
    }

    // ── what something is worth ────────────────────────────────────────────────────────────────────

    /** Growth one body is worth: bigger bodies more, villagers a little extra, players the most. */
    static float worth(LivingEntity entity) {
        if (entity == null) return 0.0F;
        if (entity instanceof Player) return 0.2F;
        // Volume of the bounding box. A 0.6 x 0.6 x 1.8 body has volume 0.648 and is worth about
        // 0.036; anything from volume 4 up hits the 0.12 cap.
        float vol = entity.getBbWidth() * entity.getBbWidth() * entity.getBbHeight();
        float w = Mth.clamp(0.02F + vol * 0.025F, 0.02F, 0.12F);            // a cluck to a wither, roughly
        // The most a villager can be worth is 0.17, still below a player's flat 0.2.
        return entity instanceof AbstractVillager ? w + 0.05F : w;          // crime is a seasoning, not a filling
    }

    // ── eating ─────────────────────────────────────────────────────────────────────────────────────

    /** A body fell into the mouth. Gulp, sometimes a retch, then the sound from inside, layered. */
    public static void fed(ServerLevel level, GreatBloom bloom, LivingEntity what) {
        fed(level, bloom, what, worth(what));
    }

    private static void fed(ServerLevel level, GreatBloom bloom, LivingEntity what, float worth) {
        // Before the change or after the end, a meal does nothing at all, not even resetting the
        // hunger clock.
        if (!EndingEvents.mutated() || EndingEvents.spent()) return;
        float was = growth();
        float now = Math.min(GROW_MAX, was + worth);
        setGrowth(now);
        HauntState.setNumber(FED_AT, level.getGameTime());

        MinecraftServer server = level.getServer();
        RandomSource r = level.getRandom();
        // Growth and feeding time are already saved here. If no mouth position can be found, the
        // sounds and the milestone line are skipped.
        Vec3 m = bloom != null ? bloom.mouth() : center(5.5F * now);                          // no tracked Bloom: work out where the mouth would be
        if (m == null) return;
        level.playSound(null, m.x, m.y, m.z, ModRegistry.MUTANT_GULP.get(), SoundSource.HOSTILE, 30F, 0.85F + r.nextFloat() * 0.2F);
        if (r.nextInt(3) == 0) {                                                             // not always - approval that's rehearsed stops being approval
            Act2Events.later(server, 50 + r.nextInt(30),
                () -> level.playSound(null, m.x, m.y, m.z, ModRegistry.MUTANT_RETCH.get(), SoundSource.HOSTILE, 24F, 0.85F + r.nextFloat() * 0.2F));
        }
        Act2Events.later(server, 90 + r.nextInt(80),
            () -> level.playSound(null, m.x, m.y, m.z, ModRegistry.MUTANT_INSIDE.get(), SoundSource.HOSTILE, 6F, 0.9F + r.nextFloat() * 0.15F));
        // True when growth crosses a multiple of 0.25. For example, 1.2 to 1.3 goes from 4.8 to
        // 5.2 in quarters, so it plays.
        if ((int) (now * 4) > (int) (was * 4)) {   // a quarter-size grown - the slow deep shock, only when it's big enough to notice
            level.playSound(null, m.x, m.y + 20, m.z, ModRegistry.MUTANT_GROW.get(), SoundSource.HOSTILE, 48F, 0.9F + r.nextFloat() * 0.1F);
        }
        milestone(server, now);
        ZensaLio.LOGGER.info("Static Hollow: the changed Bloom ate ({}) - {}x",
            what == null ? "a test" : what.getType().toShortString(), String.format("%.2f", now));
    }

    private static final float[] MILESTONES = {1.5F, 2.0F, 2.5F, 3.0F};
    private static final String[] LINES = {
        "it's growing. everything it eats, it gets bigger.",
        "twice the size it was. don't let it eat. stay off its petals.",
        "it's filling the sky. use the gun while there's still something to aim at.",
        "that's as big as it gets. it's still hungry."
    };

    /** Each milestone spoken once per world. */
    private static void milestone(MinecraftServer server, float growth) {
        Long said = HauntState.getNumber(SAID);
        // The number of milestones already spoken, 0 to 4.
        int n = said == null ? 0 : (int) (long) said;
        int reached = 0;
        for (float m : MILESTONES) {
            // The small tolerance lets a float sum like 1.3 + 0.2 still count as reaching 1.5.
            if (growth >= m - 0.001F) reached++;
        }
        // One meal that crosses two milestones speaks only the higher line; the skipped one is
        // never said.
        if (reached <= n) return;
        HauntState.setNumber(SAID, reached);
        String line = LINES[reached - 1];
        // Copied now, so the line goes to the players present at the meal, spoken 60 ticks later.
        List<ServerPlayer> all = new ArrayList<>(server.overworld().players());   // KEW talks at the world, not at one head
        Act2Events.later(server, 60, () -> Act2Events.say(all, line));
    }

    /** The mouth's WORLD position when there is no live Great Bloom to ask. */
    private static Vec3 center(double size) {
        Vec3 c = EndingEvents.bloomCenter();
        // The mouth sits below the center by an amount that scales with the square root of size:
        // 8.25 at size 5.5, about 14.3 at the full 16.5.
        return c == null ? null : c.add(0, -8.25 * Math.sqrt(size / 5.5), 0);
    }

    // ── hunger: the tendrils that come up under you ────────────────────────────────────────────────

    /** Throttled - breaking under EVERYONE near the recording every tick would be noise. */
    static void tick(MinecraftServer server, ServerLevel level, GreatBloom bloom) {
        Vec3 c = EndingEvents.bloomCenter();
        if (c == null) return;
        // While dying, neither countdown moves, so both resume from where they stopped.
        if (!EndingFinale.dying()) {                                    // not once it's finished eating - a full mouth has nothing to grab with
            int h = hunger(level);
            float size = 5.5F * growth();
            // At growth 1, petalR is 198 and mouthR is about 57; both scale with growth.
            double petalR = 40.0F * size * 0.9;                         // a little inside the glow - the door stays quiet past it
            double mouthR = 9.0F * size * 1.15;
            RandomSource r = level.getRandom();
            // The short-circuit means this countdown only runs while there is no Bloom and it is
            // hungry.
            if (bloom == null && h > 0 && --nextFarGrowl <= 0) {
                // Starving growls come every 300-599 ticks; hungry growls every 520-819.
                nextFarGrowl = (h == 2 ? 300 : 520) + r.nextInt(300);   // only reached by the offline glow - the Bloom broadcasts its own
                for (ServerPlayer p : level.players()) {
                    // Horizontal distance only, out to about 277 blocks at growth 1.
                    if (Math.hypot(p.getX() - c.x, p.getZ() - c.z) < petalR * 1.4) {
                        toward(p, c, ModRegistry.MUTANT_HUNGER.get(), 3F, 0.85F + r.nextFloat() * 0.15F);
                    }
                }
            }
            // This counts down every tick whatever the hunger, so the first ambush after going
            // hungry comes within 200 ticks.
            if (--nextAmbush > 0) return;
            if (h == 0) { nextAmbush = 200; return; }                 // fed: nothing up out of the ground, not even by chance
            // Starving ambushes come every 70-139 ticks; hungry ambushes every 150-259.
            nextAmbush = h == 2 ? 70 + r.nextInt(70) : 150 + r.nextInt(110);
            for (ServerPlayer p : level.players()) {
                if (!p.isAlive() || p.isSpectator() || p.isCreative()) continue;
                if (BloomStomach.inside(p) || EndingEvents.held(p)) continue;                     // it would not break up through its own living mouth
                double d = Math.hypot(p.getX() - c.x, p.getZ() - c.z);
                if (d > petalR || d < mouthR) continue;                 // the field it hunts - past the petals is the sky above, the mouth is its own horror
                ambush(level, p, h, r);
            }
            return;
        }
    }

    /** Bursts under one player, the first where they're heading. Hungrier: more of them, and sooner. */
    private static void ambush(ServerLevel level, ServerPlayer p, int h, RandomSource r) {
        // Starving gives 2-4 bursts with 16-25 ticks of warning; hungry gives 1-2 bursts with
        // 22-33 ticks.
        int n = h == 2 ? 2 + r.nextInt(3) : 1 + r.nextInt(2);
        int warn = h == 2 ? 16 + r.nextInt(10) : 22 + r.nextInt(12);
        // Horizontal velocity per tick, projected 60% of the warning time ahead.
        Vec3 lead = p.position().add(p.getDeltaMovement().multiply(warn * 0.6, 0, warn * 0.6));   // lead with one shoot where they're GOING
        int made = 0;
        for (int i = 0; i < n; i++) {
            Vec3 at = i == 0 ? lead : p.position().add(r.nextGaussian() * 3, 0, r.nextGaussian() * 3);
            Vec3 g = ground(level, at, p.getY());
            // Each later burst waits 4 ticks more. A spot with no floor is skipped.
            if (g != null) { BloomTendril.burst(level, g, warn + i * 4, null); made++; }
        }
        // Chatter and the message only come if at least one tendril was placed.
        if (made > 0) {
            // A low chatter from under their feet.
            level.playSound(null, p.getX(), p.getY() - 2, p.getZ(), ModRegistry.MUTANT_CHATTER.get(),
                SoundSource.HOSTILE, 1.4F, 0.6F + r.nextFloat() * 0.2F);
            if (r.nextInt(3) == 0) p.sendOverlayMessage(Component.translatable("message.zensalio.bloom_under")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        }
    }

    /** First solid block top within a few blocks of the player's feet - the tendrils grow up out of THEIR floor. */
    private static Vec3 ground(ServerLevel level, Vec3 at, double y) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x = Mth.floor(at.x), z = Mth.floor(at.z);
        // Only the starting column is checked for loading, so the scan reads no unloaded chunk.
        if (!level.isLoaded(pos.set(x, (int) y, z))) return null;
        // Scans 8 blocks, from one above the feet to six below, taking the highest block that has
        // a sturdy top with open space over it.
        for (int dy = Mth.floor(y) + 1; dy >= Mth.floor(y) - 6; dy--) {
            pos.set(x, dy, z);
            BlockState state = level.getBlockState(pos);
            BlockState above = level.getBlockState(pos.above());
            if (!state.isAir() && state.isFaceSturdy(level, pos, Direction.UP) && above.getCollisionShape(level, pos.above()).isEmpty()) {
                return new Vec3(x + 0.5, dy + 1, z + 0.5);
            }
        }
        return null;
    }

    /** A sound sent to this one player only, placed at most 24 blocks off in the center's direction. */
    private static void toward(ServerPlayer p, Vec3 center, SoundEvent sound, float volume, float pitch) {
        Vec3 offset = center.subtract(p.getEyePosition());
        double len = offset.length();
        // Clamped to 24 blocks so a center hundreds of blocks off still lands within earshot.
        // Within a block, the center itself is used.
        Vec3 at = len < 1 ? center : p.getEyePosition().add(offset.scale(Math.min(24, len) / len));
        p.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
            SoundSource.HOSTILE, at.x, at.y, at.z, volume, pitch, p.getRandom().nextLong()));
    }

    // ── debug ──────────────────────────────────────────────────────────────────────────────────────

    /** Debug: feed the Bloom a fixed test meal. */
    public static void feedTest(ServerLevel level, GreatBloom bloom) {
        fed(level, bloom, null, 0.25F);
    }

    /** Debug: make it starve right now. */
    public static void starve(ServerLevel level) {
        // 20 ticks past the starving threshold, and the next ambush check comes in a second.
        HauntState.setNumber(FED_AT, level.getGameTime() - STARVING_AFTER - 20);
        nextAmbush = 20;
    }

    /** Debug: forget the growth, the last feeding and the spoken milestones. */
    public static void reset() {
        HauntState.forget(GROWTH);
        // With FED_AT gone, hunger falls back to bloom.mutated_at.
        HauntState.forget(FED_AT);
        HauntState.forget(SAID);
    }

    public static String describe(ServerLevel level) {
        int h = hunger(level);
        return String.format("Hunger: %s, %.2fx (mouth %.0f across, petals %.0f out)",
            h == 0 ? "fed" : h == 1 ? "hungry" : "starving", growth(),
            99.0 * growth(), 220.0F * growth());
    }
}

/*
 * Starts the client's main method once for the class with "--ticks 5" while capturing standard
 * output, and keeps the printed lines for tests that read numbers and reports from them. The other
 * tests drive the same Minecraft instance directly, calling tick and rendering frames whose
 * returned record gives HUD draws, fog, camera and entity vertex counts. Because the client, its
 * level and its player are shared by every test, tests that add blocks, effects or entities take
 * them away again, mostly in finally blocks. Where an overlay eases in by wall-clock time, frames
 * are drawn with short sleeps between them.
 */
package net.zensalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.zensalio.entity.CathedralLight;
import net.zensalio.entity.Cutscene;
import net.zensalio.entity.GreatBloom;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.util.Mth;
import org.joml.Quaternionf;
import net.zensalio.event.TapeText;
import net.zensalio.platform.RegistryObject;

/** The client start (net.minecraft.client.main.Main) once for the class: what it printed, then frames drawn after it. */
class ClientTest {
    /**
     * The printed lines of the client start, set once in start and read by number and the
     * log-checking tests.
     */
    private static List<String> out;

    @BeforeAll
    static void start() {
        PrintStream was = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // A PrintStream that flushes on each line, so nothing printed by the start is left
        // unflushed when the lines are read.
        System.setOut(new PrintStream(buf, true));
        try {
            net.minecraft.client.main.Main.main(new String[] {"--ticks", "5"});
        } finally {
            // Restored in finally, so output after the start goes to the console again even if the
            // start throws.
            System.setOut(was);
        }
        out = buf.toString().lines().toList();
    }

    /** The number caught by the group of {@code regex} on the first printed line starting with {@code prefix}. */
    private static int number(String prefix, String regex) {
        // The prefix is quoted, so its brackets, dots and dollar signs match literally; find lets
        // the match begin anywhere in a line, not only at its start.
        Pattern p = Pattern.compile(Pattern.quote(prefix) + regex);
        for (String line : out) {
            Matcher m = p.matcher(line);
            // The first matching line wins; "[client] particles alive 37" with "(\\d+)" gives 37.
            if (m.find()) return Integer.parseInt(m.group(1));
        }
        throw new AssertionError("nothing printed as " + prefix);
    }

    private static GameRenderer.Frame frame() {
        // Each call renders one new frame and returns its record, so state changes before a call
        // show in it.
        return Minecraft.getInstance().gameRenderer.render(DeltaTracker.ONE);
    }

    @Test
    void entityRenderersDrawCreaturesReplacedBeastsAndThePlayer() {
        // The greedy ".*" means the last number written before " vertices" on the line is the one
        // caught.
        assertTrue(number("[frame] zensalio:broodmother by net.zensalio.client.CreepyHumanoidRenderer: ", ".* (\\d+) vertices") > 0);
        assertTrue(number("[frame] minecraft:cow by net.zensalio.client.beast.FarmRenderers$CowRenderer: ", ".* (\\d+) vertices") > 0);
        assertTrue(number("[frame] zensalio:infected_self by net.zensalio.client.InfectedSelfRenderer: ", ".* (\\d+) vertices") > 0);
        // The whole output joined by newlines is the failure message, so every line the start
        // printed is shown.
        assertFalse(out.stream().anyMatch(l -> l.contains("FAILED") || l.contains("no renderer") || l.contains("tick failed")
                || l.contains("cannot create")), String.join("\n", out));
    }

    @Test
    void blockEntityRenderersDraw() {
        assertTrue(number("[frame] block entity zensalio:blood_spout by net.zensalio.client.BloodSpoutRenderer: ", ".* (\\d+) vertices") > 0);
        assertTrue(number("[frame] block entity zensalio:mended_statue by net.zensalio.client.MendedStatueRenderer: ", ".* (\\d+) vertices") > 0);
    }

    @Test
    void bleedingOverlayShowsWhileThePlayerBleeds() throws InterruptedException {
        // The client start had already drawn the bleeding overlay with nothing in it.
        assertTrue(out.contains("[hud] zensalio:bleeding: 0 drawn"));
        // 200 ticks of bleeding at amplifier 1, given on the client player.
        Minecraft.getInstance().player.addEffect(new MobEffectInstance(ModRegistry.BLEEDING.getHolder().orElseThrow(), 200, 1));
        String bleeding = "";
        for (int i = 0; i < 5; i++) {
            Thread.sleep(60); // the vignette eases in by wall-clock time
            // Only the fifth frame's line is kept; orElseThrow fails if the overlay's line is
            // missing.
            bleeding = frame().hudElements().stream().filter(l -> l.startsWith("zensalio:bleeding:")).findFirst().orElseThrow();
        }
        assertFalse(bleeding.equals("zensalio:bleeding: 0 drawn"), bleeding);
    }

    @Test
    void bloodAtTheCameraClosesTheFogInRed() {
        Minecraft mc = Minecraft.getInstance();
        // The fog before any blood reaches beyond 3.5.
        assertTrue(frame().fog().renderDistanceEnd > 3.5f);
        BlockPos eye = BlockPos.containing(mc.gameRenderer.mainCamera().position());
        mc.level.setBlock(eye, ModRegistry.BLOOD_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        GameRenderer.Frame f = frame();
        // The blood is taken away before the asserts, so a failed assert does not leave it at the
        // camera.
        mc.level.removeBlock(eye, false);
        assertEquals(3.5f, f.fog().renderDistanceEnd);
        // The red part of the fog colour is 0.22.
        assertEquals(0.22f, f.fogColor().x(), 1e-6f);
    }

    @Test
    void creaturesSendParticlesOnTheClient() {
        assertTrue(number("[client] particles alive ", "(\\d+)") > 0);
    }

    @Test
    void aBlastNearTheCameraEchoes() throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        Vec3 at = mc.gameRenderer.mainCamera().position().add(12, 0, 0);
        // An explosion twelve blocks east of the camera at volume 4 with linear attenuation.
        mc.getSoundManager().play(new SimpleSoundInstance(SoundEvents.GENERIC_EXPLODE.value().location(), SoundSource.BLOCKS, 4.0f, 1.0f,
                RandomSource.create(), false, 0, SoundInstance.Attenuation.LINEAR, at.x, at.y, at.z, false));
        // Up to 100 ticks with 20 ms between them, about two seconds, ending early once an echo
        // has played.
        for (int i = 0; i < 100 && !echoed(mc); i++) {
            mc.tick();
            Thread.sleep(20); // the paths are traced off the game thread
        }
        assertTrue(echoed(mc));
    }

    private static boolean echoed(Minecraft mc) {
        // Echoes are recognised by the class name of the played sound, the nested class Echo of
        // Echoes.
        return mc.getSoundManager().played.stream().anyMatch(s -> s.getClass().getName().equals("net.zensalio.client.Echoes$Echo"));
    }

    @Test
    void titleScreenDrawsItsSceneOnlyWithoutAWorld() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        mc.setScreen(new TitleScreen());
        // The same title screen is drawn with the level present and then with it set to null, and
        // the counts of drawn items are compared.
        int inWorld = frame().hud().drawn.size();
        mc.level = null;
        int atTitle = frame().hud().drawn.size();
        mc.level = level;
        mc.setScreen(null);
        assertTrue(atTitle > inWorld, atTitle + " drawn at the title against " + inWorld);
    }

    /** Frames drawn {@code n} times, a little wall-clock time apart (the overlays ease by it); the last is returned. */
    private static GameRenderer.Frame frames(int n) throws InterruptedException {
        // Draws n frames with n - 1 sleeps between them; an n of 1 or less still draws one.
        GameRenderer.Frame f = frame();
        for (int i = 1; i < n; i++) {
            Thread.sleep(40);
            f = frame();
        }
        return f;
    }

    private static Holder<MobEffect> effect(RegistryObject<MobEffect> e) {
        // Fails with orElseThrow when the effect has no bound holder.
        return e.getHolder().orElseThrow();
    }

    @Test
    void livingFleshAroundThePlayerStartsTheFleshLoop() throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < 20; i++) mc.tick(); // the flesh around is sampled about once a second
        BlockPos feet = mc.player.blockPosition();
        List<BlockPos> set = new ArrayList<>();
        // A 7 by 7 grid, every fourth block from -12 to 12 on both axes, two below the player's
        // feet: 49 flesh blocks.
        for (int dx = -12; dx <= 12; dx += 4)
            for (int dz = -12; dz <= 12; dz += 4) set.add(feet.offset(dx, -2, dz));
        for (BlockPos p : set) mc.level.setBlock(p, ModRegistry.FLESH_MASS.get().defaultBlockState(), Block.UPDATE_ALL);
        try {
            // Six frames about 40 ms apart, inside try so the flesh is removed even if drawing
            // throws.
            frames(6);
        } finally {
            for (BlockPos p : set) mc.level.removeBlock(p, false);
        }
        // The loop counts as started if any played sound carries the flesh loop's identifier.
        assertTrue(mc.getSoundManager().played.stream().anyMatch(s -> s.getIdentifier().equals(ModRegistry.FLESH_LOOP.get().location())));
    }

    @Test
    void aTapeVoiceShowsItsCaption() throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        frame(); // the captions listen from their first frame on
        Vec3 at = mc.player.position();
        // Played at the player's position, so its caption is in hearing range.
        mc.getSoundManager().play(new SimpleSoundInstance(ModRegistry.TAPE_LINES.get("tape.voice.1.1").get().location(), SoundSource.RECORDS,
                1.0f, 1.0f, RandomSource.create(), false, 0, SoundInstance.Attenuation.LINEAR, at.x, at.y, at.z, false));
        String who = TapeText.who(1);
        // The caption must be drawn as text beginning with the speaker returned by
        // TapeText.who(1), then a colon and space.
        assertTrue(frames(4).hud().drawn.stream().anyMatch(d -> d.kind().equals("text") && d.what().startsWith(who + ": ")));
    }

    @Test
    void theFleshBroodGardenAndBloomOverlaysDrawTheirVeils() throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        List<Holder<MobEffect>> given = List.of(effect(ModRegistry.FLESH_INFECTION), effect(ModRegistry.BROOD_FIT), effect(ModRegistry.SAPROMYIOPHILOUS));
        // Flesh infection for 600 ticks at amplifier 60, brood fit for 600 at 0, and the third
        // effect for only 100 ticks so it is already in its last 200.
        mc.player.addEffect(new MobEffectInstance(given.get(0), 600, 60));
        mc.player.addEffect(new MobEffectInstance(given.get(1), 600, 0));
        mc.player.addEffect(new MobEffectInstance(given.get(2), 100, 2)); // the stain thickens over the effect's last 200 ticks
        GreatBloom bloom = ModRegistry.GREAT_BLOOM.get().create(mc.level, EntitySpawnReason.COMMAND);
        // A risen bloom six blocks east of the player, added to the client level only.
        bloom.snapTo(mc.player.getX() + 6, mc.player.getY(), mc.player.getZ(), 0, 0);
        bloom.setMode(GreatBloom.RISEN);
        mc.level.addEntity(bloom);
        List<String> blits;
        try {
            mc.tick(); // the nearest bloom is looked for once a tick
            blits = frames(5).hud().drawn.stream().filter(d -> d.kind().equals("blit")).map(d -> d.what()).toList();
        } finally {
            // The effects and the bloom are removed in finally, before the asserts run, so later
            // tests do not see them.
            given.forEach(mc.player::removeEffect);
            mc.level.removeEntity(bloom.getId(), Entity.RemovalReason.DISCARDED);
        }
        // Each of the four vignette textures must appear among the blits of the last frame.
        for (String veil : List.of("flesh_vignette", "brood_vignette", "rot_vignette", "bloom_vignette"))
            assertTrue(blits.contains("zensalio:textures/misc/" + veil + ".png"), veil + " not among " + blits);
    }

    @Test
    void aLongTitleIsShrunkToFitTheScreen() {
        Minecraft mc = Minecraft.getInstance();
        String title = "The cathedral bells are ringing for the hollow";
        mc.gui.hud.setTitle(Component.literal(title));
        GuiGraphicsExtractor hud;
        try {
            hud = frame().hud();
        } finally {
            // The title is cleared even if the frame throws, so it does not carry into other
            // tests.
            mc.gui.hud.clearTitles();
        }
        GuiGraphicsExtractor.Drawn drawn = hud.drawn.stream().filter(d -> d.what().equals(title)).findFirst().orElseThrow();
        // The drawn title must lie within 0 and the GUI width; its box and the width make up the
        // failure message.
        assertTrue(drawn.x0() >= 0 && drawn.x1() <= hud.guiWidth(), drawn + " in a screen " + hud.guiWidth() + " wide");
    }

    @Test
    void aCutsceneInReachTakesTheCameraAndGivesItBackOutOfReach() {
        Minecraft mc = Minecraft.getInstance(); // the client start put a cutscene in the level, as it puts one of each type
        mc.tick();
        // After one tick a Marker is the camera entity and the HUD is hidden.
        assertInstanceOf(Marker.class, mc.getCameraEntity());
        assertTrue(mc.gui.hud.isHidden());
        GameRenderer.Frame f = frame();
        // The camera stands at the Marker's eye position.
        assertEquals(mc.getCameraEntity().getEyePosition(), mc.gameRenderer.mainCamera().position());
        assertTrue(f.hudElements().stream().anyMatch(l -> l.startsWith("overlay net.zensalio.client.CutsceneOverlay: ") && !l.endsWith(": 0 drawn")));
        Vec3 was = mc.player.position();
        // Four ticks 400 blocks east put the player out of the cutscene's reach; the player is
        // moved back before the camera is checked.
        mc.player.snapTo(was.x + 400, was.y, was.z);
        for (int i = 0; i < 4; i++) mc.tick();
        mc.player.snapTo(was.x, was.y, was.z);
        assertEquals(mc.player, mc.getCameraEntity());
        assertFalse(mc.gui.hud.isHidden());
        // Out of reach the HUD returns and no overlay is set, and one more tick back in reach
        // takes the camera again.
        assertNull(mc.gui.overlay());
        mc.tick();
        assertInstanceOf(Marker.class, mc.getCameraEntity());
    }

    @Test
    void skyLitCathedralGlassCastsGodRays() {
        Minecraft mc = Minecraft.getInstance();
        mc.player.snapTo(0.5, 64, 0.5);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setNoGravity(true); // the client level has no ground to stand on
        BlockPos at = mc.player.blockPosition().offset(5, 0, 0);
        List<BlockPos> set = new ArrayList<>();
        // A 3 by 3 wall of cathedral glass five blocks east, with heights 0 to 2 and z from -1 to
        // 1.
        for (int y = 0; y < 3; y++)
            for (int z = -1; z <= 1; z++) {
                set.add(at.offset(0, y, z));
                mc.level.setBlock(at.offset(0, y, z), ModRegistry.CATHEDRAL_GLASS.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        for (int x = 1; x <= 3; x++)
            for (int z = -2; z <= 2; z++) { // a roof on the east side: the room the light falls into
                set.add(at.offset(x, 5, z));
                mc.level.setBlock(at.offset(x, 5, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        try {
            // Up to 61 ticks, stopping once a frame shows any ray vertices.
            for (int i = 0; i < 61 && rays(frame()) == 0; i++) mc.tick(); // the glass is looked for every 60 ticks
            assertTrue(rays(frame()) > 0);
        } finally {
            // Every glass and stone block is removed and gravity restored even when the assert
            // fails.
            for (BlockPos p : set) mc.level.removeBlock(p, false);
            mc.player.setNoGravity(false);
        }
    }

    private static int rays(GameRenderer.Frame f) {
        // Sums the vertices of every CathedralLight entity drawn in the frame; zero means no rays.
        return f.entities().stream().filter(d -> d.entity() instanceof CathedralLight).mapToInt(GameRenderer.EntityDraw::vertices).sum();
    }

    @Test
    void aFrenziedBloomNearThePlayerShakesTheCamera() {
        Minecraft mc = Minecraft.getInstance();
        GreatBloom bloom = ModRegistry.GREAT_BLOOM.get().create(mc.level, EntitySpawnReason.COMMAND);
        bloom.snapTo(mc.player.getX() + 6, mc.player.getY(), mc.player.getZ(), 0, 0);
        bloom.setPhase(GreatBloom.FRENZY);
        mc.level.addEntity(bloom);
        Quaternionf rotation;
        try {
            // One tick and then two frames before the rotation is copied, since the camera keeps
            // its own quaternion.
            mc.tick(); // the nearest bloom is looked for once a tick, as the HUD is drawn
            frame();
            frame();
            rotation = new Quaternionf(mc.gameRenderer.mainCamera().rotation());
        } finally {
            mc.level.removeEntity(bloom.getId(), Entity.RemovalReason.DISCARDED);
        }
        Entity now = mc.getCameraEntity();
        // The rotation the camera would have with no shake: yaw of pi minus the entity's yaw in
        // radians, pitch of minus its pitch, no roll.
        Quaternionf still = new Quaternionf().rotationYXZ((float) Math.PI - now.getYRot() * Mth.DEG_TO_RAD, -now.getXRot() * Mth.DEG_TO_RAD, 0);
        // The shaken rotation must differ from it by more than 1e-5.
        assertFalse(rotation.equals(still, 1e-5f), rotation + " against " + still);
    }

    @Test
    void everyParticleOfTheModIsMadeByItsProviderAndDrawn() {
        Minecraft mc = Minecraft.getInstance();
        Vec3 at = mc.gameRenderer.mainCamera().position().add(0, 0, 3);
        List<String> undrawn = new ArrayList<>();
        // Every registered particle type is tried, with only those in the zensalio namespace kept.
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE.stream().toList()) {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (!id.getNamespace().equals("zensalio")) continue;
            int before = mc.particleEngine.particles.size();
            // Each type is cast to SimpleParticleType, so a mod particle of another kind throws
            // here.
            mc.level.addParticle((SimpleParticleType) type, at.x, at.y, at.z, 0.0, 0.02, 0.0);
            QuadParticleRenderState drawn = new QuadParticleRenderState();
            // A particle counts as made only if the list grew and its last element is a
            // single-quad particle.
            if (mc.particleEngine.particles.size() > before
                    && mc.particleEngine.particles.getLast() instanceof SingleQuadParticle p) {
                p.tick();
                // Ticked once, then extracted at partial tick 0.5; an empty quad list puts the
                // type's id on the undrawn list.
                p.extract(drawn, mc.gameRenderer.mainCamera(), 0.5f);
            }
            if (drawn.quads.isEmpty()) undrawn.add(id.toString());
        }
        assertTrue(undrawn.isEmpty(), "not drawn: " + undrawn);
    }
}

package net.zensalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/** The client start (net.minecraft.client.main.Main) once for the class: what it printed, then frames drawn after it. */
class ClientTest {
    private static List<String> out;

    @BeforeAll
    static void start() {
        PrintStream was = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            net.minecraft.client.main.Main.main(new String[] {"--ticks", "5"});
        } finally {
            System.setOut(was);
        }
        out = buf.toString().lines().toList();
    }

    /** The number caught by the group of {@code regex} on the first printed line starting with {@code prefix}. */
    private static int number(String prefix, String regex) {
        Pattern p = Pattern.compile(Pattern.quote(prefix) + regex);
        for (String line : out) {
            Matcher m = p.matcher(line);
            if (m.find()) return Integer.parseInt(m.group(1));
        }
        throw new AssertionError("nothing printed as " + prefix);
    }

    private static GameRenderer.Frame frame() {
        return Minecraft.getInstance().gameRenderer.render(DeltaTracker.ONE);
    }

    @Test
    void entityRenderersDrawCreaturesReplacedBeastsAndThePlayer() {
        assertTrue(number("[frame] zensalio:broodmother by net.zensalio.client.CreepyHumanoidRenderer: ", ".* (\\d+) vertices") > 0);
        assertTrue(number("[frame] minecraft:cow by net.zensalio.client.beast.FarmRenderers$CowRenderer: ", ".* (\\d+) vertices") > 0);
        assertTrue(number("[frame] zensalio:infected_self by net.zensalio.client.InfectedSelfRenderer: ", ".* (\\d+) vertices") > 0);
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
        assertTrue(out.contains("[hud] zensalio:bleeding: 0 drawn"));
        Minecraft.getInstance().player.addEffect(new MobEffectInstance(ModRegistry.BLEEDING.getHolder().orElseThrow(), 200, 1));
        String bleeding = "";
        for (int i = 0; i < 5; i++) {
            Thread.sleep(60); // the vignette eases in by wall-clock time
            bleeding = frame().hudElements().stream().filter(l -> l.startsWith("zensalio:bleeding:")).findFirst().orElseThrow();
        }
        assertFalse(bleeding.equals("zensalio:bleeding: 0 drawn"), bleeding);
    }

    @Test
    void bloodAtTheCameraClosesTheFogInRed() {
        Minecraft mc = Minecraft.getInstance();
        assertTrue(frame().fog().renderDistanceEnd > 3.5f);
        BlockPos eye = BlockPos.containing(mc.gameRenderer.mainCamera().position());
        mc.level.setBlock(eye, ModRegistry.BLOOD_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        GameRenderer.Frame f = frame();
        mc.level.removeBlock(eye, false);
        assertEquals(3.5f, f.fog().renderDistanceEnd);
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
        mc.getSoundManager().play(new SimpleSoundInstance(SoundEvents.GENERIC_EXPLODE.value().location(), SoundSource.BLOCKS, 4.0f, 1.0f,
                RandomSource.create(), false, 0, SoundInstance.Attenuation.LINEAR, at.x, at.y, at.z, false));
        for (int i = 0; i < 100 && !echoed(mc); i++) {
            mc.tick();
            Thread.sleep(20); // the paths are traced off the game thread
        }
        assertTrue(echoed(mc));
    }

    private static boolean echoed(Minecraft mc) {
        return mc.getSoundManager().played.stream().anyMatch(s -> s.getClass().getName().equals("net.zensalio.client.Echoes$Echo"));
    }

    @Test
    void titleScreenDrawsItsSceneOnlyWithoutAWorld() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        mc.setScreen(new TitleScreen());
        int inWorld = frame().hud().drawn.size();
        mc.level = null;
        int atTitle = frame().hud().drawn.size();
        mc.level = level;
        mc.setScreen(null);
        assertTrue(atTitle > inWorld, atTitle + " drawn at the title against " + inWorld);
    }
}

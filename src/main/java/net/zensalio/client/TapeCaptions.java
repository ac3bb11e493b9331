package net.zensalio.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.zensalio.event.TapeText;
import net.zensalio.event.TapeVoices;

/** Live subtitles for tape voice lines. The caption is picked from the played sound's id and
 *  timed by the cue tables in TapeVoices, or by sentence length when a line has no cues. The
 *  speaker's name is drawn grey, the line white; a line without a speaker is italic. */
public final class TapeCaptions {
    private static final String VOICE = "tape.voice.";

    private TapeCaptions() {}

    private static boolean listening;
    private static String who = "";
    private static final List<String> PIECES = new ArrayList<>();
    /** Piece start times within the clip, in seconds. */
    private static final List<Float> STARTS = new ArrayList<>();
    private static float length;
    private static SoundInstance playing;
    private static boolean started;
    private static long began, lastFrame;
    private static float shown;

    /** Registers the sound listener once. */
    private static void listen(Minecraft mc) {
        // The flag keeps repeated extract calls from stacking duplicate listeners.
        if (listening) return;
        listening = true;
        mc.getSoundManager().addListener((sound, events, range) -> heard(mc, sound, range));
    }

    private static void heard(Minecraft mc, SoundInstance sound, float range) {
        Identifier id = sound.getIdentifier();
        if (!"zensalio".equals(id.getNamespace())) return;
        String path = id.getPath();
        LocalPlayer player = mc.player;
        if (player == null || !(path.startsWith(VOICE) || path.equals("tape.laugh"))) return;
        // World sounds only count within their audible range.
        if (!sound.isRelative() && player.distanceToSqr(sound.getX(), sound.getY(), sound.getZ()) > (double) range * range)
            return;

        // Cleared before parsing, so a rejected path still ends the current caption.
        PIECES.clear();
        STARTS.clear();
        if (path.equals("tape.laugh")) {
            who = "";                   // no speaker name
            PIECES.add(Component.translatable("message.zensalio.tape_laugh").getString());
            STARTS.add(0f);
            length = 4.65f;
        } else {
            // tape.voice.<log>.<line>, or tape.voice.<log>.<line>.<order> for the ordered lines.
            String[] p = path.substring(VOICE.length()).split("\\.");
            int s, order, rung = 0;
            try {
                s = Integer.parseInt(p[0]);
                order = Integer.parseInt(p[1]);
                if (p.length > 2) rung = Integer.parseInt(p[2]);
            } catch (RuntimeException e) { return; }              // NumberFormatException / OOB
            // Cue tables from TapeVoices; `time()` below is only the fallback path.
            String[] ps = {};
            float[] cs = {};
            // 140 ticks is 7 s at 20 ticks a second. It is used when no table matches.
            int ticks = 140;
            if (p.length > 2) {                                    // the path carries an order index
                // floorMod wraps any rung, negatives too, onto a valid row.
                int k = Math.floorMod(rung, TapeVoices.ORDER_PIECES.length);
                ps = TapeVoices.ORDER_PIECES[k];
                cs = TapeVoices.ORDER_CUES[k];
                ticks = TapeVoices.ORDER_TICKS[k];
            } else if (s >= 0 && s < TapeVoices.PIECES.length
                    && order >= 1 && order - 1 < TapeVoices.PIECES[s].length) {
                ps = TapeVoices.PIECES[s][order - 1];
                cs = TapeVoices.CUES[s][order - 1];
                ticks = TapeVoices.TICKS[s][order - 1];
            }
            who = TapeText.who(s);
            length = ticks / 20f;
            if (ps.length > 0 && ps.length == cs.length) {        // one cue per piece
                for (int i = 0; i < ps.length; i++) {
                    PIECES.add(ps[i]);
                    // Each piece is shown 0.08 s ahead of its cue, but never before 0.
                    STARTS.add(Math.max(0f, cs[i] - 0.08f));
                }
            } else {
                // Fallback: no cues for this clip, so time the line by sentence length.
                String text = TapeText.line(s, order, rung);
                // An empty line leaves PIECES empty, so nothing is drawn.
                if (text.isEmpty()) return;
                time(text, length);
            }
        }
        playing = sound;
        started = false;
        began = lastFrame = System.nanoTime();
    }

    /** Cut the line at sentence ends, and weight each piece's start by its length, so the
     *  reveal lands in step with the voice. */
    private static void time(String text, float clip) {
        List<String> sentences = new ArrayList<>();
        int from = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Breaks only when the mark is followed by a space or ends the text, so "3.5" stays
            // whole.
            if ((c == '.' || c == '?' || c == '!' || c == ':') && (i + 1 == text.length() || text.charAt(i + 1) == ' ')) {
                sentences.add(text.substring(from, i + 1).trim());
                from = i + 1;
            }
        }
        if (from < text.length() && !text.substring(from).isBlank()) sentences.add(text.substring(from).trim());

        StringBuilder cur = new StringBuilder();
        for (String s : sentences) {                                   // ≤ 64 chars a piece
            // Sentences are packed into pieces of at most 64 characters. A single longer sentence
            // still becomes one piece.
            if (cur.length() > 0 && cur.length() + 1 + s.length() > 64) {
                PIECES.add(cur.toString());
                cur.setLength(0);
            }
            cur.append(cur.length() > 0 ? " " : "").append(s);
        }
        if (cur.length() > 0) PIECES.add(cur.toString());

        // For example, a 7 s clip gives 6.53 s of speech time.
        float speak = Math.max(0.5f, clip - 0.47f);   // the speech, not the silence
        float total = 0;
        // The +8 gives short pieces a share of time. For example, pieces of 40 and 20 chars weigh
        // 48 and 28 (total 76). With 6.53 s they start at 0.12 and 0.12 + 6.53·48/76 ≈ 4.24.
        for (String s : PIECES) total += s.length() + 8;               // + per-piece floor
        float t = 0.12f;                                               // the attack eats a beat
        for (String s : PIECES) {
            STARTS.add(t);
            t += speak * (s.length() + 8) / total;
        }
    }

    public static void extract(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer player, float dt, float partial) {
        listen(mc);
        long now = System.nanoTime();
        // While paused, began moves forward by the frame gap, freezing the caption clock. Gaps of
        // 0.5 s or more are not compensated.
        if (mc.isPaused() && lastFrame != 0 && now - lastFrame < 500_000_000L) began += now - lastFrame;
        lastFrame = now;
        float at = (now - began) / 1e9f;

        boolean on = playing != null && !PIECES.isEmpty();
        if (on) {
            // Latch real playback: a sound may not be active yet on its first frames, so only a
            // sound that was active and then stops means the voice is done.
            boolean active = mc.getSoundManager().isActive(playing);
            started |= active;
            // Ends at 0.2 s past the clip length, or once a started sound stops playing.
            if (at > length + 0.2f || (started && !active)) {
                on = false;
                playing = null;
            }
        }
        // Eases toward 1 or 0 at rates 10 and 6 per dt, capped at 1 so it never overshoots. PIECES
        // is kept, so the last line fades out.
        shown += ((on ? 1f : 0f) - shown) * Math.min(1f, dt * (on ? 10f : 6f));
        if (shown < 0.02f || PIECES.isEmpty()) return;

        int piece = 0;
        // Picks the last piece whose start has passed. Before the first start it stays on piece 0.
        for (int i = 0; i < STARTS.size(); i++) if (at >= STARTS.get(i)) piece = i;
        String text = PIECES.get(Mth.clamp(piece, 0, PIECES.size() - 1));
        Font font = mc.font;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Keeps at least 20 px free on each side, and is never wider than 300.
        int maxW = Math.min(w - 40, 300);
        FormattedText line = who.isEmpty()
                ? FormattedText.of(text, net.minecraft.network.chat.Style.EMPTY.withItalic(true))
                : FormattedText.composite(FormattedText.of(who + ": ",
                                net.minecraft.network.chat.Style.EMPTY.withColor(0xA8A8A8)),
                        FormattedText.of(text,
                                net.minecraft.network.chat.Style.EMPTY.withColor(0xFFFFFF)));
        List<FormattedCharSequence> lines = font.split(line, maxW);
        int lh = font.lineHeight + 1;
        // The box grows upward with more lines. Its bottom edge stays at h − 91.
        int top = h - 92 - lines.size() * lh;   // above the action bar
        int widest = 0;
        for (FormattedCharSequence l : lines) widest = Math.max(widest, font.width(l));
        int a = (int) (255f * shown);
        g.fill(w / 2 - widest / 2 - 4, top - 3, w / 2 + widest / 2 + 4,
                top + lines.size() * lh + 1, ARGB.color((int) (150 * shown), 0, 0, 0));
        for (int i = 0; i < lines.size(); i++)
            g.centeredText(font, lines.get(i), w / 2, top + i * lh, ARGB.color(a, 255, 255, 255));
    }
}

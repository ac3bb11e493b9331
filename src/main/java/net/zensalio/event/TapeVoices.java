/*
 * Holds fixed voice-tape data as parallel static tables indexed first by tape and then by segment,
 * with no logic of its own. TICKS, PIECES and CUES share one shape: six tapes, the first with six
 * segments, the second with five and the rest with three. Within a segment, PIECES and CUES line
 * up one to one, so the caller must index both with the same tape, segment and piece. The ORDER_
 * tables form a separate set of six variants, each a single segment with the same tick, pieces and
 * cues layout.
 */
package net.zensalio.event;

import java.util.List;

/** Voice tapes: the tick each segment's voice line starts, the subtitle
 *  pieces (one per line) shown with the voice, and the cue time of each
 *  piece. */
public final class TapeVoices {
    /**
     * Only static tables live here, so the class is never instantiated.
     */
    private TapeVoices() {}

    /**
     * Row t holds one tick count per segment of tape t. The entry [0][3] is 0, matching the empty
     * piece and cue arrays at that same index.
     */
    public static final int[][] TICKS = {{158, 175, 200, 0, 135, 79}, {150, 167, 203, 121, 103}, {181, 178, 124}, {154, 106, 70}, {157, 184, 113}, {207, 84, 53}};

    /**
     * Each innermost array is one segment's subtitle lines in display order. Tape 0, segment 3 is
     * an empty array, so any code that walks it shows nothing there.
     */
    public static final String[][][] PIECES = {{{"This is Marsh. Control room.", "The power's gone, and the Core is all that's keeping it asleep."}, {"Specimen Zero went into the pool the night the tank burst.", "It sleeps against the Core. It likes the warmth."}, {"If anyone needs the Core out:", "the coolant has to be isolated first, or the hall stays sealed.", "The levers are on this wall."}, new String[0], {"Then the blast doors open. Then you lift it.", "Then you run, because it will wake."}, {"I'm going down to sit with it. Somebody should."}}, {{"Personal log. The thing under the Gardens isn't the flower.", "The flower has been holding it down."}, {"Reyes, the night technician, cut a sample from the root's end.", "By morning his hands were somebody else's."}, {"We sealed him in the big tank on Sublevel 1 and called him Specimen Zero.", "He talked for three days. Then he stopped using words."}, {"It hates the flowers.", "Every sample we put near it, it reached for. Tore at."}, {"The keycard's in this drawer. The tank won't hold much longer."}}, {{"Sample log, day nine. Bloom tissue placed beside Zero's growth.", "The growth recoiled - then attacked it."}, {"Flower ash kills it outright.", "Burn the Gardens' flowers, pack the ash with powder, and you have something it can't stand."}, {"A flower, a burnt petal, gunpowder. We have a weapon.", "We have one weapon."}}, {{"Welcome to Rosemont Botanical Research Laboratory.", "All visitors must sign in at reception."}, {"Sublevels one and two are restricted to staff with Level 2 clearance."}, {"Please do not let them follow you down."}}, {{"Containment, oh-two-fourteen. The tank's cracked.", "It isn't trying to get out. It's listening."}, {"Oh-two-thirty. It came out slowly. Politely.", "It went past us to the lift shaft and down, toward the reactor."}, {"The pool's warm. It likes warm. Everyone stay out of the hall."}}, {{"Hazmat team, entry. Suits on.", "Radiation in the hall's off the scale near the pool.", "Nobody stands by the pool without a suit."}, {"Contact. Something in the water. Jenkins is laughing."}, {"Why is Jenkins laughing."}}};

    /**
     * There is one float per piece at the same indices as PIECES, and the values rise within a
     * segment. For example, [0][2] is {0.31, 2.71, 7.72} for that segment's three lines.
     */
    public static final float[][][] CUES = {{{0.33f, 3.01f}, {0.28f, 4.58f}, {0.31f, 2.71f, 7.72f}, new float[0], {0.32f, 4.04f}, {0.32f}}, {{0.36f, 4.73f}, {0.26f, 4.94f}, {0.30f, 5.85f}, {0.31f, 2.25f}, {0.32f}}, {{0.28f, 5.92f}, {0.38f, 2.77f}, {0.31f, 4.39f}}, {{0.31f, 4.48f}, {0.29f}, {0.37f}}, {{0.33f, 4.39f}, {0.31f, 4.16f}, {0.32f}}, {{0.35f, 3.21f, 7.19f}, {0.32f}, {0.31f}}};

    /**
     * There are six variant lengths, one per lever order in ORDER_PIECES at the same index.
     */
    public static final int[] ORDER_TICKS = {154, 156, 157, 156, 153, 155};

    /**
     * The six entries cover each ordering of three levers exactly once. The second line is
     * identical across all of them.
     */
    public static final String[][] ORDER_PIECES = {{"The order matters. Lever one, then two, then three.", "Any other order and the whole level alarms."}, {"The order matters. Lever one, then three, then two.", "Any other order and the whole level alarms."}, {"The order matters. Lever two, then one, then three.", "Any other order and the whole level alarms."}, {"The order matters. Lever two, then three, then one.", "Any other order and the whole level alarms."}, {"The order matters. Lever three, then one, then two.", "Any other order and the whole level alarms."}, {"The order matters. Lever three, then two, then one.", "Any other order and the whole level alarms."}};

    /**
     * Each pair times the two ORDER_PIECES lines at the same index. The first cue is 0.30 in every
     * variant.
     */
    public static final float[][] ORDER_CUES = {{0.30f, 4.27f}, {0.30f, 4.24f}, {0.30f, 4.31f}, {0.30f, 4.41f}, {0.30f, 4.23f}, {0.30f, 4.36f}};

    /**
     * This is a single tick length with no pieces or cues alongside it.
     */
    public static final int LAUGH_TICKS = 93;

    /**
     * The list holds 28 ids, and tape 0's fourth segment has six ids, 0.4.0 to 0.4.5, matching the
     * six ORDER_ entries in count. Every other segment has one id, numbered from 1.
     */
    public static final List<String> SOUNDS = List.of("tape.voice.0.1", "tape.voice.0.2", "tape.voice.0.3", "tape.voice.0.4.0", "tape.voice.0.4.1", "tape.voice.0.4.2", "tape.voice.0.4.3", "tape.voice.0.4.4", "tape.voice.0.4.5", "tape.voice.0.5", "tape.voice.0.6", "tape.voice.1.1", "tape.voice.1.2", "tape.voice.1.3", "tape.voice.1.4", "tape.voice.1.5", "tape.voice.2.1", "tape.voice.2.2", "tape.voice.2.3", "tape.voice.3.1", "tape.voice.3.2", "tape.voice.3.3", "tape.voice.4.1", "tape.voice.4.2", "tape.voice.4.3", "tape.voice.5.1", "tape.voice.5.2", "tape.voice.5.3");
}

/*
 * An immutable record whose four components supply generated accessors, equals and hashCode, so
 * two animations with the same part, kind and parameters compare equal.
 */
package net.zensalio.client.model;

/** One ornamental animation on a named part; {@code a} and {@code b} are parameters of its kind. */
public record ArmorAnim(String part, int kind, float a, float b) {
    // Animation kinds.
    public static final int SWAY    = 0;
    public static final int CAPE    = 1;
    public static final int DANGLE  = 2;
    public static final int WOBBLE  = 3;
    public static final int JAW     = 4;
    public static final int TWITCH  = 5;
    public static final int BEAT    = 6;
    public static final int BREATHE = 7;
    public static final int SPIN    = 8;
    public static final int DRIP    = 9;
    public static final int KNOB    = 10;
    public static final int FRAME   = 11;
    public static final int FLAP    = 12;
    public static final int CLACK   = 13;
    public static final int BLINK   = 14;
    public static final int CLENCH  = 15;
    public static final int FLARE   = 16;
    public static final int PULSE   = 17;
    public static final int WING    = 18;
    public static final int SHIFT   = 19;
    /**
     * The kind codes run without gaps from 0 to 20, and WING_TIP is the highest; the record
     * accepts any int for kind and does not check it against these codes.
     */
    public static final int WING_TIP = 20;
}

package net.zensalio.entity;

/**
 * shared phase timings per beam kind.
 */
public final class BeamTiming {

	public static final int RAIL_LOCK = 80;
	public static final int RAIL_BLAST = 720;
	public static final int RAIL_PULL = 400;

	private BeamTiming() {
	}

	/**
	 * tick where kind {@code kind} fires, 0 means it fires from the first frame.
	 */
	public static int fireAt(int kind) {
		return switch (kind) {
			case 0 -> 64;
			case 1 -> 44;
			// Same value as RAIL_BLAST, but written as a literal, so changing one leaves the other
			// as it is.
			case 3, 4 -> 720;
			case 5 -> 0;
			case 6 -> 210;
			case 7 -> 560;
			case 8 -> 452;
			case 9 -> 128;
			case 10 -> 0;
			default -> 50;
		};
	}

	/**
	 * frames per kind; kind 5 is effectively open-ended.
	 */
	public static int length(int kind) {
		return switch (kind) {
			case 0 -> 136;
			case 1 -> 230;
			case 3, 4 -> 1120;
			// 2^29 - 1, so adding other tick counts to it stays well inside int range.
			case 5 -> 536870911;
			case 6 -> 280;
			case 7 -> 1560;
			case 8 -> 560;
			case 9 -> 260;
			case 10 -> BuildScript.showLength(1) + 20;
			default -> 150;
		};
	}

	/**
	 * Kind 2 and any kind not listed fall to the default row in all three tables: 50, 150 and 24.
	 */
	public static int holdFor(int kind) {
		return switch (kind) {
			case 0 -> 46;
			case 1 -> 120;
			case 3, 4 -> 100;
			case 5 -> 0;
			case 6 -> 0;
			case 7 -> 400;
			case 8, 9, 10 -> 0;
			default -> 24;
		};
	}
}

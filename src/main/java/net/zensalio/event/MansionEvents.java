/*
 * Furnishes and lights the mansion whose plan is anchored at `origin`. `upgrade` and
 * `upgradeStatueAndLamps` go on only when `HauntState.moment` returns true for their own key. Each
 * then draws into a `PlanCanvas` seeded from the world seed and the origin, builds it into the
 * level, and calls `furnish` or `lamps`. `built` passes both keys and then calls `furnish` and
 * `lamps` directly, while `building` only passes the keys. `furnish` walks a fixed box to give
 * loot tables to empty containers and then hands out the books. Each book is a string array
 * holding title, author, then pages.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.Filterable;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.zensalio.ZensaLio;
import net.zensalio.worldgen.BloodFountain;
import net.zensalio.worldgen.MansionBlueprint;
import net.zensalio.worldgen.MansionLights;
import net.zensalio.worldgen.PlanCanvas;

/**
 * Furnishing of the Murder Mansion: loot tables for its chests, the written
 * books left in chests, on lecterns and on shelves, its lanterns, and the
 * one-time upgrades of houses built before those existed.
 */
public final class MansionEvents {

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private MansionEvents() {
	}

	/**
	 * The key that gates `upgrade`; `building` and `built` also pass it to `HauntState.moment`.
	 */
	private static final String FURNISHED = "mansion_furnished_v125";
	/**
	 * The key that gates `upgradeStatueAndLamps`; `building` and `built` also pass it.
	 */
	public static final String STATUE_AND_LAMPS = "mansion_statue_lamps_v1262";

	/**
	 * Once per world: clears a round space in the courtyard, draws the blood
	 * fountain into it and furnishes the house.
	 */
	public static void upgrade(ServerLevel level, BlockPos origin) {
		// Returns at once when `HauntState.moment` is false for the key, so neither the canvas nor
		// the furnishing is touched.
		if (!HauntState.moment(FURNISHED)) {
			return;
		}
		// The seed XORs the world seed, the packed origin and a constant. That constant differs
		// from the one in `upgradeStatueAndLamps`, so the two canvases get different seeds for the
		// same origin.
		var canvas = new PlanCanvas(origin, level.getSeed() ^ origin.asLong() ^ 0xF0F0L);
		// `SZ` is the z offset of the fountain's centre and matches the -16 passed to
		// `BloodFountain.draw`. The clearing is a disk of radius `R` with `y` running from 0 to
		// `DEPTH_DOWN`, which makes seven layers.
		int SZ = -16, R = 5, DEPTH_DOWN = 6;
		for (int dx = -R; dx <= R; dx++) {
			for (int dz = -R; dz <= R; dz++) {
				// Drops the corners of the square to leave a disk. For example (3, 4) has distance
				// 5 and is kept, while (4, 4) has about 5.66 and is skipped.
				if (java.lang.Math.hypot(dx, dz) > R) {
					continue;
				}
				for (int y = 0; y <= DEPTH_DOWN; y++) {
					// Coordinates are relative to the canvas origin, with the z shifted by `SZ` to
					// centre on the fountain.
					canvas.put(dx, y, SZ + dz, "air");
				}
			}
		}
		// Drawn at the same (0, -16) centre as the cleared disk.
		BloodFountain.draw(canvas, 0, -16,
				BloodFountain.MANSION,
				"north");
		// The blocks are written to the level before `furnish` runs, so its scan sees them.
		canvas.buildNow(level);
		furnish(level, origin);
	}

	/**
	 * Once per world: clears the space above the fountain, draws its statue
	 * and hangs the lanterns.
	 */
	public static void upgradeStatueAndLamps(ServerLevel level, BlockPos origin) {
		// Same gate as in `upgrade`, but on the statue-and-lamps key.
		if (!HauntState.moment(STATUE_AND_LAMPS)) {
			return;
		}
		// Uses its own constant, so the seed differs from the one in `upgrade`.
		var canvas = new PlanCanvas(origin, level.getSeed() ^ origin.asLong() ^ 0x5747L);
		// Clears a 3 by 3 column at the fountain's centre from `y` 2 to 6, which is the room the
		// statue is drawn into.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				for (int y = 2; y <= 6; y++) {
					canvas.put(dx, y, -16 + dz, "air");
				}
			}
		}
		BloodFountain.statue(canvas, 0, -16,
				BloodFountain.MANSION,
				"north");
		// The statue is built before the lanterns are hung.
		canvas.buildNow(level);
		lamps(level, origin);
	}

	/** A house being built now needs neither upgrade, so both are marked done. */
	public static void building() {
		// The return values are ignored; here the keys are passed without changing the level at
		// all.
		HauntState.moment(FURNISHED);
		HauntState.moment(STATUE_AND_LAMPS);
	}

	/** The placer has built a house at `origin`: it lands furnished and lit. */
	public static void built(ServerLevel level, BlockPos origin) {
		// The keys are passed first, and then `furnish` and `lamps` are called directly rather
		// than through the gated upgrades, which would also redraw the courtyard.
		HauntState.moment(FURNISHED);
		HauntState.moment(STATUE_AND_LAMPS);
		furnish(level, origin);
		lamps(level, origin);
	}

	private static void lamps(ServerLevel level, BlockPos origin) {
		// `MansionLights.light` returns the number it placed, and that number is only logged.
		int placed = MansionLights.light(level, origin);
		ZensaLio.LOGGER.info("Static Hollow: hung {} lanterns in the Murder Mansion so it isn't pitch black", placed);
	}

	private static void furnish(ServerLevel level, BlockPos origin) {
		// Seeded from the world seed and the origin. The loot seeds, the choice of chests for
		// books and the shelf slots therefore repeat for the same world and the same origin.
		var random = new Random(level.getSeed() ^ origin.asLong());

		// Chests first: every empty chest without a loot table gets one.
		List<RandomizableContainerBlockEntity> chests = new ArrayList<>();
		// Heights by index: `wy <= storey[1]` counts as the ground part, `storey[2] + 1` is the
		// red room's level, and `wy > storey[3]` is the attic.
		int[] storey = MansionBlueprint.FLOOR;
		// One mutable position is reused for every block in the scan.
		var cursor = new BlockPos.MutableBlockPos();
		// The scan covers 47 x-columns (-25 to 21) by 34 z-columns (-2 to 31), at every height up
		// to `storey[3] + 8`.
		for (int sx = -25; sx <= 21; sx++) {
			for (int sz = -2; sz <= 31; sz++) {
				// Up to the top floor's height plus 8, to reach the attic.
				for (int wy = 0; wy <= storey[3] + 8; wy++) {
					cursor.set(origin.getX() + sx, origin.getY() + wy, origin.getZ() + sz);
					// Any randomizable container counts, not only chests.
					if (!(level.getBlockEntity(cursor) instanceof RandomizableContainerBlockEntity chest)) {
						continue;
					}
					// A container that already has a table or holds items is left as it is.
					if (chest.getLootTable() != null || !chest.isEmpty()) {
						continue;
					}
					// The table follows the floor and the part of the house.
					String floor;
					// For example, `wy` above `storey[3]` gives the attic. At or below
					// `storey[1]`, `sx` = -12 gives the kitchen and `sx` = 0 the store. Between
					// those heights, `sz` = 10 gives a bedroom and `sz` = 20 the store.
					if (wy > storey[3]) {
						floor = "mansion_attic";
					} else if (wy <= storey[1]) {
						floor = sx < -9 ? "mansion_kitchen" : "mansion_store";
					} else {
						floor = sz <= 13 ? "mansion_bedroom" : "mansion_store";
					}
					// Each loot seed comes from the shared `Random` in scan order, so the scan
					// order fixes which seed each container gets.
					chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ZensaLio.id("chests/" + floor)), random.nextLong());
					chests.add(chest);
				}
			}
		}
		// Shuffling with the same `Random` makes the book chests repeatable for the same world and
		// origin.
		Collections.shuffle(chests, random);

		// One book each in the middle slot of the first shuffled chests.
		String[][] inChests = {ACCOUNTS, GUESTS, SURVEYOR, GLASSHOUSE, ACCOUNTS_2};
		// Stops at whichever runs out first. With three chests, only ACCOUNTS, GUESTS and SURVEYOR
		// are placed.
		for (int i = 0; i < inChests.length && i < chests.size(); i++) {
			// Slot 13 is the centre of a three-row, nine-column inventory.
			chests.get(i).setItem(13, book(inChests[i]));
			// Marks the container as changed so the new item is saved.
			chests.get(i).setChanged();
		}

		// ---- Lecterns.
		lectern(level, origin.offset(15, 2, 23), MENDING, "south");
		// The letter and the rhymes stand one above the second floor level.
		int LAND = storey[1] + 1;
		// `LAND` is one block above `storey[1]`.
		lectern(level, origin.offset(-17, LAND, 8), LETTER, "east");

		lectern(level, origin.offset(17, LAND, 12), RHYME, "west");

		// The butcher's order book, one block above the origin.
		lectern(level, origin.offset(-11, 1, 21), ORDERS, "west");

		// ---- Shelves: the shelf case at x=18, z=16..28. ----
		String[][] shelved = {GUESTS, RHYME, SURVEYOR, LETTER};
		// `s` advances only when a book is actually placed, so the loops end after four books or
		// when the shelf case runs out.
		int s = 0;
		// Walks z from 16 to 28 and, within each z, y from 1 to 5, all at x = 18. That is up to 65
		// positions.
		for (int sz = 16; sz <= 28 && s < shelved.length; sz++) {
			for (int sy = 1; sy <= 5 && s < shelved.length; sy++) {
				// Shelves that already hold a book are skipped.
				if (level.getBlockEntity(origin.offset(18, sy, sz)) instanceof ChiseledBookShelfBlockEntity shelf && shelf.isEmpty()) {
					// Picks one of the shelf's six slots at random.
					shelf.setItem(random.nextInt(6), book(shelved[s++]));
				}
			}
		}

		// The red room's lectern.
		lectern(level, origin.offset(-3, storey[2] + 1, 27), RED_ROOM, "north");
	}

	/**
	 * An existing lectern keeps its own facing. A new one is placed with `facing`, a direction
	 * name such as "south" read by `Direction.byName`.
	 */
	private static void lectern(ServerLevel level, BlockPos at, String[] pages, String facing) {
		BlockState state = level.getBlockState(at);
		// Any other block is only replaced if it is air, replaceable or a wool carpet; otherwise
		// nothing is placed.
		if (!state.is(Blocks.LECTERN)) {
			// A lectern only replaces air, replaceable blocks or carpet.
			if (!state.isAir() && !state.canBeReplaced() && !state.is(BlockTags.WOOL_CARPETS)) {
				return;
			}
			state = Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, Direction.byName(facing));
			// Flag 3 updates the neighbours and sends the change to clients.
			level.setBlock(at, state, 3);
		}
		// A lectern that already holds a book keeps it, so later calls never replace it.
		if (state.getValue(LecternBlock.HAS_BOOK)) {
			return;
		}
		// `HAS_BOOK` is set on the block first, and then the book is put into the block entity at
		// that position.
		level.setBlock(at, state.setValue(LecternBlock.HAS_BOOK, true), 3);
		if (level.getBlockEntity(at) instanceof LecternBlockEntity lectern) {
			lectern.setBook(book(pages));
		}
	}

	/**
	 * A written book. The first string is the title, the second the author,
	 * the rest are pages.
	 */
	static ItemStack book(String[] pages) {
		// The pages start at index 2, so an array holding only a title and an author gives a book
		// with no pages.
		ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
		List<Filterable<Component>> text = new ArrayList<>();
		for (int i = 2; i < pages.length; i++) {
			text.add(Filterable.passThrough(Component.literal(pages[i])));
		}
		// Generation 1 marks the book as a copy of an original. `true` marks the text as already
		// resolved.
		book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough(pages[0]), pages[1], 1, text, true));
		return book;
	}

	/**
	 * Four pages. It goes only to the first shuffled chest.
	 */
	static final String[] ACCOUNTS = {
			"Household Accounts",
			"A. Hale, housekeeper",
			"Hale House. Accounts kept by Agnes Hale.\n\n"
					+ "March.\n"
					+ "Coal, 2 tons.\n"
					+ "Candles, 6 dozen (the master will have them lit in every room, all night, since the trouble).\n"
					+ "Flour, salt, lamp oil.",
			"April.\n"
					+ "Meat, from the new man in the kitchen. He brings his own. He will not say from where and I have stopped asking.\n"
					+ "No charge, he says. The house is paying, he says.",
			"April, later.\n"
					+ "The master has given the east rooms to guests. Nine of them. I am not to go up when they are in.\n"
					+ "Nine rooms aired. Nine beds made. Nobody has slept in them that I can tell.",
			"May.\n"
					+ "The staff have gone. All but me and the cook, and I am not sure the cook was ever staff.\n"
					+ "Candles, 6 dozen. Candles, 6 dozen. Candles\n\n"
					+ "(the rest of the page is crossed through, hard enough to tear it)",
	};
	/** The second volume of the housekeeper's accounts. */
	static final String[] ACCOUNTS_2 = {
			"Household Accounts (II)",
			"A. Hale, housekeeper",
			"June.\n"
					+ "I have found the old ledger and I have found the reason for the hall at the back, with the long table and the spikes round it.\n"
					+ "The house was built for this. The first Hale built it round the table.",
			"The table is not a table. It is an altar. The spikes are for heads.\n"
					+ "When there are nine heads on the nine spikes, something comes to the table and sews.\n\n"
					+ "I am writing it down so that somebody knows.",
			"June, late.\n"
					+ "The guests are back. I heard them come in. Hooves on the stairs. Something dragging an axe.\n"
					+ "I have locked myself in the attic with the trunks.\n"
					+ "I have candles. 6 dozen.",
	};

	/** The butcher's order book, on the ground-floor lectern. */
	static final String[] ORDERS = {
			"Order Book",
			"the Butcher",
			"ORDERS\n\n"
					+ "For the house: 4 sides. Hung 3 days.\n"
					+ "For the guest with the hook: whatever comes up the lane after dark. He is not fussy.\n"
					+ "For the guest in the straw: nothing. He feeds himself.",
			"For the tall one with the lamp face: it does not eat. It breathes on things and they spoil. Keep it out of my kitchen.\n\n"
					+ "For the dog that walks like a man: bones. Big ones. Fresh.",
			"For the boy with the hooves: everything, and then the plate.\n\n"
					+ "For the moth: nothing. It wants the lights.\n\n"
					+ "For the rabbit: he says he will catch his own. He always does.",
			"For the doll: it will not eat while you are looking. Leave the tray. Turn round.\n\n"
					+ "For myself: the pig's face is wearing thin again. Need a new one.\n\n"
					+ "Ask the visitor if they are free.",
	};

	/** Margaret Hale's unsent letter. */
	static final String[] LETTER = {
			"A Letter, Never Sent",
			"Margaret Hale",
			"My dear sister,\n\n"
					+ "You asked why I have stopped writing. I have not stopped. I write every night. Henry burns them.\n"
					+ "He says the house reads the post.",
			"He has filled the east rooms with guests. I have not seen them. I hear them. Something taps on my window three floors up. Something in the garden is taller than the hedges.",
			"Henry says it is an honour. He says the nine of them choose a house, and the house is kept, and the family is kept.\n"
					+ "I asked what kept means. He would not look at me.",
			"If you get this, do not come. If someone comes looking for us, tell them to look in the hall at the back.\n"
					+ "Tell them to bring nine of something.\n\n"
					+ "Your loving sister,\n"
					+ "Margaret",
	};

	/** A counting rhyme naming the nine guests. */
	static final String[] RHYME = {
			"Nursery Rhymes",
			"(in a child's hand)",
			"One for the rabbit who waits by the bridge,\n"
					+ "Two for the hook on the roof of the car,\n"
					+ "Three for the butcher in somebody's face,\n"
					+ "Four for the doll that gets closer each time.",
			"Five for the scarecrow that walks in the corn,\n"
					+ "Six for the moth with the eyes like a fire,\n"
					+ "Seven for Mother Leeds' thirteenth child born,\n"
					+ "Eight for the dog on the road that stands up,",
			"Nine for the lamp in the hills with the spade,\n"
					+ "and then they all come to the table to play.\n\n"
					+ "Count them on your fingers.\n"
					+ "Count them on their heads.",
	};

	/**
	 * Goes both to the second shuffled chest and to the first free shelf.
	 */
	static final String[] GUESTS = {
			"Guest List",
			"H. Hale",
			"ROOMS\n\n"
					+ "1. The Bunnyman. The room under the stairs (he asked for the one with the axe).\n"
					+ "2. The Hookman. Top floor. Windows to be left open.\n"
					+ "3. The Hogshead. He has the kitchen.",
			"4. The Porcelain Man. Nursery. The dolls are his.\n"
					+ "5. The Harvestman. The barn, if he will take it. He will not.\n"
					+ "6. Mothman. The turret. Take the bulbs out.",
			"7. The Jersey Devil. Cellar. Lock it from the inside.\n"
					+ "8. Dogman. Anywhere. Everywhere.\n"
					+ "9. The tall one from Braxton County. The garden. It glows. The hedges died.\n\n"
					+ "Nine. The table is laid.",
	};

	/**
	 * Goes both to the third shuffled chest and to the third free shelf.
	 */
	static final String[] SURVEYOR = {
			"Field Notes",
			"E. Carver, county surveyor",
			"Sept. 12. Called out to the hill above the farms. A crater in the brush, the ground scorched, a smell like burnt metal and something sweeter.\n"
					+ "The boys say a thing came out of it ten feet tall.",
			"They say its face was a lamp and its hood was a spade, and that it hissed, and glided, and the mist off it burned their throats.\n"
					+ "The dog that went up with them would not come down.",
			"Sept. 14. Something has followed the boys home. Their mother says it stands at the end of the lane at night, lit up like a lantern.\n"
					+ "I have been asked to survey the Hale place next. The lane runs there.",
	};

	/**
	 * Goes only to the fourth shuffled chest, so it is placed only when at least four containers
	 * were given tables.
	 */
	static final String[] GLASSHOUSE = {
			"From the Glasshouse",
			"the Gardener",
			"Mrs Hale,\n\n"
					+ "The gate stays locked. I have the only key and I am keeping it. Whatever you have let into your house, it is not coming into my glass.",
			"The big flower is doing well. It has had the last of the dogs. Do not send the boy with the hooves again; he trod on the orchids.\n\n"
					+ "If I am taken, the key goes with whatever takes me. Then it is no business of mine.",
	};

	/** How the altar works: nine heads on nine spikes. */
	static final String[] MENDING = {
			"On the Mending",
			"W.",
			"you found the table. good.\n\n"
					+ "it's an altar. the house was built round it. nine spikes, a horseshoe, open toward the doors.\n\n"
					+ "put a head on each spike. one of each of them. no doubles. it knows.",
			"when there are nine, step back. i come down from the ceiling and i sew.\n\n"
					+ "what i make out of them won't be pretty and it won't be kind.\n\n"
					+ "it will be one thing instead of nine. that's the point. one thing can be killed.",
			"it has the gardener's key on it. the gardener's dead, he just doesn't know it.\n\n"
					+ "bring torches. bring food. bring more than you think.\n\n"
					+ "don't let it get between you and the doors.",
	};

	/** The book on the red room's lectern, which has no author. */
	static final String[] RED_ROOM = {
			"The Red Room",
			"",
			"sit\n\nface the wall\n\ndon't turn round",
			"it's behind you\n\nit's always behind you in this room\n\nthat's what the room is for",
			"count to nine\n\nslowly\n\nif you get to nine you can turn round\n\nnobody gets to nine",
	};
}

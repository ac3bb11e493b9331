// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
// The stand-in's console form of a player's mouse and keys: each line is what the game does when the player clicks or presses.
package net.minecraft.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The player's acts: a right click in the air or on a block (main hand first, then the off hand, as the game tries them),
 * letting go of a held use, a left click on a creature or a block, crafting in a grid, lying down in a bed, and the sneak
 * key; a dead player does none. Blocks and creatures must be within the player's reach (4.5 and 3 blocks from his eyes), and
 * he turns to face what he clicks.
 */
final class PlayerActs {
    private static final double BLOCK_REACH = 4.5, ENTITY_REACH = 3.0;

    private PlayerActs() {
    }

    static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(literal("use")
                .executes(c -> use(actor(c)))
                .then(argument("pos", BlockPosArgument.blockPos())
                        .executes(c -> useOn(actor(c), BlockPosArgument.getBlockPos(c, "pos")))));
        d.register(literal("release").executes(c -> release(actor(c))));
        d.register(literal("attack")
                .then(argument("entity", IdentifierArgument.id())
                        .executes(c -> attack(actor(c), IdentifierArgument.getId(c, "entity")))));
        d.register(literal("break")
                .then(argument("pos", BlockPosArgument.blockPos())
                        .executes(c -> breakBlock(actor(c), BlockPosArgument.getBlockPos(c, "pos")))));
        d.register(literal("hit")
                .then(argument("pos", BlockPosArgument.blockPos())
                        .executes(c -> hit(actor(c), BlockPosArgument.getBlockPos(c, "pos")))));
        d.register(literal("craft")
                .then(argument("items", StringArgumentType.greedyString())
                        .executes(c -> craft(actor(c), StringArgumentType.getString(c, "items")))));
        d.register(literal("sleep")
                .then(argument("pos", BlockPosArgument.blockPos())
                        .executes(c -> sleep(actor(c), BlockPosArgument.getBlockPos(c, "pos")))));
        d.register(literal("sneak")
                .then(literal("on").executes(c -> sneak(actor(c), true)))
                .then(literal("off").executes(c -> sneak(actor(c), false))));
    }

    /** The player who acts: the dead can't click or press. */
    private static ServerPlayer actor(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        if (player.isDeadOrDying()) throw error("You are dead");
        return player;
    }

    private static CommandSyntaxException error(String message) {
        return new CommandSyntaxException(() -> message);
    }

    private static void tell(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message));
    }

    /** A right click in the air: each hand's item is used in turn until one use takes; an item used over time is then held. */
    private static int use(ServerPlayer player) throws CommandSyntaxException {
        if (player.isUsingItem()) throw error("Already using " + player.getUseItem() + "; type release to let go");
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.isEmpty()) continue;
            String used = stack.toString();
            InteractionResult result = player.gameMode.useItem(player, player.level(), stack, hand);
            if (result.consumesAction() || result instanceof InteractionResult.Fail) return done(player, hand, result, "Used " + used);
        }
        tell(player, "Nothing happened");
        return 0;
    }

    /** A right click on a block: for each hand the block's use, then the item's use on it, then the item's use in the air. */
    private static int useOn(ServerPlayer player, BlockPos pos) throws CommandSyntaxException {
        ServerLevel level = player.level();
        reach(player, new AABB(pos), BLOCK_REACH);
        face(player, Vec3.atCenterOf(pos));
        Vec3 eye = player.getEyePosition(), centre = Vec3.atCenterOf(pos);
        Direction side = Direction.getApproximateNearest(eye.x - centre.x, eye.y - centre.y, eye.z - centre.z);
        BlockHitResult hit = new BlockHitResult(centre.add(side.getStepX() * 0.5, side.getStepY() * 0.5, side.getStepZ() * 0.5), side, pos, false);
        String block = String.valueOf(BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()));
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            String used = stack.isEmpty() ? "an empty hand" : stack.toString();
            InteractionResult result = player.gameMode.useItemOn(player, level, stack, hand, hit);
            if (result.consumesAction() || result instanceof InteractionResult.Fail) return done(player, hand, result, "Used " + used + " on " + block);
            if (stack.isEmpty()) continue;
            result = player.gameMode.useItem(player, level, stack, hand);
            if (result.consumesAction() || result instanceof InteractionResult.Fail) return done(player, hand, result, "Used " + used);
        }
        tell(player, "Nothing happened at " + pos.toShortString() + " (" + block + ")");
        return 0;
    }

    private static int done(ServerPlayer player, InteractionHand hand, InteractionResult result, String what) {
        if (result instanceof InteractionResult.Success s && s.swingSource() != InteractionResult.SwingSource.NONE) player.swing(hand, true);
        tell(player, what + (result instanceof InteractionResult.Fail ? ": refused" : "")
                + (player.isUsingItem() ? "; using it each tick until done or release" : ""));
        return result.consumesAction() ? 1 : 0;
    }

    /** Lets go of the item held in use: its release hook gets the time left. */
    private static int release(ServerPlayer player) throws CommandSyntaxException {
        if (!player.isUsingItem()) throw error("Not using an item");
        String used = player.getUseItem().toString();
        player.releaseUsingItem();
        tell(player, "Released " + used);
        return 1;
    }

    /** A left click on the nearest living creature of that type within reach: the player's attack with what he holds. */
    private static int attack(ServerPlayer player, Identifier id) throws CommandSyntaxException {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null) throw error("Unknown entity type: " + id);
        Vec3 eye = player.getEyePosition();
        LivingEntity target = player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(64.0),
                        e -> e != player && e.getType() == type && e.isAlive())
                .stream().min(Comparator.comparingDouble(e -> e.getBoundingBox().distanceToSqr(eye))).orElse(null);
        if (target == null) throw error("No living " + id + " near");
        double away = Math.sqrt(target.getBoundingBox().distanceToSqr(eye));
        if (away > ENTITY_REACH) throw error("The nearest " + id + " is " + Math.round(away * 10) / 10.0 + " blocks away, out of reach (" + ENTITY_REACH + ")");
        face(player, target.getBoundingBox().getCenter());
        float health = target.getHealth();
        player.attack(target);
        player.swing(InteractionHand.MAIN_HAND, true);
        tell(player, "Hit " + id + " with " + (player.getMainHandItem().isEmpty() ? "an empty hand" : player.getMainHandItem().toString())
                + ": health " + health + " -> " + target.getHealth());
        return 1;
    }

    /** A left click on the block, as the first click of digging it: the block's attack, the block stays; says what it sounded. */
    private static int hit(ServerPlayer player, BlockPos pos) throws CommandSyntaxException {
        List<Object> sounds = player.level().recordedSounds;
        int before = sounds.size();
        String block = strike(player, pos);
        tell(player, "Hit " + block + " at " + pos.toShortString() + (sounds.size() > before ? "; it sounds " + sounds.subList(before, sounds.size()).stream()
                .map(s -> ((Level.RecordedSound) s).sound().location().toString()).collect(Collectors.joining(", ")) : ""));
        return 1;
    }

    /** A left click held until the block breaks: the block is struck, then broken as the player breaks it (Fabric's break events
     *  may refuse); a block whose destroy speed is below 0 never breaks. */
    private static int breakBlock(ServerPlayer player, BlockPos pos) throws CommandSyntaxException {
        ServerLevel level = player.level();
        if (level.getBlockState(pos).getDestroySpeed(level, pos) < 0) throw error("The block at " + pos.toShortString() + " can't be broken");
        String block = strike(player, pos);
        boolean broken = player.gameMode.destroyBlock(pos);
        tell(player, (broken ? "Broke " : "Could not break ") + block + " at " + pos.toShortString());
        return broken ? 1 : 0;
    }

    /** The player, in reach, faces the block and strikes it: the state's attack. Gives the block's id. */
    private static String strike(ServerPlayer player, BlockPos pos) throws CommandSyntaxException {
        ServerLevel level = player.level();
        reach(player, new AABB(pos), BLOCK_REACH);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) throw error("No block at " + pos.toShortString());
        face(player, Vec3.atCenterOf(pos));
        state.attack(level, pos, player);
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /**
     * Lays one of each named item from the inventory in a crafting grid, row by row in the smallest square that holds them, and
     * makes the crafting recipe the server finds for the grid: the laid items are used up, the result goes to the inventory
     * (or drops when it is full). Without a recipe nothing is taken.
     */
    private static int craft(ServerPlayer player, String items) throws CommandSyntaxException {
        String[] ids = items.trim().split("\\s+");
        if (ids.length > 9) throw error("A crafting grid holds at most 9 items");
        Inventory inventory = player.getInventory();
        int[] taken = new int[inventory.getContainerSize()];
        int side = ids.length > 4 ? 3 : ids.length > 1 ? 2 : 1;
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(side * side, ItemStack.EMPTY));
        for (int i = 0; i < ids.length; i++) {
            Identifier id = Identifier.tryParse(ids[i]);
            Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
            if (item == null) throw error("Unknown item '" + ids[i] + "'");
            int slot = 0;
            while (slot < taken.length && !(inventory.getItem(slot).is(item) && inventory.getItem(slot).getCount() > taken[slot])) slot++;
            if (slot == taken.length) throw error("No " + id + " left in the inventory");
            taken[slot]++;
            grid.set(i, inventory.getItem(slot).copyWithCount(1));
        }
        ServerLevel level = player.level();
        CraftingInput input = CraftingInput.of(side, side, grid);
        RecipeHolder<CraftingRecipe> recipe = level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .orElseThrow(() -> error("No crafting recipe takes " + String.join(" ", ids)));
        ItemStack result = recipe.value().assemble(input);
        for (int slot = 0; slot < taken.length; slot++) if (taken[slot] > 0) inventory.removeItem(slot, taken[slot]);
        tell(player, "Crafted " + result + " by " + recipe.id().identifier());
        if (!inventory.add(result)) player.drop(result, false);
        return 1;
    }

    /** Lies down in the bed there: the bed's own use. */
    private static int sleep(ServerPlayer player, BlockPos pos) throws CommandSyntaxException {
        ServerLevel level = player.level();
        reach(player, new AABB(pos), BLOCK_REACH);
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) throw error("No bed at " + pos.toShortString());
        face(player, Vec3.atCenterOf(pos));
        state.useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
        tell(player, player.isSleeping() ? "Sleeping in the bed at " + player.getSleepingPos().orElseThrow().toShortString() : "Not sleeping");
        return player.isSleeping() ? 1 : 0;
    }

    /** The sneak key held down or let go. */
    private static int sneak(ServerPlayer player, boolean down) {
        player.setShiftKeyDown(down);
        tell(player, down ? "Sneaking" : "Not sneaking");
        return 1;
    }

    private static void reach(ServerPlayer player, AABB box, double range) throws CommandSyntaxException {
        if (box.distanceToSqr(player.getEyePosition()) > range * range) throw error("Out of reach (" + range + " blocks from the eyes)");
    }

    /** Turns the player's head and body toward the point. */
    private static void face(ServerPlayer player, Vec3 at) {
        Vec3 d = at.subtract(player.getEyePosition());
        float yaw = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0), pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.setYHeadRot(yaw);
    }
}

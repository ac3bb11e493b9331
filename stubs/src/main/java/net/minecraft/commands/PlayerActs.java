// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
// The stand-in's console form of a player's mouse and keys: each line is what the game does when the player clicks or presses.
package net.minecraft.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Comparator;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The player's acts: a right click in the air or on a block (main hand first, then the off hand, as the game tries them),
 * letting go of a held use, a left click on a creature or a block, lying down in a bed, and the sneak key. Blocks and
 * creatures must be within the player's reach (4.5 and 3 blocks from his eyes), and he turns to face what he clicks.
 */
final class PlayerActs {
    private static final double BLOCK_REACH = 4.5, ENTITY_REACH = 3.0;

    private PlayerActs() {
    }

    static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(literal("use")
                .executes(c -> use(c.getSource().getPlayerOrException()))
                .then(argument("pos", BlockPosArgument.blockPos())
                        .executes(c -> useOn(c.getSource().getPlayerOrException(), BlockPosArgument.getBlockPos(c, "pos")))));
        d.register(literal("release").executes(c -> release(c.getSource().getPlayerOrException())));
        d.register(literal("attack")
                .then(argument("entity", IdentifierArgument.id())
                        .executes(c -> attack(c.getSource().getPlayerOrException(), IdentifierArgument.getId(c, "entity")))));
        d.register(literal("break")
                .then(argument("pos", BlockPosArgument.blockPos())
                        .executes(c -> breakBlock(c.getSource().getPlayerOrException(), BlockPosArgument.getBlockPos(c, "pos")))));
        d.register(literal("sleep")
                .then(argument("pos", BlockPosArgument.blockPos())
                        .executes(c -> sleep(c.getSource().getPlayerOrException(), BlockPosArgument.getBlockPos(c, "pos")))));
        d.register(literal("sneak")
                .then(literal("on").executes(c -> sneak(c.getSource().getPlayerOrException(), true)))
                .then(literal("off").executes(c -> sneak(c.getSource().getPlayerOrException(), false))));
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

    /** A left click that breaks the block: the block is struck, then broken as the player breaks it (Fabric's break events may refuse). */
    private static int breakBlock(ServerPlayer player, BlockPos pos) throws CommandSyntaxException {
        ServerLevel level = player.level();
        reach(player, new AABB(pos), BLOCK_REACH);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) throw error("No block at " + pos.toShortString());
        face(player, Vec3.atCenterOf(pos));
        String block = String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        state.attack(level, pos, player);
        boolean broken = player.gameMode.destroyBlock(pos);
        tell(player, (broken ? "Broke " : "Could not break ") + block + " at " + pos.toShortString());
        return broken ? 1 : 0;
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

// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;

/**
 * Fills humanoid render state with crouch, passenger, swing (also used as attackTime), hand items
 * and copies of the four armor stacks; each arm pose is only EMPTY or ITEM, by whether that hand's
 * stack is empty.
 */
public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends MobRenderer<T, S, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        extractHumanoidRenderState(entity, state, partialTick, itemModelResolver);
        state.rightArmPose = getArmPose(entity, HumanoidArm.RIGHT);
        state.leftArmPose = getArmPose(entity, HumanoidArm.LEFT);
    }

    public static void extractHumanoidRenderState(net.minecraft.world.entity.LivingEntity entity, HumanoidRenderState state, float partialTick,
                                                  net.minecraft.client.renderer.item.ItemModelResolver items) {
        state.isCrouching = entity.isCrouching();
        state.isPassenger = entity.isPassenger();
        state.swingAnimation = entity.getAttackAnim(partialTick);
        state.attackTime = state.swingAnimation;
        state.rightHandItemStack = entity.getMainHandItem();
        state.leftHandItemStack = entity.getOffhandItem();
        items.updateForLiving(state.rightHandItemState, state.rightHandItemStack, net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        items.updateForLiving(state.leftHandItemState, state.leftHandItemStack, net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
        state.headEquipment = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).copy();
        state.chestEquipment = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST).copy();
        state.legsEquipment = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.LEGS).copy();
        state.feetEquipment = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET).copy();
    }

    protected HumanoidModel.ArmPose getArmPose(T mob, HumanoidArm side) {
        return (side == HumanoidArm.RIGHT ? mob.getMainHandItem() : mob.getOffhandItem()).isEmpty()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
    }
}

/*
 * Wraps a humanoid armour model whose limb poses come each frame from a shared RigModel, which
 * animates first and then copies its pose, with feet passed along.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/**
 * A humanoid for a creature's worn armour, driven by that creature's rig.
 */
public class FollowArmorModel extends HumanoidModel<CreepyRenderState> {

    private final RigModel rig;
    private final boolean feet;

    public FollowArmorModel(ModelPart root, RigModel rig, boolean feet) {
        super(root);
        this.rig = rig;
        this.feet = feet;
    }

    @Override
    public void setupAnim(CreepyRenderState state) {
        // Runs first, so the pose copied from the rig starts from defaults.
        resetPose();
        rig.setupAnim(state);
        rig.copyHumanoid(this, feet);
    }
}

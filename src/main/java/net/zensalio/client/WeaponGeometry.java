/*
 * Converts a position along a weapon's blade into a world-space point that follows the hand
 * holding it. Each weapon kind has one row of ten baked xyz samples in each of two tables. blade()
 * picks two neighbouring samples from a parameter t, tip() takes the last one, and at() blends
 * them. at() then passes the local point to a first-person transform based on the live camera, or
 * to a third-person transform. The third-person transform rebuilds the holding arm's swing, crouch
 * and idle motion and places the result on the player's interpolated body. Players whose main arm
 * is the left one are handled by mirroring x in local space.
 */
package net.zensalio.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.zensalio.item.HollowWeaponItem;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Baked blade sample points per weapon kind, turned into world positions that
 * follow the hand holding the weapon. One table for the first-person view,
 * one for the third-person view.
 */
public final class WeaponGeometry {
    /** Index of the last sample in each row: the blade's tip. */
    private static final int K = 9;

    private WeaponGeometry() {
    }

    /** tan(35 degrees), the reference half-FOV of the first-person table. */
    private static final float HAND_FOV_TAN = (float) Math
            .tan(Math.toRadians(35.0));

    /** [kind ordinal][(K + 1) * 3] xyz samples. First person. */
    private static final float[][] FP = {
            { 0.4975F, -0.25682F, -1.01301F, 0.4975F, -0.20913F, -0.99565F, 0.4975F, -0.16144F, -0.97829F, 0.4975F, -0.11375F, -0.96093F, 0.4975F, -0.06606F, -0.94358F, 0.4975F, -0.01837F, -0.92622F, 0.4975F, 0.02932F, -0.90886F, 0.4975F, 0.07701F, -0.8915F, 0.4975F, 0.1247F, -0.87415F, 0.4975F, 0.13925F, -0.88235F },
            { 0.4975F, 0.01669F, -0.69612F, 0.4975F, 0.0431F, -0.75439F, 0.4975F, 0.06564F, -0.84583F, 0.4975F, 0.07553F, -0.93335F, 0.4975F, 0.07975F, -0.99483F, 0.4975F, 0.0759F, -1.05741F, 0.4975F, 0.06385F, -1.1205F, 0.4975F, 0.0404F, -1.18215F, 0.4975F, -0.00043F, -1.23869F, 0.4975F, -0.02768F, -1.30612F },
            { 0.4975F, -0.33501F, -0.80613F, 0.4975F, -0.27599F, -0.78465F, 0.4975F, -0.21696F, -0.76317F, 0.4975F, -0.15794F, -0.74168F, 0.4975F, -0.09891F, -0.7202F, 0.4975F, -0.03989F, -0.69872F, 0.4975F, 0.01914F, -0.67723F, 0.4975F, 0.07816F, -0.65575F, 0.4975F, 0.13719F, -0.63427F, 0.4975F, 0.183F, -0.61759F },
            { 0.4975F, -0.3085F, -0.81471F, 0.4975F, -0.23824F, -0.78914F, 0.4975F, -0.16798F, -0.76357F, 0.4975F, -0.09773F, -0.738F, 0.4975F, -0.02747F, -0.71243F, 0.4975F, 0.04279F, -0.68685F, 0.4975F, 0.11304F, -0.66128F, 0.4975F, 0.1833F, -0.63571F, 0.4975F, 0.25356F, -0.61014F, 0.4975F, 0.37307F, -0.56664F },
            { 0.4975F, 0.22184F, -0.86684F, 0.4975F, 0.19276F, -0.87742F, 0.4975F, 0.16369F, -0.888F, 0.4975F, 0.13462F, -0.89859F, 0.4975F, 0.10555F, -0.90917F, 0.4975F, 0.07648F, -0.91975F, 0.4975F, 0.04741F, -0.93033F, 0.4975F, 0.01833F, -0.94091F, 0.4975F, -0.01074F, -0.95149F, 0.4975F, -0.03092F, -0.95086F },
            { 0.4975F, 0.03881F, -0.6774F, 0.4975F, 0.11257F, -0.67812F, 0.4975F, 0.18046F, -0.70142F, 0.4975F, 0.22695F, -0.75245F, 0.4975F, 0.23191F, -0.82088F, 0.4975F, 0.19362F, -0.88178F, 0.4975F, 0.13282F, -0.9231F, 0.4975F, 0.06073F, -0.93873F, 0.4975F, -0.01276F, -0.94359F, 0.4975F, -0.05978F, -0.92772F },
            { 0.4975F, 0.15619F, -0.81719F, 0.4975F, 0.14057F, -0.82288F, 0.4975F, 0.12494F, -0.82856F, 0.4975F, 0.10932F, -0.83425F, 0.4975F, 0.0937F, -0.83993F, 0.4975F, 0.07808F, -0.84562F, 0.4975F, 0.06245F, -0.85131F, 0.4975F, 0.04683F, -0.85699F, 0.4975F, 0.03121F, -0.86268F, 0.4975F, 0.01237F, -0.86209F },
            { 0.4975F, -0.37376F, -0.82029F, 0.4975F, -0.28934F, -0.78957F, 0.4975F, -0.20491F, -0.75884F, 0.4975F, -0.12049F, -0.72811F, 0.4975F, -0.03606F, -0.69738F, 0.4975F, 0.04836F, -0.66665F, 0.4975F, 0.13279F, -0.63592F, 0.4975F, 0.21722F, -0.6052F, 0.4975F, 0.30164F, -0.57447F, 0.4975F, 0.31339F, -0.57019F },
            { 0.4975F, 0.02985F, -0.67338F, 0.4975F, 0.07136F, -0.65139F, 0.4975F, 0.11288F, -0.62941F, 0.4975F, 0.15052F, -0.60156F, 0.4975F, 0.18704F, -0.57201F, 0.4975F, 0.21922F, -0.53803F, 0.4975F, 0.24958F, -0.50217F, 0.4975F, 0.27225F, -0.46141F, 0.4975F, 0.29211F, -0.41883F, 0.4975F, 0.29554F, -0.41146F },
            { 0.4975F, -0.16004F, -0.71853F, 0.4975F, -0.11617F, -0.7F, 0.4975F, -0.07231F, -0.68147F, 0.4975F, -0.02844F, -0.66295F, 0.4975F, 0.01542F, -0.64442F, 0.4975F, 0.05929F, -0.6259F, 0.4975F, 0.10315F, -0.60737F, 0.4975F, 0.14702F, -0.58884F, 0.4975F, 0.19088F, -0.57032F, 0.4975F, 0.21464F, -0.50766F },
            { 0.48475F, -0.27501F, -0.7572F, 0.48475F, -0.22462F, -0.74877F, 0.48475F, -0.17423F, -0.74034F, 0.48475F, -0.12384F, -0.7319F, 0.48475F, -0.07344F, -0.72347F, 0.48475F, -0.02305F, -0.71504F, 0.48475F, 0.02734F, -0.7066F, 0.48475F, 0.07774F, -0.69817F, 0.48475F, 0.12813F, -0.68974F, 0.48475F, 0.18417F, -0.68378F },
            { 0.47865F, -0.2833F, -0.80312F, 0.47865F, -0.22039F, -0.79349F, 0.47865F, -0.15749F, -0.78386F, 0.47865F, -0.09474F, -0.77332F, 0.47865F, -0.03225F, -0.76127F, 0.47865F, 0.0302F, -0.74903F, 0.47865F, 0.09227F, -0.73498F, 0.47865F, 0.15425F, -0.72054F, 0.47865F, 0.21596F, -0.705F, 0.47865F, 0.25839F, -0.69364F },
            { 0.4975F, -0.37549F, -0.83178F, 0.4975F, -0.33648F, -0.81759F, 0.4975F, -0.29748F, -0.80339F, 0.4975F, -0.25848F, -0.7892F, 0.4975F, -0.21947F, -0.775F, 0.4975F, -0.18028F, -0.76357F, 0.4975F, -0.13968F, -0.77221F, 0.4975F, -0.10341F, -0.75539F, 0.4975F, -0.06795F, -0.73382F, 0.4975F, -0.03319F, -0.70321F }
    };

    /** Third person, in the player's model space. */
    private static final float[][] TP = {
            { -0.0625F, 0.93481F, -0.22355F, -0.0625F, 0.94925F, -0.30542F, -0.0625F, 0.96368F, -0.38728F, -0.0625F, 0.97812F, -0.46914F, -0.0625F, 0.99255F, -0.551F, -0.0625F, 1.00698F, -0.63287F, -0.0625F, 1.02142F, -0.71473F, -0.0625F, 1.03585F, -0.79659F, -0.0625F, 1.05029F, -0.87845F, -0.0625F, 1.07385F, -0.89239F },
            { -0.0625F, -0.34763F, -0.25138F, -0.0625F, -0.33636F, -0.36597F, -0.0625F, -0.2892F, -0.52879F, -0.0625F, -0.22584F, -0.67414F, -0.0625F, -0.17709F, -0.77377F, -0.0625F, -0.11477F, -0.86786F, -0.0625F, -0.0392F, -0.95537F, -0.0625F, 0.05284F, -1.03037F, -0.0625F, 0.16737F, -1.08176F, -0.0625F, 0.27054F, -1.16233F },
            { -0.0625F, 0.57606F, -0.27475F, -0.0625F, 0.59333F, -0.3727F, -0.0625F, 0.6106F, -0.47064F, -0.0625F, 0.62787F, -0.56858F, -0.0625F, 0.64514F, -0.66652F, -0.0625F, 0.66241F, -0.76446F, -0.0625F, 0.67968F, -0.86241F, -0.0625F, 0.69695F, -0.96035F, -0.0625F, 0.71422F, -1.05829F, -0.0625F, 0.72763F, -1.13431F },
            { -0.0625F, 0.57024F, -0.24148F, -0.0625F, 0.59148F, -0.36197F, -0.0625F, 0.61273F, -0.48245F, -0.0625F, 0.63397F, -0.60294F, -0.0625F, 0.65522F, -0.72342F, -0.0625F, 0.67646F, -0.84391F, -0.0625F, 0.69771F, -0.96439F, -0.0625F, 0.71895F, -1.08488F, -0.0625F, 0.7402F, -1.20536F, -0.0625F, 0.77634F, -1.41033F },
            { -0.0625F, 1.10014F, -0.99024F, -0.0625F, 1.09164F, -0.942F, -0.0625F, 1.08313F, -0.89376F, -0.0625F, 1.07463F, -0.84552F, -0.0625F, 1.06612F, -0.79728F, -0.0625F, 1.05761F, -0.74904F, -0.0625F, 1.04911F, -0.7008F, -0.0625F, 1.0406F, -0.65256F, -0.0625F, 1.0321F, -0.60432F, -0.0625F, 1.01525F, -0.57715F },
            { -0.0625F, 0.67504F, -0.83609F, -0.0625F, 0.7325F, -0.93342F, -0.0625F, 0.81544F, -1.00566F, -0.0625F, 0.91876F, -1.02825F, -0.0625F, 1.01337F, -0.98241F, -0.0625F, 1.06486F, -0.88494F, -0.0625F, 1.0731F, -0.77262F, -0.0625F, 1.03861F, -0.66498F, -0.0625F, 0.98876F, -0.56373F, -0.0625F, 0.93168F, -0.5135F },
            { -0.0625F, 0.98016F, -0.94397F, -0.0625F, 0.97542F, -0.91707F, -0.0625F, 0.97068F, -0.89017F, -0.0625F, 0.96594F, -0.86327F, -0.0625F, 0.96119F, -0.83638F, -0.0625F, 0.95645F, -0.80948F, -0.0625F, 0.95171F, -0.78258F, -0.0625F, 0.94696F, -0.75568F, -0.0625F, 0.94222F, -0.72879F, -0.0625F, 0.9259F, -0.70247F },
            { -0.0625F, 0.56829F, -0.2304F, -0.0625F, 0.59637F, -0.38967F, -0.0625F, 0.62445F, -0.54893F, -0.0625F, 0.65253F, -0.70819F, -0.0625F, 0.68061F, -0.86745F, -0.0625F, 0.7087F, -1.02671F, -0.0625F, 0.73678F, -1.18598F, -0.0625F, 0.76486F, -1.34524F, -0.0625F, 0.79294F, -1.5045F, -0.0625F, 0.79685F, -1.52666F },
            { -0.0625F, 0.70685F, -1.01643F, -0.0625F, 0.71002F, -1.10318F, -0.0625F, 0.71319F, -1.18993F, -0.0625F, 0.70341F, -1.27589F, -0.0625F, 0.68987F, -1.36164F, -0.0625F, 0.66521F, -1.44453F, -0.0625F, 0.63588F, -1.52623F, -0.0625F, 0.5916F, -1.60019F, -0.0625F, 0.54181F, -1.67129F, -0.0625F, 0.53319F, -1.6836F },
            { -0.0625F, 0.54745F, -0.53302F, -0.0625F, 0.55744F, -0.61318F, -0.0625F, 0.56742F, -0.69334F, -0.0625F, 0.57741F, -0.7735F, -0.0625F, 0.5874F, -0.85366F, -0.0625F, 0.59739F, -0.93382F, -0.0625F, 0.60738F, -1.01398F, -0.0625F, 0.61737F, -1.09413F, -0.0625F, 0.62736F, -1.17429F, -0.0625F, 0.55546F, -1.26233F },
            { -0.04338F, 0.55558F, -0.37828F, -0.04338F, 0.58242F, -0.45006F, -0.04338F, 0.60926F, -0.52185F, -0.04338F, 0.6361F, -0.59364F, -0.04338F, 0.66294F, -0.66543F, -0.04338F, 0.68978F, -0.73721F, -0.04338F, 0.71662F, -0.809F, -0.04338F, 0.74346F, -0.88079F, -0.04337F, 0.7703F, -0.95257F, -0.04337F, 0.80459F, -1.02983F },
            { -0.03325F, 0.59589F, -0.31552F, -0.03325F, 0.63176F, -0.40753F, -0.03325F, 0.66763F, -0.49953F, -0.03325F, 0.70215F, -0.59204F, -0.03325F, 0.73444F, -0.68536F, -0.03325F, 0.76645F, -0.77878F, -0.03325F, 0.79572F, -0.87309F, -0.03325F, 0.8244F, -0.96758F, -0.03325F, 0.8514F, -1.06257F, -0.03325F, 0.86905F, -1.12841F },
            { -0.0625F, 0.55492F, -0.15482F, -0.0625F, 0.56597F, -0.2175F, -0.0625F, 0.57702F, -0.28017F, -0.0625F, 0.58807F, -0.34285F, -0.0625F, 0.59913F, -0.40553F, -0.0625F, 0.614F, -0.46634F, -0.0625F, 0.65659F, -0.51363F, -0.0625F, 0.66206F, -0.57469F, -0.0625F, 0.66061F, -0.63831F, -0.0625F, 0.64661F, -0.70793F }
    };

    /** A point along the blade at parametric position {@code t} in [0, 1]. */
    public static Vec3 blade(AbstractClientPlayer player,
            HollowWeaponItem.Kind kind, boolean ownView, double t) {
        // Uses a partial tick of 1.0, which makes every interpolation land on the current tick's
        // values, so the point matches the latest player state.
        return blade(player, kind, ownView, t, 1.0F);
    }

    /** As above, interpolated by {@code partialTick}. */
    public static Vec3 blade(AbstractClientPlayer player,
            HollowWeaponItem.Kind kind, boolean ownView, double t, float partialTick) {
        // Only samples 0..8 are reached here, and t outside [0, 1] is clamped first; t = 0.3 gives
        // f = 2.4, which blends samples 2 and 3 at fraction 0.4.
        double f = Mth.clamp(t, 0.0, 1.0) * 8.0; // samples 0..8 span the blade, sample K is the tip
        // Capping i at 7 keeps i + 1 within sample 8 when t = 1: f = 8.0 would give i = 8, so
        // instead i = 7 with fraction 1.0 returns sample 8 exactly.
        int i = Math.min((int) f, 7);
        return at(player, kind, ownView, i, i + 1, (float) (f - i), partialTick);
    }

    /** The very tip of the blade. */
    public static Vec3 tip(AbstractClientPlayer player,
            HollowWeaponItem.Kind kind, boolean ownView) {
        // Reads sample K alone with fraction 0, the only way to reach it since blade() stops at
        // sample 8; partial tick 1.0 puts it on the current tick.
        return at(player, kind, ownView, K, K, 0.0F, 1.0F);
    }

    /**
     * Blends samples a and b of the row for this kind by fraction f, then maps the local point to
     * world space; pt is used only by the third-person path. Each sample takes three consecutive
     * floats, so sample n starts at index n * 3.
     */
    private static Vec3 at(AbstractClientPlayer player,
            HollowWeaponItem.Kind kind, boolean ownView,
            int a, int b, float f, float pt) {
        // The holding side comes from the player's main arm, so a left-handed player gets every
        // point mirrored.
        boolean left = player.getMainArm() == HumanoidArm.LEFT;

        // Lerp between samples a and b in table space.
        float[] table = (ownView ? FP : TP)[kind.ordinal()];
        // p is a fresh vector, which both transforms below mutate in place.
        Vector3f p = new Vector3f(
                Mth.lerp(f, table[a * 3], table[b * 3]),
                Mth.lerp(f, table[a * 3 + 1], table[b * 3 + 1]),
                Mth.lerp(f, table[a * 3 + 2], table[b * 3 + 2]));

        return ownView ? firstPerson(p, left) : thirdPerson(player, p, left, pt);
    }

    /**
     * Places a view-model sample relative to the camera: mirror, FOV correction, rotation into
     * world orientation, then an offset from the eye. Mirroring and scaling must act on
     * camera-local axes before the rotation mixes them.
     */
    private static Vec3 firstPerson(Vector3f p, boolean left) {
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();

        // Mirror for a left main arm.
        if (left)
            p.x = -p.x;

        // Scale x and y with the camera's FOV relative to the reference FOV.
        float k = (float) Math.tan(Math.toRadians(camera.getFov() * 0.5))
                / HAND_FOV_TAN;
        // Under perspective projection the on-screen position is proportional to x / (z *
        // tan(fov/2)), so scaling x and y by this ratio keeps the point on the same screen spot
        // while z keeps its depth. At 70 degrees k = 1; at 90 degrees k = 1 / tan 35° ≈ 1.43.
        p.x *= k;
        p.y *= k;

        // Turns the camera-local offset into world orientation.
        p.rotate(camera.rotation());

        // The rotated offset is relative to the eye, so adding the camera position yields the
        // world point.
        Vec3 eye = camera.position();
        return new Vec3(eye.x + p.x, eye.y + p.y, eye.z + p.z);
    }

    /**
     * Rebuilds the held arm's pose on each call from walk animation, crouch state and age. It then
     * applies the player model's scale and flip, the body yaw and the interpolated position. The
     * order is fixed: pose rotation about the arm pivot, pivot offset, mirror, model scale, body
     * yaw, world translation.
     */
    private static Vec3 thirdPerson(AbstractClientPlayer player, Vector3f p,
            boolean left, float pt) {
        // Holding-arm pose in right-arm space: walk swing, crouch offset and idle bob.
        float age = player.tickCount - 1.0F + pt;
        // Walk phase and speed are interpolated by pt. Speed is capped at 1, so a fast player does
        // not swing the arm beyond full amplitude.
        float walkPos = player.walkAnimation.position(pt);
        float walkSpeed = Math.min(1.0F, player.walkAnimation.speed(pt));

        // The right side adds pi to the phase, so its swing runs half a cycle apart from the left
        // side's.
        float xRot = Mth.cos(walkPos * 0.6662F + (left ? 0.0F : (float) Math.PI)) * walkSpeed;
        // Halving the swing and subtracting 0.31415927 (pi/10) tilts the arm; standing still gives
        // xRot = -0.314.
        xRot = xRot * 0.5F - 0.31415927F;
        float pivotY = 2.0F;
        // Crouching adds 0.4 rad of tilt and moves the pivot by 3.2 px, from 2 to 5.2.
        if (player.isCrouching()) {
            xRot += 0.4F;
            pivotY += 3.2F;
        }
        // The idle sway on x flips sign with the side. zRot stays within 0..0.1 rad, since its
        // cosine term spans ±0.05 about 0.05.
        xRot += Mth.sin(age * 0.067F) * (left ? -0.05F : 0.05F);
        float zRot = Mth.cos(age * 0.09F) * 0.05F + 0.05F;

        // Rotates the sample about the arm pivot, which is still the origin before the translation
        // below.
        p.rotate(new Quaternionf().rotationZYX(zRot, 0.0F, xRot));
        // Shifts by 5 px on x and by pivotY px less 1.501 on y; standing gives y = 2/16 - 1.501 =
        // -1.376, crouching gives 5.2/16 - 1.501 = -1.176.
        p.add(-1.0F / 16.0F * 5.0F, pivotY / 16.0F - 1.501F, 0.0F);

        // The mirror is applied after the arm pose and before the model flip, so a
        // left-handed pose is built in right-arm space and then reflected.
        if (left)
            p.x = -p.x;

        // Model scale scaled by the player's own scale, flipped on x and y.
        float s = 0.9375F * player.getScale();
        // For a player of scale 1, s = 0.9375; negating x and y flips the point on those two axes
        // while z keeps its sign.
        p.mul(-s, -s, s);

        // Turns the point by the body yaw. rotLerp takes the short way across a wrap such as 359
        // to 0 degrees. At a yaw of 0 the rotation is 180 degrees.
        p.rotate(new Quaternionf().rotationY(
                (180.0F - Mth.rotLerp(pt, player.yBodyRotO, player.yBodyRot))
                        * (float) (Math.PI / 180.0)));

        // Crouching lowers the anchor by 0.125 times the player's scale.
        double y = Mth.lerp(pt, player.yo, player.getY())
                + (player.isCrouching() ? -0.125 * player.getScale() : 0.0);
        // Adds the offset to the position interpolated between the previous tick and the current
        // one.
        return new Vec3(Mth.lerp(pt, player.xo, player.getX()) + p.x,
                y + p.y,
                Mth.lerp(pt, player.zo, player.getZ()) + p.z);
    }
}

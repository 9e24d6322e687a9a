/*
 * Renders one bowling pin and builds its physics body from six collision shapes: two cylinders,
 * two capsules and two spheres, all attached to a single body. The constructor picks a material,
 * places the shapes relative to the centre of mass, sets their collision categories and leaves the
 * body disabled at the pin's base position. Every shape carries this view as user data, so a
 * colliding shape leads back to the view and its pin. Each frame, update copies the body's pose
 * onto the drawn node. When the model reports the pin destroyed, the body, every shape and the
 * node are removed.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anode.Body;
import ru.raltavel.anode.Geom;
import ru.raltavel.anode.Space;
import ru.raltavel.anode.World;
import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Color;
import ru.raltavel.anogl.Geometry;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.Node;
import ru.raltavel.anogl.materials.PhongDSMaterial;
import ru.raltavel.anvma.Vector3;
import ru.raltavel.bowling.Theme;
import ru.raltavel.bowling.model.Pin;
import ru.raltavel.bowling.model.PinListener;
import ru.raltavel.bowling.model.Track;

final class PinView extends Node implements PinListener {

    /**
     * Extra height added when the body is placed, so it starts 0.001 units above the pin's base
     * position plus its centre-of-mass height.
     */
    private static final float PIN_SHIFT_Z = 0.001F;
    /**
     * Shape sizes and z offsets in mesh coordinates; the constructor subtracts Pin.CGZ from every
     * offset.
     */
    private static final float FOOT_RADIUS = 0.253F;
    private static final float FOOT_LENGTH = 0.546F;
    private static final float FOOT_OFFSET = -1.211F;
    private static final float FOOT2_RADIUS = 0.253F;
    private static final float FOOT2_LENGTH = 0.04000002F;
    private static final float FOOT2_OFFSET = -1.211F;
    private static final float NECK_RADIUS = 0.332F;
    private static final float NECK_LENGTH = 1.394F;
    private static final float NECK_OFFSET = 0.965F;
    private static final float NECK2_RADIUS = 0.332F;
    private static final float NECK2_LENGTH = 1.394F;
    private static final float NECK2_OFFSET = 1.2969999F;
    private static final float SPHERE_RADIUS = 0.603F;
    private static final float SPHERE_OFFSET = -0.335F;
    private static final float HEAD_RADIUS = 0.332F;
    private static final float HEAD_OFFSET = 1.994F;

    private World world;
    private Pin pin;

    private Body pinBody;

    private Geom pinFoot;
    private Geom pinFoot2;
    private Geom pinNeck;
    private Geom pinNeck2;
    private Geom pinSphere;
    private Geom pinHead;

    public PinView(AssetManager assetManager, World world, Pin pin,
                   Space space, Theme theme, boolean reflections) {
        this.world = world;
        this.pin = pin;

        Geometry geom = new Geometry();
        geom.setMesh(assetManager.getMesh("Meshes/Pin.ply"));

        // The texture path follows the pin theme number, e.g. theme.pins = 2 gives
        // "PinsTheme2/Pin.png".
        String baseMap = "PinsTheme" + theme.pins + "/Pin.png";
        Material material;
        // Reflections on selects the dedicated pin lighting material; otherwise a white-specular
        // Phong material is used with the same base map.
        if (reflections) {
            material = new PinLightingMaterial(assetManager, baseMap);
        } else {
            material = new PhongDSMaterial(assetManager, baseMap, Color.WHITE, ViewConst.PIN_SPECULAR_POWER);
        }
        geom.setMaterial(material);
        attachGeometry(geom);

        setRenderQueue(ViewConst.MAIN_RENDER_QUEUE);
        // The mask lets the pin be drawn in both the main and the reflection pass.
        setRenderFlags(ViewConst.MAIN_AND_REFLECTION_RENDER_MASK);

        // The shapes go into the caller's space, while the body belongs to the world; destroying
        // them later needs the same world.
        pinBody = world.createBody();
        pinFoot = world.createCylinder(space, FOOT_RADIUS, FOOT_LENGTH);
        pinFoot2 = world.createCapsule(space, FOOT2_RADIUS, FOOT2_LENGTH);
        pinNeck = world.createCylinder(space, NECK_RADIUS, NECK_LENGTH);
        pinNeck2 = world.createCapsule(space, NECK2_RADIUS, NECK2_LENGTH);
        pinSphere = world.createSphere(space, SPHERE_RADIUS);
        pinHead = world.createSphere(space, HEAD_RADIUS);
        pinFoot.setBody(pinBody);
        pinFoot2.setBody(pinBody);
        pinNeck.setBody(pinBody);
        pinNeck2.setBody(pinBody);
        pinSphere.setBody(pinBody);
        pinHead.setBody(pinBody);
        // Offsets become relative to the centre of mass at z = Pin.CGZ, the point also passed to
        // setMass below, e.g. the head sits at 1.994 - CGZ.
        pinFoot.setOffsetPosition(0, 0, FOOT_OFFSET - Pin.CGZ);
        pinFoot2.setOffsetPosition(0, 0, FOOT2_OFFSET - Pin.CGZ);
        pinNeck.setOffsetPosition(0, 0, NECK_OFFSET - Pin.CGZ);
        pinNeck2.setOffsetPosition(0, 0, NECK2_OFFSET - Pin.CGZ);
        pinSphere.setOffsetPosition(0, 0, SPHERE_OFFSET - Pin.CGZ);
        pinHead.setOffsetPosition(0, 0, HEAD_OFFSET - Pin.CGZ);

        // Collision code receiving any of these shapes can reach this view, and through it the
        // pin, from the user data.
        pinFoot.setUserData(this);
        pinFoot2.setUserData(this);
        pinNeck.setUserData(this);
        pinNeck2.setUserData(this);
        pinSphere.setUserData(this);
        pinHead.setUserData(this);

        pinFoot.setCategoryBits(Category.PIN_FOOT);
        pinFoot2.setCategoryBits(Category.PIN_FOOT2);
        pinNeck.setCategoryBits(Category.PIN_BODY);
        pinNeck2.setCategoryBits(Category.PIN_BODY2);
        // The sphere is in both body categories at once.
        pinSphere.setCategoryBits(Category.PIN_BODY | Category.PIN_BODY2);
        pinHead.setCategoryBits(Category.PIN_BODY);

        // Foot, neck and head meet the kill plane and the track, the second parts meet the ball and
        // the other pins' second parts, and the sphere meets everything.
        pinFoot.setCollideBits(Category.KILL_PLANE | Category.TRACK);
        pinFoot2.setCollideBits(Category.DYNAMIC2);
        pinNeck.setCollideBits(Category.KILL_PLANE | Category.TRACK);
        pinNeck2.setCollideBits(Category.DYNAMIC2);
        pinSphere.setCollideBits(Category.KILL_PLANE | Category.TRACK | Category.DYNAMIC | Category.DYNAMIC2);
        pinHead.setCollideBits(Category.KILL_PLANE | Category.TRACK);

        // Centre of mass at (0, 0, CGZ), principal inertia I11, I22 and I33, and all products of
        // inertia zero.
        pinBody.setMass(Pin.MASS, 0, 0, Pin.CGZ, Pin.I11, Pin.I22, Pin.I33, 0, 0, 0);
        pinBody.setPosition(pin.getBasePosition().add(new Vector3(0, 0, Pin.CENTER_MASS_HEIGHT + PIN_SHIFT_Z)));
        // Disabled bodies are not simulated, so the pin stays put until some other code enables
        // it.
        pinBody.enable(false);

    }

    public Pin getPin() {
        return pin;
    }

    @Override
    public void pinDestroyed() {
        // Body and shapes are destroyed through the world that created them, then the node is
        // detached so it is no longer drawn.
        world.destroyBody(pinBody);
        world.destroyGeom(pinFoot);
        world.destroyGeom(pinFoot2);
        world.destroyGeom(pinNeck);
        world.destroyGeom(pinNeck2);
        world.destroyGeom(pinSphere);
        world.destroyGeom(pinHead);
        removeFromParent();
    }

    /**
     * Only the neck cylinder is tested against the grab shape, asking for at most one contact; any
     * contact means grabbed.
     */
    public boolean isGrabbed(Geom grabGeom) {
        return grabGeom.collide(pinNeck, 1).length > 0;
    }

    public void collidingWithBall(Vector3 point, Vector3 velocity, Vector3 normal) {
        Track track = pin.getTrack();
        // A pin with no track ignores ball collisions.
        if (track != null) {
            track.ballCollidePin(point, velocity, normal);
        }
    }

    @Override
    public void update(float tpf) {
        // Keeps the drawn pin in step with the simulated body each frame.
        setPosition(pinBody.getPosition());
        setRotation(pinBody.getRotation());
    }

}

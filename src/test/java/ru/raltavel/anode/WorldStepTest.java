/*
 * Runs small physics scenes through World.step and checks the motion that results: a sphere
 * falling onto a plane through contact joints, a hinge keeping a spinning body to one axis, and a
 * slider motor driving a body to its high stop. Each test gets its own world, which is destroyed
 * afterwards. createBall makes a body with setMassSphere(1, 1) at the given point.
 */
package ru.raltavel.anode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.raltavel.anvma.Vector3;

/**
 * World.step reads android.os.SystemClock, so stepping runs under Robolectric, whose clock stands
 * still: every step of a call runs.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldStepTest {
    /**
     * Tolerance for positions and velocities once the solver has settled.
     */
    private static final float EPS = 0.02f;

    private World world;

    @Before
    public void createWorld() {
        world = WorldFactory.get().createWorld();
    }

    @After
    public void destroyWorld() {
        WorldFactory.get().destroyWorld(world);
    }

    private Body createBall(float x, float y, float z) {
        Body body = world.createBody();
        body.setMassSphere(1, 1);
        body.setPosition(x, y, z);
        return body;
    }

    @Test
    public void ballFallsOntoPlaneAndRestsThere() {
        // As BowlingScene and Collider: gravity along -Z, contacts made in preStep and dropped in
        // postStep.
        world.setGravity(0, 0, -98.1f);
        world.setERP(0.5f);
        final Space space = world.createSimpleSpace(null);
        final JointGroup contacts = world.createJointGroup();
        world.createPlane(space, 0, 0, 1, 0);
        Body ball = createBall(0, 0, 5);
        world.createSphere(space, 1).setBody(ball);
        world.addListener(new WorldAdapter() {
            @Override
            public void preStep(float dt) {
                space.spaceCollide(new NearCallback() {
                    @Override
                    public void callback(Geom o1, Geom o2) {
                        SurfaceParameters sp = new SurfaceParameters();
                        sp.mode = SurfaceParameters.APPROX_1;
                        sp.mu = 0.5f;
                        // Up to 32 contacts per pair become joints in contacts; emptying the group
                        // after each step means a step only uses the contacts found before it.
                        for (ContactGeom cg : o1.collide(o2, 32))
                            world.createJointContact(contacts, sp, cg).attach(o1.getBody(), o2.getBody());
                    }
                });
            }

            @Override
            public void postStep(float dt) {
                contacts.emptyGroup();
            }
        });

        world.step(0.2f);
        // By v = g·t, 98.1 × 0.2 is about 19.6, well past 10.
        assertTrue(ball.getLinearVel().z < -10);
        world.step(2);
        // A sphere of radius 1 resting on z = 0 has its centre at z 1.
        assertEquals(1, ball.getPosition().z, EPS);
        assertEquals(0, ball.getLinearVel().length(), EPS);
    }

    @Test
    public void hingeKeepsBodiesTurningAboutItsAxis() {
        world.setGravity(0, 0, 0);
        Body b1 = createBall(0, 0, 0), b2 = createBall(2, 0, 0);
        JointFixed fixed = world.createJointFixed(null);
        fixed.attach(b1, null);
        // setFixed pins b1 at the origin, so b2 can only turn about the z line through the anchor
        // (1, 0, 0).
        fixed.setFixed();
        JointHinge hinge = world.createJointHinge(null);
        hinge.attach(b2, b1);
        hinge.setAnchor(1, 0, 0);
        hinge.setAxis(0, 0, 1);
        b2.setAngularVel(1, 1, 3);

        world.step(0.5f);
        Vector3 w = b2.getAngularVel();
        assertEquals(0, w.x, EPS);
        assertEquals(0, w.y, EPS);
        // The hinge removes the x and y parts of the initial spin (1, 1, 3) and keeps the z turn.
        assertTrue(w.z > 0.5f);
        assertEquals(w.z, hinge.getAngleRate(), EPS);
        assertTrue(hinge.getAngle() > 0.2f);
        assertEquals(0, b2.getPosition().z, EPS);
        // b2 stays 1 from the anchor, on a circle in the plane z = 0.
        assertEquals(1, b2.getPosition().distance(new Vector3(1, 0, 0)), EPS);
    }

    @Test
    public void sliderMotorParamsDriveBodyAlongAxis() {
        world.setGravity(0, 0, 0);
        Body body = createBall(0, 0, 0);
        JointSlider slider = world.createJointSlider(null);
        slider.attach(body, null);
        slider.setAxis(1, 0, 0);

        world.step(0.5f);
        // With no motor velocity or force set, the slider does not move the body.
        assertEquals(0, body.getPosition().x, EPS);

        slider.setParam(JointParam.VEL, 2);
        slider.setParam(JointParam.FMAX, 1000);
        slider.setParam(JointParam.HI_STOP, 1.5f);
        world.step(0.5f);
        // Velocity 2 for 0.5 gives 2 × 0.5 = 1 along x.
        assertEquals(1, body.getPosition().x, EPS);
        world.step(1);
        // One more second would carry it to 3, but HI_STOP holds it at 1.5.
        assertEquals(1.5f, body.getPosition().x, EPS);
        assertEquals(0, body.getPosition().y, EPS);
    }
}

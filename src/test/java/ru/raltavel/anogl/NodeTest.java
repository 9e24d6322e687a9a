/*
 * Clock is a geometry that adds each update's dt to its time, so its time shows how much scaled
 * time reached it. The first test checks time scale and what updates and traversal skip. The
 * second checks that queue and flags set on a node reach geometries already attached, but not a
 * child added afterwards.
 */
package ru.raltavel.anogl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scene graph rules views rely on: what a frame updates and collects, and what render queue
 * and flags reach.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeTest {

    private static class Clock extends Geometry {
        float time;

        @Override
        public void update(float dt) {
            time += dt;
        }
    }

    @Test
    public void disabledAndDetachedPartsAreSkippedAndTimeScaleReachesSubtree() {
        Node root = new Node();
        Node fast = new Node();
        Clock a = new Clock();
        Clock b = new Clock();
        Clock c = new Clock();
        root.attachGeometry(a);
        root.addChild(fast);
        fast.attachGeometry(b);
        fast.attachGeometry(c);
        fast.setTimeScale(10);

        root.updateSceneGraph(0.1f);
        c.setEnabled(false);
        root.updateSceneGraph(0.1f);
        assertEquals(0.2f, a.time, 1e-6f);
        // b gets 0.1 × 10 twice, 2, while c was disabled after the first update and keeps 1.
        assertEquals(2f, b.time, 1e-5f);
        assertEquals(1f, c.time, 1e-5f);

        List<Geometry> drawn = new ArrayList<Geometry>();
        root.traverseSceneGraph(drawn);
        // Disabled c is left out of the drawn list.
        assertEquals(Arrays.<Geometry>asList(a, b), drawn);

        fast.setEnabled(false);
        a.removeFromParent();
        root.updateSceneGraph(0.1f);
        drawn.clear();
        root.traverseSceneGraph(drawn);
        assertEquals(0, drawn.size());
        // Neither b, under the disabled fast, nor the detached a advances.
        assertEquals(2f, b.time, 1e-5f);
        assertEquals(0.2f, a.time, 1e-6f);
    }

    @Test
    public void queueAndFlagsReachWhatIsAttachedWhenSet() {
        // As TrackView: its own geometry, then flags set, then a child with its own flags.
        Node track = new Node();
        Geometry lane = new Geometry();
        track.attachGeometry(lane);
        Node pin = new Node();
        Geometry pinGeometry = new Geometry();
        pin.attachGeometry(pinGeometry);
        pin.setRenderFlags(3);
        track.setRenderQueue(1);
        track.setRenderFlags(1);
        track.addChild(pin);

        assertEquals(1, lane.renderQueue);
        assertEquals(1, lane.renderFlags);
        // pin was added after the track's queue and flags were set, so it keeps queue 0 and its
        // own flags 3.
        assertEquals(0, pinGeometry.renderQueue);
        assertEquals(3, pinGeometry.renderFlags);
    }
}

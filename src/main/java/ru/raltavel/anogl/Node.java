package ru.raltavel.anogl;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector3;

/**
 * Scene graph node: child nodes and attached geometries placed by this node's position and
 * rotation. A disabled node is neither updated nor drawn, and neither is anything under it.
 */
public class Node {

    protected Node parent;
    protected final List<Node> children = new ArrayList<Node>();
    protected final List<Geometry> geometries = new ArrayList<Geometry>();

    protected boolean enabled = true;
    protected int renderQueue;
    /**
     * Bits matched against RenderParams.renderMask; all bits by default, so the node is drawn in
     * every pass.
     */
    protected int renderFlags = -1;
    protected float timeScale = 1f;

    /**
     * Column-major GL matrices. The world matrix is parent's world times local, refreshed when the
     * scene graph is traversed for drawing.
     */
    protected final float[] localMatrix = new float[16];
    protected final float[] worldMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private float positionX, positionY, positionZ;

    public Node() {
        Matrix.setIdentityM(localMatrix, 0);
        Matrix.setIdentityM(worldMatrix, 0);
        Matrix.setIdentityM(rotationMatrix, 0);
    }

    /**
     * Moves the child here from any previous parent.
     */
    public void addChild(Node child) {
        child.removeFromParent();
        child.parent = this;
        children.add(child);
    }

    /**
     * Moves the geometry here from any previous parent.
     */
    public void attachGeometry(Geometry geometry) {
        geometry.removeFromParent();
        geometry.parent = this;
        geometries.add(geometry);
    }

    /**
     * Detaches this node (or geometry) from its parent; has no effect without a parent.
     */
    public void removeFromParent() {
        if (parent != null) {
            parent.children.remove(this);
            parent.geometries.remove(this);
            parent = null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets the queue of this node and of everything under it now; nodes added later keep their
     * own.
     */
    public void setRenderQueue(int renderQueue) {
        this.renderQueue = renderQueue;
        for (Geometry geometry : geometries) {
            geometry.setRenderQueue(renderQueue);
        }
        for (Node child : children) {
            child.setRenderQueue(renderQueue);
        }
    }

    /**
     * Sets the flags of this node and of everything under it now; nodes added later keep their
     * own.
     */
    public void setRenderFlags(int renderFlags) {
        this.renderFlags = renderFlags;
        for (Geometry geometry : geometries) {
            geometry.setRenderFlags(renderFlags);
        }
        for (Node child : children) {
            child.setRenderFlags(renderFlags);
        }
    }

    /**
     * Scales the time step this node and its subtree get: 10 makes them run ten times as fast.
     */
    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void setPosition(Vector3 position) {
        positionX = position.x;
        positionY = position.y;
        positionZ = position.z;
        updateLocalMatrix();
    }

    public void setRotation(Quaternion q) {
        // Rotation matrix of a unit quaternion (w, x, y, z), column by column.
        float[] m = rotationMatrix;
        m[0] = 1 - 2 * (q.y * q.y + q.z * q.z);
        m[1] = 2 * (q.x * q.y + q.w * q.z);
        m[2] = 2 * (q.x * q.z - q.w * q.y);
        m[4] = 2 * (q.x * q.y - q.w * q.z);
        m[5] = 1 - 2 * (q.x * q.x + q.z * q.z);
        m[6] = 2 * (q.y * q.z + q.w * q.x);
        m[8] = 2 * (q.x * q.z + q.w * q.y);
        m[9] = 2 * (q.y * q.z - q.w * q.x);
        m[10] = 1 - 2 * (q.x * q.x + q.y * q.y);
        updateLocalMatrix();
    }

    /**
     * Rotation by Euler angles in degrees, applied about X first, then Y, then Z.
     */
    public void setRotation(float angleX, float angleY, float angleZ) {
        float[] r = new float[16];
        Matrix.setRotateM(rotationMatrix, 0, angleZ, 0f, 0f, 1f);
        Matrix.setRotateM(r, 0, angleY, 0f, 1f, 0f);
        Matrix.multiplyMM(rotationMatrix, 0, rotationMatrix.clone(), 0, r, 0);
        Matrix.setRotateM(r, 0, angleX, 1f, 0f, 0f);
        Matrix.multiplyMM(rotationMatrix, 0, rotationMatrix.clone(), 0, r, 0);
        updateLocalMatrix();
    }

    /**
     * Sets the local matrix itself (16 floats, column-major); position and rotation set before are
     * overridden until one of them is set again.
     */
    public void setLocalMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, localMatrix, 0, 16);
    }

    /**
     * Called once a frame while the node is enabled; views override it to follow their model.
     *
     * @param dt Time step in seconds, already scaled by the time scales down to this node.
     */
    public void update(float dt) {
    }

    /**
     * Updates this node, then its geometries and children, unless disabled.
     */
    public void updateSceneGraph(float dt) {
        if (!enabled) {
            return;
        }
        float nodeDt = dt * timeScale;
        update(nodeDt);
        for (Geometry geometry : geometries) {
            geometry.updateSceneGraph(nodeDt);
        }
        for (Node child : children) {
            child.updateSceneGraph(nodeDt);
        }
    }

    /**
     * Refreshes the world matrices of the enabled part of this subtree and adds its enabled
     * geometries to the list.
     */
    public void traverseSceneGraph(List<Geometry> result) {
        traverse(parent == null ? null : parent.worldMatrix, result);
    }

    protected void traverse(float[] parentWorldMatrix, List<Geometry> result) {
        if (!enabled) {
            return;
        }
        if (parentWorldMatrix == null) {
            System.arraycopy(localMatrix, 0, worldMatrix, 0, 16);
        } else {
            Matrix.multiplyMM(worldMatrix, 0, parentWorldMatrix, 0, localMatrix, 0);
        }
        for (Geometry geometry : geometries) {
            geometry.traverse(worldMatrix, result);
        }
        for (Node child : children) {
            child.traverse(worldMatrix, result);
        }
    }

    private void updateLocalMatrix() {
        System.arraycopy(rotationMatrix, 0, localMatrix, 0, 16);
        localMatrix[12] = positionX;
        localMatrix[13] = positionY;
        localMatrix[14] = positionZ;
    }
}

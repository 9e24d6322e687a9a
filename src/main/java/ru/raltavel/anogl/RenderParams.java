/*
 * Holds camera, projection and per-frame render settings, and builds the GL matrices from them
 * lazily. The setters only store values and set viewDirty or projDirty. update then rebuilds the
 * changed matrices, their inverses and the combined view-projection matrix. update must run after
 * any change and before the public matrix arrays or the transform helpers are read. Reflection
 * folds a mirror matrix into the view, so the camera position and inverses all follow the mirrored
 * view.
 */
package ru.raltavel.anogl;

import android.opengl.Matrix;

import ru.raltavel.anvma.Matrix4;
import ru.raltavel.anvma.Plane;
import ru.raltavel.anvma.Vector3;

public class RenderParams {

    private static final float DEGREES_TO_RADIANS = (float)(Math.PI / 180f);
    
    /**
     * Column-major 4x4 arrays in the layout of android.opengl.Matrix; only update writes them.
     */
    public final float[] viewMatrix = new float[16];
    public final float[] projMatrix = new float[16];
    public final float[] viewProjMatrix = new float[16];
    public final float[] viewInvMatrix = new float[16];
    public final float[] projInvMatrix = new float[16];
    public final float[] viewProjInvMatrix = new float[16];
    
    /**
     * Homogeneous eye position with w = 1, mirrored by the reflection plane when reflect is on.
     */
    public final float[] cameraPositionWorld = new float[4];
    
    /**
     * The eye position in view space; with no reflection this comes out at the origin.
     */
    public final float[] cameraPositionView = new float[4];
    
    public final float[] backgroundColor = new float[4];
    
    /**
     * All bits set, so no mask bit is cleared by default.
     */
    public int renderMask = -1;
    
    public Light light;
    
    public float time;
    
    public boolean reflect;
    private Plane reflectPlane;
    
    /**
     * Look-at inputs, kept until makeViewMatrix turns them into viewMatrix.
     */
    private float eyeX, eyeY, eyeZ, targetX, targetY, targetZ, upX, upY, upZ;
    private boolean viewDirty;
    
    private boolean ortho;
    private float fovY;
    private float sizeY;
    private float aspectRatio ;
    private float near;
    private float far;
    private boolean projDirty;
    
    
    /**
     * Matrices stay zero until a look-at and a projection are set and update runs.
     */
    public RenderParams() {
        setBackgroundColor(0f, 0f, 0f);
    }
    
    public void setLookAt(Vector3 eye, Vector3 target, Vector3 up) {
        setLookAt(
                eye.x, eye.y, eye.z,
                target.x, target.y, target.z,
                up.x, up.y, up.z
                );
    }
    
    public void setLookAt(float eyeX, float eyeY, float eyeZ,
            float targetX, float targetY, float targetZ, float upX, float upY, float upZ) {
        this.eyeX = eyeX;
        this.eyeY = eyeY;
        this.eyeZ = eyeZ;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.upX = upX;
        this.upY = upY;
        this.upZ = upZ;
        
        viewDirty = true;
    }
    
    /**
     * fovY is the full vertical angle in degrees; with fovY 90 and near 1 the near plane
     * half-height is tan(45°) = 1, and with aspectRatio 1.5 the half-width is 1.5.
     */
    public void makeFrustum(float fovY, float aspectRatio, float near, float far) {
        ortho         = false;
        this.fovY     = fovY;
        this.aspectRatio  = aspectRatio;
        this.near     = near;
        this.far      = far;
        
        projDirty = true;
    }
    
    /**
     * sizeY is the full view height; sizeY 10 with aspectRatio 2 gives a box from -10 to 10 across
     * and -5 to 5 up.
     */
    public void makeOrtho(float sizeY, float aspectRatio, float near, float far) {
        ortho         = true;
        this.sizeY    = sizeY;
        this.aspectRatio  = aspectRatio;
        this.near     = near;
        this.far      = far;

        projDirty = true;
    }
    
    public void setBackgroundColor(Color color) {
        color.fillArray(backgroundColor);
    }
    
    /**
     * Alpha is set to 1, so the background is opaque.
     */
    public void setBackgroundColor(float r, float g, float b) {
        backgroundColor[0] = r;
        backgroundColor[1] = g;
        backgroundColor[2] = b;
        backgroundColor[3] = 1f;
    }
    
    /**
     * The plane is stored by reference and used at the next update's view rebuild.
     */
    public void enableReflection(Plane p) {
        reflect = true;
        reflectPlane = p;
        viewDirty = true;
    }
    
    /**
     * reflectPlane is kept but ignored while reflect is false.
     */
    public void disableReflection() {
        reflect = false;
        viewDirty = true;
    }
    
    public Vector3 worldToViewVec(Vector3 vec) {
        return transformVector(viewMatrix, vec);
    }
    
    public Vector3 viewToWorldVec(Vector3 vec) {
        return transformVector(viewInvMatrix, vec);
    }
    
    public Vector3 worldToProjVec(Vector3 vec) {
        return transformVector(viewProjMatrix, vec);
    }
    
    public Vector3 worldToViewNorm(Vector3 norm) {
        return transformNormal(viewMatrix, norm);
    }
    
    public Vector3 viewToWorldNorm(Vector3 norm) {
        return transformNormal(viewInvMatrix, norm);
    }
    
    public Vector3 worldToProjNorm(Vector3 norm) {
        return transformNormal(viewProjMatrix, norm);
    }
    
    /**
     * Treats vec as a point (w = 1) and divides by the resulting w; a w of 0 yields infinite or
     * NaN components by float division.
     */
    private Vector3 transformVector(float[] glMatrix, Vector3 vec) {
        float[] v = new float[4];
        Matrix.multiplyMV(v, 0, glMatrix, 0, new float[] {vec.x, vec.y, vec.z, 1f}, 0);
        float invW = 1f / v[3];
        return new Vector3(v[0] * invW, v[1] * invW, v[2] * invW);
    }
    
    /**
     * Treats norm as a direction (w = 0), so translation drops out and no divide happens; the
     * result is not normalised.
     */
    private Vector3 transformNormal(float[] glMatrix, Vector3 norm) {
        float[] v = new float[4];
        Matrix.multiplyMV(v, 0, glMatrix, 0, new float[] {norm.x, norm.y, norm.z, 0f}, 0);
        return new Vector3(v[0], v[1], v[2]);
    }
    
    /**
     * Both dirty flags are cleared only after the combined matrix is rebuilt, because the check
     * below must still see either change.
     */
    public void update() {
        if(projDirty)
            makeProjMatrix();
        
        if(viewDirty)
            makeViewMatrix();
        
        if(projDirty || viewDirty) {
            Matrix.multiplyMM(viewProjMatrix, 0, projMatrix, 0, viewMatrix, 0);
            Matrix.invertM(viewProjInvMatrix, 0, viewProjMatrix, 0);
            
            projDirty = false;
            viewDirty = false;
        }
    }
    
    /**
     * Copies settings only. The matrix arrays, camera position arrays and background colour are
     * left at their fresh values, and both dirty flags are set, so the copy must run update before
     * use. light and reflectPlane are shared by reference.
     */
    public RenderParams copy() {
        RenderParams rp = new RenderParams();

        rp.eyeX = eyeX;
        rp.eyeY = eyeY;
        rp.eyeZ = eyeZ;
        rp.targetX = targetX;
        rp.targetY = targetY;
        rp.targetZ = targetZ;
        rp.upX = upX;
        rp.upY = upY;
        rp.upZ = upZ;

        rp.ortho        = ortho;
        rp.fovY         = fovY;
        rp.sizeY        = sizeY;
        rp.aspectRatio  = aspectRatio;
        rp.near         = near;
        rp.far          = far;

        rp.light        = light;
        rp.renderMask   = renderMask;
        rp.time         = time;
        
        rp.reflect      = reflect;
        rp.reflectPlane = reflectPlane;

        rp.projDirty    = true;
        rp.viewDirty    = true;

        return rp;
    }
    
    private void makeProjMatrix() {
        if(ortho) {
            // h and w are half-extents, so the box spans sizeY in height.
            float h = 0.5f * sizeY;
            float w = h * aspectRatio;
            Matrix.orthoM(projMatrix, 0, -w, w, -h, h, near, far);
        } else {
            // Half-height of the near plane from half the vertical angle.
            float h = near * (float)Math.tan(0.5f * fovY * DEGREES_TO_RADIANS);
            float w = h * aspectRatio;
            Matrix.frustumM(projMatrix, 0, -w, w, -h, h, near, far);
        }
        
        Matrix.invertM(projInvMatrix, 0, projMatrix, 0);
    }

    private void makeViewMatrix() {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ,
                targetX, targetY, targetZ, upX, upY, upZ);
        
        cameraPositionWorld[0] = eyeX;
        cameraPositionWorld[1] = eyeY;
        cameraPositionWorld[2] = eyeZ;
        cameraPositionWorld[3] = 1f;
        
        // Multiplying view by the reflection matrix mirrors world points before the look-at
        // transform. The clones are needed because android.opengl.Matrix gives undefined results
        // when output and input arrays overlap.
        if(reflect) {
            float[] reflectMatrix = new float[16];
            Matrix4.buildReflectionMatrix(reflectPlane).fillGlMatrix(reflectMatrix);
            Matrix.multiplyMM(viewMatrix, 0, viewMatrix.clone(), 0, reflectMatrix, 0);
            Matrix.multiplyMV(cameraPositionWorld, 0, reflectMatrix, 0, cameraPositionWorld.clone(), 0);
        }
        
        // Inverted after the reflection step, so viewInvMatrix includes any mirror.
        Matrix.invertM(viewInvMatrix, 0, viewMatrix, 0);
        
        Matrix.multiplyMV(cameraPositionView, 0, viewMatrix, 0, cameraPositionWorld, 0);
    }
}

package ru.raltavel.anogl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import ru.raltavel.anvma.Triangle;
import ru.raltavel.anvma.Vector3;

/**
 * Interleaved vertex data with 16-bit indices. Each vertex is verticesStride floats, and the
 * attribute map gives the float offset of each attribute inside a vertex.
 */
public class Mesh {

    /**
     * Whether meshes made from now on keep their data in GL buffer objects; otherwise they are
     * drawn from client memory on every draw.
     */
    public static boolean useVBO = true;

    private final float[] verticesData;
    private final short[] indicesData;
    private final int verticesStride;
    private final EnumMap<Attribute, Integer> attribPosMap;
    private final BufferUsage usage;
    private final MeshMode mode;
    private final boolean vbo;

    private final FloatBuffer verticesBuffer;
    private final ShortBuffer indicesBuffer;
    /**
     * GL buffer names, 0 until the first draw makes them (VBO meshes only).
     */
    private int verticesBufferId;
    private int indicesBufferId;

    public Mesh(float[] verticesData, short[] indicesData, int verticesStride,
            EnumMap<Attribute, Integer> attribPosMap) {
        this(verticesData, indicesData, verticesStride, attribPosMap, BufferUsage.STATIC, MeshMode.TRIANGLES);
    }

    public Mesh(float[] verticesData, short[] indicesData, int verticesStride,
            EnumMap<Attribute, Integer> attribPosMap, BufferUsage usage) {
        this(verticesData, indicesData, verticesStride, attribPosMap, usage, MeshMode.TRIANGLES);
    }

    public Mesh(float[] verticesData, short[] indicesData, int verticesStride,
            EnumMap<Attribute, Integer> attribPosMap, MeshMode mode) {
        this(verticesData, indicesData, verticesStride, attribPosMap, BufferUsage.STATIC, mode);
    }

    /**
     * The arrays are kept, not copied: edit getVerticesData() and call updateVerticesData().
     */
    public Mesh(float[] verticesData, short[] indicesData, int verticesStride,
            EnumMap<Attribute, Integer> attribPosMap, BufferUsage usage, MeshMode mode) {
        this.verticesData = verticesData;
        this.indicesData = indicesData;
        this.verticesStride = verticesStride;
        this.attribPosMap = attribPosMap;
        this.usage = usage;
        this.mode = mode;
        this.vbo = useVBO;

        verticesBuffer = ByteBuffer.allocateDirect(verticesData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        verticesBuffer.put(verticesData).position(0);
        indicesBuffer = ByteBuffer.allocateDirect(indicesData.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        indicesBuffer.put(indicesData).position(0);
    }

    public float[] getVerticesData() {
        return verticesData;
    }

    public int getVerticesStride() {
        return verticesStride;
    }

    /**
     * Sends the whole vertex array, as edited through getVerticesData(), to the copy GL draws.
     */
    public void updateVerticesData() {
        verticesBuffer.position(0);
        verticesBuffer.put(verticesData).position(0);
        if (verticesBufferId != 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, verticesBufferId);
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, verticesData.length * 4, verticesBuffer);
        }
    }

    /**
     * Triangles of the index list in mesh coordinates, three indices each.
     */
    public List<Triangle> createTriangles() {
        List<Triangle> triangles = new ArrayList<Triangle>();
        for (int i = 0; i + 2 < indicesData.length; i += 3) {
            triangles.add(new Triangle(getPosition(indicesData[i]), getPosition(indicesData[i + 1]),
                    getPosition(indicesData[i + 2])));
        }
        return triangles;
    }

    /**
     * Points the attribute handle at this mesh's data and enables it.
     *
     * @return False, with nothing changed, if the mesh has no such attribute.
     */
    boolean bindAttribute(Attribute attribute, int handle) {
        Integer pos = attribPosMap.get(attribute);
        if (pos == null) {
            return false;
        }
        if (vbo) {
            createBuffers();
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, verticesBufferId);
            GLES20.glVertexAttribPointer(handle, attribute.size, GLES20.GL_FLOAT, false,
                    verticesStride * 4, pos * 4);
        } else {
            // A buffer object left bound would turn the client pointer into an offset.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            verticesBuffer.position(pos);
            GLES20.glVertexAttribPointer(handle, attribute.size, GLES20.GL_FLOAT, false,
                    verticesStride * 4, verticesBuffer);
            verticesBuffer.position(0);
        }
        GLES20.glEnableVertexAttribArray(handle);
        return true;
    }

    /**
     * Draws all indices with the attributes bound before.
     */
    void draw() {
        if (vbo) {
            createBuffers();
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indicesBufferId);
            GLES20.glDrawElements(mode.getValue(), indicesData.length, GLES20.GL_UNSIGNED_SHORT, 0);
        } else {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glDrawElements(mode.getValue(), indicesData.length, GLES20.GL_UNSIGNED_SHORT, indicesBuffer);
        }
    }

    private void createBuffers() {
        if (verticesBufferId != 0) {
            return;
        }
        int[] ids = new int[2];
        GLES20.glGenBuffers(2, ids, 0);
        verticesBufferId = ids[0];
        indicesBufferId = ids[1];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, verticesBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, verticesData.length * 4, verticesBuffer, usage.getValue());
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indicesBufferId);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indicesData.length * 2, indicesBuffer,
                GLES20.GL_STATIC_DRAW);
    }

    private Vector3 getPosition(short index) {
        // Indices are unsigned on the GL side, so 0xFFFF is vertex 65535.
        int vi = (index & 0xFFFF) * verticesStride + attribPosMap.get(Attribute.POSITION);
        return new Vector3(verticesData[vi], verticesData[vi + 1], verticesData[vi + 2]);
    }
}

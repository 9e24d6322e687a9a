/*
 * Builds one mesh of quads, one quad per particle, whose vertices carry every value the particle
 * shader needs, so only the time uniform changes from frame to frame. The constructor runs the
 * generator once per particle, applies a random offset to each value within its range, and writes
 * four vertices per quad that differ only in their corner offset. update advances the clock,
 * passes it to the ParticleMaterial, can disable the system once time passes loopTime, and
 * re-uploads the vertex data after setPosTime edits. The system starts disabled, and restart
 * rewinds the time and enables it.
 */
package ru.raltavel.anogl;

import java.util.EnumMap;
import java.util.Random;

import ru.raltavel.anvma.Vector3;

public class ParticleSystem extends Geometry {
    private static final float DEGREES_TO_RADIANS = 0.017453292f;
    /**
     * Corners of a unit square in the order the index buffer uses: triangles 0-1-2 and 0-2-3.
     */
    private static final float[][] CORNERS = {
            {-0.5f, -0.5f}, {+0.5f, -0.5f}, {+0.5f, +0.5f}, {-0.5f, +0.5f}
    };

    private Random random = new Random();

    private ParticleSystemParams systemParams;
    /**
     * When set, update disables the system once time exceeds loopTime.
     */
    private boolean autoDisabled;
    /**
     * Set by setPosTime, so the next update uploads the vertex array once no matter how many
     * particles changed.
     */
    private boolean needUpdateVertices;
    private float time;
    /**
     * Largest base startTime + lifeTime over all particles. It is computed before the random
     * offsets, so lifeTimeRange jitter is not counted.
     */
    private float loopTime;

    public ParticleSystem(AssetManager assetManager, ParticleSystemParams _params, ParticleGenerator _generator) {
        enabled = false;
        // Assigned before createParticles runs, because that method reads numParticles and
        // billboard from it.
        systemParams = _params;
        material = new ParticleMaterial(assetManager, _params);
        mesh = createParticles(assetManager, _generator);
    }

    public int getNumParticles() {
        return systemParams.numParticles;
    }

    public void setAutoDisabled(boolean _autoDisabled) {
        autoDisabled = _autoDisabled;
    }

    public boolean isAutoDisabled() {
        return autoDisabled;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float _time) {
        time = _time;
    }

    /**
     * Leaves the vertex data untouched; only the clock returns to zero.
     */
    public void restart() {
        time = 0;
        enabled = true;
    }

    /**
     * There is no bounds check, so _index must be below getNumParticles(). For example, index 2
     * with a billboard stride of 24 starts writing at float 192.
     */
    public void setPosTime(int _index, Vector3 _pos, float _startTime) {
        float[] verticesData = mesh.getVerticesData();
        int stride = mesh.getVerticesStride();

        // Offsets 8..11 of each of the particle's 4 vertices hold position and start time
        int vi = _index * 4 * stride;
        for (int i = 0; i < 4; i++) {
            verticesData[vi +  8] = _pos.x;
            verticesData[vi +  9] = _pos.y;
            verticesData[vi + 10] = _pos.z;
            verticesData[vi + 11] = _startTime;
            vi += stride;
        }

        needUpdateVertices = true;
    }

    @Override
    public void update(float dt) {
        time += dt;
        ((ParticleMaterial) material).setTime(time);
        if (autoDisabled && time > loopTime) {
            enabled = false;
        }
        if (needUpdateVertices) {
            mesh.updateVerticesData();
            needUpdateVertices = false;
        }
    }

    private Mesh createParticles(AssetManager assetManager, ParticleGenerator _generator) {
        int numParticles = systemParams.numParticles;
        // Indices are 16-bit shorts, so the last vertex index, numParticles*4-1, must fit in
        // 32767. 8192 particles pass (32767), and 8193 throw (32771).
        if (numParticles * 4 - 1 > Short.MAX_VALUE) {
            throw new RuntimeException("Too many particles (" + numParticles + ")");
        }

        // Six vec4 attributes per vertex, plus an orientation vec4 for non-billboard particles
        int stride = (systemParams.billboard ? 6 : 7) * 4;

        float[] verticesData = new float[stride * numParticles * 4];
        short[] indicesData = new short[numParticles * 6];

        // Float offsets of each attribute within a vertex, matching the writes in the loop below.
        EnumMap<Attribute, Integer> attribPosMap = new EnumMap<Attribute, Integer>(Attribute.class);
        attribPosMap.put(Attribute.PARAMS0,  0);
        attribPosMap.put(Attribute.PARAMS1,  4);
        attribPosMap.put(Attribute.PARAMS2,  8);
        attribPosMap.put(Attribute.PARAMS3, 12);
        attribPosMap.put(Attribute.PARAMS4, 16);
        attribPosMap.put(Attribute.PARAMS5, 20);
        if (!systemParams.billboard) {
            attribPosMap.put(Attribute.PARAMS6, 24);
        }

        int indexPos = 0;
        for (int i = 0; i < numParticles; i++) {
            ParticleParams p = new ParticleParams();
            _generator.generateParticle(i, p);

            // For example, 10 particles with lifeTime 2 and no startTime give particle 3 a start
            // time of 0.6. This uses the base lifeTime, before lifeTimeRange is applied.
            p.startTime = p.startTime == null ? i * p.lifeTime / numParticles : p.startTime;
            if (p.startTime + p.lifeTime > loopTime) {
                loopTime = p.startTime + p.lifeTime;
            }

            // Each plusMinus call consumes a random draw even when the range is 0, so the order of
            // these lines fixes which draw each value gets.
            float lifeTime = p.lifeTime + plusMinus(p.lifeTimeRange);
            float frameStart = p.frameStart + plusMinus(p.frameStartRange);
            float[] position = {p.position[0] + plusMinus(p.positionRange[0]),
                                p.position[1] + plusMinus(p.positionRange[1]),
                                p.position[2] + plusMinus(p.positionRange[2])};
            float[] velocity = {p.velocity[0] + plusMinus(p.velocityRange[0]),
                                p.velocity[1] + plusMinus(p.velocityRange[1]),
                                p.velocity[2] + plusMinus(p.velocityRange[2])};
            float[] acceleration = {p.acceleration[0] + plusMinus(p.accelerationRange[0]),
                                    p.acceleration[1] + plusMinus(p.accelerationRange[1]),
                                    p.acceleration[2] + plusMinus(p.accelerationRange[2])};
            float[] colorMult = {p.colorMult[0] + plusMinus(p.colorMultRange[0]),
                                 p.colorMult[1] + plusMinus(p.colorMultRange[1]),
                                 p.colorMult[2] + plusMinus(p.colorMultRange[2]),
                                 p.colorMult[3] + plusMinus(p.colorMultRange[3])};
            float spinStart = (p.spinStart + plusMinus(p.spinStartRange)) * DEGREES_TO_RADIANS;
            float spinSpeed = (p.spinSpeed + plusMinus(p.spinSpeedRange)) * DEGREES_TO_RADIANS;
            float startSize = p.startSize + plusMinus(p.startSizeRange);
            float endSize = p.endSize + plusMinus(p.endSizeRange);

            // All four vertices get identical values apart from the corner offset at 4 and 5;
            // offsets 22 and 23 are written as zero.
            for (int j = 0; j < 4; j++) {
                int vi = (i * 4 + j) * stride;
                verticesData[vi + 0] = colorMult[0];
                verticesData[vi + 1] = colorMult[1];
                verticesData[vi + 2] = colorMult[2];
                verticesData[vi + 3] = colorMult[3];
                verticesData[vi + 4] = CORNERS[j][0];
                verticesData[vi + 5] = CORNERS[j][1];
                verticesData[vi + 6] = lifeTime;
                verticesData[vi + 7] = frameStart;
                verticesData[vi + 8] = position[0];
                verticesData[vi + 9] = position[1];
                verticesData[vi + 10] = position[2];
                verticesData[vi + 11] = p.startTime;
                verticesData[vi + 12] = velocity[0];
                verticesData[vi + 13] = velocity[1];
                verticesData[vi + 14] = velocity[2];
                verticesData[vi + 15] = startSize;
                verticesData[vi + 16] = acceleration[0];
                verticesData[vi + 17] = acceleration[1];
                verticesData[vi + 18] = acceleration[2];
                verticesData[vi + 19] = endSize;
                verticesData[vi + 20] = spinStart;
                verticesData[vi + 21] = spinSpeed;
                verticesData[vi + 22] = 0;
                verticesData[vi + 23] = 0;
                if (!systemParams.billboard) {
                    verticesData[vi + 24] = p.orientation[0];
                    verticesData[vi + 25] = p.orientation[1];
                    verticesData[vi + 26] = p.orientation[2];
                    verticesData[vi + 27] = p.orientation[3];
                }
            }

            // Two triangles per particle quad
            int startIndex = i * 4;
            indicesData[indexPos++] = (short) (startIndex + 0);
            indicesData[indexPos++] = (short) (startIndex + 1);
            indicesData[indexPos++] = (short) (startIndex + 2);
            indicesData[indexPos++] = (short) (startIndex + 0);
            indicesData[indexPos++] = (short) (startIndex + 2);
            indicesData[indexPos++] = (short) (startIndex + 3);
        }

        // editable selects DYNAMIC buffer usage, which suits repeated setPosTime uploads;
        // otherwise the buffer is STATIC.
        BufferUsage bu = systemParams.editable ? BufferUsage.DYNAMIC : BufferUsage.STATIC;
        return new Mesh(verticesData, indicesData, stride, attribPosMap, bu);
    }

    /**
     * Returns a uniform value in [-range, range): nextFloat() in [0,1), minus 0.5, times 2·range.
     * Range 2 gives -2 up to just under 2, and range 0 always gives 0.
     */
    private float plusMinus(float range) {
        return (random.nextFloat() - 0.5f) * range * 2;
    }
}

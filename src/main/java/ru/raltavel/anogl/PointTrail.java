/*
 * Lays a trail of particles behind a moving point, reusing a fixed pool of particle slots in ring
 * order. The generator gives each slot a start time of minus lifeTime, so it stays expired until
 * birthParticles writes a position and time with setPosTime. Each call fills the path from the
 * previous point to the new one at intervals of step, with interpolated times.
 */
package ru.raltavel.anogl;

import ru.raltavel.anvma.Vector3;

public class PointTrail extends ParticleSystem {
    
    private PointTrailParams params;
    
    /**
     * Next slot to overwrite, kept in 0 .. numParticles-1.
     */
    private int currentParticle;
    
    private Vector3 lastPosition;
    private float lastStartTime;

    public PointTrail(AssetManager assetManager, PointTrailParams params) {
        super(assetManager, getSystemParams(params), getParticleGenerator(params));
        this.params = params;
        
        setEnabled(true);
    }
    
    public void birthParticles(final Vector3 position, final float startTime) {
        // With no previous point (first call or after breakTrail), or with a gap longer than
        // lifeTime, only one particle is placed, at the new point.
        if(lastPosition == null || (startTime - lastStartTime) > params.lifeTime) {
            setPosTime(currentParticle++, position, startTime);
            
            if(currentParticle >= params.numParticles)
                currentParticle = 0;
        } else {
            float elementsDistance = position.distance(lastPosition);
            // Truncated, so a distance of 1.2 with step 0.5 gives 2 particles. A move shorter than
            // step gives 0 and keeps lastPosition, so short moves add up over the next calls.
            int numParticles = (int)(elementsDistance / params.step);
            if(numParticles == 0)
                return;
            // If more particles are needed than the pool holds, only numParticles are placed, and
            // the span's start time moves back to startTime minus lifeTime.
            if(numParticles > params.numParticles) {
                numParticles = params.numParticles;
                lastStartTime = startTime - params.lifeTime;
            }
            
            for(int i = 0; i < numParticles; i++) {
                int particle = currentParticle + i;
                if(particle >= params.numParticles)
                    particle -= params.numParticles;
                
                // k runs from 1/n to 1, so 2 particles sit at the midpoint and at the new point;
                // the old point gets none.
                float k = (float)(i + 1) / numParticles;

                Vector3 pos = Vector3.interpolate(lastPosition, position, k);
                float time = lastStartTime + (startTime - lastStartTime) * k;
                setPosTime(particle, pos, time);
            }
            
            currentParticle += numParticles;
            // One subtraction is enough, since both terms are below the pool size: with 100 slots,
            // start 98 and 3 particles, slots 98, 99, 0 are written and 1 comes next.
            if(currentParticle >= params.numParticles)
                currentParticle -= params.numParticles;
        }
        
        lastPosition = position;
        lastStartTime = startTime;
    }
    
    public void breakTrail() {
        lastPosition = null;
    }
    
    private static ParticleSystemParams getSystemParams(PointTrailParams params) {
        ParticleSystemParams systemParams = new ParticleSystemParams();
        systemParams.numParticles = params.numParticles;
        systemParams.editable = true;
        return systemParams;
    }
    
    private static ParticleGenerator getParticleGenerator(final PointTrailParams params) {
        return new ParticleGenerator() {
            
            @Override
            public void generateParticle(int i, ParticleParams p) {
                p.startTime = -params.lifeTime;
                p.lifeTime = params.lifeTime;
                p.startSize = params.width;
                p.endSize = 0f;
                params.color.fillArray(p.colorMult);
            }
        };
    }
}

#vertex
uniform mat4 uWorldViewProjMatrix;
attribute vec3 aPosition;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;

void main() {
    vTexCoord = aTexCoord;
    gl_Position = uWorldViewProjMatrix * vec4(aPosition, 1.0);
}

#fragment
precision mediump float;
uniform float uRampLevel;
uniform sampler2D sColorMap;
uniform sampler2D sRampMap;
varying vec2 vTexCoord;

void main() {
    // The ramp at the current level tints and fades the sign; premultiplied texels stay
    // premultiplied, as the blend expects.
    gl_FragColor = texture2D(sColorMap, vTexCoord) * texture2D(sRampMap, vec2(uRampLevel, 0.5));
}

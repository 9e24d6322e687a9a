#vertex
uniform mat4 uWorldMatrix;
uniform mat4 uWorldViewProjMatrix;
attribute vec3 aPosition;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;
varying float vHeight;

void main() {
    // Height above the lane surface (the mirror plane z = 0), taken before the mirroring view.
    vHeight = (uWorldMatrix * vec4(aPosition, 1.0)).z;
    vTexCoord = aTexCoord;
    gl_Position = uWorldViewProjMatrix * vec4(aPosition, 1.0);
}

#fragment
precision mediump float;
uniform vec4 uReflColor;
uniform sampler2D sBaseMap;
varying vec2 vTexCoord;
varying float vHeight;

void main() {
    // What lies below the mirror cannot be seen in it, such as the gutters.
    if (vHeight < 0.0)
        discard;
    vec4 base = texture2D(sBaseMap, vTexCoord);
    gl_FragColor = vec4(base.rgb * uReflColor.rgb, base.a);
}

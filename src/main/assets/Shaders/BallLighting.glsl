#vertex
uniform mat4 uWorldMatrix;
uniform mat4 uWorldViewProjMatrix;
uniform vec4 uEyePosition;
attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexCoord;
varying vec3 vNormal;
varying vec3 vView;
varying vec2 vTexCoord;

void main() {
    // World space: the irradiance and lamp maps are laid out around the lane.
    vec3 position = (uWorldMatrix * vec4(aPosition, 1.0)).xyz;
    vNormal = (uWorldMatrix * vec4(aNormal, 0.0)).xyz;
    vView = uEyePosition.xyz - position;
    vTexCoord = aTexCoord;
    gl_Position = uWorldViewProjMatrix * vec4(aPosition, 1.0);
}

#fragment
precision mediump float;
uniform sampler2D sBaseMap;
uniform sampler2D sTrackLampsMap;
uniform sampler2D sMineLampMap;
uniform sampler2D sIrradianceMap;
varying vec3 vNormal;
varying vec3 vView;
varying vec2 vTexCoord;

// A world direction (z up, the lane along +y) as a panorama: u turns around z starting behind,
// v runs from straight down to straight up.
vec2 panorama(vec3 d) {
    return vec2(atan(d.x, d.y) * 0.15915494 + 0.5, d.z * 0.5 + 0.5);
}

void main() {
    vec3 n = normalize(vNormal);
    vec3 r = reflect(-normalize(vView), n);
    vec4 base = texture2D(sBaseMap, vTexCoord);
    // Diffuse light by the normal; the polished ball mirrors the lamps along the reflected view.
    vec3 color = base.rgb * texture2D(sIrradianceMap, panorama(n)).rgb;
    color += texture2D(sTrackLampsMap, panorama(r)).rgb + texture2D(sMineLampMap, panorama(r)).rgb;
    gl_FragColor = vec4(color, base.a);
}

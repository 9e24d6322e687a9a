package ru.raltavel.anogl;

/**
 * Filters and wrap modes of a texture. A null filter means "the AssetManager's default", so the
 * presets CLAMP and REPEAT only choose the wrap mode and keep the filters of the quality settings.
 */
public class TextureParams {

    public static final TextureParams CLAMP = new TextureParams(null, null,
            TextureWrap.CLAMP_TO_EDGE, TextureWrap.CLAMP_TO_EDGE);
    public static final TextureParams REPEAT = new TextureParams(null, null,
            TextureWrap.REPEAT, TextureWrap.REPEAT);
    public static final TextureParams NEAREST_CLAMP = new TextureParams(TextureMinFilter.NEAREST,
            TextureMagFilter.NEAREST, TextureWrap.CLAMP_TO_EDGE, TextureWrap.CLAMP_TO_EDGE);
    public static final TextureParams BILINEAR_CLAMP = new TextureParams(TextureMinFilter.LINEAR,
            TextureMagFilter.LINEAR, TextureWrap.CLAMP_TO_EDGE, TextureWrap.CLAMP_TO_EDGE);

    public final TextureMinFilter minFilter;
    public final TextureMagFilter magFilter;
    public final TextureWrap wrapS;
    public final TextureWrap wrapT;

    public TextureParams(TextureMinFilter minFilter, TextureMagFilter magFilter,
            TextureWrap wrapS, TextureWrap wrapT) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    /**
     * Fills the missing filters from the defaults; the wrap modes are always this object's.
     */
    public TextureParams withDefaults(TextureParams defaults) {
        return new TextureParams(
                minFilter != null ? minFilter : defaults.minFilter,
                magFilter != null ? magFilter : defaults.magFilter,
                wrapS, wrapT);
    }
}

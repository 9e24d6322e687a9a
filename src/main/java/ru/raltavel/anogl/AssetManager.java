package ru.raltavel.anogl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ru.raltavel.anogl.utils.mesh.MeshLoader;
import ru.raltavel.anogl.utils.mesh.PlyMeshLoader;

/**
 * Loads shaders, textures and meshes from the app's resources and assets, each once: later
 * requests get the cached object, whatever params they give. Makes GL objects, so it is used on
 * the GL thread.
 */
public class AssetManager {

    /**
     * Inserted before the extension of a cube map's name: "Sky.png" has faces "Sky_px.png" (+X),
     * "Sky_nx.png" (-X) and so on, in GL face order.
     */
    private static final String[] CUBE_FACES = { "_px", "_nx", "_py", "_ny", "_pz", "_nz" };

    private final Context context;
    private final TextureParams defaultTextureParams;
    private final MeshLoader meshLoader = new PlyMeshLoader();

    private final SparseArray<Shader> resourceShaders = new SparseArray<Shader>();
    private final Map<String, Shader> assetShaders = new HashMap<String, Shader>();
    private final SparseArray<Texture> resourceTextures = new SparseArray<Texture>();
    private final Map<String, Texture> textures = new HashMap<String, Texture>();
    private final Map<String, Mesh> meshes = new HashMap<String, Mesh>();

    /**
     * Default params: trilinear filtering, repeated.
     */
    public AssetManager(Context context) {
        this(context, new TextureParams(TextureMinFilter.LINEAR_MIPMAP_LINEAR,
                TextureMagFilter.LINEAR, TextureWrap.REPEAT, TextureWrap.REPEAT));
    }

    /**
     * @param defaultTextureParams Params of textures requested without any, and the filters of
     *            those requested with params that leave them out (TextureParams.CLAMP, REPEAT).
     */
    public AssetManager(Context context, TextureParams defaultTextureParams) {
        this.context = context;
        this.defaultTextureParams = defaultTextureParams;
    }

    /**
     * @param rawId Raw resource in the format Shader reads.
     */
    public Shader getShader(int rawId) {
        Shader shader = resourceShaders.get(rawId);
        if (shader == null) {
            String name = context.getResources().getResourceEntryName(rawId);
            shader = new Shader(name, readText(context.getResources().openRawResource(rawId), name));
            resourceShaders.put(rawId, shader);
        }
        return shader;
    }

    /**
     * @param path Asset in the format Shader reads.
     */
    public Shader getShader(String path) {
        Shader shader = assetShaders.get(path);
        if (shader == null) {
            shader = new Shader(path, readText(openAsset(path), path));
            assetShaders.put(path, shader);
        }
        return shader;
    }

    public Texture getTexture(String path) {
        return getTexture(path, defaultTextureParams);
    }

    /**
     * @param path Asset image, or the name a texture was put under.
     */
    public Texture getTexture(String path, TextureParams params) {
        Texture texture = textures.get(path);
        if (texture == null) {
            Bitmap bitmap = decodeAsset(path);
            texture = new Texture2D(bitmap, params.withDefaults(defaultTextureParams));
            bitmap.recycle();
            textures.put(path, texture);
        }
        return texture;
    }

    /**
     * @param resId Drawable resource, decoded without density scaling.
     */
    public Texture getTexture(int resId) {
        Texture texture = resourceTextures.get(resId);
        if (texture == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            if (bitmap == null) {
                throw new RuntimeException("Cannot decode resource " + resId);
            }
            texture = new Texture2D(bitmap, defaultTextureParams);
            bitmap.recycle();
            resourceTextures.put(resId, texture);
        }
        return texture;
    }

    /**
     * @param path Name of the cube map; its six faces are assets named after it (CUBE_FACES).
     */
    public Texture getCubeTexture(String path) {
        Texture texture = textures.get(path);
        if (texture == null) {
            int dot = path.lastIndexOf('.');
            String base = dot < 0 ? path : path.substring(0, dot);
            String extension = dot < 0 ? "" : path.substring(dot);
            Bitmap[] faces = new Bitmap[CUBE_FACES.length];
            for (int i = 0; i < faces.length; i++) {
                faces[i] = decodeAsset(base + CUBE_FACES[i] + extension);
            }
            // Cube maps are sampled by direction, so clamping hides the seams between faces.
            texture = new TextureCube(faces, TextureParams.CLAMP.withDefaults(defaultTextureParams));
            for (Bitmap face : faces) {
                face.recycle();
            }
            textures.put(path, texture);
        }
        return texture;
    }

    /**
     * @return The texture loaded or put under that name, or null.
     */
    public Texture findTexture(String name) {
        return textures.get(name);
    }

    /**
     * Puts a texture made elsewhere (e.g. a framebuffer target) under a name that getTexture then
     * finds.
     */
    public void putTexture(String name, Texture texture) {
        textures.put(name, texture);
    }

    /**
     * Loads every PNG of an asset folder (not its subfolders) with the params, as "folder/file".
     */
    public void loadTextures(String folder, TextureParams params) {
        for (String file : listAssets(folder)) {
            if (file.toLowerCase().endsWith(".png")) {
                getTexture(folder + "/" + file, params);
            }
        }
    }

    /**
     * @param path PLY asset.
     */
    public Mesh getMesh(String path) {
        Mesh mesh = meshes.get(path);
        if (mesh == null) {
            InputStream in = openAsset(path);
            try {
                mesh = meshLoader.loadMesh(in);
            } catch (IOException e) {
                throw new RuntimeException("Cannot read mesh " + path, e);
            } finally {
                close(in);
            }
            meshes.put(path, mesh);
        }
        return mesh;
    }

    /**
     * Loads every PLY mesh of an asset folder (not its subfolders), as "folder/file".
     */
    public void loadMeshes(String folder) {
        for (String file : listAssets(folder)) {
            if (file.toLowerCase().endsWith(".ply")) {
                getMesh(folder + "/" + file);
            }
        }
    }

    private String[] listAssets(String folder) {
        try {
            return context.getAssets().list(folder);
        } catch (IOException e) {
            throw new RuntimeException("Cannot list assets " + folder, e);
        }
    }

    private InputStream openAsset(String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            throw new RuntimeException("Cannot open asset " + path, e);
        }
    }

    private Bitmap decodeAsset(String path) {
        InputStream in = openAsset(path);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new RuntimeException("Cannot decode image " + path);
            }
            return bitmap;
        } finally {
            close(in);
        }
    }

    private static String readText(InputStream in, String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + name, e);
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            // Nothing was written, so a failed close loses nothing.
        }
    }
}

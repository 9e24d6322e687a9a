package ru.raltavel.anogl.utils.mesh;

import java.io.IOException;
import java.io.InputStream;

import ru.raltavel.anogl.Mesh;

/**
 * An interface responsible for loading and decoding mesh data files.
 * <p>This is an interface for different mesh loaders, it expects mesh loader to return
 * {@link Mesh} object parsed from {@link InputStream}.
 *
 */
public interface MeshLoader {
    /**
     * Loads {@link Mesh} data from incoming {@link InputStream}.
     * @param meshData mesh data binary stream.
     * @return a mesh parsed.
     * @throws IOException thrown by underlying {@link InputStream} methods.
     */
    public Mesh loadMesh(final InputStream meshData) throws IOException;
}

package ru.raltavel.anogl;

import android.opengl.GLES20;

/**
 * GL program linked from one shader source holding both stages. The source starts with a line
 * "#vertex", and a line "#fragment" splits the vertex shader from the fragment shader; the marker
 * lines themselves are not compiled.
 */
public class Shader {

    private static final String VERTEX_MARKER = "#vertex";
    private static final String FRAGMENT_MARKER = "#fragment";

    private final String name;
    private int programId;

    /**
     * Compiles and links the program, so a current GL context is required on this thread.
     *
     * @param name Name for error messages (resource or asset).
     * @param source Both stages with their marker lines.
     * @throws RuntimeException if a stage is missing, fails to compile or the program fails to
     *             link; the message holds GL's log.
     */
    public Shader(String name, String source) {
        this.name = name;
        StringBuilder vertexSource = new StringBuilder();
        StringBuilder fragmentSource = new StringBuilder();
        StringBuilder current = null;
        for (String line : source.split("\r?\n")) {
            String marker = line.trim();
            if (marker.equals(VERTEX_MARKER)) {
                current = vertexSource;
            } else if (marker.equals(FRAGMENT_MARKER)) {
                current = fragmentSource;
            } else if (current != null) {
                current.append(line).append('\n');
            }
        }
        if (vertexSource.length() == 0 || fragmentSource.length() == 0) {
            throw new RuntimeException("Shader " + name + ": no " + VERTEX_MARKER + " or "
                    + FRAGMENT_MARKER + " part");
        }

        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource.toString());
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource.toString());

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        // The program keeps what it linked, so the stages can go now.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(programId);
            destroy();
            throw new RuntimeException("Shader " + name + " link: " + log);
        }
    }

    /**
     * Makes this program the current one.
     */
    public void use() {
        GLES20.glUseProgram(programId);
    }

    /**
     * Deletes the GL program; has no effect once deleted.
     */
    public synchronized void destroy() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    /**
     * @return Location of the attribute, or -1 if the program has no active attribute so named.
     */
    public int getAttributeHandle(String attributeName) {
        return GLES20.glGetAttribLocation(programId, attributeName);
    }

    /**
     * @return Location of the uniform, or -1 if the program has no active uniform so named
     *         (uploads to -1 are ignored by GL).
     */
    public int getUniformHandle(String uniformName) {
        return GLES20.glGetUniformLocation(programId, uniformName);
    }

    private int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Shader " + name
                    + (type == GLES20.GL_VERTEX_SHADER ? " vertex: " : " fragment: ") + log);
        }
        return shader;
    }
}

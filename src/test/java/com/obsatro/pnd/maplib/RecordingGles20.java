/*
 * A Robolectric shadow of GLES20 that hands out program, shader, buffer and texture names from one
 * shared counter. It keeps the shader sources it is given so that uniform and attribute lookups
 * succeed only for names those sources declare. It tracks the bound array buffer, the current
 * program, the active texture unit and the texture bound on each unit, along with enabled
 * capabilities, enabled attribute arrays, depth mask and line width. Each glDrawArrays call
 * appends one line to draws. Tests call reset() between runs, and then compare draws and uniforms
 * with what a frame should have produced.
 */
package com.obsatro.pnd.maplib;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GLES20 for tests: answers as a driver would (fresh names, compile and link succeed with an empty
 * log, locations only for the names the compiled shaders declare) and keeps the state that
 * frames bind, recording each draw as "mode count/vertices in the bound buffer" and its colour or
 * texture.
 */
@Implements(GLES20.class)
public class RecordingGles20 {
    /**
     * One entry per glDrawArrays call, written as "mode count/vertices description"; draw() builds
     * the expected form of an entry.
     */
    static final List<String> draws = new ArrayList<>();
    /**
     * Keyed by uniform name rather than location, so each name holds only the last value set for
     * it.
     */
    static final Map<String, float[]> uniforms = new HashMap<>();
    private static final Set<String> sources = new HashSet<>();
    /**
     * Names in the order they were first looked up; a name's location is its index plus one.
     */
    private static final List<String> locations = new ArrayList<>();
    private static final Map<Integer, Integer> integers = new HashMap<>();
    /**
     * Active texture unit mapped to the texture bound on it.
     */
    private static final Map<Integer, Integer> textures = new HashMap<>();
    /**
     * Buffer name mapped to the byte size last given to glBufferData while that buffer was bound.
     */
    private static final Map<Integer, Integer> bufferBytes = new HashMap<>();
    private static final Set<Integer> enabled = new HashSet<>();
    private static final Set<Integer> attributes = new HashSet<>();
    private static boolean depthMask = true;
    private static float lineWidth = 1;
    /**
     * Shared by programs, shaders, buffers and textures; reset() leaves it alone, so names keep
     * rising across tests.
     */
    private static int lastName;

    /**
     * Clears every recorded value and restores the depth mask and line width defaults; because
     * locations are cleared, names get numbered again from 1.
     */
    static void reset() {
        for (Map<?, ?> map : Arrays.asList(uniforms, integers, textures, bufferBytes)) {
            map.clear();
        }
        draws.clear();
        sources.clear();
        locations.clear();
        enabled.clear();
        attributes.clear();
        depthMask = true;
        lineWidth = 1;
    }

    /**
     * The count appears on both sides of the slash because a buffer holding exactly count vertices
     * reports count after the slash; for example draw(5, 4, "texture 3 tiled") gives "5 4/4
     * texture 3 tiled".
     */
    static String draw(final int mode, final int count, final String what) {
        return mode + " " + count + "/" + count + " " + what;
    }

    @Implementation
    protected static int glCreateProgram() {
        return ++lastName;
    }

    @Implementation
    protected static int glCreateShader(final int type) {
        return ++lastName;
    }

    @Implementation
    protected static void glShaderSource(final int shader, final String source) {
        // The shader id is ignored, so lookups search every source given since the last reset.
        sources.add(source);
    }

    @Implementation
    protected static String glGetShaderInfoLog(final int shader) {
        return "";
    }

    @Implementation
    protected static void glGetShaderiv(final int shader, final int name, final int[] params, final int offset) {
        // Answers GL_TRUE for any queried parameter, so every compile reports success.
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glGetProgramiv(final int program, final int name, final int[] params, final int offset) {
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static int glGetUniformLocation(final int program, final String name) {
        return location(name, "uniform");
    }

    @Implementation
    protected static int glGetAttribLocation(final int program, final String name) {
        return location(name, "attribute");
    }

    @Implementation
    protected static void glGenBuffers(final int n, final int[] names, final int offset) {
        // Writes one name whatever n is.
        names[offset] = ++lastName;
    }

    @Implementation
    protected static void glGenTextures(final int n, final int[] names, final int offset) {
        names[offset] = ++lastName;
    }

    @Implementation
    protected static void glBufferData(final int target, final int size, final Buffer data, final int usage) {
        // The size is stored under the buffer last bound by glBindBuffer, whatever the target.
        bufferBytes.put(integers.get(GLES20.GL_ARRAY_BUFFER_BINDING), size);
    }

    @Implementation
    protected static void glBindBuffer(final int target, final int buffer) {
        // The target is ignored, so every bind counts as the array-buffer binding.
        integers.put(GLES20.GL_ARRAY_BUFFER_BINDING, buffer);
    }

    @Implementation
    protected static void glUseProgram(final int program) {
        integers.put(GLES20.GL_CURRENT_PROGRAM, program);
    }

    @Implementation
    protected static void glActiveTexture(final int unit) {
        integers.put(GLES20.GL_ACTIVE_TEXTURE, unit);
    }

    @Implementation
    protected static void glBindTexture(final int target, final int texture) {
        // When glActiveTexture has not been called, the texture counts as bound on GL_TEXTURE0.
        textures.put(integers.getOrDefault(GLES20.GL_ACTIVE_TEXTURE, GLES20.GL_TEXTURE0), texture);
    }

    @Implementation
    protected static void glGetIntegerv(final int name, final int[] params, final int offset) {
        // GL_TEXTURE_BINDING_2D reports the texture on the active unit, or 0 if none.
        // GL_ACTIVE_TEXTURE defaults to GL_TEXTURE0, and any other name reads 0 until it has been
        // set.
        params[offset] = name == GLES20.GL_TEXTURE_BINDING_2D
                ? textures.getOrDefault(integers.getOrDefault(GLES20.GL_ACTIVE_TEXTURE, GLES20.GL_TEXTURE0), 0)
                : integers.getOrDefault(name, name == GLES20.GL_ACTIVE_TEXTURE ? GLES20.GL_TEXTURE0 : 0);
    }

    @Implementation
    protected static void glEnable(final int capability) {
        enabled.add(capability);
    }

    @Implementation
    protected static void glDisable(final int capability) {
        enabled.remove(capability);
    }

    @Implementation
    protected static boolean glIsEnabled(final int capability) {
        return enabled.contains(capability);
    }

    @Implementation
    protected static void glDepthMask(final boolean flag) {
        depthMask = flag;
    }

    @Implementation
    protected static void glGetBooleanv(final int name, final boolean[] params, final int offset) {
        // Answers the depth mask for any name.
        params[offset] = depthMask;
    }

    @Implementation
    protected static void glLineWidth(final float width) {
        lineWidth = width;
    }

    @Implementation
    protected static void glGetFloatv(final int name, final float[] params, final int offset) {
        // Answers the line width for any name.
        params[offset] = lineWidth;
    }

    @Implementation
    protected static void glEnableVertexAttribArray(final int index) {
        attributes.add(index);
    }

    @Implementation
    protected static void glDisableVertexAttribArray(final int index) {
        attributes.remove(index);
    }

    @Implementation
    protected static void glUniform1i(final int location, final int x) {
        uniform(location, x);
    }

    @Implementation
    protected static void glUniform1f(final int location, final float x) {
        uniform(location, x);
    }

    @Implementation
    protected static void glUniform2f(final int location, final float x, final float y) {
        uniform(location, x, y);
    }

    @Implementation
    protected static void glUniform4fv(final int location, final int count, final float[] v, final int offset) {
        // Copies exactly four floats starting at offset and ignores count.
        uniform(location, Arrays.copyOfRange(v, offset, offset + 4));
    }

    @Implementation
    protected static void glDrawArrays(final int mode, final int first, final int count) {
        // A draw is a colour draw when u_use_color is 1. Otherwise it names the texture on unit 0,
        // and it is stretched only if the array at a_texture_coordinates' location is enabled.
        final String what = uniforms.get("u_use_color")[0] == 1 ? "color " + Arrays.toString(uniforms.get("u_color"))
                : "texture " + textures.get(GLES20.GL_TEXTURE0)
                        + (attributes.contains(location("a_texture_coordinates", "attribute")) ? " stretched" : " tiled");
        // Vertices are bytes divided by 8, that is, two 4-byte floats each, so a 32-byte buffer
        // reads as 4; the first index is not recorded.
        draws.add(mode + " " + count + "/" + bufferBytes.get(integers.get(GLES20.GL_ARRAY_BUFFER_BINDING)) / 8 + " " + what);
    }

    private static int location(final String name, final String kind) {
        // Needs a declaration of the form "<kind> <type> <name>;", such as "attribute vec2
        // a_texture_coordinates;". The (?s) flag lets .* cross line breaks.
        if (sources.stream().noneMatch(source -> source.matches("(?s).*" + kind + " \\w+ " + name + ";.*"))) {
            return -1;
        }
        if (!locations.contains(name)) {
            locations.add(name);
        }
        // Each name gets a 1-based location in the order it was first asked for, and asking again
        // returns the same number.
        return locations.indexOf(name) + 1;
    }

    private static void uniform(final int location, final float... values) {
        // Skips the -1 returned for undeclared names.
        if (location > 0) {
            uniforms.put(locations.get(location - 1), values);
        }
    }
}

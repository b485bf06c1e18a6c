// Test stand-in for the GPU: Robolectric turns GLES20's natives into no-ops returning 0 or null.
// Shaders and programs get nonzero names and compile and link, textures get distinct nonzero
// names, and GL_EXTENSIONS is a string.
package com.pelviza.match3.gl;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;

@Implements(GLES20.class)
public class ShadowGLES20
{
    private static int textures;

    @Implementation
    protected static void glGenTextures(int n, int[] names, int offset)
    {
        for (int i = 0; i < n; i++)
        {
            names[offset + i] = ++textures;
        }
    }

    @Implementation
    protected static int glCreateShader(int type)
    {
        return 1;
    }

    @Implementation
    protected static int glCreateProgram()
    {
        return 1;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params)
    {
        params.put(0, pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params)
    {
        params.put(0, pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetString(int name)
    {
        return "";
    }
}

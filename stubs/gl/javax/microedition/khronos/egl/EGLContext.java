// Test stand-in for EGLContext (no EGL exists here): getEGL() answers an EGL10 that offers one
// config and initialises and terminates without a display.
package javax.microedition.khronos.egl;

public abstract class EGLContext
{
    private static final EGL EGL_INSTANCE = new EGL10()
    {
        public EGLDisplay eglGetDisplay(Object nativeDisplay)
        {
            return null;
        }

        public boolean eglInitialize(EGLDisplay display, int[] majorMinor)
        {
            return true;
        }

        public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig)
        {
            numConfig[0] = 1;
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
        {
            return false;
        }

        public boolean eglTerminate(EGLDisplay display)
        {
            return true;
        }

        public EGLContext eglGetCurrentContext()
        {
            return null;
        }
    };

    public static EGL getEGL()
    {
        return EGL_INSTANCE;
    }
}

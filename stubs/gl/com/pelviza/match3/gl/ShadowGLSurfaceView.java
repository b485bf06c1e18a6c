// Test stand-in for GLSurfaceView's GL thread, which needs EGL and a real surface: setRenderer
// starts one daemon thread that waits until the view has a size, creates the surface, then draws
// a frame about every 16 ms (none while paused) until the view is detached. Queued events run on
// that thread.
package com.pelviza.match3.gl;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView
{
    @RealObject
    private GLSurfaceView view;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private volatile boolean paused;

    /** Answers glGetString with a GLES 2 version string, and every other call with 0 or null. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0"
                    : method.getReturnType() == boolean.class ? false
                    : method.getReturnType() == int.class ? 0 : null);

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer)
    {
        Thread thread = new Thread(() -> {
            try
            {
                while (view.getWidth() == 0 || view.getHeight() == 0)
                {
                    Thread.sleep(16);
                }
                renderer.onSurfaceCreated(GL, null);
                renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
                while (view.isAttachedToWindow())
                {
                    for (Runnable event; (event = events.poll()) != null; )
                    {
                        event.run();
                    }
                    if (!paused)
                    {
                        renderer.onDrawFrame(GL);
                    }
                    Thread.sleep(16);
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }, "GLThread");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected void queueEvent(Runnable event)
    {
        events.add(event);
    }

    @Implementation
    protected void setRenderMode(int renderMode)
    {
    }

    @Implementation
    protected void requestRender()
    {
    }

    @Implementation
    protected void onPause()
    {
        paused = true;
    }

    @Implementation
    protected void onResume()
    {
        paused = false;
    }
}

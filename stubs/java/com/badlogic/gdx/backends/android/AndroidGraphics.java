/*
 * Drives the game's frames as callbacks on the main looper and answers display queries from
 * Android's DisplayMetrics or from fixed values. The first frame takes its size from the view, or
 * from the display while the view is unmeasured, then calls create and resize. Each frame runs the
 * posted runnables, processes input, renders, and reposts itself while rendering is continuous and
 * running. pause drops the pending frame, but resume only sets the flag, so frames restart through
 * onResumeGLSurfaceView or requestRendering.
 */
package com.badlogic.gdx.backends.android;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import com.badlogic.gdx.AbstractGraphics;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.GL31;
import com.badlogic.gdx.graphics.GL32;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Stand-in for the phone's GPU (EGL and OpenGL ES): replaces libGDX's AndroidGraphics, which needs EGL's native
 * methods and a GL thread, neither of which exists outside a phone. It keeps the backend's own life cycle (create,
 * resize, render, pause, resume, dispose) but starts no GL thread: each frame (onDrawFrame) is posted on the main
 * looper and timed by its clock (SystemClock), and GL is a do-nothing GL20 that draws no pixels (compile and link
 * status answer 1, names count up).
 * build/prepare.sh leaves the backend's own AndroidGraphics out of the class path.
 */
public class AndroidGraphics extends AbstractGraphics {
    static volatile boolean enforceContinuousRendering;
    private static final long FRAME_MILLIS = 16;

    final GLSurfaceView20 view;
    final AndroidApplicationBase app;
    private final Handler mainLooper = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::onDrawFrame;
    private final GL20 gl20 = noGL();
    private final GLVersion glVersion = new GLVersion(Application.ApplicationType.Android, "OpenGL ES 2.0", "none", "none");
    private int width, height;
    private boolean created, running, continuous = true;
    private long lastFrameTime = SystemClock.elapsedRealtimeNanos(), frameId;
    private float deltaTime;

    /**
     * The configuration is ignored here; libGDX's AndroidGraphics takes its colour, depth and
     * stencil sizes from it.
     */
    public AndroidGraphics(AndroidApplicationBase app, AndroidApplicationConfiguration config, ResolutionStrategy resolutionStrategy) {
        this.app = app;
        this.view = new GLSurfaceView20(app.getContext(), resolutionStrategy);
        Gdx.gl = Gdx.gl20 = gl20;
    }

    /** A GL20 whose calls do nothing: compile and link status read 1, new names count up, the rest read 0. */
    private static GL20 noGL() {
        final int[] names = {0};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            if (name.startsWith("glGen") || name.startsWith("glCreate")) {
                return ++names[0];
            }
            Class<?> type = method.getReturnType();
            if (type == String.class) return name.equals("glGetString") ? "OpenGL ES 2.0" : "";
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return null;
        });
    }

    /** One frame on the main looper: creates and sizes the game on the first, then runs the posted runnables and renders. */
    void onDrawFrame() {
        if (!created) {
            View root = view;
            DisplayMetrics metrics = app.getContext().getResources().getDisplayMetrics();
            width = root.getWidth() > 0 ? root.getWidth() : metrics.widthPixels;
            height = root.getHeight() > 0 ? root.getHeight() : metrics.heightPixels;
            app.getApplicationListener().create();
            app.getApplicationListener().resize(width, height);
            created = running = true;
        }
        long time = SystemClock.elapsedRealtimeNanos();
        deltaTime = (time - lastFrameTime) / 1000000000f;
        lastFrameTime = time;
        Array<Runnable> runnables = app.getExecutedRunnables();
        synchronized (app.getRunnables()) {
            runnables.clear();
            runnables.addAll(app.getRunnables());
            app.getRunnables().clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
        app.getInput().processEvents();
        frameId++;
        app.getApplicationListener().render();
        if (continuous && running) {
            mainLooper.postDelayed(frame, FRAME_MILLIS);
        }
    }

    void resume() {
        if (created && !running) {
            running = true;
            for (LifecycleListener listener : app.getLifecycleListeners()) listener.resume();
            app.getApplicationListener().resume();
        }
    }

    void pause() {
        if (running) {
            running = false;
            mainLooper.removeCallbacks(frame);
            for (LifecycleListener listener : app.getLifecycleListeners()) listener.pause();
            app.getApplicationListener().pause();
        }
    }

    void destroy() {
        if (created) {
            created = running = false;
            for (LifecycleListener listener : app.getLifecycleListeners()) listener.dispose();
            app.getApplicationListener().dispose();
        }
    }

    public void onPauseGLSurfaceView() {
        mainLooper.removeCallbacks(frame);
    }

    public void onResumeGLSurfaceView() {
        mainLooper.removeCallbacks(frame);
        mainLooper.post(frame);
    }

    /**
     * Empty here; libGDX's version clears the application's managed meshes, textures, shaders and
     * frame buffers.
     */
    public void clearManagedCaches() {
    }

    public View getView() {
        return view;
    }

    @Override public GL20 getGL20() { return gl20; }
    @Override public void setGL20(GL20 gl) { Gdx.gl = Gdx.gl20 = gl; }
    @Override public boolean isGL30Available() { return false; }
    @Override public GL30 getGL30() { return null; }
    @Override public void setGL30(GL30 gl) { }
    @Override public boolean isGL31Available() { return false; }
    @Override public GL31 getGL31() { return null; }
    @Override public void setGL31(GL31 gl) { }
    @Override public boolean isGL32Available() { return false; }
    @Override public GL32 getGL32() { return null; }
    @Override public void setGL32(GL32 gl) { }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public int getBackBufferWidth() { return width; }
    @Override public int getBackBufferHeight() { return height; }
    /**
     * Insets are always 0 here; libGDX reads them from the display cutout.
     */
    @Override public int getSafeInsetLeft() { return 0; }
    @Override public int getSafeInsetTop() { return 0; }
    @Override public int getSafeInsetBottom() { return 0; }
    @Override public int getSafeInsetRight() { return 0; }
    @Override public long getFrameId() { return frameId; }
    @Override public float getDeltaTime() { return deltaTime; }
    /**
     * A fixed 62 (1000 / 16 in integer division) here; libGDX counts the frames drawn in the last
     * second.
     */
    @Override public int getFramesPerSecond() { return (int) (1000 / FRAME_MILLIS); }
    @Override public GraphicsType getType() { return GraphicsType.AndroidGL; }
    @Override public GLVersion getGLVersion() { return glVersion; }
    @Override public float getPpiX() { return app.getContext().getResources().getDisplayMetrics().xdpi; }
    @Override public float getPpiY() { return app.getContext().getResources().getDisplayMetrics().ydpi; }
    @Override public float getPpcX() { return getPpiX() / 2.54f; }
    @Override public float getPpcY() { return getPpiY() / 2.54f; }
    @Override public float getDensity() { return app.getContext().getResources().getDisplayMetrics().density; }
    @Override public boolean supportsDisplayModeChange() { return false; }
    @Override public Monitor getPrimaryMonitor() { return null; }
    @Override public Monitor getMonitor() { return null; }
    @Override public Monitor[] getMonitors() { return new Monitor[0]; }
    @Override public DisplayMode[] getDisplayModes() { return new DisplayMode[0]; }
    @Override public DisplayMode[] getDisplayModes(Monitor monitor) { return new DisplayMode[0]; }
    @Override public DisplayMode getDisplayMode() {
        DisplayMetrics metrics = app.getContext().getResources().getDisplayMetrics();
        return new DisplayMode(metrics.widthPixels, metrics.heightPixels, 60, 32) { };
    }
    @Override public DisplayMode getDisplayMode(Monitor monitor) { return getDisplayMode(); }
    @Override public boolean setFullscreenMode(DisplayMode displayMode) { return false; }
    @Override public boolean setWindowedMode(int width, int height) { return false; }
    @Override public void setTitle(String title) { }
    @Override public void setUndecorated(boolean undecorated) { }
    @Override public void setResizable(boolean resizable) { }
    @Override public void setVSync(boolean vsync) { }
    @Override public void setForegroundFPS(int fps) { }
    /**
     * A fixed format here; libGDX reads the sizes of the chosen EGL configuration.
     */
    @Override public BufferFormat getBufferFormat() { return new BufferFormat(8, 8, 8, 8, 16, 0, 0, false); }
    @Override public boolean supportsExtension(String extension) { return false; }
    @Override public void setContinuousRendering(boolean isContinuous) { continuous = isContinuous; }
    @Override public boolean isContinuousRendering() { return continuous; }
    /** A surface that renders continuously draws its next frame anyway, as GLSurfaceView does. */
    @Override public void requestRendering() { if (!continuous) mainLooper.post(frame); }
    @Override public boolean isFullscreen() { return true; }
    @Override public Cursor newCursor(Pixmap pixmap, int xHotspot, int yHotspot) { return null; }
    @Override public void setCursor(Cursor cursor) { }
    @Override public void setSystemCursor(Cursor.SystemCursor systemCursor) { }
}

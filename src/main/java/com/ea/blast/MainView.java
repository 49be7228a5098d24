/*
 * Sets up the OpenGL ES surface that shows the game and passes its touch input to the owning
 * MainActivity. The constructor calls init, which installs a context factory for the requested GL
 * version, a config chooser for the colour, depth and stencil sizes, and finally an
 * AndroidRenderer bound to the activity. When GLSurfaceView needs a surface config, ConfigChooser
 * lists the EGL configs that match the renderable type and returns the first one whose colour
 * sizes match exactly and whose depth and stencil are large enough. If none matches, it lowers the
 * required depth in steps of 8.
 */
package com.ea.blast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class MainView extends GLSurfaceView
{
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        public ConfigChooser( int r, int g, int b, int a, int depth, int stencil, int glapi )
        {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
            mGlApi = glapi;
        }

        /**
         * Calls eglChooseConfig twice: the first call passes a null array only to learn how many
         * configs match, and the second fills an array of that size. Slot 1 of configAttribs is
         * the EGL_RENDERABLE_TYPE value: glapi 1 picks the ES 1 bit, 2 or 3 picks the ES 2 bit,
         * and any other value leaves it at 0. Each colour channel must have at least 4 bits.
         */
        public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display )
        {
            // The renderable type is set below from the requested GL API
            int[] configAttribs =
                    {
                            EGL10.EGL_RENDERABLE_TYPE, 0,
                            EGL10.EGL_RED_SIZE, 4,
                            EGL10.EGL_GREEN_SIZE, 4,
                            EGL10.EGL_BLUE_SIZE, 4,
                            EGL10.EGL_NONE
                    };

            if ( mGlApi == 1 )
            {
                configAttribs[1] = EGL14.EGL_OPENGL_ES_BIT;
            }

            if ( mGlApi == 2 || mGlApi == 3 )
            {
                configAttribs[1] = EGL14.EGL_OPENGL_ES2_BIT;
            }

            int[] num_config = new int[1];
            egl.eglChooseConfig( display, configAttribs, null, 0, num_config );

            int numConfigs = num_config[0];

            // Throwing here stops surface creation, because with no config there is nothing for
            // the renderer to draw on.
            if ( numConfigs <= 0 )
            {
                Log.e(DEBUG_LOG_TAG, "No EGL configs available!");
                throw new IllegalArgumentException("No EGL configs available!");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig( display, configAttribs, configs, numConfigs, num_config );

            EGLConfig config = chooseConfig(egl, display, configs);

            return config;
        }

        /**
         * Red, green, blue and alpha must equal the requested sizes, while depth and stencil only
         * need to be at least as large. Example with the default 5,6,5,0 and depth 24: the
         * required depth goes 24, 16, 8, 0, and if even depth 0 finds no match the method returns
         * null. mDepthSize is changed in place, so a later call starts from the lowered depth.
         */
        public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display, EGLConfig[] configs )
        {
            EGLConfig bestCompatibleConfig = null;

            while ( bestCompatibleConfig == null )
            {
                for ( EGLConfig config : configs )
                {
                    int d = findConfigAttrib( egl, display, config, EGL10.EGL_DEPTH_SIZE, 0 );
                    int s = findConfigAttrib( egl, display, config, EGL10.EGL_STENCIL_SIZE, 0 );
                    if ( d < mDepthSize || s < mStencilSize )
                    {
                        continue;
                    }
                    int r = findConfigAttrib( egl, display, config, EGL10.EGL_RED_SIZE, 0 );
                    int g = findConfigAttrib( egl, display, config, EGL10.EGL_GREEN_SIZE, 0 );
                    int b = findConfigAttrib( egl, display, config, EGL10.EGL_BLUE_SIZE, 0 );
                    int a = findConfigAttrib( egl, display, config, EGL10.EGL_ALPHA_SIZE, 0 );
                    if ( r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize )
                    {
                        bestCompatibleConfig = config; // config found with exactly the required color sizes,
                        break;                         // choosing this as the best config.
                    }
                }
                if ( bestCompatibleConfig == null )
                {
                    if ( mDepthSize > 0 ) { mDepthSize -= 8; } // let's decrease 8 for the depth size.
                    else { return null; }     // No previous options remains, ending with no config found.
                }
            }

            return bestCompatibleConfig;
        }

        /**
         * mValue is a one-element buffer reused by every query. If the query fails, the default is
         * returned; callers pass 0, so a failed query counts as size 0.
         */
        private int findConfigAttrib( EGL10 egl, EGLDisplay display, EGLConfig config, int attribute,
                                      int defaultValue )
        {
            if ( egl.eglGetConfigAttrib( display, config, attribute, mValue ) )
            {
                return mValue[0];
            }
            return defaultValue;
        }

        protected int mGlApi;
        private int[] mValue = new int[1];
        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;
    }

    public static class ContextFactory implements GLSurfaceView.EGLContextFactory
    {
        public ContextFactory( int glapi )
        {
            mGlapi = glapi;
        }

        /**
         * 0x3098 is the EGL_CONTEXT_CLIENT_VERSION attribute, so the context is created for ES
         * major version mGlapi. EGL_NO_CONTEXT means the context shares no objects with any other
         * context.
         */
        public EGLContext createContext( EGL10 egl, EGLDisplay display, EGLConfig eglConfig )
        {
        	
            Log("createContext()");

            int[] attrib_list = {
                                  EGL_CONTEXT_CLIENT_VERSION, mGlapi,
                                  EGL10.EGL_NONE
                                 };
            
            EGLContext context = egl.eglCreateContext( display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list );
            
            Log("...createContext()");
            return context;
        }

        public void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context )
        {
            egl.eglDestroyContext( display, context );
        }

        private void Log( String s )
        {
            if ( DEBUG_LOG_ENABLED )
            {
                Log.d(DEBUG_LOG_TAG, s );
            }
        }

        private int mGlapi;
        private static final String DEBUG_LOG_TAG = "EAMCore/ContextFactory";
        private static EGLContext sContext;
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    }

    /**
     * The context must be a MainActivity, or the cast throws. The defaults are an opaque surface,
     * a 24-bit depth buffer, no stencil and OpenGL ES 2.
     */
    public MainView( Context context )
    {
        super( context );
        mActivity = (MainActivity) context;

        // Use OpenGL ES 2.0 API by default
        init(false, 24, 0, 2);
    }

    public void onDestroy()
    {	
        Log("onDestroy()");
    }

     /**
      * Touches are handed on to MainActivity.onTouchEvent, so the activity's motion handler sees
      * the same events whether they reach the view or the activity.
      */
     public boolean onTouchEvent( MotionEvent ev )
     {
         mActivity.onTouchEvent( ev );
         return true;
    }

    private void init(boolean translucent, int depth, int stencil, int glapi)
    {
        // GLSurfaceView needs the context factory and config chooser to be set before setRenderer,
        // so the renderer is installed last.
        Log("init(" + translucent + ", " + depth + ", " + stencil + ", " + glapi + ")...");

        /* By default, GLSurfaceView() creates a RGB_565 opaque surface.
         * If we want a translucent one, we should change the surface's
         * format here, using PixelFormat.TRANSLUCENT for GL Surfaces
         * is interpreted as any 32-bit surface with alpha by SurfaceFlinger.
         */
        if (translucent)
        {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        // Setup the context factory for the requested OpenGL ES version
        if (glapi == 2)
        {
            // For glapi 1, neither branch runs and GLSurfaceView keeps its default context
            // factory.
            setEGLContextFactory(new ContextFactory(2));
        }

        if (glapi == 3)
        {
            setEGLContextFactory(new ContextFactory(3));
        }

        /* We need to choose an EGLConfig that matches the format of
         * our surface exactly. This is going to be done in our
         * custom config chooser. See ConfigChooser class definition.
         */
        setEGLConfigChooser( translucent ?
                             new ConfigChooser(8, 8, 8, 8, depth, stencil, glapi) :
                             new ConfigChooser(5, 6, 5, 0, depth, stencil, glapi) );

        // Set the renderer that will be used to render the contents of the view.
        setRenderer(new AndroidRenderer(mActivity));

        Log("...init([..])");
    }

    private MainActivity mActivity;

    /**
     * DEBUG_LOG_ENABLED is a compile-time false, so these messages are never written unless that
     * constant is changed.
     */
    private void Log( String s )
    {
        if ( DEBUG_LOG_ENABLED )
        {
            Log.d(DEBUG_LOG_TAG, s );
        }
    }

    private static final String DEBUG_LOG_TAG = "EAMCore/MainView";

    private static final boolean DEBUG_LOG_ENABLED = false;
}

package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** A GLES 2 surface that shows one filter (the video engine) through a PGLRenderer. */
public class PGLImageView extends GLSurfaceView
{
    private boolean rendererSet = false;

    public PGLImageView(Context context)
    {
        super(context);
        setEGLContextClientVersion(2);
    }

    /** Sets the filter to show; the first call also starts the renderer. */
    public void setFilter(PFFilter filter)
    {
        if (!rendererSet) {
            setRenderer(new PGLRenderer(filter));
            rendererSet = true;
        }
    }
}

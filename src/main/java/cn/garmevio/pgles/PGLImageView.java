package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * A GLES 2 surface that shows one filter (the video engine) through a PGLRenderer, set from the
 * start, since the video pages set the render mode before the filter.
 */
public class PGLImageView extends GLSurfaceView
{
    private final PGLRenderer renderer = new PGLRenderer(null);

    public PGLImageView(Context context)
    {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

    /** Sets the filter to show, before the view is added. */
    public void setFilter(PFFilter filter)
    {
        renderer.setFilter(filter);
    }
}

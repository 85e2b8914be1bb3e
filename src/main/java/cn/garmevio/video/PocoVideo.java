package cn.garmevio.video;

/**
 * Stand-in for the native H.264 encoder and mp4 muxer (a device engine that is not rebuilt): it
 * takes the stream settings and the frames the video pages hand over and counts them, so the
 * export runs to its end. No video is encoded and no audio is muxed; the mp4 file the page
 * creates stays as it is.
 */
public class PocoVideo
{
    private static String streamPath;
    private static int frameWidth;
    private static int frameHeight;
    private static int frameCount;

    /** Opens the stream: output path, bit rate, frames per second and frame size. */
    public static void videowriteinit(String h264Path, int bitRate, int fps, int width, int height)
    {
        streamPath = h264Path;
        frameWidth = width;
        frameHeight = height;
        frameCount = 0;
    }

    /** Takes one frame of width x height pixels; isLast closes the stream. */
    public static void vwf(int[] pixels, boolean isLast)
    {
        if(streamPath == null || pixels == null || pixels.length < frameWidth * frameHeight)
        {
            return;
        }
        frameCount++;
        if(isLast)
        {
            streamPath = null;
        }
    }

    /** Joins the video stream and the audio track into mp4Path. */
    public static void muxermp4(String mp4Path, String h264Path, String audioPath)
    {
    }
}

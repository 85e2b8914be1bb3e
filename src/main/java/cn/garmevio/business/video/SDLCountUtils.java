package cn.garmevio.business.video;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the per-frame data BusinessVideoPage renders for each template. The templates'
 * choreography (which photo shows on which frame, with which transform, mask and colour) is not in
 * the tree, so this is its plainest form: over the template's length and frame rate (the numbers
 * BusinessVideoPage.loadTemplate gives listImages), the cropped photos show in turn, each for one
 * equal share of the frames, full-frame with no transform, under the template's cover images.
 * A frame's key is the photo's path, which the renderer loads as the layer's image.
 * getKeysByFrame gives the keys of the sequence built last; the state is static, as in
 * SDLCountUtils2.
 */
public class SDLCountUtils
{
    static HashMap<Integer, ArrayList<String>> keysByFrame = new HashMap<Integer, ArrayList<String>>();

    /** Template001: 15.7 s at 30 fps. */
    public static HashMap<Integer, HashMap<String, SDLDatas>> buildSequence15s(String folderPath, String[] cropImages)
    {
        return buildSequence(Math.round(15.7f * 30), cropImages);
    }

    /** Template003: 15.3 s at 30 fps. */
    public static HashMap<Integer, HashMap<String, SDLDatas>> buildSequence15b(String folderPath, String[] cropImages)
    {
        return buildSequence(Math.round(15.3f * 30), cropImages);
    }

    /** Template002: 19.9 s at 30 fps. */
    public static HashMap<Integer, HashMap<String, SDLDatas>> buildSequence19s(String folderPath, String[] cropImages)
    {
        return buildSequence(Math.round(19.9f * 30), cropImages);
    }

    /** Template004: 20 s at 20 fps. */
    public static HashMap<Integer, HashMap<String, SDLDatas>> buildSequence20s(String folderPath, String[] cropImages)
    {
        return buildSequence(Math.round(20f * 20), cropImages);
    }

    public static HashMap<Integer, ArrayList<String>> getKeysByFrame()
    {
        return keysByFrame;
    }

    /**
     * Every frame gets an entry, so the page runs to the end of its cover list. Photo i shows on
     * frames i * frameCount / n up to (i + 1) * frameCount / n; with no photos a frame has no key
     * and shows the cover alone.
     */
    static HashMap<Integer, HashMap<String, SDLDatas>> buildSequence(int frameCount, String[] cropImages)
    {
        HashMap<Integer, HashMap<String, SDLDatas>> datas = new HashMap<Integer, HashMap<String, SDLDatas>>();
        keysByFrame = new HashMap<Integer, ArrayList<String>>();
        int photoCount = cropImages == null ? 0 : cropImages.length;
        for (int frame = 0; frame < frameCount; frame++)
        {
            HashMap<String, SDLDatas> frameData = new HashMap<String, SDLDatas>();
            ArrayList<String> keys = new ArrayList<String>();
            if (photoCount > 0)
            {
                String path = cropImages[frame * photoCount / frameCount];
                // Identity values: ActionData's scale 1 (drawn fully opaque), no blur, no
                // transform, no mask or colour change. enabled stays false because the page passes
                // it on as the rotate flag, which would need a rotation.
                ActionData action = new ActionData();
                action.moddedScale = new float[]{0, 0};
                SDLDatas data = new SDLDatas();
                data.actions.add(action);
                frameData.put(path, data);
                keys.add(path);
            }
            datas.put(frame, frameData);
            keysByFrame.put(frame, keys);
        }
        return datas;
    }
}

/*
 * Plain holder pairing an image path with a long timestamp; BusinessBundle keeps a list of them.
 */
package cn.garmevio.business.json;

public class AnimaImgData {

    public long timestamp;
    public String imgPath;
}

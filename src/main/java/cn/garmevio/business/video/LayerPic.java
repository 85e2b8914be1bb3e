/*
 * Holds the file path of one picture layer.
 */
package cn.garmevio.business.video;

public class LayerPic {
    public String path;

}

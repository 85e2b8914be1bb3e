package cn.garmevio.storage2.entity;

/**
 * Reply of CloudPhotos/GetVolume: the result code (0 = success) and the used and maximum space,
 * whole numbers in the unit asked for (e.g. "MB").
 */
public class VolumeInfo {
    public int mCode = -1;
    public String usedVolume;
    public String maxVolume;
}

package cn.garmevio.storage2.entity;

import java.util.List;

/**
 * Reply of a folder's photo list: the server's result code (0 = success) and the photos.
 */
public class PhotoInfos {
    public int mCode = -1;
    public List<PhotoInfo> mPhotoInfos;
}

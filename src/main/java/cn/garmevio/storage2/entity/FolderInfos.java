package cn.garmevio.storage2.entity;

import java.util.List;

/**
 * Reply of the folder list: the server's result code (0 = success) and the folders.
 */
public class FolderInfos {
    public int mCode = -1;
    public List<FolderInfo> mFolderInfos;
}

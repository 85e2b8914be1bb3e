package cn.garmevio.cloudAlbum1;

/**
 * One upload (local file into a cloud folder) or download (cloud photo to the phone) of the
 * transfer queue. State: 32770 upload waiting, 32771 uploading, 32772 uploaded, 36866 download
 * waiting, 36867 downloading, 36868 downloaded, -1 failed.
 */
public class TransPortInfo {
    private long id = -1;
    private String uid;
    private int state;
    private String url;
    private String localPath;
    private long fileSize;
    private String folderId;
    private String folderName;
    private String filePath;
    private String sourcePath;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getFolderId() { return folderId; }
    public void setFolderId(String folderId) { this.folderId = folderId; }
    public String getFolderName() { return folderName; }
    public void setFolderName(String folderName) { this.folderName = folderName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getSourcePath() { return sourcePath; }
    public void setSourcePath(String sourcePath) { this.sourcePath = sourcePath; }
}

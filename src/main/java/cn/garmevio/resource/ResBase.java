package cn.garmevio.resource;

/******************************************************************
 * 资源基类
 */
public class ResBase {

    private static final String TAG = ResBase.class.getName();

    /**
     * 资源id
     */
    protected String resId;

    /**
     * 资源路径
     * 如果是Asset资源为Asset中的相对路径(类型为String)
     * 如果是SDCard资源为SDCard中的绝对路径(类型为String)
     */
    protected Object resPath;

    /**
     * 资源网络地址
     */
    protected String resUrl;

    /**
     * 资源类型
     */
    protected int resType = 0;

    /**
     * 资源状态 (for ResDownloader: 1 queued, 2 downloading, 3 downloaded, 4 failed)
     */
    public int state = 0;

    /**
     * Numeric id, thumbnail (a path once downloaded) and its kind (1: a file to fetch), and the
     * resource type, as ResDownloader reads them.
     */
    public int id = -1;
    public Object thumb;
    public int thumbType = 0;
    public int type = 0;

    /**
     * Whether the resource may be used; a kind of resource that can be locked overrides this.
     */
    public boolean isAvailable() {
        return true;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * The path is typed Object. HomeResManager only stores a String or null here and reads it back
     * with toString().
     */
    public Object getResPath() {
        return resPath;
    }

    public void setResPath(Object resPath) {
        this.resPath = resPath;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    /**
     * Items built from sort data are set to 1; all others keep 0.
     */
    public void setResType(int resType) {
        this.resType = resType;
    }

    @Override
    public String toString() {
        return "id='" + resId + '\'' +
                ", path=" + resPath +
                ", url='" + resUrl + '\'' +
                ", resType=" + resType +
                ", state=" + state;
    }
}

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
     * 资源状态
     */
    protected int state = 0;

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

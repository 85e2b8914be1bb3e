package cn.garmevio.pageCloudAlbum;

/**
 * EventBus event between the cloud album's pages: a code telling what changed, and its data.
 */
public class CAEvent {
    private final int code;
    private final Object data;

    public CAEvent(int code) {
        this(code, null);
    }

    public CAEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}

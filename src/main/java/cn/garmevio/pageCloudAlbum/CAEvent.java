package cn.garmevio.pageCloudAlbum;

/**
 * EventBus event between the cloud album's pages: a code telling what changed (no page reads the
 * data that some posts add).
 */
public class CAEvent {
    private final int code;

    public CAEvent(int code) {
        this(code, null);
    }

    public CAEvent(int code, Object data) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

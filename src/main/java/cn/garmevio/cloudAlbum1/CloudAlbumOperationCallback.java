package cn.garmevio.cloudAlbum1;

/**
 * Flags the cloud album's pages share.
 */
public class CloudAlbumOperationCallback {
    /** The user closed the transfer tip bar: it stays hidden until the next transfer. */
    public static boolean tipHidden = false;
    /** The used volume changed (upload, delete): the settings page reloads it. */
    public static boolean needUpdateVolume = true;
    /** The photo picker was opened from an album invitation: it asks the server for the volume. */
    public static boolean fromInvite = false;
}

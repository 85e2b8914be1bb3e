// The Circle SDK's data types (package BaseDataType): the picture of a share.
package BaseDataType;

import android.net.Uri;

public class ImageObject {
    public Uri imageUri;
}

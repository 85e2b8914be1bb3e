// Stand-in for the data types of the Circle SDK jar (package BaseDataType): the picture of a share.
package BaseDataType;

import android.net.Uri;

public class ImageObject {
    public Uri imageUri;
}

// The Circle SDK's data types (package BaseDataType): the text of a share.
package BaseDataType;

public class TextObject {
    public String text;
}

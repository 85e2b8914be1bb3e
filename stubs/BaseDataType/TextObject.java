// Stand-in for the data types of the Circle SDK jar (package BaseDataType): the text of a share.
package BaseDataType;

public class TextObject {
    public String text;
}

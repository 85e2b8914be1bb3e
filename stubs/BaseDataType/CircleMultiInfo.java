// Stand-in for the data types of the Circle SDK jar (package BaseDataType), which no registry
// serves; the SDK's client classes are in com.garnefen.cn.circlesdk. What one share to Circle holds.
package BaseDataType;

public class CircleMultiInfo {
    private ImageObject image;
    private TextObject text;

    public ImageObject getImage() {
        return image;
    }

    public void setImage(ImageObject image) {
        this.image = image;
    }

    public TextObject getText() {
        return text;
    }

    public void setText(TextObject text) {
        this.text = text;
    }
}

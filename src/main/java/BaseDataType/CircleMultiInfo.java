// The Circle SDK's data types (package BaseDataType), which the tree lacks; its client classes are in
// com.garnefen.cn.circlesdk. What one share to Circle holds.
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

/*
 * Hosts a puzzle view and a shadow image, and on each size change centres both and sizes them to a
 * stored width-to-height ratio. The shadow is made slightly larger than the puzzle and added
 * first, so it shows as a border behind it. Both children are added only from onSizeChanged, and
 * only when a non-zero ratio was set before that size change. Apart from layout, shadow visibility
 * and a touch-interception switch, most public methods pass straight through to puzzlesView.
 */
package cn.garmevio.business.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.utils.Utils;

import java.util.HashMap;
import java.util.List;

class PolygonPuzzlesFrame extends FrameLayout {

    public PolygonPuzzlesView puzzlesView;     //拼图核心控件
    private ImageView shadowView;      //阴影
    /**
     * Target width divided by height for the puzzle area; 0 means unset, and onSizeChanged then
     * adds no children.
     */
    private float ratio = 0;
    /**
     * Puzzle size from the last posted layout; both stay 0 until that layout code has run once.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    private boolean touchIntercept  = false; //触摸拦截开关  true为不让子控件触摸消息

    public PolygonPuzzlesFrame(Context context) {
        super(context);
        initChildViews(context);
    }

    private void initChildViews(Context context){
        puzzlesView = new PolygonPuzzlesView(context);
        shadowView = new ImageView(this.getContext());
        shadowView.setBackgroundResource(R.drawable.img_shadow);
        shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts hidden; only setShadowVisible changes it.
        shadowView.setVisibility(INVISIBLE);
    }

    public void setRatio(float ratio) {
        // Only stores the value; it is applied at the next size change, not now.
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onSizeChanged(final int w,final int h, final int oldw, int oldh){
        Handler handler = new Handler();
        if(ratio != 0){
            // Posted rather than run inline, so the children are removed and re-added after the
            // current layout pass and not during it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int width = 0;
                    int height = 0;
                    // Portrait ratios compare against the free area's own ratio, e.g. free area
                    // 1000x1600 (0.625): ratio 0.5 is smaller, so height 1600 and width 800; ratio
                    // 0.75 is larger, so width 1000 and height 1333.
                    if(ratio < 1){
                        if(ratio < (float) (getWidth() - Utils.DpToPxY(40) * 2) / (getHeight() - Utils.DpToPxY(30) * 2)){
                            height = getHeight() - Utils.DpToPxY(30) * 2;
                            width = (int) (ratio * height);
                        }else{
                            width = getWidth() - Utils.DpToPxY(40) * 2;
                            height = (int) (width / ratio);
                        }
                    }else{
                        // Ratios of 1 or more always take the full free width, less DpToPxY(40)
                        // per side, and derive the height from it.
                        width = getWidth() - Utils.DpToPxY(40) * 2;
                        height = (int) (width / ratio);
                    }
                    // Clears old children so both can be re-added with new sizes; adding a view
                    // that still has a parent throws.
                    removeAllViews();
                    LayoutParams lp;
                    // Screens whose height-to-width ratio is within 0.1 of 1.33 get a shadow
                    // DpToPxY(17) larger than the puzzle in each dimension; all others get
                    // DpToPxY(34).
                    if(Math.abs((float) Utils.getScreenH() / Utils.getScreenW() - 1.33) < 0.1){
                        lp = new LayoutParams(width + Utils.DpToPxY(17), height + Utils.DpToPxY(17));
                    }else{
                        lp = new LayoutParams(width + Utils.DpToPxY(34), height + Utils.DpToPxY(34));
                    }

                    lp.gravity = Gravity.CENTER;
                    // Added before the puzzle so it is drawn underneath; both are centred, so the
                    // extra size shows equally on every side.
                    addView(shadowView, lp);

                    imageWidth = width;
                    imageHeight = height;

                    lp = new LayoutParams(width, height);
                    lp.gravity = Gravity.CENTER;
                    addView(puzzlesView, lp);
                }
            });
        }
        super.onSizeChanged(w, h, oldw,oldh);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getPuzzleX(){
        // Left offset of the centred puzzle; before puzzlesView is laid out its width is 0 and
        // this returns half the frame width.
        return (getWidth() - puzzlesView.getWidth()) / 2;
    }

    public int getPuzzleY(){
        return (getHeight() - puzzlesView.getHeight()) / 2;
    }

    public void setImages(RotationImg [] images, boolean isPip){
        puzzlesView.setImages(images, isPip);
    }

    public void setImagesWithInfo(PolygonImageInfoV2 [] imgInfo, RotationImg[] imgs, boolean isPip){
        puzzlesView.restoreImages(imgInfo, imgs, isPip);
    }

    public void setShadowVisible(boolean type) {
        if(type)
            shadowView.setVisibility(VISIBLE);
        else
            shadowView.setVisibility(INVISIBLE);
    }

    public void setItemBitmap(int position, String path, Bitmap img){
        puzzlesView.setQRCodeInfo(position, path, img);
    }

    public void setCards(int idx, List<CardInfo> list){
        puzzlesView.setCardInfo(idx,list);
    }

    public void setTemplate(PolygonTemplate t){
        puzzlesView.setTemplate(t);

    }

    public void setCanDown(boolean isCanDown){
        puzzlesView.setIsCanDown(isCanDown);
    }

    public PolygonTemplate getTemplate(){
        return puzzlesView.getTemplate();
    }

    public void setInitializeListener(PolygonPuzzlesView.OnInitializeListener onInitializeListener){
        puzzlesView.setInitializeListener(onInitializeListener);
    }

    public void setOnItemClickListener(PolygonPuzzlesView.OnItemClickListener onItemClickListener){
        puzzlesView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnTextItemClickListener(PolygonPuzzlesView.OnTextClickListener onTextItemClickListener) {
        puzzlesView.setOnTextClickListener(onTextItemClickListener);
    }

    public RotationImg[] getImages(){
        return puzzlesView.getImages();
    }

    public PolygonImageInfoV2[] getImagesInfo(){
        return puzzlesView.getImagesInfo();
    }

    public boolean isDownEnabled(){
        // Returns puzzlesView's initialized state.
        return puzzlesView.isInitialized();
    }

    public Rect getItemRect(int index){
        return puzzlesView.getImageRect(index);
    }

    public void setImageAt(int index, RotationImg newImage) {
        puzzlesView.setImage(index, newImage);
    }

    public void selectItem(int position){
        puzzlesView.refreshImage(position);
    }

    public void applyTextEffect(HashMap<String, Object> params, Bitmap background, float scale, Bitmap textOverlay){
        puzzlesView.setEffectParams(params,background,scale,textOverlay);
    }

    /**
     * 设置输出尺寸
     */
    public void setOutputSize(int outputSize){
        puzzlesView.setOutputSize(outputSize);
    }

    public void setSelected(int selected){
        puzzlesView.setSelected(selected);
    }

    public int getSelected(){
        return puzzlesView.getSelected();
    }

    public Bitmap getSelectedImageBitmap(){
        return puzzlesView.getSelectedImageBitmap();
    }

    public Bitmap getItemBitmap(int index){
        return puzzlesView.getImageBitmap(index);
    }

    public int getSelectImageEffectIndex(){
        return puzzlesView.getSelectImageEffectIndex();
    }

    public int getSelectImageEffectAlpha(){
        return puzzlesView.getSelectImageEffectAlph();
    }

    public void setCellSize(int cellWidth, int cellHeight){
        puzzlesView.setEffectForAll(cellWidth, cellHeight);
    }

    public void setRegionBitmap(int index, int width, int height, Bitmap bmp){
        puzzlesView.setImageEffect(index, width, height, bmp);
    }

    public void setItemEffectValue(int index, int value){
        puzzlesView.setImageEffectAlpha(index, value);
    }

    public void setEffectIndex(int effectIndex){
        // Passes the value to puzzlesView.zoomIn; nothing else happens here.
        puzzlesView.zoomIn(effectIndex);
    }

    public void setEffectAlpha(int effectAlpha){
        // Passes the value to puzzlesView.zoomOut; nothing else happens here.
        puzzlesView.zoomOut(effectAlpha);
    }

    public Bitmap renderSelectedBitmap(int width, boolean eraseFrom, boolean renderText){
        return puzzlesView.renderPuzzle(width, eraseFrom, renderText);
    }

    public void clearSelection(){
        // Calls releaseBackground on the puzzle view; no state in this frame changes.
        puzzlesView.releaseBackground();
    }

    /**
     * 释放所有占内存的资源
     */

    public void releaseResources(){
        // Drops the shadow drawable before asking the puzzle view to free its bitmaps.
        shadowView.setBackgroundDrawable(null);
        puzzlesView.releaseBitmaps();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children, which get a cancel, so the puzzle
        // view gets no touches while the switch is on.
        if(touchIntercept)//如果为真  不让子控件触摸消息
            return touchIntercept;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 触摸拦截开关
     * @param flag true为不让子控件触摸消息
     */
    public void setTouchIntercept(boolean flag)
    {
        touchIntercept  =   flag;
    }

    public void reset(){
        // Refreshes only the puzzle view; the layout and shadow are left as they are.
        puzzlesView.refresh();
    }
}

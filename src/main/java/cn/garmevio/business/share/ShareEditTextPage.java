/*
 * Builds, entirely in code, a centered share panel: a title bar with a back icon, a
 * platform-dependent title and a send label, and below it a multi-line text box filled with the
 * passed text or a default line. A back click reports onCancel. A send click reports the trimmed
 * text through onTextEdited, then calls onSend, and then opens a ShareStatePage overlay that
 * receives all stored share values and the screenshot. The clicked flag lets the hosting dialog
 * tell button exits from other dismissals.
 */
package cn.garmevio.business.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.Utils;

public class ShareEditTextPage extends RelativeLayout implements IPage {

  /**
   * For a send click the page calls onTextEdited before onSend; for a back click it calls
   * onCancel, which the hosting dialog may also call on dismissal.
   */
  public interface OperatorListener {
    public void onCancel();

    public void onTextEdited(String text);

    public void onSend();
  }

  private Context context = null;
  private String imagePath = null;
  private int shareType = -1;
  private int platform = -1;
  private int shareCategory = -1;
  private String shareTitle = null;
  private String shareSource = null;
  private String editedText = null;
  private String shareUrl = null;

  private Bitmap screenBitmap = null;
  private boolean hasBackground = false;
  private String shareLink = null;
  private String subject;

  private OperatorListener listener = null;

  /**
   * Holds a design width of 585 that initViews scales through Utils.scalePixel; the scaled value
   * sets the width of the container, the title bar and the text box.
   */
  private int editWidth = 585;
  /**
   * Reassigned before each addView, so every child keeps the params instance that was current when
   * it was added.
   */
  private RelativeLayout.LayoutParams layoutParams = null;
  private RelativeLayout container = null;
  private ImageView backButton = null;
  private TextView sendButton = null;
  private EditText editText = null;

  /**
   * Set by any click on either button and read through isClicked by the hosting dialog.
   */
  private boolean clicked = false;


  public ShareEditTextPage(Context context, String sharePath, Bitmap screenshot, int shareType, int platform, int shareCategory,
      String subject, String shareTitle, String shareLink, String shareSource, String editedText,
      String shareUrl, boolean hasBackground, ShareEditTextPage.OperatorListener listener) {
    super(context);
    this.context = context;
    this.imagePath = sharePath;
    this.shareType = shareType;
    this.platform = platform;
    this.shareCategory = shareCategory;
    this.subject = subject;
    this.shareTitle = shareTitle;
    this.shareLink = shareLink;
    this.shareSource = shareSource;
    this.editedText = editedText;
    this.shareUrl = shareUrl;
    this.screenBitmap = screenshot;
    this.hasBackground = hasBackground;
    this.listener = listener;
    initViews();
  }

  public void initViews() {
    editWidth = Utils.scalePixel(editWidth);

    // 是否加入背景
    if (!hasBackground) {
      Drawable background = Utils.bitmapToDrawable(screenBitmap);
      if (background != null) {
        setBackgroundDrawable(background);
      }
    }

    // 编辑框容器。
    layoutParams = new RelativeLayout.LayoutParams(editWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    container = new RelativeLayout(context);
    // Lets the container hold focus in touch mode, so focus has a place other than the text box,
    // whose focus listener clears the default text.
    container.setFocusable(true);
    container.setFocusableInTouchMode(true);
    addView(container, layoutParams);

    // 标题栏
    layoutParams = new RelativeLayout.LayoutParams(editWidth,
      RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    RelativeLayout title = new RelativeLayout(context);
    title.setBackgroundResource(R.drawable.shareeditvie1);
    // The fixed id lets the text box be placed BELOW the title bar by id.
    title.setId(1);
    container.addView(title, layoutParams);
    // 返回按钮。
    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
      RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    backButton = new ImageView(context);
    backButton.setImageResource(R.drawable.exampleback_a);
    // clickListener and focusListener are field initializers, which run before the constructor
    // body calls initViews, so they are already set here even though they are declared further
    // down.
    backButton.setOnClickListener(clickListener);
    title.addView(backButton, layoutParams);

    // 标题
    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
      RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    TextView titleText = new TextView(context);
    String titleHint = "分享到QQ空间";
    // Any platform code other than the three cases keeps the initial title, which is the same as
    // the 10004 title.
    switch (platform) {
      case 10004:
        titleHint = "分享到QQ空间";
        break;
      case 1005:
        titleHint = "分享到新浪微博";
        break;
      case 1006:
        titleHint = "分享到POCO微博";
        break;
      default:
        break;
    }
    titleText.setText(titleHint);
    titleText.setTextSize(18);
    titleText.setTextColor(0xffffffff);
    title.addView(titleText, layoutParams);
    // 发送
    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
      RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    sendButton = new TextView(context);
    sendButton.setText("发送");
    sendButton.setTextSize(18);
    sendButton.setTextColor(0xffff8c9f);
    sendButton.setOnClickListener(clickListener);
    // This padding is passed in raw pixels, unlike editWidth and topMargin, which go through
    // Utils.scalePixel.
    sendButton.setPadding(30, 25, 25, 25);
    title.addView(sendButton, layoutParams);

    // 文字输入框
    layoutParams = new RelativeLayout.LayoutParams(editWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    layoutParams.addRule(RelativeLayout.BELOW, title.getId());
    layoutParams.topMargin = Utils.scalePixel(1);
    editText = new EditText(context);
    editText.setMinLines(5);
    // With no edited text passed in, the box shows defaultText, which the focus listener clears
    // the first time the box gains focus.
    if (editedText == null) {
      editText.setText(defaultText);
    } else {
      editText.setText(editedText);
    }
    editText.setTextSize(17);
    editText.setTextColor(0xff808080);
    editText.setGravity(Gravity.LEFT);
    editText.setBackgroundResource(R.drawable.shareeditvie2);
    editText.setOnFocusChangeListener(focusListener);
    container.addView(editText, layoutParams);

  }

  public boolean isClicked() {
    return clicked;
  }

  private String defaultText = "正在使用简拼APP分享图片";
  protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (v == editText) {
        String text = editText.getText().toString().trim();
        // Clears the box only when its trimmed content still equals the default line; any text the
        // user has changed survives later focus changes.
        if (hasFocus && defaultText.trim().equals(text)) {
          editText.setText("");
        }
      }
    }
  };
  private OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // Set before branching, so a click on either button marks the page as left through its own
      // controls.
      clicked = true;
      //返回按钮
      if (v == backButton) {
        clickListener = null;
        if (listener != null) {
          listener.onCancel();
        }
      }
      //发送
      else if (v == sendButton) {
        // If the user never focused the box, the text sent here is still the default line.
        editedText = editText.getText().toString().trim();
        if (listener != null) {
          listener.onTextEdited(editedText);
        }
        ShareStatePage savePage = new ShareStatePage(context);
        if (listener != null) {
          listener.onSend();
        }
        if (savePage != null) {
          // Hands every stored share value and the listener on to the state page, so that page can
          // carry out the share and report back.
          savePage.startShare(imagePath, shareType, platform, shareCategory, subject, shareTitle, shareLink, shareSource, editedText,
              shareUrl, hasBackground, listener);
          savePage.setScreen(screenBitmap);
          // Shows the state page through the activity's static instance as an overlay on top of
          // the current page.
          MainActivity.instance.showOverlayPage(savePage);
        }
      }
    }
  };

  private String className = getClass().getName();

  /**
   * Each IPage hook below does no work: handleBack and all the onActivity methods return false,
   * and onClose and onRestore are empty.
   */
  @Override
  public boolean handleBack() {
    return false;
  }

  @Override
  public void onClose() {

  }

  @Override
  public void onRestore() {

  }

  @Override
  public boolean onActivityStopped() {
    return false;
  }

  @Override
  public boolean onActivityPaused() {
    return false;
  }

  @Override
  public boolean onActivityDestroyed() {
    return false;
  }

  @Override
  public boolean onActivityStarted() {
    return false;
  }

  @Override
  public boolean onActivityResumed() {
    return false;
  }

  @Override
  public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
    return false;
  }

  @Override
  public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  @Override
  public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
    return false;
  }
}

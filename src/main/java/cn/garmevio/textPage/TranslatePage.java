/*
 * Builds a full-screen translation page over a background image, with an editable text box,
 * English and Chinese buttons, a scrollable result box, and back and choose buttons in a top bar.
 * A language button either shows a cached result or starts requestTranslation, which translates on
 * a new thread and posts the parsed reply back to the main looper. Several pieces of state decide
 * whether a reply is still wanted: the cached results, sourceText, hasResult, showingEnglish and
 * the requestId counter. The text watcher, the click listener and the posted callback all share
 * this state. setData must run before the page is shown, because it is what builds every view.
 * Back and choose report text to an OnSaveClickListerer and then leave through MainActivity.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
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
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the IPage methods only onClose does any work; the others are empty or return false.
 */
public class TranslatePage extends RelativeLayout implements IPage {

    private Context context;
    private RelativeLayout backgroundLayout;
    private Bitmap backgroundBitmap;
    private RelativeLayout topBarLayout;
    private ImageViewX backButton;
    private ImageButton chooseButton;
    private RelativeLayout contentLayout;
    private RelativeLayout inputContainer;
    private EditText inputEdit;
    private RelativeLayout languageLayout;
    private ImageView enButton;
    private ImageView cnButton;
    private RelativeLayout resultLayout;
    private TextView resultText;
    private String originalText;
    private String englishResult;
    private String chineseResult;
    /**
     * May stay null, and every call through it is guarded.
     */
    private OnSaveClickListerer saveClickListener;
    /**
     * Language of the last reply handled or of the cached text last shown. The click handler
     * compares against it to skip redundant work, and it is set even when a reply fails.
     */
    private boolean showingEnglish = false;
    /**
     * True only after a reply parsed to text for the current input. It is cleared on every real
     * edit and at the start of every request, and choose relies on it.
     */
    private boolean hasResult = false;
    /**
     * Set once any non-blank request starts, and reset only when the tapped language has no cached
     * result.
     */
    private boolean translationRequested = false;
    /**
     * The input that the cached results belong to, kept in step with the editor by the text
     * watcher.
     */
    private String sourceText;
    private String currentText;
    /**
     * Generation counter, bumped by each request and each real edit, so only the reply for the
     * latest generation is applied.
     */
    private int requestId = 0;


    public TranslatePage(Context context) {
        super(context);
        this.context = context;
    }

    public TranslatePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TranslatePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setSaveClickListerer(OnSaveClickListerer l) {
        saveClickListener = l;
    }

    /**
     * Seeds sourceText with the same text so the initial content counts as unchanged. It then
     * builds the views and starts the page statistics that onClose ends.
     */
    public void setData(Bitmap bkBitmap, String originalText) {
        backgroundBitmap = bkBitmap;
        this.originalText = originalText;
        sourceText = originalText;
        buildLayout();
        ThirdStatistics.onPageStart(context, "翻译首页");
        return;
    }

    private void buildLayout() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundLayout = new RelativeLayout(getContext());
        // The bitmap is copied into a new mutable ARGB_8888 bitmap for the background. A null or
        // recycled bitmap falls back to the puzzle_bg resource.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            Bitmap b = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            backgroundLayout.setBackgroundDrawable(Utils.toDrawable(b));
        } else {
            backgroundLayout.setBackgroundResource(R.drawable.puzzle_bg);
        }
        addView(backgroundLayout, lp);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(90));
        topBarLayout = new RelativeLayout(getContext());
        // Ids 1, 2, 3 and 6 are the anchors that the BELOW and RIGHT_OF rules below refer to, so
        // changing one means updating every rule that names it.
        topBarLayout.setId(1);
        BitmapDrawable bkDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
        // Repeats the top bar bitmap horizontally so it fills any screen width.
        bkDrawable.setTileModeX(Shader.TileMode.REPEAT);
        topBarLayout.setBackgroundDrawable(bkDrawable);
        topBarLayout.setLayoutParams(lp);
        backgroundLayout.addView(topBarLayout);

        backButton = new ImageViewX(getContext());
        backButton.setImageResource(R.drawable.puzzles_cancel_btn);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.topMargin = ShareData.toPixel(3);
        backButton.setLayoutParams(lp);
        topBarLayout.addView(backButton);
        backButton.setOnClickListener(clickListener);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(getContext());
        textView.setTextSize(17);
        textView.setTextColor(0xffffffff);
        textView.setText("翻译");
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(lp);
        topBarLayout.addView(textView);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chooseButton = new ImageButton(getContext());
        chooseButton.setId(101);
        chooseButton.setButtonImage(R.drawable.translate_choose, R.drawable.translate_choose_hover);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chooseButton.setLayoutParams(lp);
        chooseButton.setPadding(Utils.scaleSize(30), Utils.scaleSize(3), 0, Utils.scaleSize(3));
        topBarLayout.addView(chooseButton);
        chooseButton.setOnClickListener(clickListener);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, 1);
        contentLayout = new RelativeLayout(getContext());
        backgroundLayout.addView(contentLayout, lp);
        // Boxes are sized from screen fractions; on a 1080 px wide screen the width is (int)(1080
        // * 0.9197) = 993 px.
        lp = new LayoutParams(
                (int) (ShareData.screenWidth * 0.9197),
                (int) (ShareData.screenHeight * 0.1807)
        );
        lp.topMargin = (int) (ShareData.getScreenHeight() * 0.0304);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inputContainer = new RelativeLayout(getContext());
        inputContainer.setBackgroundResource(R.drawable.translate_textbg);
        inputContainer.setId(2);
        contentLayout.addView(inputContainer, lp);

        // The editor is the box size minus scaleSize(30) in each direction and is centred, leaving
        // half that margin on each side inside the framed background.
        lp = new LayoutParams(
                (int) (ShareData.screenWidth * 0.9197) - Utils.scaleSize(30),
                (int) (ShareData.screenHeight * 0.1807) - Utils.scaleSize(30)
        );
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        inputEdit = new EditText(getContext());
        inputEdit.setText(originalText);
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        inputEdit.setGravity(Gravity.CLIP_VERTICAL);
        inputEdit.setTextColor(0xffffffff);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        inputEdit.requestFocus();
        inputEdit.setCursorVisible(true);
        inputEdit.setPadding(0, 0, 0, 0);
        inputEdit.setEnabled(true);
        // The watcher is added after setText, so the initial text does not trigger it.
        inputEdit.addTextChangedListener(textWatcher);
        inputEdit.setBackgroundResource(R.drawable.translate_edittext_shape);
        inputContainer.addView(inputEdit, lp);

        lp = new RelativeLayout.LayoutParams(
                (int) (ShareData.screenWidth * 0.9197),
                (int) (ShareData.screenHeight * 0.06951)
        );
        lp.addRule(RelativeLayout.BELOW, 2);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        languageLayout = new RelativeLayout(getContext());
        languageLayout.setId(3);
        contentLayout.addView(languageLayout, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        enButton = new ImageView(getContext());
        enButton.setOnClickListener(clickListener);
        enButton.setBackgroundResource(R.drawable.translate_en);
        enButton.setId(6);
        languageLayout.addView(enButton, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(RIGHT_OF, 6);
        lp.leftMargin = (int) (ShareData.screenWidth * 0.06571);
        cnButton = new ImageView(getContext());
        cnButton.setOnClickListener(clickListener);
        cnButton.setBackgroundResource(R.drawable.translate_cn);
        languageLayout.addView(cnButton, lp);


        lp = new RelativeLayout.LayoutParams(
                (int) (ShareData.screenWidth * 0.9197),
                (int) (ShareData.screenHeight * 0.1807)
        );
        lp.addRule(RelativeLayout.BELOW, 3);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        resultLayout = new RelativeLayout(getContext());
        resultLayout.setBackgroundResource(R.drawable.translate_textbg);
        resultLayout.setId(4);
        contentLayout.addView(resultLayout, lp);

        lp = new RelativeLayout.LayoutParams(
                (int) (ShareData.screenWidth * 0.9197) - Utils.scaleSize(30),
                (int) (ShareData.screenHeight * 0.1807) - Utils.scaleSize(30)
        );
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        resultText = new TextView(getContext());
        resultText.setVerticalScrollBarEnabled(true);
        // Lets long results scroll inside the fixed-height box instead of being cut off.
        resultText.setMovementMethod(ScrollingMovementMethod.getInstance());//设置ScrollTool
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        resultText.setTextColor(0xffffffff);
        // The Handler created in this click is bound to the thread running the click, which is the
        // UI thread, so the delayed keyboard hide runs there.
        resultText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 稍后收起软键盘
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        Utils.hideInput(TranslatePage.this.getContext(), TranslatePage.this.getApplicationWindowToken());
                    }
                }, 100);
            }
        });
        resultLayout.addView(resultText, lp);
    }


    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back passes the current editor text, changed or not, to onBack before the activity
            // handles the back press.
            if (view == backButton) {
                if (saveClickListener != null) {
                    saveClickListener.onBack(inputEdit.getText().toString());
                }
                TongJi.trackEvent("首页/模板/文字翻译/返回");
                MainActivity.instance.onBackPressed();
            } else if (view == chooseButton) {
                // Choose hands over the result box text when the last request succeeded, and
                // otherwise the raw input. After a failure hasResult is false, so the input is
                // used rather than the failure message.
                if (hasResult) {
                    currentText = resultText.getText().toString();
                } else {
                    currentText = inputEdit.getText().toString();
                }
                if (saveClickListener != null) {
                    saveClickListener.onChoose(currentText);
                }
                TongJi.trackEvent("首页/模板/文字翻译/选用");
                MainActivity.instance.onBackPressed();
            } else if (view == enButton) {
                TongJi.trackEvent("首页/模板/文字翻译/英");
                enButton.setBackgroundResource(R.drawable.translate_en_hover);
                cnButton.setBackgroundResource(R.drawable.translate_cn);
                String currentInputText = inputEdit.getText().toString();
                if (englishResult == null) {
                    translationRequested = false;
                }
                if (!translationRequested) {
                    requestTranslation(true);
                } else if (!showingEnglish) {
                    if (currentInputText.equals(sourceText) && englishResult != null) {
                        resultText.setText(englishResult);
                        showingEnglish = true;
                    } else {
                        requestTranslation(true);
                    }
                }
            } else if (view == cnButton) {
                TongJi.trackEvent("首页/模板/文字翻译/中");
                cnButton.setBackgroundResource(R.drawable.translate_cn_hover);
                enButton.setBackgroundResource(R.drawable.translate_en);
                String currentInputText = inputEdit.getText().toString();
                if (chineseResult == null) {
                    translationRequested = false;
                }
                if (!translationRequested) {
                    requestTranslation(false);
                } else if (showingEnglish) {
                    if (currentInputText.equals(sourceText) && chineseResult != null) {
                        resultText.setText(chineseResult);
                        showingEnglish = false;
                    } else {
                        requestTranslation(false);
                    }
                }
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // 实时获取输入的内容
            if (editable != null) {
                String currentText = editable.toString();
                if (!currentText.equals(sourceText)) {
                    chineseResult = null;
                    englishResult = null;
                    sourceText = currentText;
                    requestId++;
                    hasResult = false;
                }
            }
        }
    };

    /**
     * Bound to the main looper so worker threads can post replies back to the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Blank or whitespace-only input does nothing, leaving the result box and all flags as they
     * were.
     */
    private void requestTranslation(boolean isEnglish) {
        String inputText = inputEdit.getText().toString();
        if (!inputText.trim().equals("")) {
            translationRequested = true;
            hasResult = false;
            // Pre-increment gives this request the new counter value; any later request or edit
            // changes requestId and makes this id stale.
            final int id = ++requestId;
            resultText.setText("翻译中...");
            // Each request runs on its own thread. Earlier threads are not stopped; only their
            // replies are ignored by the id check.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The text sent is the inputText checked above.
                    String responseText = Utils.translate(inputText, isEnglish);
                    // All field and view updates from the reply happen on the UI thread through
                    // this posted runnable.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Example: request 5 is in flight and the user edits the text, so
                            // requestId becomes 6; the reply tagged 5 returns here and changes
                            // nothing.
                            if (id != requestId) {
                                return;
                            }
                            String text = null;
                            if (responseText != null) {
                                try {
                                    JSONObject json = new JSONObject(responseText);
                                    if (json.has("trans_result")) {
                                        JSONArray array = json.getJSONArray("trans_result");
                                        // Every entry with a "dst" is kept, one per line. With
                                        // entries "a" and "b", the result shows "a" and "b" on two
                                        // lines.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject item = array.getJSONObject(i);
                                            if (item.has("dst")) {
                                                text = text == null ? item.getString("dst") : text + "\n" + item.getString("dst");
                                            }
                                        }
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                            if (text != null) {
                                resultText.setText(text);
                                if (isEnglish) {
                                    englishResult = text;
                                } else {
                                    chineseResult = text;
                                }
                                hasResult = true;
                            } else {
                                // The cache for this language stays unset, so the next tap on the
                                // same button requests again.
                                resultText.setText("翻译失败,请检查网络!");
                                hasResult = false;
                            }
                            // Follows the requested language even when the reply failed.
                            showingEnglish = isEnglish;
                        }
                    }, 1);
                }
            });
            thread.start();
        }
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Ends the page statistics begun in setData, using the same page name.
        ThirdStatistics.onPageEnd(context, "翻译首页");
    }

    /**
     * This and every activity hook below do nothing and return false.
     */
    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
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
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Receives text as the page closes: onBack gets the editor text, and onChoose gets the result
     * or the input, as chosen by hasResult.
     */
    public interface OnSaveClickListerer {
        void onBack(String text);

        void onChoose(String text);
    }

}

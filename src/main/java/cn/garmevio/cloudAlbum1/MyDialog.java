package cn.garmevio.cloudAlbum1;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.utils.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * The cloud album's two-button dialog, built from the page's resource map: a message, an optional
 * second line, an optional name field, and a left (cancel) and right (confirm) button. A button
 * whose text is null is hidden.
 */
public class MyDialog {

    /** Every method is optional: pages override the ones they need. */
    public interface DialogCallBack {
        default void onCancel() {
        }

        /** The right button; text is the name typed, or the last name confirmed in a name dialog. */
        default void onConfirm(String text) {
        }

        default void onConfirm() {
        }

        /** The dialog has closed, whichever way. */
        default void onDismiss(String text) {
        }
    }

    private static String lastInput;

    private final Context context;
    private final Dialog dialog;
    private final DialogCallBack callBack;
    private final TextView contentText, contentText2, leftButton, rightButton;
    private final EditText editText;
    private List<String> names;
    private String originalName;

    public MyDialog(Context context, int style, Map<String, Integer> ids, CloudAlbumConfig1 config, DialogCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        dialog = new Dialog(context, style);
        dialog.setContentView(ids.get(config.dialogLayout));
        contentText = (TextView) dialog.findViewById(ids.get(config.dialogView1));
        contentText2 = (TextView) dialog.findViewById(ids.get(config.dialogView2));
        editText = (EditText) dialog.findViewById(ids.get(config.dialogView3));
        leftButton = (TextView) dialog.findViewById(ids.get(config.dialogView4));
        rightButton = (TextView) dialog.findViewById(ids.get(config.dialogView5));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (MyDialog.this.callBack != null) {
                    MyDialog.this.callBack.onCancel();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (MyDialog.this.callBack != null) {
                    MyDialog.this.callBack.onDismiss(editText.getVisibility() == View.VISIBLE ? editText.getText().toString() : lastInput);
                }
            }
        });
    }

    /**
     * A name dialog when name is not null: the field starts with it, and a name already in names
     * (other than the starting one) or an empty one is refused.
     */
    public void setContent(String left, String right, String content, String name, List<String> names) {
        setTexts(left, right, content, null, names);
        if (name != null) {
            originalName = name;
            editText.setVisibility(View.VISIBLE);
            editText.setText(name);
            editText.setSelection(name.length());
        }
    }

    public void setTexts(String left, String right, String content, String content2, List<String> names) {
        this.names = names;
        setText(leftButton, left);
        setText(rightButton, right);
        setText(contentText, content);
        setText(contentText2, content2);
        editText.setVisibility(View.GONE);
    }

    private static void setText(TextView view, String text) {
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    public void show() {
        dialog.show();
    }

    private void cancel() {
        dialog.cancel();
    }

    private void confirm() {
        String text = lastInput;
        if (editText.getVisibility() == View.VISIBLE) {
            text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToast(context, "名称不能为空");
                return;
            }
            if (names != null && names.contains(text) && !text.equals(originalName)) {
                ToastUtils.showToast(context, "相册名已存在");
                return;
            }
            lastInput = text;
        }
        if (callBack != null) {
            callBack.onConfirm(text);
            callBack.onConfirm();
        }
        dialog.dismiss();
    }
}

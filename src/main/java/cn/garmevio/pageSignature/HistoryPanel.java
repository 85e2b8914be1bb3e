package cn.garmevio.pageSignature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The row of saved signatures (PocoJane/appdata/signature/history/, newest first, at most five).
 * A tap uses that signature and closes the page; a long press selects it and shows its delete
 * button.
 */
public class HistoryPanel extends LinearLayout
{
    static final int SLOTS = 5;
    private final SignaturePage signaturePage;
    private final ArrayList<String> filePaths = new ArrayList<>();
    private final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private int selectedIndex = -1;

    public HistoryPanel(Context context, SignaturePage page)
    {
        super(context);
        signaturePage = page;
        setOrientation(HORIZONTAL);
        int size = Utils.scaleSize(150);
        for (int i = 0; i < SLOTS; i++) {
            FrameLayout slot = new FrameLayout(context);
            slot.setTag(i);
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            slot.addView(img, new FrameLayout.LayoutParams(size, size));
            ImageButton delete = new ImageButton(context, R.drawable.delete, R.drawable.deletehover);
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(deleteListener);
            slot.addView(delete, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            slot.setOnClickListener(slotClickListener);
            slot.setOnLongClickListener(slotLongClickListener);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = Utils.scaleSize(10);
            addView(slot, lp);
        }
        refresh();
    }

    private static File historyDir()
    {
        return new File(Utils.getStoragePath() + "/PocoJane/appdata/signature/history/");
    }

    public boolean hasHistory()
    {
        return !filePaths.isEmpty();
    }

    /** Reloads the saved signatures from the history folder and redraws the slots. */
    public void refresh()
    {
        releaseImages();
        filePaths.clear();
        bitmaps.clear();
        File[] files = historyDir().listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File f : files) {
                if (filePaths.size() >= SLOTS) {
                    break;
                }
                if (f.isFile()) {
                    filePaths.add(f.getPath());
                    bitmaps.add(null);
                }
            }
        }
        selectedIndex = -1;
        showSlots();
    }

    /** Recycles the thumbnails; the slots load them again when they are shown. */
    public void releaseImages()
    {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) ((FrameLayout) getChildAt(i)).getChildAt(0)).setImageBitmap(null);
        }
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap b = bitmaps.get(i);
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
            bitmaps.set(i, null);
        }
    }

    /** Clears the selection and hides the delete buttons. */
    public void resetState()
    {
        selectedIndex = -1;
        showSlots();
    }

    private void showSlots()
    {
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayout slot = (FrameLayout) getChildAt(i);
            ImageView img = (ImageView) slot.getChildAt(0);
            slot.getChildAt(1).setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
            if (i < filePaths.size()) {
                Bitmap b = bitmaps.get(i);
                if (b == null || b.isRecycled()) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 2;
                    b = BitmapFactory.decodeFile(filePaths.get(i), opt);
                    bitmaps.set(i, b);
                }
                img.setBackgroundColor(0x66FFFFFF);
                img.setImageBitmap(i == selectedIndex && b != null ? filter.applyColorMask(b, 0x33000000) : b);
                slot.setVisibility(View.VISIBLE);
            } else {
                img.setBackgroundColor(Color.TRANSPARENT);
                img.setImageBitmap(null);
                slot.setVisibility(View.GONE);
            }
        }
    }

    private final OnClickListener slotClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int index = (Integer) v.getTag();
            if (selectedIndex != -1) {
                resetState();
            } else if (index < filePaths.size()) {
                signaturePage.notifyFinished(filePaths.get(index));
                signaturePage.release();
                MainActivity.instance.onBackPressed();
            }
        }
    };

    private final OnLongClickListener slotLongClickListener = new OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            int index = (Integer) v.getTag();
            if (index < filePaths.size()) {
                selectedIndex = index;
                showSlots();
            }
            return true;
        }
    };

    private final OnClickListener deleteListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int index = (Integer) ((View) v.getParent()).getTag();
            if (index < filePaths.size()) {
                new File(filePaths.remove(index)).delete();
                Bitmap b = bitmaps.remove(index);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            selectedIndex = -1;
            showSlots();
        }
    };
}

/*
 * Shows the saved drafts as a two-column grid and lets the user reopen, copy, delete or clear
 * them. The constructor builds the top bar and the RecyclerView, then calls loadDrafts and
 * refresh. loadDrafts turns each entry of DraftBoxData.saveDataList into a cloned TemplatePreview
 * that carries a Draft, and refresh hands the matching ThumbInfo list to the adapter. Item events
 * arrive through thumbListener. Copy, delete and clear keep previews, thumbInfos, the adapter and
 * Configure.config.draftCount in step and then update the title. Template resources still marked
 * for download are fetched on a worker thread while a spinner shows. handleBack slides the page
 * out and calls onBackPressed again once the slide has ended.
 */
package cn.garmevio.pageDraftList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.Draft;
import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.DraftBox.DraftBoxData.DraftData;
import cn.garmevio.DraftBox.DraftBoxData.ImgsData;
import cn.garmevio.DraftBox.DraftBoxData.SaveDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pageModelList.FrameViewPage2;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.pageModelList.MultipleItemAdapter;
import cn.garmevio.pageModelList.OpenCloseListener;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pagePhotoPicker.ImageStore.ImageInfo;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.LongTemplateDraftData;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.SDCardUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.recyclerviewX.refreshlayout.TwinklingRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A page the host drives through IPage. Most activity hooks return false and do nothing. The real
 * exit logic is in handleBack and slideView.
 */
public class DraftListPage2 extends RelativeLayout implements IPage {
    /**
     * Style parsed from a tapped draft when mode is not 0. It is handed to listener at once, and
     * slideView hands it over again after the slide-out animation ends.
     */
    private StyleBean pendingStyle;
    /**
     * Draft tapped in mode 0. Its draft name becomes DraftBoxData.currentDraftId when an edited
     * draft is reopened.
     */
    private TemplatePreview selectedPreview;
    /**
     * Spinner shown by downloadTemplates. It is dismissed only on the UI thread, through handler,
     * and only while the main activity is not finishing.
     */
    private ProgressDialog progressDialog;
    private Drawable backgroundDrawable = null;
    private RecyclerView recyclerView;
    /**
     * 0 reopens the tapped draft in the editor. Any other value parses its style and passes it to
     * the caller's listener. The value is also given to the adapter.
     */
    private int mode = 0;
    /**
     * Only read when mode is not 0. When true, a confirmation dialog must be accepted before the
     * tapped draft's style replaces the current work.
     */
    private boolean isEditing = false;
    /**
     * Created on the constructing thread. It posts the spinner dismissal back from the download
     * thread and delays the onPageOpen callback.
     */
    private Handler handler = new Handler();
    /**
     * Cloned previews in display order, newest save first. Each one's draft field links it to its
     * folder in the DraftBox directory.
     */
    private List<TemplatePreview> previews = new ArrayList<>();
    /**
     * Not read or written anywhere in this class.
     */
    private List<List<TemplatePreview>> previewGroups = new ArrayList<>();
    /**
     * Saves whose template preview could not be found or has no resource list. loadDrafts refills
     * it on each call.
     */
    private ArrayList<DraftBoxData.SaveDatas> brokenDatas = new ArrayList<>();
    /**
     * The original stored previews (not the clones) whose needDown flag was set when loadDrafts
     * ran. The worker thread in downloadTemplates reads this same list.
     */
    private List<TemplatePreview> previewsToDownload = new ArrayList<>();
    private MultipleItemAdapter adapter;
    private RelativeLayout.LayoutParams layoutParams = null;
    private RelativeLayout topBar = null;
    private RelativeLayout contentContainer = null;
    private ImageButton backButton = null;
    private TextView titleView = null;
    private ImageButton clearButton = null;
    /**
     * Handles both the back button and the clear button, telling them apart by reference.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blocks repeated taps on the same view for 1500 ms. The delayed Runnable makes the
            // view clickable again.
            v.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (v != null) {
                        v.setClickable(true);
                    }
                }
            }, 1500);
            if (v == backButton) {
                MainActivity.instance.onBackPressed();
            } else if (v == clearButton) {
                // With no drafts listed, tapping clear does nothing. Otherwise a confirmation
                // dialog is built over a screenshot of the current screen.
                if (previews != null && previews.size() > 0) {
                    Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
                    CustomDialog dialog = new CustomDialog(context, bmp, "是否清空草稿箱？", "取消", "清空", new CustomDialog.Listener() {
                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            // All draft flags are reset first. The loop then sets the flag again
                            // only for the draft that is currently being edited.
                            TemplatePreviewUtils.clearDraftFlags();
                            boolean updateData = false;
                            // Entries without a Draft are skipped. The draft open in the editor
                            // (currentDraftId) is never deleted here; the user sees a notice for
                            // it instead.
                            for (TemplatePreview preview : previews) {
                                if (preview.draft == null) {
                                    continue;
                                }
                                if (!preview.draft.name.equals(DraftBoxData.currentDraftId)) {
                                    // The draft folder is the SD path, then the DraftBox
                                    // directory, then the draft name, with a trailing separator.
                                    DraftBoxUtils.deleteDraft(preview.draft.name, FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + preview.draft.name + File.separator);
                                    preview.setIsDraft(false);
                                    // A theme of 7 selects which table the lookup searches. The
                                    // stored copy's flag is cleared and saved so other template
                                    // lists stop marking it as a draft.
                                    TemplatePreview prevForUpdate = TemplatePreviewUtils.findPreviewByTrackingId(preview.getTheme().intValue() == 7, preview.getFile_tracking_id());
                                    if (prevForUpdate != null) {
                                        prevForUpdate.setIsDraft(false);
                                        TemplatePreviewUtils.saveTemplatePreviewWithResources(prevForUpdate);
                                        TemplatePreviewDatas.setDraft(preview, false);
                                    }
                                    updateData = true;
                                } else {
                                    // One notice dialog is added for each occurrence of the
                                    // current draft in previews, and its template's draft flag is
                                    // restored.
                                    Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
                                    CustomDialog dialog1 = new CustomDialog(context, bmp, "正在编辑的稿件不能删除", null, "确定", null);
                                    MainActivity.instance.showOverlayPage(dialog1);
                                    preview.setIsDraft(true);
                                    TemplatePreview prevForUpdate = TemplatePreviewUtils.findPreviewByTrackingId(preview.getTheme().intValue() == 7, preview.getFile_tracking_id());
                                    if (prevForUpdate!=null){
                                        prevForUpdate.setIsDraft(true);
                                        TemplatePreviewUtils.saveTemplatePreviewWithResources(prevForUpdate);
                                    }
                                }
                            }
                            // Lists are rebuilt only if at least one draft was deleted. loadDrafts
                            // rereads the saveDatas field, and refresh rebinds the adapter and
                            // title.
                            if (updateData) {
                                loadDrafts(saveDatas);
                                refresh();
                            }
                        }
                    });
                    MainActivity.instance.showOverlayPage(dialog);
                }
            }
        }
    };
    /**
     * One ThumbInfo per preview, each holding it in data. This list is what the adapter receives,
     * and copy and delete search it to locate items.
     */
    private ArrayList<ThumbInfo> thumbInfos = new ArrayList<>();
    /**
     * Replaced by a scaled 18 px in initRecyclerView. initBackButton runs earlier, so the back
     * button's left margin is the raw value 18.
     */
    private int sideMargin = 18;
    /**
     * Replaced in initRecyclerView by half of the screen width minus a scaled 702. For example, a
     * 1080-px screen where 702 scales to 1000 gives (1080 − 1000) / 2 = 40.
     */
    private int spacing = 702;
    /**
     * Passed to the adapter. It receives copy, preview tap and delete events for each draft
     * thumbnail; favourite is ignored.
     */
    private ThumbItem.Listener thumbListener = new ThumbItem.Listener() {
        @Override
        public void onFavourite(TemplatePreview data) {

        }

        @Override
        public void onCopy(TemplatePreview data) {
            // Copying is refused with a toast unless SDCardUtils reports more available space than
            // Constant.maxImageCount.
            if (SDCardUtils.getAvailableSize() > Constant.maxImageCount) {
                DraftData draftData = null;
                SaveDatas saveDatas = null;
                // Edited drafts are backed by SaveDatas and cloned as a whole. Other drafts are
                // DraftData, copied to a new folder.
                if (data.draft.edited == true) {
                    saveDatas = DraftBoxUtils.cloneSaveDatas(data.draft.name);
                } else {
                    draftData = DraftBoxUtils.copyDraftToNewFolder(data.draft.name);
                }
                // Looks for the thumbnail whose data is the tapped preview, either directly or
                // wrapped in a StyleBean. Only the first match gets a copy.
                for (int i = 0; i < thumbInfos.size(); i++) {
                    ThumbInfo thumbInfo = thumbInfos.get(i);
                    if (thumbInfo.data != null && data.equals(fromItem(thumbInfo.data))) {
                        // The clone gets a fresh Draft built from the new copy, so it points at
                        // its own folder and not at the source draft's.
                        TemplatePreview previewForSave = (TemplatePreview) data.clone();
                        if (data.draft.edited == true) {
                            previewForSave.draft = toDraft(saveDatas);
                            // The thumbnail key comes from the save's title for edited drafts and
                            // from the draft id otherwise, the same as in loadDrafts.
                            previewForSave.setThumb_120(saveDatas.title);
                        } else {
                            previewForSave.draft = toDraft(draftData);
                            previewForSave.setThumb_120(draftData.id);
                        }
                        previewForSave.setNeedDown(false);
                        ThumbInfo info = new ThumbInfo();
                        info.data = previewForSave;
                        info.height = previewForSave.getHeight();
                        // The copy goes to the front of thumbInfos and the adapter but is appended
                        // to previews. The two lists differ in order until the next loadDrafts.
                        thumbInfos.add(0, info);
                        previews.add(previewForSave);
                        adapter.insertItem(0, info);
                        // The count is raised by one and never ends up below 1. It is persisted so
                        // the title number survives a restart.
                        Configure.config.draftCount = Configure.config.draftCount + 1;
                        if (Configure.config.draftCount < 1) {
                            Configure.config.draftCount = 1;
                        }
                        updateTitle();
                        Configure.saveConfig(context);
                        break;
                    }
                }
                // Scrolls to the top, where the new copy was inserted.
                recyclerView.smoothScrollToPosition(0);
            } else {
                Toast.makeText(getContext(), "你的手机内存不足，请清理内存后再复制!", Toast.LENGTH_SHORT).show();
            }
        }

        // Unwraps a thumbnail's data, which may be a TemplatePreview or a StyleBean holding one.
        // Any other type yields null, which never equals the tapped preview.
        private TemplatePreview fromItem(Object obj) {
            if (obj instanceof TemplatePreview) {
                return (TemplatePreview) obj;
            } else if (obj instanceof StyleBean) {
                return ((StyleBean) obj).templatePreview;
            } else {
                return null;
            }

        }

        @Override
        public void onPreviewClick(TemplatePreview data, StyleBean styleBean) {
            // A null preview is ignored entirely, including the tracking event at the end.
            if (data != null) {
                data.setDownedSuccess(false);
                // Mode 0 reopens the draft in the editor. Edited drafts are rebuilt from their
                // SaveDatas; other drafts go through openTemplate.
                if (mode == 0) {
                    selectedPreview = data;
                    if(selectedPreview.draft!=null&&selectedPreview.draft.edited) {
                        // If the load returns null or the save is not marked modified, the tap
                        // does nothing.
                        SaveDatas loadDatas = DraftBoxUtils.loadDraftSaveDatas(selectedPreview.draft.name, "");
                        if(loadDatas!=null&&loadDatas.modified) {
                            // Every saved page template becomes a PuzzleData, which is passed to
                            // showPuzzlesPage below.
                            List<PuzzleData> datas = new ArrayList<>();
                            for (int i = 0; i < loadDatas.templates.size(); i++) {
                                datas.add(DraftBoxUtils.toPuzzleData(getContext(),loadDatas.templates.get(i)));
                            }

                            ArrayList<RotationImg> rotationList = new ArrayList<RotationImg>();
                            // Only the first page's images with a non-empty pic are gathered. They
                            // feed the image list handed to page 5.
                            if(datas.size()>0&&datas.get(0).mRotationImg!=null) {
                                for (int j = 0; j < datas.get(0).mRotationImg.length; j++) {
                                    if(!datas.get(0).mRotationImg[j].pic.equals("")) {
                                        rotationList.add(datas.get(0).mRotationImg[j]);
                                    }
                                }
                            }
                            // One slot per gathered image. A slot stays null if its file cannot be
                            // found or restored.
                            ImageInfo[] imageinfoArr = new ImageInfo[rotationList.size()];
                            int k = 0;
                            if(rotationList.size()>0) {
                                RotationImg[] images = new RotationImg[rotationList.size()];
                                // Each image must exist, or be recoverable by swapping its
                                // extension, before the editor opens. The loop uses the same rules
                                // as openTemplate.
                                for(k=0; k<images.length; k++) {
                                    if(new File(rotationList.get(k).pic).exists()) {
                                        imageinfoArr[k] = new ImageInfo();
                                        imageinfoArr[k].path = rotationList.get(k).pic;
                                        imageinfoArr[k].rotation  = Utils.getImageRotation(imageinfoArr[k].path);
                                        imageinfoArr[k].rotation  = 0;
                                    }else{
                                        if(rotationList.get(k).pic.equals("")) {
                                            continue;
                                        }
                                        String originPath = rotationList.get(k).pic;
                                        // For example, a missing "x/1.img" makes the code check
                                        // "x/1.ing". If that exists it is renamed back to
                                        // "x/1.img", and the reverse is tried for ".ing".
                                        if (originPath.endsWith(".img")) {
                                            originPath = originPath.substring(0, originPath.length() - ".img".length()) + ".ing";
                                        } else if (originPath.endsWith(".ing")) {
                                            originPath = originPath.substring(0, originPath.length() - ".ing".length()) + ".img";
                                        }
                                        if (new File(originPath).exists()) {
                                            FileUtils.renameFile(originPath, rotationList.get(k).pic);
                                            if(new File(rotationList.get(k).pic).exists()) {
                                                imageinfoArr[k] = new ImageInfo();
                                                imageinfoArr[k].path = rotationList.get(k).pic;
                                                imageinfoArr[k].rotation  = Utils.getImageRotation(imageinfoArr[k].path);
                                                imageinfoArr[k].rotation  = 0;
                                            }
                                        } else {
                                            // Neither name exists. The user is told the draft will
                                            // be deleted, and the break leaves k below the length,
                                            // so the editor is not opened.
                                            AlertDialog dialog = new AlertDialog(getContext());
                                            dialog.setMessage("图片已不存在,将删除该草稿");
                                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DraftBoxUtils.deleteDraft(data.draft.name,FileUtils.getSDPath()+"PocoJane/appdata/DraftBox"+File.separator+data.draft.name+File.separator);
                                                    // On confirm the draft folder is deleted. saveDatas
                                                    // is reread from the global list before rebuilding,
                                                    // so the grid and count reflect the removal.
                                                    saveDatas = DraftBoxData.saveDataList;
                                                    loadDrafts(saveDatas);
                                                    refresh();
                                                    Configure.config.draftCount = previews.size();
                                                    if (Configure.config.draftCount < 0) {
                                                        Configure.config.draftCount = 0;
                                                    }
                                                    updateTitle();
                                                }
                                            });
                                            dialog.show();
                                            break;
                                        }
                                    }
                                }
                                // Reached only when the loop ran to the end without a missing
                                // image.
                                if(k>= images.length){
                                    //1.解析数据
                                    StyleBean style = ParseJsonUtils.parseStyleJson(getContext(), data);
                                    if (style == null) return;
                                    // The defaults of 8 and 1 apply when the preview has no
                                    // resource entries. Otherwise the first entry's maximum and
                                    // minimum picture counts are used.
                                    int maxPicCount = 8;
                                    int minPicCount = 1;
                                    if (data.getRes_arr() != null && data.getRes_arr().size() > 0) {
                                        maxPicCount = data.getRes_arr().get(0).getMaxPicNum();
                                        minPicCount = data.getRes_arr().get(0).getMinPicNum();
                                    }
                                    if (imageinfoArr != null && imageinfoArr.length >= 0) {
                                        // Arguments for page 5 are stored by position before that
                                        // page id is pushed. Their order must match what page 5
                                        // reads.
                                        MainActivity.instance.savePageParams(5, new Object[]{imageinfoArr, 4, maxPicCount, minPicCount, style, false, null, false, null});
                                        MainActivity.instance.pushPageId(5);
                                    }

                                    // currentDraftId marks this draft as open. Clear and delete
                                    // then refuse to remove it while it is being edited.
                                    DraftBoxData.isSaving = true;
                                    TextTempInfo.hasSignature  = true;
                                    DraftBoxData.currentDraftId = selectedPreview.draft.name;
                                    MainActivity.instance.clearOverlayPages();
                                    // Opens the editor with every restored page together with the
                                    // saved page count, layout type, version, path and lock state.
                                    MainActivity.instance.showPuzzlesPage(datas, loadDatas.pageCount, loadDatas.layoutType, loadDatas.version,loadDatas.path,loadDatas.locked);
                                }
                            }
                        }
                    }else{
                        // Drafts that are not edited are opened from their image list. Passing
                        // false means a missing image deletes the named draft folder.
                        openTemplate(context, selectedPreview, thumbListener, false);
                    }
                } else {
                    // Outside mode 0, only drafts with a name are handled. The tapped draft's
                    // style replaces the caller's current work.
                    if (data != null && data.draft != null && data.draft.name != null) {
                        if (isEditing) {
                            Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
                            CustomDialog dialog = new CustomDialog(context, bmp, "是否放弃编辑当前稿件?", "取消", "确定", new CustomDialog.Listener() {
                                @Override
                                public void onLeftClick() {
                                }

                                @Override
                                public void onRightClick() {
                                    // The parsed style is delivered only when it is non-null and a
                                    // listener exists. A null parse leaves the page unchanged.
                                    StyleBean style = ParseJsonUtils.parseStyleJson(context, data);
                                    if (listener != null && style != null) {
                                        pendingStyle = style;
                                        DraftBoxData.isSaving = true;
                                        if (pendingStyle != null) {
                                            // Cleared so the second handleBack pass does not ask
                                            // reloadListener to reload after a style has been
                                            // chosen.
                                            reloadOnBack = false;
                                            MainActivity.instance.clearOverlayPages();
                                            listener.onPreviewClick(null, pendingStyle);
                                        }
                                    }
                                }
                            });
                            MainActivity.instance.showOverlayPage(dialog);
                        } else {
                            StyleBean style = ParseJsonUtils.parseStyleJson(context, data);
                            if (listener != null && style != null) {
                                pendingStyle = style;
                                DraftBoxData.isSaving = true;
                                reloadOnBack = false;
                                MainActivity.instance.clearOverlayPages();
                                listener.onPreviewClick(null, pendingStyle);
                            }
                        }
                    }
                }
                // The tracking code is turned into a string by concatenation, so a null code is
                // sent as the text "null".
                TongJi.trackSimpleEvent(data.getTracking_code() + "");
            }
        }

        @Override
        public void onDelete(final TemplatePreview data, final ThumbInfo info) {
            // The draft open in the editor cannot be deleted; the user sees a notice dialog
            // instead.
            if (data != null && data.draft != null && data.draft.name != null) {
                if (!data.draft.name.equals(DraftBoxData.currentDraftId)) {
                    Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
                    CustomDialog dialog = new CustomDialog(context, bmp, "是否删除当前模板?", "取消", "确定", new CustomDialog.Listener() {
                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            // Deletion goes ahead only if the thumbnail is still listed and
                            // deleteDraft reports success. Anything else shows a failure toast and
                            // leaves the grid as it is.
                            if (thumbInfos.contains(info) && DraftBoxUtils.deleteDraft(data.draft.name, FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + data.draft.name + File.separator)) {
                                // If two or more saves still refer to this template, its draft
                                // flag is kept so the template stays marked while other drafts use
                                // it.
                                boolean hasUsing = isTheTemplatePreviewInUse(data);
                                if (!hasUsing) {
                                    data.setIsDraft(false);
                                    TemplatePreview prevForUpdate = TemplatePreviewUtils.findPreviewByTrackingId(data.getTheme().intValue() == 7, data.getFile_tracking_id());
                                    if (prevForUpdate != null) {
                                        prevForUpdate.setIsDraft(false);
                                        TemplatePreviewUtils.saveTemplatePreviewWithResources(prevForUpdate);
                                    }
                                }

                                adapter.removeItem(info);
                                // The count drops by one, clamped at 0, and the title follows it.
                                // Unlike copy, the change is not saved to the config here.
                                Configure.config.draftCount = Configure.config.draftCount - 1;
                                if (Configure.config.draftCount < 0) {
                                    Configure.config.draftCount = 0;
                                }
                                updateTitle();
                            } else {
                                Toast.makeText(context, "稿件删除失败！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    MainActivity.instance.showOverlayPage(dialog);
                } else {
                    Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
                    CustomDialog dialog = new CustomDialog(context, bmp, "正在编辑的稿件不能删除", null, "确定", null);
                    MainActivity.instance.showOverlayPage(dialog);
                }
            }
        }
    };
    /**
     * True until the slide-out animation ends. handleBack returns it, so the first back press is
     * consumed and the one issued after the animation lets the host close the page.
     */
    private boolean canGoBack = true;
    /**
     * Set for the duration of the slide-out so a second back press does not start another
     * animation.
     */
    private boolean animating = false;
    private OpenCloseListener openCloseListener;
    /**
     * Asked to reload in the second handleBack pass, unless a style was picked. onClose drops it.
     */
    private ReloadAsynchPicListener reloadListener = null;
    /**
     * Cleared when a style is handed to listener, which suppresses the reload on exit.
     */
    private boolean reloadOnBack = true;
    private Context context;
    private ThumbItem.Listener listener;
    /**
     * Refers to DraftBoxData.saveDataList, the list loadDrafts reads, except after the
     * missing-image dialog reassigns it.
     */
    private ArrayList<DraftBoxData.SaveDatas> saveDatas;

    /**
     * Views must exist before loadDrafts and refresh run, because refresh uses adapter and
     * titleView. downloadTemplates must follow loadDrafts, which fills previewsToDownload.
     */
    public DraftListPage2(Context context, int mode, boolean isEditing, ThumbItem.Listener listener) {
        super(context);
        ThirdStatistics.onPageStart(context, "草稿箱首页");
        this.context = context;
        this.mode = mode;
        this.isEditing = isEditing;
        this.listener = listener;
        saveDatas = DraftBoxData.saveDataList;
        initViews();
        // Slides in from the right edge, moving from screen width to 0 over 300 ms and holding the
        // end position. onPageOpen fires 500 ms after the animation ends.
        TranslateAnimation animation = new TranslateAnimation(Utils.getScreenW(), 0, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (openCloseListener != null) {
                            openCloseListener.onPageOpen();
                        }
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(animation);
        loadDrafts(saveDatas);
        refresh();
        downloadTemplates();
    }

    /**
     * openCloseListener is set right after the main constructor returns. That is before the 300 ms
     * entry animation ends, so onPageOpen still reaches it.
     */
    public DraftListPage2(Context context, int mode, boolean isEditing, ThumbItem.Listener listener, OpenCloseListener openCloseListener) {
        this(context, mode, isEditing, listener);
        this.openCloseListener = openCloseListener;
    }

    /**
     * Pushes the current thumbInfos to the adapter and picks the layout manager from its size. The
     * title is read from Configure.config.draftCount.
     */
    private void refresh() {
        updateTitle();
        adapter.setItems(thumbInfos);
        updateLayoutManager();
    }

    /**
     * Uses a two-column vertical staggered grid when the adapter has items and a plain linear list
     * when it has none.
     */
    private void updateLayoutManager() {
        if (adapter.getThumbInfos() != null && adapter.getThumbInfos().size() != 0) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    /**
     * Shows the count from the config, not the list size. For example, 3 shows the title with " 3"
     * appended, while 0 or less shows the bare title and hides the clear button.
     */
    private void updateTitle() {
        int size = Configure.config.draftCount;
        String text = size <= 0 ? "草稿箱" : "草稿箱 " + size;
        titleView.setText(text);
        clearButton.setVisibility(size <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds previews, brokenDatas and previewsToDownload from scratch. Each save is added at
     * index 0, so saves [A, B, C] are shown as [C, B, A].
     */
    private void loadDrafts(ArrayList<SaveDatas> saveDatas) {
        previews.clear();
        brokenDatas.clear();
        previewsToDownload.clear();
        if (saveDatas != null && saveDatas.size() > 0) {
            for (int i = 0; i < saveDatas.size(); i++) {
                // Modified saves are matched by the jsonID of their first page template. Other
                // saves are matched by the cover of their first DraftData.
                if (saveDatas.get(i).modified) {
                    if (saveDatas.get(i).templates.size() > 0) {
                        String jsonId = saveDatas.get(i).templates.get(0).jsonID;
                        // The stored template preview is marked as a draft and saved, so other
                        // template lists show it as one.
                        TemplatePreview prevForUpdate = TemplatePreviewUtils.findPreviewByTrackingId(false, jsonId);
                        if (prevForUpdate != null) {
                            prevForUpdate.setIsDraft(true);
                            TemplatePreviewUtils.saveTemplatePreviewWithResources(prevForUpdate);
                        }
                        TemplatePreview preview = TemplatePreviewUtils.findDraftPreview(jsonId);
                        if (preview != null && preview.getRes_arr() != null) {
                            // The preview is cloned so that setting draft and thumb_120 does not
                            // change the stored preview. Download need is read from the original.
                            TemplatePreview templatePreview = (TemplatePreview) preview.clone();
                            if (preview.getNeedDown() != null && preview.getNeedDown()) {
                                previewsToDownload.add(preview);
                            }
                            templatePreview.draft = toDraft(saveDatas.get(i));
                            // The thumbnail key is the save's title here and the draft id in the
                            // other branch.
                            templatePreview.setThumb_120(saveDatas.get(i).title);
                            previews.add(0, templatePreview);
                        } else {
                            // No usable preview exists, so the save is recorded as broken and gets
                            // no thumbnail.
                            brokenDatas.add(saveDatas.get(i));
                        }
                    }
                } else {
                    if (saveDatas.get(i).drafts.size() > 0) {
                        DraftData draftData = saveDatas.get(i).drafts.get(0);
                        if (draftData != null) {
                            String tid = draftData.cover;
                            TemplatePreview prevForUpdate = TemplatePreviewUtils.findPreviewByTrackingId(false, tid);
                            if (prevForUpdate != null) {
                                prevForUpdate.setIsDraft(true);
                                TemplatePreviewUtils.saveTemplatePreviewWithResources(prevForUpdate);
                            }
                            TemplatePreview preview = TemplatePreviewUtils.findDraftPreview(tid);
                            if (preview != null && preview.getRes_arr() != null) {
                                TemplatePreview templatePreview = (TemplatePreview) preview.clone();
                                if (preview.getNeedDown() != null && preview.getNeedDown()) {
                                    previewsToDownload.add(preview);
                                }
                                templatePreview.draft = toDraft(draftData);
                                templatePreview.setThumb_120(draftData.id);
                                previews.add(0, templatePreview);
                            } else {
                                brokenDatas.add(saveDatas.get(i));
                            }
                        }
                    }
                }
            }

            // The first (newest) entry shows the draft tip.
            if (previews.size() > 0 && previews.get(0).draft != null) {
                previews.get(0).draft.showTip = true;
            }
            // Only reached when at least one save exists.
            Configure.setFirstRunSqlite(false);
        }

        // One ThumbInfo is created per preview, in the same order. The config count is rewritten
        // and saved only when it differs from the list size.
        thumbInfos.clear();
        int size = previews.size();
        if (Configure.config.draftCount != size) {
            Configure.config.draftCount = size;
            Configure.saveConfig(context);
        }
        for (TemplatePreview template : previews) {
            ThumbInfo info = new ThumbInfo();
            thumbInfos.add(info);
            info.data = template;
        }
    }

    /**
     * Does nothing when no preview needs downloading. Otherwise it replaces any previous spinner
     * and downloads in order on a new thread.
     */
    private void downloadTemplates() {
        if (previewsToDownload != null && previewsToDownload.size() > 0) {
            if (progressDialog != null && MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            progressDialog = ProgressDialog.show(context, "", "正在加载模板...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (TemplatePreview preview : previewsToDownload) {
                        // needDown is checked again before each download. A success for the theme
                        // last shown in ModelListPage marks that list for refresh.
                        if (preview.getNeedDown() && StyleResDownLoad.downloadStyle(context, preview)) {
                            if (ModelListPage.lastThemeIndex == preview.getTheme()) {
                                ModelListPage.refreshPending = true;
                                // Per-orientation update flags are set only for page id 0 and
                                // themes below 7. A theme of 7 would be out of range for these
                                // arrays if they hold 7 entries.
                                if (TemplatePreviewDatas.getPageId(preview) == 0 && preview.getTheme() < 7) {
                                    if (preview.isVetical()) {
                                        TemplatePreviewDatas.themeUpdateVertical[preview.getTheme()] = true;
                                    } else {
                                        TemplatePreviewDatas.themeUpdateHorizontal[preview.getTheme()] = true;
                                    }
                                }
                            }
                        }
                    }

                    // The dismissal is posted to the UI thread through handler, because dialogs
                    // must not be touched from the worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void initViews() {
        // onClose clears this background again.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(Utils.getBackgroundBitmap(context));
        setBackgroundDrawable(bitmapDrawable);

        // The bar is 90 scaled pixels high.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(90));
        topBar = new RelativeLayout(context);
        //top bar drawable
        Bitmap cache = BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill);
        // The top-bar bitmap repeats horizontally, so it fills any width.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), cache);
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        topBar.setBackgroundDrawable(drawable);
        // A fixed id, so the content container can be placed BELOW the bar.
        topBar.setId(0x1100);
        addView(topBar, layoutParams);

        //top bar buttons and title
        initBackButton();
        initTitle();
        initClearButton();

        //content
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The content fills what remains under the bar. The RecyclerView is added to it last,
        // because initRecyclerView needs contentContainer.
        layoutParams.addRule(RelativeLayout.BELOW, 0x1100);
        contentContainer = new RelativeLayout(context);
        addView(contentContainer, layoutParams);

        initRecyclerView();
    }

    /**
     * Adds the back arrow at the left of the bar, centred vertically, and routes taps to
     * clickListener.
     */
    private void initBackButton() {
        backButton = new ImageButton(context);
        backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        backButton.setOnClickListener(clickListener);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = sideMargin;
        topBar.addView(backButton, layoutParams);
    }

    /**
     * Adds a centred white 17 sp title. updateTitle later rewrites its text with the draft count.
     */
    private void initTitle() {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(context);
        titleView.setText("草稿箱");
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        topBar.addView(titleView, layoutParams);
    }

    private void initClearButton() {
        // The clear button is 64 scaled pixels square, with a 28-pixel right margin, centred
        // vertically on the right. updateTitle hides it when the count is 0 or less.
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(64), Utils.getRealPixel(64));
        layoutParams.rightMargin = Utils.getRealPixel(28);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButton = new ImageButton(context, R.drawable.clear_icon, R.drawable.clear_icon_hover);
        clearButton.setOnClickListener(clickListener);
        topBar.addView(clearButton, layoutParams);
    }

    private void initRecyclerView() {
        sideMargin = Utils.getRealPixel(18);
        // Example: a 1080-px screen where 702 scales to 1000 gives spacing (1080 − 1000) / 2 = 40.
        spacing = (Utils.getScreenW() - Utils.getRealPixel(702)) / 2;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        LinearLayout recyclerViewParent = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.template_list, null);
        contentContainer.addView(recyclerViewParent, layoutParams);

        TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) recyclerViewParent.findViewById(R.id.refresh);
        // Pure scroll mode turns off refresh and load-more and keeps only the overscroll bounce.
        refreshLayout.setPureScrollModeOn(true);

        recyclerView = (RecyclerView) recyclerViewParent.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // Horizontal padding is sideMargin minus spacing on each side. With a scaled margin of 27
        // and spacing 40, it is −13 px.
        recyclerView.setPadding(sideMargin - spacing, 0, sideMargin - spacing, 0);
        recyclerView.addItemDecoration(new FrameViewPage2.SpacesItemDecoration(spacing));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is built with two columns, the page mode and thumbListener, so item events
        // come back to this page.
        adapter = new MultipleItemAdapter(context, 2, mode, null, thumbListener);
        adapter.setCallBack(new MultipleItemAdapter.CallBack() {
            @Override
            public void onEmpty() {
                updateLayoutManager();
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns null when imgs is null. Otherwise it copies each picture name and rotation.
     * Integer.parseInt throws NumberFormatException for a non-numeric rotation.
     */
    public static Draft toDraft(DraftData draftData) {
        ArrayList<ImgsData> list = draftData.imgs;
        Draft draft = null;
        if (list != null) {
            draft = new Draft();
            int size = list.size();
            RotationImg[] images = new RotationImg[size];
            for (int i = 0; i < size; i++) {
                ImgsData imgsData = list.get(i);
                images[i] = new RotationImg();
                images[i].pic = imgsData.picName;
                images[i].rotation = Integer.parseInt(imgsData.rotation);
            }
            draft.images = images;
            // The draft name is taken from the author field. The folder path is built from it
            // under the root path.
            draft.name = draftData.author;
            draft.path = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + draft.name + File.separator;
        }
        return draft;
    }

    /**
     * Edited drafts keep no image list here. The name is the save id, and edited is set so taps
     * reload the full SaveDatas.
     */
    public static Draft toDraft(SaveDatas saveData) {
        Draft draft = new Draft();
        draft.name = saveData.id;
        draft.path = FileUtils.getRootPath() + "PocoJane/appdata/DraftBox" + File.separator + draft.name + File.separator;
        draft.edited = true;
        return draft;
    }

    /**
     * preview.draft.images must be non-null, because it is read before the later null check. A
     * null or "null" picture name becomes an empty string and is skipped.
     */
    public static void openTemplate(Context context, final TemplatePreview preview, ThumbItem.Listener listener, final boolean isTempDraft) {
        if (preview == null || preview.draft == null) return;
        for (int i = 0; i < preview.draft.images.length; i++) {
            if (preview.draft.images[i].pic == null || preview.draft.images[i].pic.toLowerCase().trim().equals("null")) {
                preview.draft.images[i].pic = "";
            }
        }
        RotationImg[] pics = preview.draft.images;
        // One slot per image. Empty names and files that cannot be restored leave their slot null.
        ImageInfo[] imageinfoArr = new ImageInfo[pics.length];
        if (pics != null) {
            RotationImg[] images = new RotationImg[pics.length];
            int k;
            for (k = 0; k < images.length; k++) {
                if (new File(pics[k].pic).exists()) {
                    imageinfoArr[k] = new ImageInfo();
                    imageinfoArr[k].path = pics[k].pic;
                    imageinfoArr[k].rotation = Utils.getImageRotation(imageinfoArr[k].path);
                    imageinfoArr[k].rotation  = 0;
                } else {
                    if (pics[k].pic.equals("")) {
                        continue;
                    }
                    String originPath = pics[k].pic;
                    if (originPath.endsWith(".img")) {
                        originPath = originPath.substring(0, originPath.length() - ".img".length()) + ".ing";
                    } else if (originPath.endsWith(".ing")) {
                        originPath = originPath.substring(0, originPath.length() - ".ing".length()) + ".img";
                    }
                    // The file is restored by swapping .img and .ing and renaming back, as in the
                    // edited-draft path.
                    if (new File(originPath).exists()) {
                        FileUtils.renameFile(originPath, pics[k].pic);
                        if (new File(pics[k].pic).exists()) {
                            imageinfoArr[k] = new ImageInfo();
                            imageinfoArr[k].path = pics[k].pic;
                            imageinfoArr[k].rotation = Utils.getImageRotation(imageinfoArr[k].path);
                            imageinfoArr[k].rotation  = 0;
                        }
                    } else {
                        AlertDialog dialog = new AlertDialog(context);
                        dialog.setMessage("图片已不存在,将删除该草稿");
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A temporary draft lives in the fixed tempDraft folder. Any other
                                // draft is deleted by name from its own folder.
                                if (isTempDraft) {
                                    FileUtils.deleteFolder(FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft");
                                } else {
                                    DraftBoxUtils.deleteDraft(preview.draft.name, FileUtils.getSDPath() + "PocoJane/appdata/DraftBox" + File.separator + preview.draft.name + File.separator);
                                }
                            }
                        });
                        dialog.show();
                        break;
                    }
                }
            }

            // Reached only when every image was found or skipped as empty.
            if (k >= images.length) {
                //1.解析数据
                StyleBean style = ParseJsonUtils.parseStyleJson(context, preview);
                if (style == null) return;
                int maxPicCount = 8;
                int minPicCount = 1;
                if (preview.getRes_arr() != null && preview.getRes_arr().size() > 0) {
                    maxPicCount = preview.getRes_arr().get(0).getMaxPicNum();
                    minPicCount = preview.getRes_arr().get(0).getMinPicNum();
                }
                if (imageinfoArr != null && imageinfoArr.length >= 0) {
                    MainActivity.instance.savePageParams(5, new Object[]{imageinfoArr, 4, maxPicCount, minPicCount, style, false, null, false, null});
                    MainActivity.instance.pushPageId(5);
                }

                // Temporary drafts leave DraftBoxData.isSaving unchanged.
                if (!isTempDraft) {
                    DraftBoxData.isSaving = true;
                }

                MainActivity.instance.clearOverlayPages();
                // Opens the editor with the original picture array, which includes the empty
                // names, together with the parsed style.
                MainActivity.instance.showPuzzlesPageWithImages(pics, style, false,isTempDraft);
            }
        }
    }

    //当前模板是否在草箱里被使用中
    private boolean isTheTemplatePreviewInUse(TemplatePreview preview) {
        // Counts saves of the same kind (edited or not) whose first template or draft refers to
        // this preview's tracking id.
        int count = 0;
        if (saveDatas != null && saveDatas.size() > 0) {
            if (preview.draft.edited == true) {
                for (int i = 0; i < saveDatas.size(); i++) {
                    if (saveDatas.get(i).templates.size() > 0) {
                        LongTemplateDraftData template = saveDatas.get(i).templates.get(0);
                        if (template != null && preview.getFile_tracking_id().equals(template.jsonID)) {
                            count++;
                        }
                    }
                }
            } else {
                for (int i = 0; i < saveDatas.size(); i++) {
                    if (saveDatas.get(i).drafts.size() > 0) {
                        DraftData draftData = saveDatas.get(i).drafts.get(0);
                        if (draftData != null && preview.getFile_tracking_id().equals(draftData.cover)) {
                            count++;
                        }
                    }
                }
            }
        }

        // At two or more, another save still uses the template. For example, two drafts made from
        // one template give 2, so it stays flagged after one of them is deleted.
        return count >= 2;
    }

    /**
     * Releases the background, drops the reload listener, ends the statistics page and hands this
     * view to the leak watcher.
     */
    @Override
    public void onClose() {
        setBackgroundDrawable(null);
        recycleBackground();
        if (reloadListener != null) {
            reloadListener = null;
        }

        ThirdStatistics.onPageEnd(context, "草稿箱首页");
        System.gc();

        LeakWatcher.getRefWatcher(getContext()).watch(this);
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
        // The back button's bitmaps are released and the field is set to null.
        backButton.setButtonBitmaps(null, null);
        backButton = null;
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
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * First press: notifies and drops openCloseListener, starts the slide-out and returns true.
     * When the slide ends, onBackPressed runs again and this method returns false, possibly asking
     * reloadListener to reload.
     */
    @Override
    public boolean handleBack() {
        if (openCloseListener != null) {
            openCloseListener.onPageClose();
            openCloseListener = null;
        }
        if (canGoBack && !animating) {
            // Slides right by the view's width over 256 ms and holds the end position until
            // clearAnimation.
            slideView(this, 256, 0, getWidth(), 0, 0);
        }
        if (!canGoBack && reloadOnBack && reloadListener != null) {
            reloadListener.onReload();
        }
        return canGoBack;
    }

    public void setReloadAsynchPicListener(ReloadAsynchPicListener listener) {
        reloadListener = listener;
    }

    /**
     * Animates the view and, when it finishes, marks the page as ready to close and triggers back
     * again. A pending style is then delivered to listener.
     */
    public void slideView(final View view, long time, final float startx, final float endx, final float starty, final float endy) {
        TranslateAnimation animation = new TranslateAnimation(startx, endx, starty, endy);
        animation.setDuration(time);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                canGoBack = false;
                animating = false;
                // Calls back into handleBack with canGoBack now false, so the host can remove the
                // page.
                MainActivity.instance.onBackPressed();
                if (pendingStyle != null) {
                    listener.onPreviewClick(null, pendingStyle);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Recycles the bitmap only if it has not been recycled already, then drops the reference so a
     * second call does nothing.
     */
    public void recycleBackground() {
        if (backgroundDrawable != null) {
            Bitmap bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            backgroundDrawable = null;
        }
    }

    /**
     * Lets the host reload its images after this page closes without a style being chosen.
     */
    public interface ReloadAsynchPicListener {
        void onReload();
    }

}

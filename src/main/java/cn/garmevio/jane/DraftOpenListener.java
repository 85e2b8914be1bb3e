/*
 * Dialog button handler that reopens a saved draft. With images, it gathers the non-empty picture
 * paths of the first PuzzleData and checks each file on disk, restoring a missing file from its
 * .img/.ing twin. It then parses the template, seeds the photo picker's layer params so that back
 * leads to the picker with these pictures, and opens the puzzles page on the whole PuzzleData
 * list. A missing picture or template instead shows an alert whose button deletes the draft
 * directory, and without images the template goes to DraftListPage2.openTemplate. The
 * package-level fields are read without null checks, so they must be filled before the button is
 * clicked.
 */
package cn.garmevio.jane;

import android.content.DialogInterface;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pageDraftList.DraftListPage2;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DraftOpenListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the path: true reopens the saved pictures, false reopens only the template.
     */
    boolean hasImages;
    /**
     * Raw list whose elements are cast to PuzzleData; only element 0 supplies pictures, but the
     * whole list goes to the puzzles page.
     */
    List puzzleDataList;
    /**
     * Deleted by the alerts when a picture or the template can no longer be found.
     */
    String draftDir;
    TemplatePreview preview;
    /**
     * Supplies the five trailing arguments of showPuzzlesPage.
     */
    DraftBoxData.SaveDatas saveDatas;
    MainActivity activity;
    String draftId;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // These flags are set before any check, so they stay set even when an alert later deletes
        // the draft.
        Constant.draftEnabled = true;
        DraftBoxData.isLoading = false;
        DraftBoxData.isUploading = false;
        if(hasImages) {
            List<RotationImg> nimgs = new ArrayList<RotationImg>();
            // Entries whose pic is "" are skipped; a null pic is kept and leaves a null slot in
            // selImgs.
            if(puzzleDataList.size() > 0){
                if (((PuzzleData) puzzleDataList.get(0)).mRotationImg != null) {
                    for (int i = 0; i < ((PuzzleData) puzzleDataList.get(0)).mRotationImg.length; i++) {
                        if (!"".equals(((PuzzleData) puzzleDataList.get(0)).mRotationImg[i].pic)) {
                            nimgs.add(((PuzzleData) puzzleDataList.get(0)).mRotationImg[i]);
                        }
                    }
                }
            }
            // One slot per kept picture, index-aligned with nimgs.
            ImageStore.ImageInfo [] selImgs = new ImageStore.ImageInfo[nimgs.size()];
            if(nimgs.size() > 0) {

                int len = nimgs.size();
                final RotationImg []rotationImgs1 = new RotationImg[len];
                int i;
                // i is declared outside the loop so that the check after it can tell a full pass
                // from a break on a missing picture.
                for(i = 0; i < len; ++i) {
                    if(nimgs.get(i).pic != null) {
                        File file = new File(nimgs.get(i).pic);
                        if(file.exists()) {
                            selImgs[i] = new ImageStore.ImageInfo();
                            selImgs[i].path = nimgs.get(i).pic;
                            selImgs[i].rotation = Utils.getImageRotation(nimgs.get(i).pic);
                            // The entry handed to the picker carries rotation 0, whatever
                            // getImageRotation returned.
                            selImgs[i].rotation = 0;
                        } else {
                            if(nimgs.get(i).pic.equals("")){

                            } else {
                                // 在 .img 与 .ing 两种后缀之间查找图片文件
                                String path = nimgs.get(i).pic;
                                // e.g. a missing "x/a.img" makes the code look for "x/a.ing" and,
                                // if that exists, rename it back to "x/a.img"; any other suffix
                                // leaves path unchanged, so the same missing file is checked and
                                // the alert shows.
                                if(path.endsWith(".img")) {
                                    path = path.substring(0, path.length() - ".img".length());
                                    path += ".ing";
                                } else if(path.endsWith(".ing")) {
                                    path = path.substring(0, path.length() - ".ing".length());
                                    path += ".img";
                                }

                                File hiddenFile = new File(path);
                                if(hiddenFile.exists()) {
                                    // After the rename the file is checked again; if it still does
                                    // not exist, its slot stays null and the loop goes on.
                                    FileUtils.renameFile(path, nimgs.get(i).pic);
                                    file = new File(nimgs.get(i).pic);
                                    if(file.exists()) {
                                        selImgs[i] = new ImageStore.ImageInfo();
                                        selImgs[i].path = nimgs.get(i).pic;
                                        selImgs[i].rotation = Utils.getImageRotation(nimgs.get(i).pic);
                                        selImgs[i].rotation = 0;
                                    }
                                } else {
                                    AlertDialog dialog1 = new AlertDialog(activity.context);
                                    dialog1.setMessageText("图片已不存在,将删除该草稿");
                                    dialog1.addButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FileUtils.deletePath(draftDir);
                                        }
                                    });
                                    dialog1.show();
                                    // Leaves i below len, so the template is not opened behind the
                                    // alert.
                                    break;
                                }
                            }
                        }
                    }
                }
                if(i >= len) {
                    StyleBean bean = ParseJsonUtils.parseStyleJson(activity.context, preview);
                    if(bean == null) {
                        AlertDialog dialog1 = new AlertDialog(activity.context);
                        dialog1.setMessageText("模版已不存在,将删除该草稿");
                        dialog1.addButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileUtils.deletePath(draftDir);
                            }
                        });
                        dialog1.show();
                        return;
                    }

                    // Defaults of 8 and 1 apply when the template lists no resources; otherwise
                    // the first resource's counts are used.
                    int selMaxNumber = 8;
                    int selMinNumber = 1;
                    if(preview.getRes_arr() != null && preview.getRes_arr().size() > 0) {
                        selMaxNumber = preview.getRes_arr().get(0).getMaxPicNum();
                        selMinNumber = preview.getRes_arr().get(0).getMinPicNum();
                    }

                    if(selImgs != null && selImgs.length >= 0){
                        // Slot layout read by MainActivity.createPageWithParams case 5: images,
                        // picker mode 4, max, min, style, business flag; slots 6 and 8 stay null
                        // and slot 7 is false, meaning no video.
                        Object[] params = new Object[9];
                        params[0] = selImgs;
                        params[1] = 4;
                        params[2] = selMaxNumber;
                        params[3] = selMinNumber;
                        params[4] = bean;
                        params[5] = false;
                        params[7] = false;
                        MainActivity.instance.savePageParams(5, params);
                        // Pushing layer 5 before the puzzles page makes back from the puzzles page
                        // return to the picker with these pictures.
                        MainActivity.instance.pushPageId(5);
                    }

                    TextTempInfo.hasSignature = true;
                    DraftBoxData.currentDraftId = draftId;
                    MainActivity.instance.clearOverlayPages();
                    // The saveDatas values fill the puzzleMode, beautyId, picCnt, bgPath and
                    // forceRandom parameters, in that order.
                    MainActivity.instance.showPuzzlesPage(puzzleDataList, saveDatas.pageCount, saveDatas.layoutType,saveDatas.version, saveDatas.path, saveDatas.locked);
                }
            } else {
                // Reached when no kept picture has a non-empty path.
                AlertDialog dialog1 = new AlertDialog(activity.context);
                dialog1.setMessageText("图片已不存在,将删除该草稿");
                dialog1.addButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileUtils.deletePath(draftDir);
                    }
                });
                dialog1.show();
            }
        } else{
            DraftListPage2.openTemplate(activity.context, preview, null, true);
        }
    }
}

package cn.garmevio.cloudAlbum1;

/**
 * Names of the cloud album's resources. Each page gets a map from these names to resource ids
 * (CloudAlbumConfigInit1) and looks its layouts, views, drawables, animations and styles up by
 * name. The first block holds the names the maps are filled under; the second names the same
 * entries by their use in the pages.
 */
public class CloudAlbumConfig1 {
    public final String albumDrawable = "albumDrawable";
    public final String albumLayout = "albumLayout", albumLayout2 = "albumLayout2";
    public final String albumPageAnim1 = "albumPageAnim1", albumPageAnim2 = "albumPageAnim2";
    public final String albumPageDrawable1 = "albumPageDrawable1", albumPageDrawable2 = "albumPageDrawable2", albumPageDrawable3 = "albumPageDrawable3", albumPageDrawable4 = "albumPageDrawable4", albumPageDrawable5 = "albumPageDrawable5", albumPageDrawable6 = "albumPageDrawable6";
    public final String albumPageLayout = "albumPageLayout", albumPageLayout2 = "albumPageLayout2", albumPageLayout3 = "albumPageLayout3", albumPageLayout4 = "albumPageLayout4";
    public final String albumPageStyle = "albumPageStyle";
    public final String albumPageView1 = "albumPageView1", albumPageView2 = "albumPageView2", albumPageView3 = "albumPageView3", albumPageView4 = "albumPageView4", albumPageView5 = "albumPageView5", albumPageView6 = "albumPageView6", albumPageView7 = "albumPageView7", albumPageView8 = "albumPageView8", albumPageView9 = "albumPageView9", albumPageView10 = "albumPageView10", albumPageView11 = "albumPageView11", albumPageView12 = "albumPageView12", albumPageView13 = "albumPageView13", albumPageView14 = "albumPageView14", albumPageView15 = "albumPageView15", albumPageView16 = "albumPageView16", albumPageView17 = "albumPageView17", albumPageView18 = "albumPageView18", albumPageView19 = "albumPageView19", albumPageView20 = "albumPageView20", albumPageView21 = "albumPageView21", albumPageView22 = "albumPageView22", albumPageView23 = "albumPageView23", albumPageView24 = "albumPageView24", albumPageView25 = "albumPageView25", albumPageView26 = "albumPageView26", albumPageView27 = "albumPageView27", albumPageView28 = "albumPageView28", albumPageView29 = "albumPageView29";
    public final String albumView1 = "albumView1", albumView2 = "albumView2", albumView3 = "albumView3", albumView4 = "albumView4", albumView5 = "albumView5", albumView6 = "albumView6", albumView7 = "albumView7", albumView8 = "albumView8", albumView9 = "albumView9", albumView10 = "albumView10", albumView11 = "albumView11", albumView12 = "albumView12";
    public final String commonAnim1 = "commonAnim1", commonAnim2 = "commonAnim2", commonAnim3 = "commonAnim3", commonAnim4 = "commonAnim4", commonAnim5 = "commonAnim5", commonAnim6 = "commonAnim6";
    public final String commonDrawable1 = "commonDrawable1", commonDrawable2 = "commonDrawable2", commonDrawable3 = "commonDrawable3";
    public final String commonLayout = "commonLayout";
    public final String commonView1 = "commonView1", commonView2 = "commonView2", commonView3 = "commonView3", commonView4 = "commonView4", commonView5 = "commonView5", commonView6 = "commonView6", commonView7 = "commonView7", commonView8 = "commonView8", commonView9 = "commonView9", commonView10 = "commonView10", commonView11 = "commonView11";
    public final String createFolderLayout = "createFolderLayout", createFolderLayout2 = "createFolderLayout2";
    public final String createFolderView1 = "createFolderView1", createFolderView2 = "createFolderView2", createFolderView3 = "createFolderView3", createFolderView4 = "createFolderView4", createFolderView5 = "createFolderView5", createFolderView6 = "createFolderView6", createFolderView7 = "createFolderView7";
    public final String cutoutDrawable1 = "cutoutDrawable1", cutoutDrawable2 = "cutoutDrawable2", cutoutDrawable3 = "cutoutDrawable3", cutoutDrawable4 = "cutoutDrawable4", cutoutDrawable5 = "cutoutDrawable5", cutoutDrawable6 = "cutoutDrawable6", cutoutDrawable7 = "cutoutDrawable7";
    public final String cutoutLayout = "cutoutLayout", cutoutLayout2 = "cutoutLayout2";
    public final String cutoutView1 = "cutoutView1", cutoutView2 = "cutoutView2", cutoutView3 = "cutoutView3", cutoutView4 = "cutoutView4", cutoutView5 = "cutoutView5", cutoutView6 = "cutoutView6", cutoutView7 = "cutoutView7";
    public final String dialogLayout = "dialogLayout";
    public final String dialogStyle = "dialogStyle";
    public final String dialogView1 = "dialogView1", dialogView2 = "dialogView2", dialogView3 = "dialogView3", dialogView4 = "dialogView4", dialogView5 = "dialogView5", dialogView6 = "dialogView6", dialogView7 = "dialogView7", dialogView8 = "dialogView8", dialogView9 = "dialogView9", dialogView10 = "dialogView10";
    public final String folderDrawable = "folderDrawable";
    public final String folderLayout = "folderLayout", folderLayout2 = "folderLayout2";
    public final String folderView1 = "folderView1", folderView2 = "folderView2", folderView3 = "folderView3", folderView4 = "folderView4", folderView5 = "folderView5";
    public final String photoPickDrawable1 = "photoPickDrawable1", photoPickDrawable2 = "photoPickDrawable2", photoPickDrawable3 = "photoPickDrawable3", photoPickDrawable4 = "photoPickDrawable4", photoPickDrawable5 = "photoPickDrawable5", photoPickDrawable6 = "photoPickDrawable6", photoPickDrawable7 = "photoPickDrawable7", photoPickDrawable8 = "photoPickDrawable8";
    public final String photoPickLayout = "photoPickLayout", photoPickLayout2 = "photoPickLayout2", photoPickLayout3 = "photoPickLayout3";
    public final String photoPickView1 = "photoPickView1", photoPickView2 = "photoPickView2", photoPickView3 = "photoPickView3", photoPickView4 = "photoPickView4", photoPickView5 = "photoPickView5", photoPickView6 = "photoPickView6", photoPickView7 = "photoPickView7", photoPickView8 = "photoPickView8", photoPickView9 = "photoPickView9", photoPickView10 = "photoPickView10", photoPickView11 = "photoPickView11", photoPickView12 = "photoPickView12", photoPickView13 = "photoPickView13", photoPickView14 = "photoPickView14", photoPickView15 = "photoPickView15", photoPickView16 = "photoPickView16", photoPickView17 = "photoPickView17", photoPickView18 = "photoPickView18", photoPickView19 = "photoPickView19", photoPickView20 = "photoPickView20";
    public final String settingsLayout = "settingsLayout", settingsLayout2 = "settingsLayout2";
    public final String settingsView1 = "settingsView1", settingsView2 = "settingsView2", settingsView3 = "settingsView3", settingsView4 = "settingsView4", settingsView5 = "settingsView5", settingsView6 = "settingsView6";
    public final String uploadDrawable = "uploadDrawable";
    public final String uploadLayout = "uploadLayout";
    public final String uploadView1 = "uploadView1", uploadView2 = "uploadView2", uploadView3 = "uploadView3", uploadView4 = "uploadView4", uploadView5 = "uploadView5", uploadView6 = "uploadView6", uploadView7 = "uploadView7", uploadView8 = "uploadView8", uploadView9 = "uploadView9";

    public final String dialogTheme = dialogStyle; // dialog window style
    public final String styleName = dialogStyle;
    public final String tipShowAnim = commonAnim5; // transfer tip bar slides down
    public final String tipHideAnim = commonAnim6; // and back up
    public final String topBarShowAnim = commonAnim5;
    public final String topBarHideAnim = commonAnim6;
    public final String bottomBarShowAnim = commonAnim3;
    public final String bottomBarHideAnim = commonAnim4;
    public final String slideAnim = commonAnim3; // page slides up from the bottom
    public final String enterAnim = commonAnim1; // page fades in
    public final String leftButtonBg = commonDrawable2;
    public final String rightButtonBg = commonDrawable3;
    public final String tipDialogLayout = folderLayout2;
    public final String tipDialogText = folderView5;
    public final String avatarId = uploadView1;
}

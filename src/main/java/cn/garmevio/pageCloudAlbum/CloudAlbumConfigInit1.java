/*
 * Builds eight lookup tables that map String keys, inherited from CloudAlbumConfig1, to fixed
 * integer values, and hands each table out through its own getter. The constructor fills every
 * table once through fillIdMaps, so the getters only read fields that are already populated. Many
 * keys recur in several tables, such as the commonAnim1 to commonAnim6 group, which is in all
 * eight, and the dialog group, which is in all but photoPickIds. Each recurring key carries the
 * same value in every table that lists it.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps all tables as instance state, so each new instance builds and fills its own separate set
 * of maps rather than sharing one set.
 */
public class CloudAlbumConfigInit1 extends CloudAlbumConfig1 {
    /**
     * Each table starts as an empty HashMap at its declaration; Java runs these field initializers
     * before the constructor body, so fillIdMaps can put into every map without creating it first.
     */
    private Map<String, Integer> cloudAlbumIds = new HashMap<>();
    private Map<String, Integer> albumPageIds = new HashMap<>();
    private Map<String, Integer> folderIds = new HashMap<>();
    private Map<String, Integer> createFolderIds = new HashMap<>();
    private Map<String, Integer> uploadIds = new HashMap<>();
    private Map<String, Integer> settingsIds = new HashMap<>();
    private Map<String, Integer> photoPickIds = new HashMap<>();
    private Map<String, Integer> cutoutIds = new HashMap<>();

    /**
     * Fills all eight tables eagerly, so a getter called any time after construction already
     * returns the complete table.
     */
    public CloudAlbumConfigInit1() {
        fillIdMaps();
    }

    /**
     * Every entry goes in with HashMap.put, so a key listed twice in one table keeps its last
     * value, and a key left out of a table makes get return null for that table. No table falls
     * back on another, so a key that several tables need must be added to each of them; the shared
     * keys below use the same value everywhere, and changing one copy means changing each copy.
     */
    private void fillIdMaps() {

        // cloudAlbumIds: entries for the albumLayout and albumLayout2 groups, interleaved with
        // commonView, commonDrawable1 and commonAnim keys that this table shares with others.
        cloudAlbumIds.put(albumLayout, 2130968630);
        cloudAlbumIds.put(albumView1, 2131624237);
        cloudAlbumIds.put(commonView1, 2131624284);
        cloudAlbumIds.put(commonView2, 2131624292);
        cloudAlbumIds.put(albumView2, 2131624205);
        cloudAlbumIds.put(albumView3, 2131624208);
        cloudAlbumIds.put(albumView4, 2131624239);
        cloudAlbumIds.put(albumView5, 2131624260);
        cloudAlbumIds.put(albumView6, 2131624262);
        cloudAlbumIds.put(albumDrawable, 2130837946);
        cloudAlbumIds.put(albumView8, 2131624238);
        cloudAlbumIds.put(commonView5, 2131624315);
        cloudAlbumIds.put(commonView6, 2131624314);
        cloudAlbumIds.put(albumView7, 2131624240);
        cloudAlbumIds.put(albumLayout2, 2130968628);
        cloudAlbumIds.put(albumView9, 2131624230);
        cloudAlbumIds.put(albumView10, 2131624232);
        cloudAlbumIds.put(albumView11, 2131624233);
        cloudAlbumIds.put(albumView12, 2131624231);
        cloudAlbumIds.put(commonDrawable1, 2130837971);
        // The six commonAnim keys that start here appear with exactly these values in all eight
        // tables.
        cloudAlbumIds.put(commonAnim1, 2131034134);
        cloudAlbumIds.put(commonAnim2, 2131034135);
        cloudAlbumIds.put(commonAnim3, 2131034125);
        cloudAlbumIds.put(commonAnim4, 2131034124);
        cloudAlbumIds.put(commonAnim5, 2131034129);
        cloudAlbumIds.put(commonAnim6, 2131034130);

        // Dialog group: these twelve keys, with these values, are repeated in createFolderIds,
        // uploadIds, albumPageIds, folderIds, settingsIds and cutoutIds.
        cloudAlbumIds.put(dialogLayout, 2130968640);
        cloudAlbumIds.put(dialogView1, 2131624263);
        cloudAlbumIds.put(dialogView2, 2131624264);
        cloudAlbumIds.put(dialogView3, 2131624268);
        cloudAlbumIds.put(dialogView5, 2131624265);
        cloudAlbumIds.put(dialogView6, 2131624271);
        cloudAlbumIds.put(dialogView8, 2131624266);
        cloudAlbumIds.put(dialogStyle, 2131362231);
        cloudAlbumIds.put(dialogView7, 2131624272);
        cloudAlbumIds.put(dialogView4, 2131624269);
        cloudAlbumIds.put(dialogView9, 2131624267);
        cloudAlbumIds.put(dialogView10, 2131624270);

        // createFolderIds: its own createFolderLayout and createFolderLayout2 entries plus
        // commonView1 to commonView3, followed by the dialog and commonAnim groups.
        createFolderIds.put(createFolderLayout, 2130968620);
        createFolderIds.put(createFolderView1, 2131624198);
        createFolderIds.put(createFolderView4, 2131624199);
        createFolderIds.put(createFolderView2, 2131624296);
        createFolderIds.put(createFolderView5, 2131624201);
        createFolderIds.put(createFolderView3, 2131624200);
        createFolderIds.put(commonView2, 2131624292);
        createFolderIds.put(commonView1, 2131624284);
        createFolderIds.put(commonView3, 2131624286);
        createFolderIds.put(createFolderView6, 2131624202);
        createFolderIds.put(createFolderLayout2, 2130968621);
        createFolderIds.put(createFolderView7, 2131624204);

        createFolderIds.put(dialogLayout, 2130968640);
        createFolderIds.put(dialogView1, 2131624263);
        createFolderIds.put(dialogView2, 2131624264);
        createFolderIds.put(dialogView3, 2131624268);
        createFolderIds.put(dialogView5, 2131624265);
        createFolderIds.put(dialogView6, 2131624271);
        createFolderIds.put(dialogView8, 2131624266);
        createFolderIds.put(dialogStyle, 2131362231);
        createFolderIds.put(dialogView9, 2131624267);
        createFolderIds.put(dialogView10, 2131624270);
        createFolderIds.put(dialogView7, 2131624272);
        createFolderIds.put(dialogView4, 2131624269);

        createFolderIds.put(commonAnim1, 2131034134);
        createFolderIds.put(commonAnim2, 2131034135);
        createFolderIds.put(commonAnim3, 2131034125);
        createFolderIds.put(commonAnim4, 2131034124);
        createFolderIds.put(commonAnim5, 2131034129);
        createFolderIds.put(commonAnim6, 2131034130);

        // uploadIds: upload entries and uploadDrawable plus commonView1 to commonView3, followed
        // by the dialog group, commonLayout and the commonAnim group.
        uploadIds.put(uploadLayout, 2130968641);
        uploadIds.put(uploadView1, 2131624273);
        uploadIds.put(uploadView2, 2131624274);
        uploadIds.put(commonView3, 2131624286);
        uploadIds.put(commonView2, 2131624292);
        uploadIds.put(commonView1, 2131624284);
        uploadIds.put(uploadView3, 2131624280);
        uploadIds.put(uploadView4, 2131624282);
        uploadIds.put(uploadView5, 2131624277);
        uploadIds.put(uploadView6, 2131624278);
        uploadIds.put(uploadView7, 2131624279);
        uploadIds.put(uploadView8, 2131624276);
        uploadIds.put(uploadView9, 2131624275);
        uploadIds.put(uploadDrawable, 2130838266);


        uploadIds.put(dialogLayout, 2130968640);
        uploadIds.put(dialogView1, 2131624263);
        uploadIds.put(dialogView2, 2131624264);
        uploadIds.put(dialogView3, 2131624268);
        uploadIds.put(dialogView5, 2131624265);
        uploadIds.put(dialogView6, 2131624271);
        uploadIds.put(dialogView8, 2131624266);
        uploadIds.put(dialogStyle, 2131362231);
        uploadIds.put(dialogView7, 2131624272);
        uploadIds.put(dialogView4, 2131624269);
        uploadIds.put(dialogView9, 2131624267);
        uploadIds.put(dialogView10, 2131624270);

        // commonLayout also appears in albumPageIds, folderIds and settingsIds with this same
        // value.
        uploadIds.put(commonLayout, 2130968633);

        uploadIds.put(commonAnim1, 2131034134);
        uploadIds.put(commonAnim2, 2131034135);
        uploadIds.put(commonAnim3, 2131034125);
        uploadIds.put(commonAnim4, 2131034124);
        uploadIds.put(commonAnim5, 2131034129);
        uploadIds.put(commonAnim6, 2131034130);

        // albumPageIds is the largest table; after these entries come the sub-blocks headed by
        // albumPageLayout2, albumPageLayout3 and albumPageLayout4, then the dialog group.
        albumPageIds.put(albumPageLayout, 2130968626);
        albumPageIds.put(albumPageView1, 2131624218);
        albumPageIds.put(albumPageView2, 2131624217);
        albumPageIds.put(commonView2, 2131624292);
        albumPageIds.put(commonView1, 2131624284);
        albumPageIds.put(albumPageView3, 2131624222);
        albumPageIds.put(commonView3, 2131624286);
        albumPageIds.put(albumPageView4, 2131624293);
        albumPageIds.put(albumPageView5, 2131624221);
        albumPageIds.put(commonView6, 2131624314);
        albumPageIds.put(commonView5, 2131624315);

        albumPageIds.put(albumPageView7, 2131624225);
        albumPageIds.put(commonView9, 2131624210);
        albumPageIds.put(commonView11, 2131624211);
        albumPageIds.put(commonView10, 2131624209);
        albumPageIds.put(albumPageView6, 2131624224);

        albumPageIds.put(commonView7, 2131624295);
        albumPageIds.put(albumPageView8, 2131624213);
        albumPageIds.put(albumPageView9, 2131624223);
        albumPageIds.put(albumPageView10, 2131624316);

        // albumPageAnim1 and albumPageAnim2 exist only in this table; commonDrawable2 and
        // commonDrawable3 below are shared only with folderIds.
        albumPageIds.put(albumPageAnim1, 2131034132);
        albumPageIds.put(albumPageAnim2, 2131034133);
        albumPageIds.put(albumPageView19, 2131624259);
        albumPageIds.put(albumPageView20, 2131624236);
        albumPageIds.put(albumPageView21, 2131624235);
        albumPageIds.put(commonDrawable1, 2130837971);
        albumPageIds.put(commonView8, 2131624212);
        albumPageIds.put(commonDrawable3, 2130837968);
        albumPageIds.put(commonDrawable2, 2130837956);
        albumPageIds.put(albumPageDrawable2, 2130837969);
        albumPageIds.put(albumPageDrawable1, 2130837959);
        albumPageIds.put(albumPageView11, 2131624184);
        albumPageIds.put(albumPageView12, 2131624185);
        albumPageIds.put(albumPageView13, 2131624186);
        albumPageIds.put(albumPageView14, 2131624187);
        albumPageIds.put(albumPageDrawable3, 2130838005);
        albumPageIds.put(albumPageDrawable4, 2130838006);
        albumPageIds.put(albumPageView15, 2131624188);
        albumPageIds.put(albumPageView16, 2131624189);
        albumPageIds.put(albumPageView17, 2131624190);
        albumPageIds.put(albumPageView18, 2131624191);
        albumPageIds.put(albumPageDrawable5, 2130838018);
        albumPageIds.put(albumPageDrawable6, 2130838019);

        albumPageIds.put(commonAnim1, 2131034134);
        albumPageIds.put(commonAnim2, 2131034135);
        albumPageIds.put(commonAnim3, 2131034125);
        albumPageIds.put(commonAnim4, 2131034124);
        albumPageIds.put(commonAnim5, 2131034129);
        albumPageIds.put(commonAnim6, 2131034130);

        albumPageIds.put(albumPageLayout2, 2130968625);
        albumPageIds.put(albumPageView22, 2131624215);
        albumPageIds.put(albumPageView23, 2131624216);

        albumPageIds.put(albumPageLayout3, 2130968627);
        albumPageIds.put(albumPageView24, 2131624226);
        albumPageIds.put(albumPageView25, 2131624227);

        // The albumPageLayout4 block ends with albumPageStyle, which, apart from dialogStyle, is
        // the only style key in any table.
        albumPageIds.put(albumPageLayout4, 2130968631);
        albumPageIds.put(albumPageView26, 2131624242);
        albumPageIds.put(albumPageView27, 2131624243);
        albumPageIds.put(albumPageView28, 2131624244);
        albumPageIds.put(albumPageView29, 2131624245);
        albumPageIds.put(albumPageStyle, 2131362242);

        albumPageIds.put(dialogLayout, 2130968640);
        albumPageIds.put(dialogView1, 2131624263);
        albumPageIds.put(dialogView2, 2131624264);
        albumPageIds.put(dialogView3, 2131624268);
        albumPageIds.put(dialogView5, 2131624265);
        albumPageIds.put(dialogView6, 2131624271);
        albumPageIds.put(dialogView8, 2131624266);
        albumPageIds.put(dialogStyle, 2131362231);
        albumPageIds.put(dialogView7, 2131624272);
        albumPageIds.put(dialogView4, 2131624269);
        albumPageIds.put(dialogView9, 2131624267);
        albumPageIds.put(dialogView10, 2131624270);

        // commonView4 and commonLayout are also in folderIds and settingsIds, with the same
        // values.
        albumPageIds.put(commonView4, 2131624250);
        albumPageIds.put(commonLayout, 2130968633);


        // folderIds: folderLayout and folderLayout2 entries plus commonView1 to commonView3,
        // commonView8 to commonView11 and commonDrawable2 and commonDrawable3, then the commonAnim
        // and dialog groups.
        folderIds.put(folderLayout, 2130968637);
        folderIds.put(folderView2, 2131624254);
        folderIds.put(folderView1, 2131624255);
        folderIds.put(folderView3, 2131624256);
        folderIds.put(commonView1, 2131624284);
        folderIds.put(commonView3, 2131624286);
        folderIds.put(commonView2, 2131624292);
        folderIds.put(folderView4, 2131624257);
        folderIds.put(commonView10, 2131624209);
        folderIds.put(commonView9, 2131624210);
        folderIds.put(commonView11, 2131624211);
        folderIds.put(commonView8, 2131624212);
        folderIds.put(commonDrawable3, 2130837968);
        folderIds.put(commonDrawable2, 2130837956);

        folderIds.put(commonAnim1, 2131034134);
        folderIds.put(commonAnim2, 2131034135);
        folderIds.put(commonAnim3, 2131034125);
        folderIds.put(commonAnim4, 2131034124);
        folderIds.put(commonAnim5, 2131034129);
        folderIds.put(commonAnim6, 2131034130);

        folderIds.put(folderLayout2, 2130968636);
        folderIds.put(folderView5, 2131624253);
        folderIds.put(folderDrawable, 2130837937);

        folderIds.put(dialogLayout, 2130968640);
        folderIds.put(dialogView1, 2131624263);
        folderIds.put(dialogView2, 2131624264);
        folderIds.put(dialogView3, 2131624268);
        folderIds.put(dialogView5, 2131624265);
        folderIds.put(dialogView6, 2131624271);
        folderIds.put(dialogView8, 2131624266);
        folderIds.put(dialogStyle, 2131362231);
        folderIds.put(dialogView7, 2131624272);
        folderIds.put(dialogView4, 2131624269);
        folderIds.put(dialogView9, 2131624267);
        folderIds.put(dialogView10, 2131624270);

        folderIds.put(commonView4, 2131624250);
        folderIds.put(commonLayout, 2130968633);

        // settingsIds: the settingsLayout and settingsLayout2 entries, with settingsView5 added on
        // its own afterwards.
        settingsIds.put(settingsLayout, 2130968634);
        settingsIds.put(settingsView1, 2131624251);
        settingsIds.put(commonView1, 2131624284);
        settingsIds.put(commonView3, 2131624286);
        settingsIds.put(commonView2, 2131624292);
        settingsIds.put(settingsView2, 2131624252);

        settingsIds.put(settingsLayout2, 2130968632);
        settingsIds.put(settingsView6, 2131624248);
        settingsIds.put(settingsView4, 2131624247);
        settingsIds.put(commonDrawable1, 2130837971);
        settingsIds.put(settingsView3, 2131624249);

        settingsIds.put(settingsView5, 2131624246);

        settingsIds.put(commonAnim1, 2131034134);
        settingsIds.put(commonAnim2, 2131034135);
        settingsIds.put(commonAnim3, 2131034125);
        settingsIds.put(commonAnim4, 2131034124);
        settingsIds.put(commonAnim5, 2131034129);
        settingsIds.put(commonAnim6, 2131034130);

        settingsIds.put(dialogLayout, 2130968640);
        settingsIds.put(dialogView1, 2131624263);
        settingsIds.put(dialogView2, 2131624264);
        settingsIds.put(dialogView3, 2131624268);
        settingsIds.put(dialogView5, 2131624265);
        settingsIds.put(dialogView6, 2131624271);
        settingsIds.put(dialogView8, 2131624266);
        settingsIds.put(dialogStyle, 2131362231);
        settingsIds.put(dialogView7, 2131624272);
        settingsIds.put(dialogView4, 2131624269);
        settingsIds.put(dialogView9, 2131624267);
        settingsIds.put(dialogView10, 2131624270);

        settingsIds.put(commonView4, 2131624250);
        settingsIds.put(commonLayout, 2130968633);


        // photoPickIds gets the commonAnim group but no dialog group, so get returns null here for
        // dialogLayout, dialogStyle and every dialogView key.
        photoPickIds.put(photoPickLayout, 2130968646);
        photoPickIds.put(photoPickView1, 2131624310);
        photoPickIds.put(commonView1, 2131624284);
        photoPickIds.put(commonView3, 2131624286);
        photoPickIds.put(commonView2, 2131624292);
        photoPickIds.put(photoPickView2, 2131624298);
        photoPickIds.put(photoPickView3, 2131624285);
        photoPickIds.put(commonView7, 2131624295);
        photoPickIds.put(photoPickView4, 2131624287);
        photoPickIds.put(photoPickView5, 2131624288);
        photoPickIds.put(photoPickView9, 2131624289);
        photoPickIds.put(photoPickView7, 2131624290);
        photoPickIds.put(photoPickView8, 2131624291);
        photoPickIds.put(photoPickView6, 2131624312);
        photoPickIds.put(photoPickLayout2, 2130968644);
        photoPickIds.put(photoPickView10, 2131624302);
        photoPickIds.put(photoPickView11, 2131624303);
        photoPickIds.put(photoPickLayout3, 2130968645);
        photoPickIds.put(photoPickView16, 2131624304);
        photoPickIds.put(photoPickView15, 2131624305);
        photoPickIds.put(photoPickView17, 2131624306);
        photoPickIds.put(photoPickView18, 2131624307);
        photoPickIds.put(photoPickView19, 2131624308);
        photoPickIds.put(photoPickView20, 2131624309);
        photoPickIds.put(photoPickDrawable7, 2130838010);
        photoPickIds.put(photoPickDrawable8, 2130838011);
        photoPickIds.put(photoPickDrawable1, 2130837984);
        photoPickIds.put(photoPickDrawable2, 2130838017);
        photoPickIds.put(photoPickDrawable3, 2130837972);
        photoPickIds.put(photoPickDrawable4, 2130837967);
        photoPickIds.put(photoPickView12, 2131624313);
        photoPickIds.put(photoPickView13, 2131624299);
        photoPickIds.put(photoPickView14, 2131624300);
        photoPickIds.put(photoPickDrawable5, 2130837958);
        photoPickIds.put(photoPickDrawable6, 2130837957);

        photoPickIds.put(commonAnim1, 2131034134);
        photoPickIds.put(commonAnim2, 2131034135);
        photoPickIds.put(commonAnim3, 2131034125);
        photoPickIds.put(commonAnim4, 2131034124);
        photoPickIds.put(commonAnim5, 2131034129);
        photoPickIds.put(commonAnim6, 2131034130);

        // cutoutIds: cutoutLayout and cutoutLayout2 entries with seven cutout drawables, then the
        // commonAnim and dialog groups.
        cutoutIds.put(cutoutLayout, 2130968618);
        cutoutIds.put(cutoutView1, 2131624193);
        cutoutIds.put(commonView1, 2131624284);
        cutoutIds.put(commonView3, 2131624286);
        cutoutIds.put(commonView2, 2131624292);
        cutoutIds.put(cutoutView2, 2131624297);
        cutoutIds.put(cutoutView3, 2131624194);
        cutoutIds.put(cutoutView7, 2131624192);
        cutoutIds.put(cutoutLayout2, 2130968619);
        cutoutIds.put(cutoutView4, 2131624195);
        cutoutIds.put(cutoutView5, 2131624196);
        cutoutIds.put(cutoutView6, 2131624197);
        cutoutIds.put(cutoutDrawable1, 2130837926);
        cutoutIds.put(cutoutDrawable2, 2130837920);
        cutoutIds.put(cutoutDrawable3, 2130837922);
        cutoutIds.put(cutoutDrawable4, 2130837923);
        cutoutIds.put(cutoutDrawable5, 2130837924);
        cutoutIds.put(cutoutDrawable6, 2130837925);
        cutoutIds.put(cutoutDrawable7, 2130837921);
        cutoutIds.put(commonDrawable1, 2130837971);

        cutoutIds.put(commonAnim1, 2131034134);
        cutoutIds.put(commonAnim2, 2131034135);
        cutoutIds.put(commonAnim3, 2131034125);
        cutoutIds.put(commonAnim4, 2131034124);
        cutoutIds.put(commonAnim5, 2131034129);
        cutoutIds.put(commonAnim6, 2131034130);

        cutoutIds.put(dialogLayout, 2130968640);
        cutoutIds.put(dialogView1, 2131624263);
        cutoutIds.put(dialogView2, 2131624264);
        cutoutIds.put(dialogView3, 2131624268);
        cutoutIds.put(dialogView5, 2131624265);
        cutoutIds.put(dialogView6, 2131624271);
        cutoutIds.put(dialogView8, 2131624266);
        cutoutIds.put(dialogStyle, 2131362231);
        cutoutIds.put(dialogView7, 2131624272);
        cutoutIds.put(dialogView4, 2131624269);
        cutoutIds.put(dialogView9, 2131624267);
        cutoutIds.put(dialogView10, 2131624270);
    }

    /**
     * Returns the field itself, not a copy, so a change a caller makes to the map is seen by every
     * later caller of this getter on the same instance.
     */
    public Map<String, Integer> getCloudAlbumIds() {
        if (cloudAlbumIds != null) {
            return cloudAlbumIds;
        } else {
            fillIdMaps();
            cloudAlbumIds = new HashMap<>();
            return cloudAlbumIds;
        }
    }

    /**
     * Same contract as getCloudAlbumIds: the live createFolderIds map is handed out.
     */
    public Map<String, Integer> getCreateFolderIds() {
        if (createFolderIds != null) {
            return createFolderIds;
        } else {
            fillIdMaps();
            createFolderIds = new HashMap<>();
            return createFolderIds;
        }
    }

    public Map<String, Integer> getUploadIds() {
        if (uploadIds != null) {
            return uploadIds;
        } else {
            fillIdMaps();
            uploadIds = new HashMap<>();
            return uploadIds;
        }
    }

    public Map<String, Integer> getAlbumPageIds() {
        if (albumPageIds != null) {
            return albumPageIds;
        } else {
            fillIdMaps();
            albumPageIds = new HashMap<>();
            return albumPageIds;
        }
    }

    /**
     * Hands out the live folderIds map; it shares its dialog, commonView and commonAnim entries
     * with the other tables only by value, not by reference.
     */
    public Map<String, Integer> getFolderIds() {
        if (folderIds != null) {
            return folderIds;
        } else {
            fillIdMaps();
            folderIds = new HashMap<>();
            return folderIds;
        }
    }

    public Map<String, Integer> getSettingsIds() {
        if (settingsIds != null) {
            return settingsIds;
        } else {
            fillIdMaps();
            settingsIds = new HashMap<>();
            return settingsIds;
        }
    }

    /**
     * Hands out the live photoPickIds map, the one table without dialog keys.
     */
    public Map<String, Integer> getPhotoPickIds() {
        if (photoPickIds != null) {
            return photoPickIds;
        } else {
            fillIdMaps();
            photoPickIds = new HashMap<>();
            return photoPickIds;
        }
    }

    /**
     * Hands out the live cutoutIds map, filled at construction like the others.
     */
    public Map<String, Integer> getCutoutIds() {
        if (cutoutIds != null) {
            return cutoutIds;
        } else {
            fillIdMaps();
            cutoutIds = new HashMap<>();
            return cutoutIds;
        }
    }

}

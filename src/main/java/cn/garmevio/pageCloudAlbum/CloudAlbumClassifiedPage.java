package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks one of the seven folder categories (cat_id 1 to 7) for the folder being created, or for
 * an existing folder, and saves it. On success it closes with the create-folder page and tells the
 * page that opened that one (by startIndex, as the create-folder page does).
 */
public class CloudAlbumClassifiedPage extends CloudAlbumSimplePage {
    private final String uid = Configure.getPocoUid2();
    private final String accessToken = Configure.getPocoAccessToken();
    private final List<View> checks = new ArrayList<>();
    private int category = -1;

    public CloudAlbumClassifiedPage(Context context) {
        super(context);
    }

    public void initPage(Drawable bg, Map<String, Integer> ids, final String name, final FolderInfo folder, final String startFileId, final int startIndex) {
        CloudAlbumConfig1 names = keys();
        setContent(ids, names.cutoutLayout, bg);
        onClick(find(names.commonView1), new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBackPressed();
            }
        });
        onClick(find(names.commonView3), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (category < 0) {
                    ToastUtils.showToast(getContext(), "请选择分类");
                } else {
                    save(name, folder, startFileId, startIndex);
                }
            }
        });
        LinearLayout rows = find(names.cutoutView1);
        String[] icons = {names.cutoutDrawable1, names.cutoutDrawable2, names.cutoutDrawable3, names.cutoutDrawable4,
                names.cutoutDrawable5, names.cutoutDrawable6, names.cutoutDrawable7};
        for (int i = 0; i < icons.length; i++) {
            View row = LayoutInflater.from(getContext()).inflate(ids.get(names.cutoutLayout2), rows, false);
            ((ImageView) row.findViewById(ids.get(names.cutoutView4))).setImageResource(ids.get(icons[i]));
            ((TextView) row.findViewById(ids.get(names.cutoutView5))).setText("分类" + (i + 1));
            final ImageView check = (ImageView) row.findViewById(ids.get(names.cutoutView6));
            check.setImageResource(ids.get(names.commonDrawable1));
            check.setVisibility(INVISIBLE);
            checks.add(check);
            final int index = i;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    category = index;
                    for (View c : checks) {
                        c.setVisibility(c == check ? VISIBLE : INVISIBLE);
                    }
                }
            });
            rows.addView(row);
        }
    }

    @Override
    public void onClose() {
    }

    private void save(String name, FolderInfo folder, final String startFileId, final int startIndex) {
        AlbumDataCallBack<BaseResponseInfo> callBack = new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void onSuccess(BaseResponseInfo info) {
                // This page and the create-folder page under it.
                MainActivity.instance.closePopupPage();
                MainActivity.instance.closePopupPage();
                if (startIndex == 12289) {
                    EventBus.getDefault().post(new CAEvent(16723970));
                } else if (startIndex == 20481) {
                    EventBus.getDefault().post(new CAEvent(16728067, startFileId));
                } else {
                    EventBus.getDefault().post(new CAEvent(16719873));
                }
            }

            @Override
            public void onFailure() {
            }

            public void onAuthFailed() {
                ServiceUtils.showAccountExpiredDialog();
            }
        };
        if (folder != null) {
            AlbumDataDealt.updateFolder(getContext(), uid, accessToken, folder.mFolderId, category + 1, folder.mFolderName, null, null, handler, callBack);
        } else {
            AlbumDataDealt.loadBaseInfoFourStrings(getContext(), uid, accessToken, name, String.valueOf(category + 1), null, handler, callBack);
        }
    }
}

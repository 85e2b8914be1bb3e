/*
 * Receives download callbacks for one template preview. On failure it shows a short toast and
 * marks the preview as needing a download and not downloaded. If the preview still holds a
 * downloader, it detaches this callback from it and drops it, so no further calls reach this
 * object.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.widget.GridView;
import android.widget.Toast;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.download.StyleResDownLoad;

public class DownCallbackAction implements StyleResDownLoad.DownCallback {
	private cn.garmevio.pagePhotoPicker.ThumbItem thumbItem;
	private GridView gridView;
	private Context context;
	private TemplatePreview templatePreview;

	public DownCallbackAction(Context context, cn.garmevio.pagePhotoPicker.ThumbItem thumbItem, TemplatePreview templatePreview,GridView gridView) {
		super();
		this.context = context;
		this.thumbItem = thumbItem;
		this.templatePreview = templatePreview;
		this.gridView = gridView;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess() {
		if (gridView != null && gridView.getAdapter() != null) {
			gridView.getAdapter().getCount();
		}
	}

	@Override
	public void onFailure() {
		Toast.makeText(context, "下载失败!", Toast.LENGTH_SHORT).show();

		// templatePreview is nulled only inside the downloader branch, so a failure with no
		// downloader keeps the reference for later calls.
		if (templatePreview != null){
			templatePreview.setNeedDown(true);
			templatePreview.setDownedSuccess(false);
			if(templatePreview.mStyleResDownLoad != null) {
				templatePreview.mStyleResDownLoad.setCallback(null);
				templatePreview.mStyleResDownLoad = null;
				templatePreview = null;
			}
		}

	}

}

package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.UtilsIni;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The album list of the photo picker: one row per folder of ImageStore, with the thumb of its
 * first picture, its name and its count. A tap hands the folder to the listener.
 */
public class FolderPage extends RelativeLayout implements IPage
{
	public interface OnItemClickListener
	{
		void onItemClick(ImageStore.FolderInfo folderInfo);
	}

	/** Folder cover thumbs, by folder name, kept while the picker is open. */
	private static final HashMap<String, Bitmap> thumbCache = new HashMap<>();

	private final Handler handler = new Handler();
	private final ArrayList<ImageStore.FolderInfo> folders = new ArrayList<>();
	private final FolderAdapter adapter = new FolderAdapter();
	private OnItemClickListener itemClickListener;
	private boolean closed = false;
	private final int thumbSize = UtilsIni.toThumbPixel(117);

	public FolderPage(Context context)
	{
		super(context);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (itemClickListener != null && position < folders.size())
				{
					itemClickListener.onItemClick(folders.get(position));
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnItemClickListener(OnItemClickListener l)
	{
		itemClickListener = l;
	}

	/** Reads the folders (and their cover thumbs) on a worker thread and shows them. */
	public void loadFolders()
	{
		final Context context = getContext();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<ImageStore.FolderInfo> list = ImageStore.getFolders(context);
				final ArrayList<ImageStore.FolderInfo> result = list == null ? new ArrayList<ImageStore.FolderInfo>() : new ArrayList<>(list);
				for (ImageStore.FolderInfo folder : result)
				{
					if (closed)
					{
						return;
					}
					synchronized (thumbCache)
					{
						if (thumbCache.containsKey(folder.name) || folder.images.isEmpty())
						{
							continue;
						}
					}
					Bitmap thumb = ImageStore.getThumbnail(context, folder.images.get(0));
					synchronized (thumbCache)
					{
						thumbCache.put(folder.name, thumb);
					}
				}
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!closed)
						{
							folders.clear();
							folders.addAll(result);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	public static void clearCache()
	{
		synchronized (thumbCache)
		{
			for (Bitmap bmp : thumbCache.values())
			{
				if (bmp != null && !bmp.isRecycled())
				{
					bmp.recycle();
				}
			}
			thumbCache.clear();
		}
	}

	private class FolderAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return folders.size();
		}

		@Override
		public Object getItem(int position)
		{
			return folders.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout row = (LinearLayout) convertView;
			if (row == null)
			{
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				ImageView thumb = new ImageView(getContext());
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				row.addView(thumb, new LinearLayout.LayoutParams(thumbSize, thumbSize));
				TextView text = new TextView(getContext());
				text.setTextColor(Color.BLACK);
				text.setPadding(thumbSize / 5, 0, 0, 0);
				row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			ImageStore.FolderInfo folder = folders.get(position);
			Bitmap bmp;
			synchronized (thumbCache)
			{
				bmp = thumbCache.get(folder.name);
			}
			((ImageView) row.getChildAt(0)).setImageBitmap(bmp != null && !bmp.isRecycled() ? bmp : null);
			((TextView) row.getChildAt(1)).setText(folder.name + " (" + folder.images.size() + ")");
			return row;
		}
	}

	@Override
	public void onRestore()
	{
		loadFolders();
	}

	@Override
	public void onClose()
	{
		closed = true;
	}

	@Override
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		closed = true;
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keycode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}

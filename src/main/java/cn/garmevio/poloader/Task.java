package cn.garmevio.poloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What to download, as handed to PoloadService in an Intent: the url, the folder relative to the
 * SD card root (empty: the default folder), the file name (empty: made from the url), the number
 * of chunk threads (0: the default), whether an earlier task of the same name is replaced
 * rather than renamed, and extra, which marks a priority task.
 */
public class Task implements Parcelable
{
	public String url;
	public String relatedDir;
	public String filename;
	public int threadCount;
	public boolean ignoreDuplicated;
	public boolean extra;

	public Task(String url)
	{
		this.url = url;
	}

	public Task setSavePath(String relatedDir)
	{
		this.relatedDir = relatedDir;
		return this;
	}

	protected Task(Parcel in)
	{
		url = in.readString();
		relatedDir = in.readString();
		filename = in.readString();
		threadCount = in.readInt();
		ignoreDuplicated = in.readByte() != 0;
		extra = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(url);
		dest.writeString(relatedDir);
		dest.writeString(filename);
		dest.writeInt(threadCount);
		dest.writeByte((byte)(ignoreDuplicated ? 1 : 0));
		dest.writeByte((byte)(extra ? 1 : 0));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<Task> CREATOR = new Creator<Task>()
	{
		@Override
		public Task createFromParcel(Parcel in)
		{
			return new Task(in);
		}

		@Override
		public Task[] newArray(int size)
		{
			return new Task[size];
		}
	};
}

/*
 * Joins a task's downloaded chunk files into dirPath/fileName.suffix on its own thread, then hands
 * cleanup and the final state to Poloader.finishTask. A single chunk is renamed. Several chunks
 * are appended in list order, so the list must follow the byte offsets.
 */
package cn.garmevio.poloader;

import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Rebuilder
	extends Thread
{
	private final TaskInfo task;
	private final List<ChunkInfo> chunks;
	private final Poloader poloader;

	public Rebuilder(TaskInfo task, List<ChunkInfo> chunks, Poloader poloader)
	{
		this.task = task;
		this.chunks = chunks;
		this.poloader = poloader;
	}

	public void run()
	{
		// Tells the listener that the rebuild has started.
		poloader.reportError(this.task.taskId, this.task.url);
		if (chunks.size() == 1)
		{
			//重命名文件，重命名相当于移动文件，不会导致IO开销
			new File(task.dirPath, String.valueOf(chunks.get(0).chunkId)).renameTo(new File(task.dirPath, task.fileName + "." + task.suffix));
			poloader.finishTask(task, chunks);
		}
		else
		{
			byte[] buffer = new byte[1024];
			File target = FileUtils.createFile(task.dirPath, task.fileName + "." + task.suffix);
			FileOutputStream outputStream = null;
			FileInputStream inputStream = null;
			try
			{
				//true表示以追加形式写入
				outputStream = new FileOutputStream(target, true);
				int num;
				for (ChunkInfo chunk : chunks)
				{
					inputStream = FileUtils.openInputStream(task.dirPath, String.valueOf(chunk.chunkId));
					// Copies in reads of up to 1024 bytes until read returns -1 at the end of the
					// chunk file.
					while ((num = inputStream.read(buffer)) > 0)
					{
						outputStream.write(buffer, 0, num);
					}
					inputStream.close();
					if (null != outputStream)
					{
						outputStream.flush();
					}
				}
				poloader.finishTask(task, chunks);
			}
			catch (Exception e)
			{
				// Any failure reports error 5 with bytesRead recomputed from the chunk files, and
				// finishTask is not reached.
				poloader.syncProgress(task.taskId, 5);
			}
			finally
			{
				try
				{
					if (null != inputStream)
					{
						inputStream.close();
					}
					if (null != outputStream)
					{
						outputStream.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}

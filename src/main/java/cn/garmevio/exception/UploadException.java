/*
 * Uploads one crash report. ExceptionData.getXml turns the given content into a file path, which
 * is posted as the multipart part "file1" through a short-lived NetCore that is released
 * afterwards. Returns null when no path comes back.
 */
package cn.garmevio.exception;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadException
{
	public static NetCore.NetMsg upload(Context context, String content)
	{
		NetCore net = null;

		NetCore.NetMsg re = null;
		String filePath = ExceptionData.getXml(context, content);
		if(filePath != null)
		{
			NetCore.FormData formData = new NetCore.FormData();
			formData.name = "file1";
			Date date = new Date();
			// Builds a yyyyMMddHHmmss timestamp plus the content's hash. Date's year counts from
			// 1900 and its month from 0, hence the additions.
			formData.fileName = String.format("%d%02d%02d%02d%02d%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds()) + "_" + content.hashCode() + ".xml";
			System.out.println(formData.fileName);
			formData.content = filePath;
			List<NetCore.FormData> formDatas = new ArrayList<NetCore.FormData>();
			formDatas.add(formData);
			net = new NetCore(context);
			re = net.post("http://errors.example/anderror/android_upload_err.php", null, formDatas);
			net.release();
		}
		return re;
	}
}

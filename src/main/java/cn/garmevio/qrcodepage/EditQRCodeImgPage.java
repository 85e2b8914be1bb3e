package cn.garmevio.qrcodepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.google.zxing.WriterException;

import java.io.File;

/**
 * Shows the QR code made from the text (or the downloaded code of a WeChat public account) with
 * the logo in its centre; "确定" saves it, hands the saved file and the picture to the callback and
 * closes the page.
 */
public class EditQRCodeImgPage extends RelativeLayout implements IPage
{
	public interface QRCodeImgCallBack
	{
		void onQRCodeCreated(String source, Bitmap qrcodeBmp);
	}

	private QRCodeImgCallBack callBack;
	private ImageView qrImage;
	private Bitmap qrBitmap;

	public EditQRCodeImgPage(Context context, Bitmap background)
	{
		super(context);
		setBackgroundColor(Color.WHITE);
		if(background != null)
		{
			setBackgroundDrawable(Utils.bitmapToDrawable(background));
		}
		qrImage = new ImageView(context);
		qrImage.setId(1);
		LayoutParams lp = new LayoutParams(Utils.getRealPixel(400), Utils.getRealPixel(400));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(qrImage, lp);

		TextView okButton = new TextView(context);
		okButton.setText("确定");
		okButton.setTextColor(Color.WHITE);
		okButton.setBackgroundColor(0xff32bea0);
		okButton.setGravity(Gravity.CENTER);
		lp = new LayoutParams(Utils.getRealPixel(300), Utils.getRealPixel(80));
		lp.addRule(RelativeLayout.BELOW, 1);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = Utils.getRealPixel(60);
		addView(okButton, lp);
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(qrBitmap == null)
				{
					return;
				}
				String path = FileUtils.getSdcardPath() + "PocoJane/appdata/qrcode/" + System.currentTimeMillis() + ".png";
				new File(path).getParentFile().mkdirs();
				QRUtils.saveBitmap(path, qrBitmap);
				if(callBack != null)
				{
					callBack.onQRCodeCreated(path, qrBitmap);
				}
				MainActivity.instance.closePage(EditQRCodeImgPage.this);
			}
		});
	}

	/**
	 * @param type 0: a personal WeChat code, 1: a public account, 2: a link
	 * @param text what the code holds
	 * @param filePath the downloaded code of a public account, or null to encode text
	 * @param logo drawn in the centre of an encoded code; may be null
	 */
	public void setQRData(int type, String text, String filePath, Bitmap logo)
	{
		qrBitmap = null;
		if(filePath != null && new File(filePath).exists())
		{
			qrBitmap = BitmapFactory.decodeFile(filePath);
		}
		else if(text != null)
		{
			try
			{
				qrBitmap = QRUtils.createQRCode(text, logo);
			}
			catch(WriterException e)
			{
				e.printStackTrace();
			}
		}
		if(qrBitmap == null)
		{
			Toast.makeText(getContext(), "二维码生成失败", Toast.LENGTH_SHORT).show();
		}
		qrImage.setImageBitmap(qrBitmap);
	}

	public void setQRCodeImgCallBack(QRCodeImgCallBack callBack)
	{
		this.callBack = callBack;
	}

	@Override
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		callBack = null;
	}

	@Override
	public void onRestore()
	{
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

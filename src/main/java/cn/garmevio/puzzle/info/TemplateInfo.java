/*
 * Holds one puzzle template's layout and drawing state: the template, one info per photo slot, the
 * overlay infos (variable foregrounds, watermark, QR codes, cards, header, texts), and the
 * background, frame and masked texture bitmaps. A caller builds it with a template, fills the
 * slots with setImages, and sizes it with setWidth, which derives containerRect and pushes it to
 * every child. Then prepare loads the bitmaps and builds the overlays, and draw paints all layers
 * in a fixed order, shifted down by mOffsetHeight. The hit tests search polygons from last to
 * first. recycle and recordBmpSizes release bitmaps. Bitmaps, the handler, the contexts and the
 * selection pointers are transient, so a deserialized copy has them null until they are loaded or
 * set again.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.image.filter;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.ImgEffect;
import cn.garmevio.puzzle.LongPuzzlesView;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PolygonTextInfo;
import cn.garmevio.puzzle.PuzzleOutputBitmapContant;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public	class	TemplateInfo extends PolygonInfoBase implements Serializable,	Cloneable
{
	/**
	 * Used as the prefix of each new slot info's name in setImages, as name + " " + index.
	 */
	private	String	name				=	"";
	public	PolygonTemplate mTemplate;
	/**
	 * Created on the constructing thread, so that thread must have a Looper. setCurrentMix passes
	 * it to the effect and mix calls. Being transient, it comes back null after deserialization.
	 */
	private	transient	Handler		handler				=	new	Handler();
	transient	public	XqBitmap framePicBitmap;
	private	transient	Object		framePicSource;	//只是引用边框资源对象，没有写到数据库
	transient	public	XqBitmap bgPicBitmap;
	private	transient	Object		bgPicSource;	//只是引用背景图资源对象，没有写到数据库
	/**
	 * Set by loadFramePic when the frame bitmap is narrower than the container. draw then scales
	 * the frame up with a matrix instead of drawing it at its own size.
	 */
	private	boolean	isFramePicMax	=	false;
	/**
	 * ARGB form of allFontColor, worked out in changeAllFontColor and passed to drawTexts on every
	 * draw.
	 */
	private	int	allChangeColor	=	0xffffffff;
	private	String	allFontColor	=	"";
	/**
	 * Offset used for the last texture build. Starting at -1 while mOffsetHeight starts at 0 makes
	 * the first setWenliBackground call always rebuild.
	 */
	private	int	mOffsetHeightOld		=	-1;
	/**
	 * This and the next four fields cache the last setWenliBackground arguments. Any difference
	 * from the new arguments triggers a rebuild of bgBitmap.
	 */
	private	int	mColorBgValue			=	-1;
	private	int	mWenliDrawableId		=	-1;
	private	String	mColorWenEffect		=	null;
	private	float	mColorWenAlpha	=	-1;
	/**
	 * Extra scale for texture tiles, applied on top of the container-to-standSize scale in
	 * makeMaskFgBitmap.
	 */
	private	float	mWenliDrawableIdRatio	=	1;
	private	transient	Bitmap	wenliBitmap		=	null;
	/**
	 * Selection pointers. draw compares them by identity with each slot info to pass the focus,
	 * hover and pressed flags.
	 */
	transient	public	PolygonImageInfo	focusImageInfo	=	null;
	transient	public	PolygonImageInfo	currentImageInfo		=	null;
	transient	public	PolygonImageInfo	hoverImageInfo	=	null;
	transient	public	PolygonImageInfo	pressedImageInfo	=	null;
	/**
	 * Reference width that texture tiles are designed for. makeMaskFgBitmap scales tiles by
	 * containerRect.width() / standSize.
	 */
	private	int		standSize	=	PuzzleOutputBitmapContant.squareSize;
	/**
	 * Vertical position of this template on the shared canvas. draw translates by it, and the
	 * visibility tests and containsPoint add it to local coordinates.
	 */
	private	int		mOffsetHeight	=	0;
	/**
	 * Layer built by makeMaskFgBitmap from a colour or tiled texture cut by the mask. draw paints
	 * it at 0,0 above the photos and header.
	 */
	transient	public	XqBitmap	bgBitmap				=	null;
	public	PolygonImageInfo[]			mPolygonImageInfos;
	public	PolygonVarFgInfo[]			mPolygonVarFgInfos;
	public	PolygonWaterInfo			mPolygonWaterInfo;
	public	PolygonQRCodeInfo[]			mPolygonQrcodeInfos;
	public	PolygonCardInfo[]			mPolygonCardInfos;
	public	PolygonHeaderInfo			mPolygonHeaderInfo;
	public	drawTextInfo			mDrawTextInfo;
	/**
	 * Passed unchanged to every drawCards call.
	 */
	public	List<String>				cardInfoIsShow = new ArrayList<>();
	/**
	 * recordBmpSizes appends one point per slot on each call, so repeated calls add further
	 * entries after the earlier ones.
	 */
	public	ArrayList<Point>			bmpSizes = new ArrayList<>();
	/**
	 * When true, recordBmpSizes leaves the slot bitmaps alive even if asked to release.
	 */
	public	boolean						isSaveAsCrash = false;
	/**
	 * Kept here so setImages can hand a context to the slot infos it creates.
	 */
	private	transient	Context	context2;

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Only stores the context and template. containerRect stays unset until setWidth.
	 */
	public TemplateInfo(Context context, PolygonTemplate template){
		super(context);
		context2=context;
		this.mTemplate = template;
	}
	
	@Override
	public	Object	clone()
	{
		TemplateInfo clone	=	null;
		try	{ clone	=	(TemplateInfo)super.clone(); }
		catch (CloneNotSupportedException e) { e.printStackTrace(); }
		//克隆内部对象
		if(mTemplate != null)
		{
			clone.mTemplate		=	(PolygonTemplate)mTemplate.clone();
		}
		if(mPolygonImageInfos != null)
		{
			// Cloning the array copies only element references, so each element is cloned in the
			// loop. Its img is also replaced with a separate copy.
			clone.mPolygonImageInfos	=	mPolygonImageInfos.clone();
			for(int i = 0;i < mPolygonImageInfos.length;i++)
			{
				clone.mPolygonImageInfos[i]	=	(PolygonImageInfo)mPolygonImageInfos[i].clone();
				clone.mPolygonImageInfos[i].img		=	(RotationImg)mPolygonImageInfos[i].img.clone();
			}
		}
		if(mPolygonWaterInfo != null)
		{
			clone.mPolygonWaterInfo		=	(PolygonWaterInfo)mPolygonWaterInfo.clone();
		}
		if(mPolygonVarFgInfos != null)
		{
			clone.mPolygonVarFgInfos	=	mPolygonVarFgInfos.clone();
			for(int i = 0;i < mPolygonVarFgInfos.length;i++)
			{
				clone.mPolygonVarFgInfos[i]	=	(PolygonVarFgInfo)mPolygonVarFgInfos[i].clone();
				// varFgData is copied as well, so both copies can change foreground data
				// independently.
				clone.mPolygonVarFgInfos[i].varFgData		=	(PolygonVariableFgData)mPolygonVarFgInfos[i].varFgData.clone();
			}
		}
		if(mDrawTextInfo != null)
		{
			clone.mDrawTextInfo		=	(drawTextInfo)mDrawTextInfo.clone();
		}
		if(mPolygonQrcodeInfos != null)
		{
			clone.mPolygonQrcodeInfos	=	mPolygonQrcodeInfos.clone();
			for(int i = 0;i < mPolygonQrcodeInfos.length;i++)
			{
				clone.mPolygonQrcodeInfos[i]	=	(PolygonQRCodeInfo)mPolygonQrcodeInfos[i].clone();
			}
		}
		if(mPolygonCardInfos != null)
		{
			clone.mPolygonCardInfos	=	mPolygonCardInfos.clone();
			for(int i = 0;i < mPolygonCardInfos.length;i++)
			{
				clone.mPolygonCardInfos[i]		=	(PolygonCardInfo)mPolygonCardInfos[i].clone();
				// cardData is copied too, for the same reason.
				clone.mPolygonCardInfos[i].cardData	=	(PolygonCardData)mPolygonCardInfos[i].cardData.clone();
			}
		}
		if(mPolygonHeaderInfo != null)
		{
			clone.mPolygonHeaderInfo	=	(PolygonHeaderInfo)mPolygonHeaderInfo.clone();
		}
		return clone;
	}

	public	void	setFocusImageInfo(PolygonImageInfo value)
	{
		focusImageInfo			=	value;
	}

	public	void	setHoverImageInfo(PolygonImageInfo value)
	{
		hoverImageInfo			=	value;
	}

	public	void	setPressedImageInfo(PolygonImageInfo value)
	{
		this.pressedImageInfo	=	value;
	}

	public	void	setCurrentImageInfo(PolygonImageInfo value)
	{
		this.currentImageInfo	=	value;
	}

	/**
	 * Two modes. With no saved infos, it builds one new info per image, gives slot i the
	 * template's i-th polygon when one exists, and applies the template's default effect. With
	 * saved infos, it adopts that array as is. Example: 3 images and a template with 2 polygons
	 * give a third info without template points. findImageInfoAt then skips that slot. A null imgs
	 * array leaves the current slots unchanged.
	 */
	public	void	setImages(RotationImg[] imgs,PolygonImageInfo[] saveInfo)
	{
		if(imgs != null)
		{
			if(saveInfo == null)
			{
				mPolygonImageInfos	=	new	PolygonImageInfo[imgs.length];

				for(int i = 0;i < imgs.length;i++)
				{
					PolygonImageInfo info	=	new	PolygonImageInfo(context2);
					info.setName(name + " " + i);
					info.img			=	imgs[i];

					if(mTemplate != null)
					{
						if(i < mTemplate.polygons.size())
						{
							info.polygonPts		=	mTemplate.polygons.get(i);
						}
					}

					// Defaults apply only when enabled and the index is non-negative. setEffects
					// refuses to run while isEffDefault is set, so these defaults are not
					// overwritten there.
					if(mTemplate.isEffDefault && mTemplate.effDefaultIndex >= 0)
					{
						info.effectIndex		=	mTemplate.effDefaultIndex;
						info.effectAlph		=	mTemplate.effAlph;
					}

					mPolygonImageInfos[i]	=	info;
				}
			}
			else
			{
				// The saved infos are reused directly rather than copied, and each one is given
				// this object's context.
				mPolygonImageInfos			=	saveInfo;
				if(mPolygonImageInfos != null && saveInfo != null)
				{
					for(int i = 0;i < saveInfo.length;i++)
					{
						PolygonImageInfo info	=	mPolygonImageInfos[i];
						info.img			=	saveInfo[i].img;
						info.setContext(this.context);
					}
				}
			}
		}
	}

	/**
	 * tempDataA is the background source. restype 0 means it is a resource id. Otherwise it is a
	 * path: a path under the storage directory is read as a file, and any other path is read as an
	 * asset. A new load happens only when the source object differs by identity from the one
	 * loaded last.
	 */
	private	void	loadBgPic()
	{
		if(this.mTemplate.tempDataA != null)
		{
			if(this.bgPicSource		!=	this.mTemplate.tempDataA)
			{
				this.bgPicSource		=	this.mTemplate.tempDataA;

				// Longer side of the container. Example: 1080x1920 gives 1920, so a decoded bitmap
				// wider than 1920 is resized to that bound.
				int max					=	containerRect.width() > containerRect.height() ? containerRect.width() : containerRect.height();

				if(this.mTemplate.restype == 0)
				{
					bgPicBitmap				=	XqBitmapManager.loadResourceSized("PuzzlesPage",getContext(),(Integer)mTemplate.tempDataA,containerRect.width(),containerRect.height());
				}
				else
				{
					String path			=	(String)this.mTemplate.tempDataA;

					if(path.contains(FileUtils.getStoragePath()))
					{
						bgPicBitmap				=	XqBitmapManager.loadFileSized("PuzzlesPage",path,containerRect.width(),containerRect.height());
					}
					else
					{
						AssetManager am		=	getContext().getAssets();

						try
						{
							InputStream is 		=	am.open(path);
							bgPicBitmap				=	XqBitmapManager.decodeStream("PuzzlesPage",is,containerRect.width(),containerRect.height());
							// The stream is closed only after decoding. If open or decode throws,
							// the error is printed and bgPicBitmap keeps its previous value.
							if(is != null){is.close();}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(bgPicBitmap != null)
				{
					bgPicBitmap.setActive(true);
				}

				if(bgPicBitmap != null && bgPicBitmap.bitmap != null)
				{
					if(bgPicBitmap.bitmap.getWidth() > max)
					{
						// The resized copy replaces the original, which is handed back to the
						// manager before the new one is cached.
						Bitmap bmp2			=	Utils.resizeBitmap(bgPicBitmap.bitmap,max);
						XqBitmapManager.recycleBitmap(bgPicBitmap);
						bgPicBitmap		=	XqBitmapManager.cacheBitmap("PuzzlesPage",bmp2);

						if(bgPicBitmap != null)
						{
							bgPicBitmap.setActive(true);
						}
					}
				}
			}
		}
		else
		{
			// With no source, the bitmap is released and both fields are cleared, so a later
			// non-null source loads again.
			XqBitmapManager.recycleBitmap(bgPicBitmap);
			bgPicBitmap		=	null;
			bgPicSource		=	null;
		}
	}

	/**
	 * Reloads when there is no frame bitmap yet or the source object changed. A bounds-only decode
	 * first reads the frame's aspect ratio. If it matches the container within 0.001, the frame is
	 * loaded at container size. Otherwise it is loaded by axis at the container width. Finally the
	 * result is fitted to the container width: a narrower frame sets isFramePicMax, and a wider or
	 * equal one is rescaled into a new bitmap.
	 */
	private	void	loadFramePic()
	{
		if(this.mTemplate.tempDataB != null)
		{
			if(framePicBitmap == null || this.framePicSource != this.mTemplate.tempDataB)
			{
				framePicSource			=	this.mTemplate.tempDataB;
				// Stays -1 if the asset cannot be opened, which turns off the width cap below.
				float ratio				=	-1.0f;

				// Example: a 1080x1440 container gives 0.75, so a 750x1000 frame counts as
				// matching.
				float templateAxis		=	(float)containerRect.width() / (float)containerRect.height();
				int max					=	containerRect.width() > containerRect.height() ? containerRect.width() : containerRect.height();
				int defWidth			=	containerRect.width();

				BitmapFactory.Options options		=	new	BitmapFactory.Options();
				// Only outWidth and outHeight are filled in here. No pixels are decoded.
				options.inJustDecodeBounds			=	true;

				if(this.mTemplate.restype == 0)
				{
					BitmapFactory.decodeResource(getContext().getResources(),(Integer)mTemplate.tempDataB,options);
					ratio		=	(float)options.outWidth / (float)options.outHeight;

					if(Math.abs(ratio - templateAxis) < 0.001f)
					{
						framePicBitmap		=	XqBitmapManager.loadResourceSized("PuzzlesPage",getContext(),(Integer)mTemplate.tempDataB,containerRect.width(),containerRect.height());
					}
					else
					{
						framePicBitmap		=	XqBitmapManager.loadResourceByAxis("PuzzlesPage",getContext(),(Integer)mTemplate.tempDataB,defWidth,true);
					}
				}
				else
				{
					String path			=	(String)this.mTemplate.tempDataB;

					if(path.contains(FileUtils.getStoragePath()))
					{
						BitmapFactory.decodeFile(path,options);
						ratio		=	(float)options.outWidth / (float)options.outHeight;

						if(Math.abs(ratio - templateAxis) < 0.001f)
						{
							framePicBitmap		=	XqBitmapManager.loadFileSized("PuzzlesPage",path,containerRect.width(),containerRect.height());
						}
						else
						{
							framePicBitmap		=	XqBitmapManager.loadFileByAxis("PuzzlesPage",path,defWidth,true);
						}
					}
					else
					{
						AssetManager am		=	getContext().getAssets();

						try
						{
							InputStream is 		=	am.open(path);
							BitmapFactory.decodeStream(is,null,options);
							// The bounds pass consumed the stream, so reset is called before the
							// same stream is decoded again for pixels.
							is.reset();
							ratio		=	(float)options.outWidth / (float)options.outHeight;

							if(Math.abs(ratio - templateAxis) < 0.001f)
							{
								framePicBitmap		=	XqBitmapManager.decodeStream("PuzzlesPage",is,containerRect.width(),containerRect.height());
							}
							else
							{
								framePicBitmap		=	XqBitmapManager.decodeStreamAxisDefault("PuzzlesPage",is,defWidth,true);
							}

							if(is != null){is.close();}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				// The cap only applies on the matching-aspect path. The axis-loaded path is
				// already tied to defWidth.
				if(ratio > 0.0f && Math.abs(ratio - templateAxis) < 0.001f)
				{
					if(framePicBitmap != null && framePicBitmap.bitmap != null)
					{
						if(framePicBitmap.bitmap.getWidth() > max)
						{
							Bitmap bmp			=	Utils.resizeBitmap(framePicBitmap.bitmap,max);
							XqBitmapManager.recycleBitmap(framePicBitmap);
							framePicBitmap		=	XqBitmapManager.cacheBitmapChecked("PuzzlesPage",bmp,true);
						}
					}
				}

				if(framePicBitmap != null && framePicBitmap.bitmap != null)
				{
					int width				=	framePicBitmap.bitmap.getWidth();
					// Example: container 1080 wide and frame 1440 wide give 0.75, so a 1080-wide
					// copy replaces the frame. A 720-wide frame gives 1.5, so it stays as is and
					// draw scales it up.
					float scale				=	(float)containerRect.width() / (float)width;

					if(scale > 1.0f)
					{
						isFramePicMax		=	true;
					}
					else
					{
						Matrix matrix		=	new	Matrix();
						matrix.setScale(scale,scale);

						XqBitmap bmp2			=	framePicBitmap;
						framePicBitmap			=	XqBitmapManager.scaleBitmapMatrix("PuzzlesPage",bmp2.bitmap,scale,matrix,Bitmap.Config.ARGB_8888);
						XqBitmapManager.recycleBitmap(bmp2);

						if(framePicBitmap != null)
						{
							framePicBitmap.setActive(true);
						}
					}
				}
			}
		}
		else
		{
			XqBitmapManager.recycleBitmap(framePicBitmap);
			framePicBitmap	=	null;
			framePicSource	=	null;
		}
	}
	
	/**
	 * The array has one slot per list entry. Null entries in the list leave null slots, which
	 * draw, recycle, changeAllFontColor and applyRectToChildren all skip. Each info gets the
	 * container before loadBitmap is called.
	 */
	private	void		initVarFgInfos()
	{
		if(mTemplate.variableFgData != null)
		{
			if(mTemplate.variableFgData.size() > 0)
			{
				mPolygonVarFgInfos		=	new	PolygonVarFgInfo[mTemplate.variableFgData.size()];
				
				for(int i = 0;i < mTemplate.variableFgData.size();i++)
				{
					PolygonVariableFgData fgData	=	mTemplate.variableFgData.get(i);
					if(fgData != null)
					{
						PolygonVarFgInfo info	=	new	PolygonVarFgInfo(getContext());
						info.varFgData					=	fgData;
						mPolygonVarFgInfos[i]			=	info;
						
						info.setContainerRect(containerRect);
						info.loadBitmap();
					}
				}
			}
		}
	}

	/**
	 * Needs the picture and point lists to be the same non-zero length, but only their first
	 * entries are used, so at most one watermark is built.
	 */
	public void initWaterInfo() {
		if (mTemplate.pic_water.size() > 0 && mTemplate.water_point.size() == mTemplate.pic_water.size()) {
			mPolygonWaterInfo = new PolygonWaterInfo(getContext());
			mPolygonWaterInfo.pic_img = mTemplate.pic_water.get(0);
			mPolygonWaterInfo.polygonPts = mTemplate.water_point.get(0);

			mPolygonWaterInfo.setContainerRect(containerRect);
			mPolygonWaterInfo.loadBitmap(false, 1, mTemplate);
		}
	}

	/**
	 * Always replaces the text info, binding it to the current template and container before
	 * computing text rectangles.
	 */
	public void initDrawTextInfo() {
		mDrawTextInfo = new drawTextInfo(getContext());
		mDrawTextInfo.bind(getContext(), mTemplate, containerRect);
		mDrawTextInfo.updateTextRects();
	}

	/**
	 * Three separate passes over the slots: every display is refreshed first, then every effect is
	 * made, then every mix. So no effect is built before all displays are refreshed.
	 */
	public	void	refreshImages(boolean flag,Handler handler)
	{
		if(mPolygonImageInfos != null)
		{
			for(int i = 0;i < mPolygonImageInfos.length;i++)
			{
				PolygonImageInfo img		=	mPolygonImageInfos[i];
				
				if(img != null)
				{
					img.setContainerRect(containerRect);
					img.setOffsetHeight(getOffsetHeight());
					img.refreshDisplay(flag,false,handler);
				}
			}
			
			for(int i = 0;i < mPolygonImageInfos.length;i++)
			{
				PolygonImageInfo img		=	mPolygonImageInfos[i];
				
				if(img != null)
				{
					img.makeEffect(img.effectIndex, handler);
				}
			}
			
			for(int i = 0;i < mPolygonImageInfos.length;i++)
			{
				PolygonImageInfo img		=	mPolygonImageInfos[i];
				
				if(img != null)
				{
					img.makeMix(img.effectAlph, handler);
				}
			}
		}
	}
	
	/**
	 * Built only when the point and picture lists have the same non-zero length. A slot with an
	 * empty or null picture is still stored, so draw and recycle iterate it, but its bitmap is not
	 * loaded.
	 */
	public	void	initQrcodeInfos()
	{
		if(mTemplate.qrcode_point.size() > 0 && mTemplate.qrcode_point.size() == mTemplate.qrcode_pic.size())
		{
			mPolygonQrcodeInfos			=	new	PolygonQRCodeInfo[mTemplate.qrcode_point.size()];
			
			for(int i = 0;i < mTemplate.qrcode_point.size();i++)
			{
				PolygonQRCodeInfo info	=	new	PolygonQRCodeInfo(getContext());
				info.setTemplate(mTemplate);
				info.setContainerRect(containerRect);
				info.pic_img					=	mTemplate.qrcode_pic.get(i);
				info.polygonPts					=	mTemplate.qrcode_point.get(i);
				
				mPolygonQrcodeInfos[i]			=	info;
				
				if(info.pic_img != null && !info.pic_img.equals(""))
				{
					info.setContainerRect(containerRect);
					info.loadBitmap(false,1);
				}
			}
		}
	}
	
	/**
	 * Built only when the template has both a header picture and header points. Otherwise
	 * mPolygonHeaderInfo keeps its previous value.
	 */
	public	void	initHeaderInfo()
	{
		if(mTemplate.header_pic != null && mTemplate.header_point != null)
		{
			mPolygonHeaderInfo			=	new	PolygonHeaderInfo(getContext());
			
			mPolygonHeaderInfo.header_img	=	mTemplate.header_pic;
			mPolygonHeaderInfo.headerPoints	=	mTemplate.header_point;
			mPolygonHeaderInfo.setContainerRect(containerRect);
			mPolygonHeaderInfo.updateHeader(false,mTemplate);
		}
	}
	
	/**
	 * An info is created even for a null cardData, so the array never holds null slots. draw,
	 * recycle, applyRectToChildren and changeAllFontColor use its elements without null checks.
	 */
	public	void	initCardInfos()
	{
		if(mTemplate.cardDatas != null && mTemplate.cardDatas.size() > 0)
		{
			mPolygonCardInfos			=	new	PolygonCardInfo[mTemplate.cardDatas.size()];
			
			for(int i = 0;i < mTemplate.cardDatas.size();i++)
			{
				PolygonCardData cardData	=	mTemplate.cardDatas.get(i);
				
				PolygonCardInfo info	=	new	PolygonCardInfo(getContext());
				if(cardData != null)
				{
					info.cardData				=	cardData;
				}
				mPolygonCardInfos[i]			=	info;
				
				info.setContainerRect(containerRect);
				info.layoutCards();
			}
		}
	}
	
	/**
	 * Does nothing until setImages has filled the slots, and it reads containerRect, so setWidth
	 * must run first. The background, frame and overlays are built before the slots' main bitmaps
	 * are optionally released. The text info is built last.
	 */
	public	void	prepare(boolean releaseMain,View parentView,SignatureCallback signatureCallback,LongPuzzlesView.OnTextClickListener textClickCallback)
	{
		if(mPolygonImageInfos != null)
		{
			loadBgPic();
			loadFramePic();
			initVarFgInfos();
			initWaterInfo();
			initQrcodeInfos();
			initHeaderInfo();
			initCardInfos();

			if(releaseMain)
			{
				for(int i = 0;i < mPolygonImageInfos.length;i++)
				{
					PolygonImageInfo info	=	mPolygonImageInfos[i];

					if(info != null)
					{
						XqBitmapManager.recycleBitmap(info.mainBitmap);
					}
				}
			}

			initDrawTextInfo();
		}
	}
	
	/**
	 * Layers from bottom to top: background picture, slot images, header, masked texture layer,
	 * frame, variable foregrounds, texts, watermark, QR codes, cards. Everything is drawn in local
	 * coordinates after translating by mOffsetHeight, so the visibility tests add the offset back
	 * before comparing with scrollY.
	 */
	public	void	draw(Canvas canvas,Paint paint,int scrollY,boolean isSaveBmp)
	{
		if(containerRect != null)
		{
			canvas.save();
			
			canvas.translate(0,mOffsetHeight);
			
			if(bgPicBitmap != null && bgPicBitmap.bitmap != null && !bgPicBitmap.bitmap.isRecycled())
			{
				canvas.drawBitmap(bgPicBitmap.bitmap,null,containerRect,paint);
			}
			
			for(int i = 0;i < mPolygonImageInfos.length;i++)
			{
				PolygonImageInfo info	=	mPolygonImageInfos[i];
				
				// A slot is drawn when it has no clip rectangle, or when its clip overlaps the
				// window from scrollY to screen height minus ShareData.scaleSize(74) below it.
				// Example with offset 0 and scrollY 1000: a clip spanning 900 to 1100 is drawn,
				// while one spanning 0 to 900 is skipped because 900 is not greater than 1000.
				if(info.clipRect == null || (info.clipRect.bottom + mOffsetHeight > scrollY && info.clipRect.top + mOffsetHeight < scrollY + Utils.getScreenHeight() - ShareData.scaleSize(74)))
				{
					info.draw(canvas,focusImageInfo == info,info == hoverImageInfo,bgBitmap,info == pressedImageInfo,i,paint,isSaveBmp);
				}
			}
			
			if(mPolygonHeaderInfo != null)
			{
				mPolygonHeaderInfo.drawHeader(canvas);
			}

			if(bgBitmap != null && bgBitmap.bitmap != null)
			{
				canvas.drawBitmap(bgBitmap.bitmap,0,0,null);
			}

			if(this.framePicBitmap != null && this.framePicBitmap.bitmap != null)
			{
				// The frame is drawn at half alpha while a slot is hovered, so the photo under it
				// shows through.
				if(hoverImageInfo != null)
				{
					paint.setAlpha(128);
				}
				else
				{
					paint.setAlpha(255);
				}
				
				int w	=	framePicBitmap.bitmap.getWidth();
				float ratio	=	(float)containerRect.width() / (float)w;
				
				// Only a frame narrower than the container is scaled here. Other frames were
				// already sized to the container width by loadFramePic.
				if(isFramePicMax)
				{
					Matrix matrix		=	new	Matrix();
					matrix.setScale(ratio,ratio);
					canvas.drawBitmap(framePicBitmap.bitmap,matrix,paint);
				}
				else
				{
					canvas.drawBitmap(framePicBitmap.bitmap,0,0,paint);
				}
			}
			
			if(mPolygonVarFgInfos != null)
			{
				for(PolygonVarFgInfo varfgInfo : mPolygonVarFgInfos)
				{
					if(varfgInfo != null)
					{
						// Foregrounds without a cropRect are never drawn. Their window uses the
						// full screen height, with no bottom margin as used for the slots.
						if(varfgInfo.cropRect != null && (varfgInfo.cropRect.bottom + mOffsetHeight > scrollY && varfgInfo.cropRect.top + mOffsetHeight < scrollY + Utils.getScreenHeight()))
						{
							varfgInfo.draw(canvas);
						}
					}
				}
			}
			
			if(mDrawTextInfo != null)
			{
				mDrawTextInfo.drawTexts(canvas,allChangeColor,allFontColor,scrollY,mOffsetHeight,false,true);
			}

			if(mPolygonWaterInfo != null)
			{
				mPolygonWaterInfo.draw(canvas);
			}
			
			if(mPolygonQrcodeInfos != null)
			{
				for(PolygonQRCodeInfo info : mPolygonQrcodeInfos)
				{
					info.draw(canvas);
				}
			}

			if(mPolygonCardInfos != null)
			{
				for(PolygonCardInfo cardInfo : mPolygonCardInfos)
				{
					cardInfo.drawCards(canvas, cardInfoIsShow);
				}
			}
			
			canvas.restore();
		}
	}
	
	/**
	 * Releases the template-level bitmaps and clears their fields, then asks each child to release
	 * its own. The slot loop calls each element directly, with no null check.
	 */
	public	void	recycle()
	{
		XqBitmapManager.recycleBitmap(bgPicBitmap);
		bgPicBitmap	=	null;
		XqBitmapManager.recycleBitmap(framePicBitmap);
		framePicBitmap	=	null;
		XqBitmapManager.recycleBitmap(bgBitmap);
		bgBitmap	=	null;
		
		if(mPolygonHeaderInfo != null)
		{
			mPolygonHeaderInfo.releaseHeader();
		}
		
		if(mPolygonImageInfos != null)
		{
			for(PolygonImageInfo info : mPolygonImageInfos)
			{
				info.releaseResources();
			}
		}
		
		if(mPolygonWaterInfo != null)
		{
			mPolygonWaterInfo.releaseBitmap();
		}
		
		if(mPolygonQrcodeInfos != null)
		{
			for(PolygonQRCodeInfo info : mPolygonQrcodeInfos)
			{
				info.releaseBitmap();
			}
		}
		
		if(mPolygonCardInfos != null)
		{
			for(PolygonCardInfo info : mPolygonCardInfos)
			{
				info.releaseBitmaps();
			}
		}
		
		if(mPolygonVarFgInfos != null)
		{
			for(PolygonVarFgInfo info : mPolygonVarFgInfos)
			{
				if(info != null){info.releaseBitmap();}
			}
		}
	}

	/**
	 *
	 * @param c			colour as a hex string without '#', e.g. ffffff
	 */
	public boolean changeAllFontColor(String c) {
		// Returns true only when c is non-empty and differs from the current string. Passing the
		// same colour again returns false and changes nothing.
		boolean need_update = false;
		if (c != null && !c.isEmpty() && !c.equals(allFontColor)) {
			// The 0xff000000 is added in long arithmetic and then cut to int, so a 6-digit colour
			// becomes opaque. Example: "ff0000" gives 0xffff0000, and "ffffff" gives -1.
			// An 8-digit value is used as ARGB as given.
			try {
				long value = Long.parseLong(c, 16);
				allChangeColor = c.length() == 8 ? (int) value : (int) (Long.parseLong("ff000000", 16) + value);
			} catch (NumberFormatException e) {
				// keep the previous colour
			}
			// The string is stored even when parsing failed, so the same string passed later is
			// treated as unchanged and is not parsed again.
			allFontColor = c;
			Log.i("TemplateInfo", "setChangeAllColor: allChangeColor = " + allChangeColor);
			Log.i("TemplateInfo", "setChangeAllColor: allFontColor = " + allFontColor);

			// Every template text info gets the raw string and the flag, whatever its previous
			// colour.
			for (PolygonTextInfo polygonTemplate : mTemplate.textInfos) {
				polygonTemplate.FontColor = c;
				//区分 单改文字颜色 和 不是单纯改文字颜色
				polygonTemplate.mJustChangeColor = true;
				Log.i("TemplateInfo", "setChangeAllColor: polygonTemplate = " + polygonTemplate.autoStr + " " + " " + polygonTemplate.FontColor);
			}
			// A second parse feeds the overlays. Example: "ff0000" gives 0xffff0000. If parsing
			// throws, the watermark and foregrounds receive -1, and the cards are skipped because
			// flag stays false.
			int color = -1;
			boolean flag = false;
			if (c != null && !c.equals("")) {
				try {
					// An 8-digit value is used as ARGB as given. Shorter values get full alpha
					// forced on. If the parse throws, color stays -1 and flag stays false.
					if (c.length() == 8) {
						color = (int) Long.parseLong(c, 16);
					} else {
						// A six-digit value fits an int, and the OR sets the alpha byte to ff.
						color = Integer.parseInt(c, 16) | 0xff000000;
					}
					mTemplate.waterColor = c;
					flag = true;
				} catch (NumberFormatException e) {
					// keep the default colour
				}
			}

			if (mPolygonWaterInfo != null) {
				mPolygonWaterInfo.applyColor(color);
			}

			if (mPolygonCardInfos != null && mPolygonCardInfos.length > 0) {
				for (int i = 0; i < mPolygonCardInfos.length && flag; i++) {
					PolygonCardInfo info = mPolygonCardInfos[i];
					info.setThumbColor(color);
				}
			}

			if (mPolygonVarFgInfos != null && mPolygonVarFgInfos.length > 0) {
				for (int i = 0; i < mPolygonVarFgInfos.length; i++) {
					PolygonVarFgInfo info = mPolygonVarFgInfos[i];
					if (info != null) {info.applyColor(color);}
				}
			}
			need_update = true;
		}
		return need_update;
	}

	/**
	 * Rebuilds bgBitmap only when an argument differs from the cached one or the offset changed
	 * since the last build. A null colorStr always rebuilds, and the bitmap is compared by
	 * identity. The settings are also copied into the template. colorBg -2 leaves the template's
	 * clrBackground as it was.
	 */
	public	void	setWenliBackground(int colorBg,int id,String colorStr,float alph,float wenliBackgroundratio,Bitmap object)
	{
		if((mOffsetHeightOld != mOffsetHeight) || (colorBg != mColorBgValue) || (id != mWenliDrawableId) || (alph != mColorWenAlpha) || (colorStr == null) || (!colorStr.equals(mColorWenEffect)) || (wenliBitmap != object) || (mWenliDrawableIdRatio != wenliBackgroundratio))
		{
			mWenliDrawableIdRatio	=	wenliBackgroundratio;
			mColorBgValue			=	colorBg;
			mWenliDrawableId		=	id;
			mColorWenEffect			=	colorStr;
			mColorWenAlpha			=	alph;
			wenliBitmap				=	object;

			mOffsetHeightOld	=	mOffsetHeight;

			mTemplate.wenliIndex	=	mWenliDrawableId;
			mTemplate.mixAlpha		=	mColorWenAlpha;
			mTemplate.mixStr		=	mColorWenEffect;
			if(colorBg != -2)
			{
				//纯色
				mTemplate.clrBackground		=	colorBg;
			}

			// The template's clrBackground is used rather than colorBg, so a -2 call keeps the
			// earlier solid colour.
			XqBitmap bmp	=	makeMaskFgBitmap(mTemplate.clrBackground,object);

			// The previous layer is released before the new one takes its place. A null result
			// clears the layer, and draw then skips it.
			XqBitmapManager.recycleBitmap(bgBitmap);
			bgBitmap	=	bmp;
		}
	}

	/**
	 * Returns null when the template has no mask picture, the mask fails to load, or the container
	 * has zero width or height. Otherwise it loads the mask, caps its width at the container's
	 * longer side and stretches it to exactly the container size. It then paints a colour or tiled
	 * texture into a container-sized bitmap and applies the mask through filter.applyMask.
	 */
	private	XqBitmap	makeMaskFgBitmap(int bg_color,Bitmap bg_bmp)
	{
		XqBitmap mask_bmp		=	null;

		if(this.mTemplate.maskFgPic != null)
		{
			int max					=	containerRect.width() > containerRect.height() ? containerRect.width() : containerRect.height();
			String maskFgPic		=	null;

			maskFgPic			=	this.mTemplate.maskFgPic;

			// The same storage-path versus asset choice as the background and frame loaders.
			if(maskFgPic.contains(FileUtils.getStoragePath()))
			{
				mask_bmp					=	XqBitmapManager.loadFileSized("PuzzlesPage",maskFgPic,containerRect.width(),containerRect.height());
			}
			else
			{
				AssetManager am		=	getContext().getAssets();

				try
				{
					InputStream is 		=	am.open(maskFgPic);
					mask_bmp				=	XqBitmapManager.decodeStream("PuzzlesPage",is,containerRect.width(),containerRect.height());
					if(is != null){is.close();}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			if(mask_bmp != null && mask_bmp.bitmap != null)
			{
				if(mask_bmp.bitmap.getWidth() > max)
				{
					Bitmap bmp2			=	Utils.resizeBitmap(mask_bmp.bitmap,max);
					XqBitmapManager.recycleBitmap(mask_bmp);
					mask_bmp		=	XqBitmapManager.cacheBitmap("PuzzlesPage",bmp2);
				}
			}

			if(mask_bmp != null && mask_bmp.bitmap != null)
			{
				if(containerRect.width() != 0 && containerRect.height() != 0)
				{
					if(mask_bmp.bitmap.getWidth() != containerRect.width() || mask_bmp.bitmap.getHeight() != containerRect.height())
					{
						// The original mask is swapped out only if the scaled copy was created.
						XqBitmap bmp3		=	XqBitmapManager.scaleBitmapToSize("PuzzlesPage",mask_bmp.bitmap,containerRect.width(),containerRect.height(),true);

						if(bmp3 != null)
						{
							XqBitmapManager.recycleBitmap(mask_bmp);
							mask_bmp		=	bmp3;
						}
					}
				}
			}
		}
		else
		{
			XqBitmapManager.recycleBitmap(mask_bmp);
			mask_bmp	=	null;
		}

		XqBitmap bmp			=	null;

		// Only composed when a mask is available and the container has a size
		if(mask_bmp != null && mask_bmp.bitmap != null && containerRect.width() != 0 && containerRect.height() != 0)
		{
			bmp		=	XqBitmapManager.createBlankBitmap("PuzzlesPage",containerRect.width(),containerRect.height(),Bitmap.Config.ARGB_8888);

			if(bmp != null && bmp.bitmap != null)
			{
				PaintFlagsDrawFilter pfd		=	new	PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
				Canvas canvas					=	new	Canvas(bmp.bitmap);
				canvas.setDrawFilter(pfd);

				if(bg_bmp == null)
				{
					// A colour of -1 is painted as opaque white. Any other value is painted as
					// given.
					if(bg_color == -1)
					{
						canvas.drawColor(0xffffffff);
					}
					else
					{
						canvas.drawColor(bg_color);
					}
				}
				else
				{
					// Tile the texture over the container, following the vertical offset
					float scale		=	(float)containerRect.width() / (float)standSize;
					// Example: container 1080 wide, standSize 720 and ratio 1 give scale 1.5, so a
					// 200x200 texture becomes 300x300 tiles.
					int bg_width	=	(int)(bg_bmp.getWidth() * mWenliDrawableIdRatio * scale);
					int bg_height	=	(int)(bg_bmp.getHeight() * mWenliDrawableIdRatio * scale);
					// The pattern is shifted by the template's offset modulo one tile, so it lines
					// up with the template's position on the long canvas. Example: offset 1000 and
					// tile height 300 shift the tiles up by 100.
					int offsetHeight=	mOffsetHeight % bg_height;
					Log.i("TemplateInfo", "makeMaskFgTaskBitmap: offsetHeight= " + offsetHeight + " mOffsetHeight= " + mOffsetHeight);
					canvas.save();
					canvas.translate(0, -offsetHeight);
					// Ceiling division. Example: 1080 wide with 300-pixel tiles gives
					// (1080+299)/300 = 4 columns. With shift 100 and height 1440, the rows are
					// (100+1440+299)/300 = 6.
					int x_count		=	(containerRect.width() + bg_width - 1) / bg_width;
					int y_count		=	(offsetHeight    + containerRect.height() + bg_height - 1) / bg_height;

					Matrix matrix	=	new	Matrix();
					for(int y = 0;y < y_count;y++)
					{
						for(int x = 0;x < x_count;x++)
						{
							matrix.reset();
							matrix.setScale(mWenliDrawableIdRatio * scale,mWenliDrawableIdRatio * scale);
							matrix.postTranslate(x * bg_width,y * bg_height);
							canvas.drawBitmap(bg_bmp,matrix,null);
						}
					}
					canvas.restore();
				}

				PLog.verbose("Mask", "调用底层");
				// The mask is released right after applying it. Only the composed bitmap is
				// returned.
				filter.applyMask(bmp.bitmap,mask_bmp.bitmap);
				XqBitmapManager.recycleBitmap(mask_bmp);
			}
		}

		return bmp;
	}
	
	/**
	 * Searches from the last slot to the first, so the slot drawn last wins where polygons
	 * overlap. x and y are passed as given: unlike containsPoint, no mOffsetHeight is applied
	 * here. Returns null when nothing matches.
	 */
	public	PolygonImageInfo	findImageInfoAt(int x,int y)
	{
		PolygonImageInfo info	=	null;
		if(mPolygonImageInfos != null)
		{
			for(int i = mPolygonImageInfos.length - 1;i >= 0;i--)
			{
				PolygonImageInfo img		=	mPolygonImageInfos[i];
				if(img != null && img.polygonPts != null)
				{
					if(ShapeUtils.isInsidePolygon(containerRect,img.polygonPts,x,y))
					{
						info			=	img;
						break;
					}
				}
			}
		}
		return info;
	}

	/**
	 * Searches the template's text list, not mDrawTextInfo, again from last to first. Entries
	 * without polygons are skipped.
	 */
	public	PolygonTextInfo	findTextInfoAt(int x,int y)
	{
		PolygonTextInfo info	=	null;
		for(int i = mTemplate.textInfos.size() - 1;i >= 0;i--)
		{
			PolygonTextInfo in		=	mTemplate.textInfos.get(i);
			if(in.polygons != null)
			{
				if(ShapeUtils.isInsidePolygon(containerRect,in.polygons,x,y))
				{
					info			=	mTemplate.textInfos.get(i);
					break;
				}
			}
		}
		return info;
	}

	/**
	 * x is inclusive at both edges, and y is exclusive at both edges after adding the offset.
	 * Example: a 1080x1440 container at offset 1440 accepts y from 1441 to 2879.
	 */
	public	boolean	containsPoint(int x,int y)
	{
		if(x >= containerRect.left && x <= containerRect.right && y > containerRect.top + mOffsetHeight && y < containerRect.bottom + mOffsetHeight)
		{
			return true;
		}
		return false;
	}

	public PolygonCardInfo findCardInfoAt(int x, int y) {
		PolygonCardInfo info = null;
		if (mPolygonCardInfos != null) {
			for (int i = mPolygonCardInfos.length - 1; i >= 0; i--) {
				PolygonCardInfo card = mPolygonCardInfos[i];
				if (card != null && card.cardData != null && card.cardData.card_point != null) {
					if (ShapeUtils.isInsidePolygon(containerRect, card.cardData.card_point, x, y)) {
						info = card;
						break;
					}
				}
			}
		}
		return info;
	}

	public	PolygonQRCodeInfo	findQrcodeInfoAt(int x,int y)
	{
		PolygonQRCodeInfo info	=	null;
		if(mPolygonQrcodeInfos != null)
		{
			for(int i = mPolygonQrcodeInfos.length - 1;i >= 0;i--)
			{
				PolygonQRCodeInfo qrcode		=	mPolygonQrcodeInfos[i];
				if(qrcode != null && qrcode.polygonPts != null)
				{
					if(ShapeUtils.isInsidePolygon(containerRect,qrcode.polygonPts,x,y))
					{
						info			=	qrcode;
						break;
					}
				}
			}
		}
		return info;
	}

	/**
	 * A hit counts only once the header bitmap has been loaded.
	 */
	public	PolygonHeaderInfo	findHeaderInfoAt(int x,int y)
	{
		if(mPolygonHeaderInfo != null && mPolygonHeaderInfo.headerPoints != null && mPolygonHeaderInfo.headerBitmap != null)
		{
			if(ShapeUtils.isInsidePolygon(containerRect,mPolygonHeaderInfo.headerPoints,x,y))
			{
				return mPolygonHeaderInfo;
			}
		}
		return null;
	}

	public	void	setStandSize(int size)
	{
		standSize		=	size;
	}

	/**
	 * Ignored while the template's default effect is on. Otherwise datas needs at least as many
	 * entries as there are slots.
	 */
	public	void	setEffects(ImgEffect[] datas)
	{
		if(mPolygonImageInfos != null && datas != null)
		{
			if(mTemplate.isEffDefault == false)
			{
				for(int i = 0;i < mPolygonImageInfos.length;i++)
				{
					mPolygonImageInfos[i].effectIndex	=	datas[i].effectIndex;
					mPolygonImageInfos[i].effectAlph		=	datas[i].effectAlph;
				}
			}
		}
	}

	/**
	 * Height is width divided by pic_Size and truncated to an int. Example: 1080 with pic_Size
	 * 0.75 gives 1440. Does nothing without a template.
	 */
	public	void	setWidth(int value)
	{
		if(mTemplate != null)
		{
			int height	=	(int)(value / mTemplate.pic_Size);
			containerRect		=	new	Rect(0,0,value,height);
			applyRectToChildren();
		}
	}

	/**
	 * The QR code and card arrays are used without null checks. Their init methods fill every
	 * element.
	 */
	private	void	applyRectToChildren()
	{
		if(mPolygonImageInfos != null)
		{
			for(int i = 0;i < mPolygonImageInfos.length;i++)
			{
				if(mPolygonImageInfos[i] != null)
				{
					mPolygonImageInfos[i].setContainerRect(containerRect);
				}
			}
		}

		if(mPolygonVarFgInfos != null)
		{
			for(int i = 0;i < mPolygonVarFgInfos.length;i++)
			{
				if(mPolygonVarFgInfos[i] != null){mPolygonVarFgInfos[i].setContainerRect(containerRect);}
			}
		}

		if(mPolygonQrcodeInfos != null)
		{
			for(int i = 0;i < mPolygonQrcodeInfos.length;i++)
			{
				mPolygonQrcodeInfos[i].setContainerRect(containerRect);
			}
		}

		if(mPolygonCardInfos != null)
		{
			for(int i = 0;i < mPolygonCardInfos.length;i++)
			{
				mPolygonCardInfos[i].setContainerRect(containerRect);
			}
		}

		if(mPolygonWaterInfo != null)
		{
			mPolygonWaterInfo.setContainerRect(containerRect);
		}

		if(mDrawTextInfo != null)
		{
			mDrawTextInfo.setContainerRect(containerRect);
		}

		if(mPolygonHeaderInfo != null)
		{
			mPolygonHeaderInfo.setContainerRect(containerRect);
		}
	}

	/**
	 * Only the slots receive the offset. Everything else is drawn inside draw's translated canvas.
	 * bgBitmap is not rebuilt here: the next setWenliBackground call sees the change through
	 * mOffsetHeightOld.
	 */
	public	void	setOffsetHeight(int value)
	{
		mOffsetHeight		=	value;

		if(mPolygonImageInfos != null)
		{
			for(int i = 0;i < mPolygonImageInfos.length;i++)
			{
				mPolygonImageInfos[i].setOffsetHeight(mOffsetHeight);
			}
		}
	}

	public	int getOffsetHeight()
	{
		return mOffsetHeight;
	}

	/**
	 * Rotates the current image by 90 degrees. Does nothing when no image is current.
	 */
	public void releaseCurrentImage() {
		if (currentImageInfo != null) {
			currentImageInfo.rotate90();
		}
	}

	/**
	 * Returns -1 when no image is current.
	 */
	public int getCurrentEffectIndex() {
		return currentImageInfo != null ? currentImageInfo.effectIndex : -1;
	}

	/**
	 * Returns 0 when no image is current.
	 */
	public int getCurrentEffectAlpha() {
		return currentImageInfo != null ? currentImageInfo.effectAlph : 0;
	}

	/**
	 * Locks the current info so concurrent calls on it run one at a time. The alpha text has its
	 * spaces removed and is parsed: "0.6" gives 60. An unparsable or non-positive value gives 0.
	 * The effect is made before the mix.
	 */
	public void setCurrentMix(int index) {
		if (currentImageInfo != null) {
			synchronized (currentImageInfo) {
				//添加滤镜时需要同时把透明度调到默认的位置
				String value = MakeMixAndEffect.effectItems.get(index).alpha;
				float alpha = -1;
				try {
					alpha = Float.parseFloat(value.replace(" ", ""));
				} catch (NumberFormatException e) {
					// keep the default alpha
				}
				int alph = alpha > 0 ? ((int) (alpha * 100)) : 0;
				currentImageInfo.makeEffect(index, handler);
				currentImageInfo.makeMix(alph, handler);
			}
		}
	}

	/**
	 * Appends one size per slot. A mix bitmap's size overrides the main bitmap's size, and a slot
	 * with neither records (0,0). Slot bitmaps are released only when isRelease is set and
	 * isSaveAsCrash is not. The template-level bitmaps, watermark and foregrounds are released
	 * whenever isRelease is set.
	 */
	public	void	recordBmpSizes(boolean isRelease)
	{
		for(int i = 0;i < mPolygonImageInfos.length;i++)
		{
			Point point				=	new Point();

			PolygonImageInfo info	=	mPolygonImageInfos[i];
			// The main size is recorded only for slots that have polygon points.
			if(info != null && info.polygonPts != null && info.mainBitmap != null && info.mainBitmap.bitmap != null)
			{
				point.x				=	info.mainBitmap.bitmap.getWidth();
				point.y				=	info.mainBitmap.bitmap.getHeight();

				if(isRelease && !isSaveAsCrash)
				{
					XqBitmapManager.recycleBitmap(info.mainBitmap);
					info.mainBitmap = null;
				}
			}

			if (info != null && info.effectBitmap != null && isRelease && !isSaveAsCrash) {
				XqBitmapManager.recycleBitmap(info.effectBitmap);
				info.effectBitmap = null;
			}

			if(info != null && info.mixBitmap != null && info.mixBitmap.bitmap != null)
			{
				point.x				=	info.mixBitmap.bitmap.getWidth();
				point.y				=	info.mixBitmap.bitmap.getHeight();

				if(isRelease && !isSaveAsCrash)
				{
					XqBitmapManager.recycleBitmap(info.mixBitmap);
					info.mixBitmap = null;
				}
			}

			bmpSizes.add(point);
		}

		if(isRelease)
		{
			XqBitmapManager.recycleBitmap(bgPicBitmap);
			bgPicBitmap	=	null;
			XqBitmapManager.recycleBitmap(framePicBitmap);
			framePicBitmap	=	null;
			XqBitmapManager.recycleBitmap(bgBitmap);
			bgBitmap	=	null;
			if(mPolygonWaterInfo != null)
			{
				mPolygonWaterInfo.releaseBitmap();
			}
			if(mPolygonVarFgInfos != null && mPolygonVarFgInfos.length > 0)
			{
				for(int i=0;i<mPolygonVarFgInfos.length;i++)
				{
					if(mPolygonVarFgInfos[i] != null){mPolygonVarFgInfos[i].releaseBitmap();}
				}
			}
		}
	}
}

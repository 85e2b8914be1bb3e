/*
 * Applies up to four per-frame effects to one texture in a fixed order: horizontal box blur,
 * vertical box blur, affine transform, then color blend. Each pass renders into one of three
 * scratch framebuffers, and the last pass renders into the output framebuffer. Callers set effects
 * through the setters, which raise passCount, and then call draw. draw walks the passes, feeding
 * each one the texture the previous pass wrote, and then clears every flag so the effects must be
 * set again for the next frame. With no effect set, draw copies the input through nextFilter
 * instead.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Environment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 视频效果处理类
 */
public class PFVideoAction extends PFFilter
{
	/**
	 * Per-frame effect flags; draw resets them all to false once it has rendered.
	 */
	private boolean hasTransform = false;
	private boolean hasVerticalBlur = false;
	private boolean hasHorizontalBlur = false;
	private boolean hasBlend = false;
	private float[] blurOffsets = new float[]{0, 0};

	private PFTransform transformFilter;
	private PFRGBBlendFilter blendFilter;
	private PFBoxBlur blurFilter;

	/**
	 * Number of passes the setters requested for the coming draw; draw counts it down to 0 and
	 * derives the scratch framebuffer indices from it.
	 */
	private int passCount = 0;
	private PFFilter nextFilter; //下一个处理
	private PGLFramebuffer outputFramebuffer; //渲染目标
	private PGLFramebuffer[] frameBuffers;

	/**
	 * Three scratch buffers cover the worst case: with all four passes, the blend writes to the
	 * output and the first three passes write to indices 2, 1 and 0.
	 */
	final int bufferCount = 3;
	String sdcardPath;

	protected final FloatBuffer cubeBuffer; //顶点坐标
	protected final FloatBuffer textureBuffer; //翻转后的纹理坐标

	public PFVideoAction(Context context)
	{
		super(context);

		sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		transformFilter = new PFTransform(context);
		blendFilter = new PFRGBBlendFilter(context);
		blurFilter = new PFBoxBlur(context);

		// Direct, native-order buffers with 4 bytes per float, as GLES reads vertex data;
		// position(0) rewinds after put so reads start at the first vertex.
		cubeBuffer = ByteBuffer.allocateDirect(PGLTextureRotationUtil.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		cubeBuffer.put(PGLTextureRotationUtil.CUBE).position(0);
		float[] flipTexture = PGLTextureRotationUtil.getRotation(PGLRotation.NORMAL, false, true);
		textureBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer.put(flipTexture).position(0);
	}

	@Override
	public void onInit()
	{
		transformFilter.init();
		blendFilter.init();
		blurFilter.init();
	}

	@Override
	public void onSizeChanged(final int width, final int height)
	{
		super.onSizeChanged(width, height);

		transformFilter.onSizeChanged(width, height);
		blendFilter.onSizeChanged(width, height);
		blurFilter.onSizeChanged(width, height);

		//创建3个framebuffer
		if (frameBuffers == null) frameBuffers = new PGLFramebuffer[bufferCount];
		// On a resize every scratch buffer is released and recreated at the new size, so pass
		// outputs match the filter size.
		for (int i = 0; i < frameBuffers.length; i++)
		{
			if (frameBuffers[i] != null) frameBuffers[i].release();
			frameBuffers[i] = new PGLFramebuffer(width, height);
		}
	}

	/**
	 * Relies on onSizeChanged having created frameBuffers.
	 */
	@Override
	public void onDestroy()
	{
		//清理framebuffers
		for (int i = 0; i < frameBuffers.length; i++)
		{
			frameBuffers[i].release();
		}

		transformFilter.destroy();
		blendFilter.destroy();
		blurFilter.destroy();
	}

	//设置下一个处理
	public void setNextFilter(PFFilter next)
	{
		nextFilter = next;
	}

	//设置仿射变换
	public void setTransform(boolean hasTrans, float[] trans, boolean hasScal, float[] scal, boolean hasRot, float[] rot)
	{
		// A transform counts as a single pass however many of translate, scale and rotate are on.
		if (hasTrans || hasScal || hasRot)
		{
			transformFilter.resetModelMatrix();
			transformFilter.setTransform(hasScal, scal, hasRot, rot, hasTrans, trans);
			hasTransform = true;
			passCount++;
		}
	}

	//设置模糊程度，offsets[0]表示横向模糊程度，offsets[1]表示纵向模糊程度
	public void setBlurOffsets(float[] offsets)
	{
		// offsets needs at least two entries and is kept by reference. Each positive entry adds
		// its own pass, so {2, 0} gives one pass and {2, 3} gives two. Like the other setters,
		// call it at most once per frame, because a second call raises passCount again and shifts
		// every framebuffer index draw computes.
		blurOffsets = offsets;
		if (offsets[0] > 0)
		{
			hasHorizontalBlur = true;
			passCount++;
		}
		if (offsets[1] > 0)
		{
			hasVerticalBlur = true;
			passCount++;
		}
	}

	//设置混合颜色和混合程度
	public void setBlendImage(float[] c, float p)
	{
		// A blend pass is added only for a positive percent and a non-null color; p of 0 leaves
		// the blend off.
		if (p > 0 && c != null)
		{
			blendFilter.setColor(c);
			blendFilter.setPercent(p);
			hasBlend = true;
			passCount++;
		}
	}

	//定义渲染目标
	public void setOutputFramebuffer(PGLFramebuffer buffer)
	{
		outputFramebuffer = buffer;
	}

	//大部分绘制操作会在这里做
	@Override
	public void draw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer)
	{
		// Example with all four effects: passCount 4 gives curIdx 0 and fbIdx 2. Horizontal blur
		// draws the input into buffer 2, vertical blur reads 2 into 1, transform reads 1 into 0,
		// and blend reads 0 into the output. With only a vertical blur, passCount 1 makes that
		// pass write straight to the output.
		int curIdx = passCount % 2; //如果执行偶数次的操作，传进来的数据需要翻转一次坐标，之后就不用翻转了
		int fbIdx = passCount - 2; //用来跟踪上一次操作的结果的index

		// While true, the next pass reads the original textureId rather than the previous pass's
		// framebuffer.
		boolean transed = true; //当前处理的是原始数据
		if (hasHorizontalBlur) //模糊
		{
			// Decrementing before binding makes passCount 0 exactly on the last requested pass,
			// which then targets outputFramebuffer.
			passCount--;
			blurFilter.setTexelSize(new float[]{blurOffsets[0], 0});
			//指定当前需要绑定的framebuffer，如果是最后一次操作，需要指定为outputbuffer
			if (passCount == 0) outputFramebuffer.bind(true);
			else frameBuffers[fbIdx].bind(true);
			//处理原始图像的数据时按操作次数决定是否翻转
			if (curIdx == 0)
			{
				// this.textureBuffer is the flipped field; the unqualified textureBuffer is the
				// parameter that shadows it.
				blurFilter.draw(textureId, cubeBuffer, this.textureBuffer);
			}
			else
			{
				blurFilter.draw(textureId, cubeBuffer, textureBuffer);
			}
			// fbIdx moves down one, so the next pass writes a lower buffer and reads this one at
			// fbIdx + 1.
			fbIdx--;
			transed = false;
			//下面的操作都在这个模板里了，不额外解释了
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

		if (hasVerticalBlur)
		{
			passCount--;
			blurFilter.setTexelSize(new float[]{0, blurOffsets[1]});
			if (passCount == 0) outputFramebuffer.bind(true);
			else frameBuffers[fbIdx].bind(true);
			if (transed)
			{
				if (curIdx == 0)
				{
					blurFilter.draw(textureId, cubeBuffer, this.textureBuffer);
				}
				else
				{
					blurFilter.draw(textureId, cubeBuffer, textureBuffer);
				}
			}
			else
			{
				//这里fbIdx+1，原因在于当前操作是数据来源是上一次操作的结果，所以要获取上一次操作的结果索引+1
				blurFilter.draw(frameBuffers[fbIdx + 1].getTextureId(), cubeBuffer, textureBuffer);
			}
			fbIdx--;
			transed = false;
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

		if (hasTransform)
		{
			passCount--;
			if (passCount == 0) outputFramebuffer.bind(true);
			else frameBuffers[fbIdx].bind(true);
			if (transed)
			{
				if (curIdx == 0)
				{
					transformFilter.draw(textureId, cubeBuffer, this.textureBuffer);
				}
				else
				{
					transformFilter.draw(textureId, cubeBuffer, textureBuffer);
				}
			}
			else
			{
				transformFilter.draw(frameBuffers[fbIdx + 1].getTextureId(), cubeBuffer, textureBuffer);
			}
			fbIdx--;
			transed = false;
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

		if (hasBlend)
		{
			// When enabled, blend is always the last pass, so it targets the output directly
			// without touching passCount.
			outputFramebuffer.bind(true);
			if (transed)
			{
				blendFilter.draw(textureId, cubeBuffer, textureBuffer);
			}
			else
			{
				blendFilter.draw(frameBuffers[fbIdx + 1].getTextureId(), cubeBuffer, textureBuffer);
			}
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

		//如果没有进行任何操作，那么将原始图像复制到outputFrameBuffer去
		if (!hasTransform && !hasVerticalBlur && !hasHorizontalBlur && !hasBlend)
		{
			outputFramebuffer.bind(true);
			// setNextFilter must have been called before a frame with no effects, since the copy
			// goes through that filter.
			nextFilter.draw(textureId, cubeBuffer, textureBuffer);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

		//每帧渲染完毕重置一些参数
		passCount = 0;
		// Because every flag is cleared here, the setters have to be called again before each
		// draw, even when the effects stay the same.
		hasHorizontalBlur = false;
		hasVerticalBlur = false;
		hasTransform = false;
		hasBlend = false;
	}
}

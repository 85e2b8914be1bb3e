/*
 * Shows a square preview of a frame sequence built from deckList and can record the same sequence
 * to an mp4 file. A background render thread walks frameIndex through the decks and pushes each
 * deck's images and layer actions into numbered videoWrap slots. It then either asks previewView
 * to redraw or, in record mode, passes a 640 by 640 offscreen pixel buffer to writeFrame. The
 * thread and the UI share volatile flags (playState, renderFlag, mode, frameIndex, stopped).
 * Results come back through handler messages for progress, end of playback, first-frame readiness
 * and the rebuild after saving, and looping audio follows play and pause.
 */
package cn.garmevio.business.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.business.share.ShareEditDialog;
import cn.garmevio.business.share.ShareEditTextPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.pgles.PBufferRenderer;
import cn.garmevio.pgles.PFVideoWrap;
import cn.garmevio.pgles.PGLImageView;
import cn.garmevio.pgles.PGLRenderer;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.video.PocoVideo;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BusinessVideoPage2 extends RelativeLayout implements IPage
{
	public String sourcePath;
	public String[] sourceFiles;
	/**
	 * audioPath serves twice: createPlayer reads it as the preview music file (null switches to a
	 * raw resource id), and writeFrame uses it as the audio input when muxing the finished mp4.
	 */
	public String audioPath;
	private String resourceId;

	private RelativeLayout progressContainer;
	private RelativeLayout previewContainer;
	private RelativeLayout playLayout;
	private RelativeLayout bitmapLayout;

	private LinearLayout controlLayout;
	private LinearLayout startLayout;
	private LinearLayout loadingLayout;

	private PGLImageView previewView;
	private ImageButton playButton;
	private ImageButton homeButton;
	private ImageButton leftButton;
	private ImageButton middleButton;
	private ImageButton rightButton;
	private ImageButton exitButton;

	private TextView percentText;

	private ImageView progressImage;
	private ImageView hintImage;

	private boolean initialized = false;
	/*消息ID*/
	private int progressWhat = 0x00010001;
	/**
	 * finishWhat is posted by the render thread when preview passes the last action, and readyWhat
	 * one second after the first preview frame; the same handler also handles the separate ID
	 * 54321 sent by writeFrame.
	 */
	private int finishWhat = 0x00010002;
	private int readyWhat = 0x00010003;

	private int toolbarHeight = ShareData.scaleToScreen(74);


	private boolean resumed = false;
	/**
	 * recordCount 0 tells the render thread, in record mode, that startRecording has not yet run
	 * for this recording; startRecording increments it and the 54321 handler sets it back to 0.
	 */
	int recordCount = 0;
	/**
	 * Created in startRecording and read only in the record branch, where its pixel buffer is the
	 * frame handed to writeFrame.
	 */
	PBufferRenderer bufferRenderer = null;
	private boolean recording = false;
	/**
	 * savingVideo is true from the accepted start tap until writeFrame finishes the mp4;
	 * onActivityPaused keeps playState at 0 while it is set.
	 */
	private boolean savingVideo = false;
	/**
	 * Both reachedEnd and firstPlay are set when preview reaches its end: reachedEnd makes the
	 * next play tap rewind frameIndex to 0, and firstPlay makes playMusic build a fresh player
	 * instead of re-preparing the stopped one.
	 */
	private boolean reachedEnd = false;
	private boolean firstPlay = false;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	/**
	 * Lets only the first rendered preview frame schedule readyWhat; nothing in this class sets it
	 * back to true.
	 */
	private boolean firstFrame = true;
	/**
	 * Makes the start tap one-shot: the first accepted tap clears it and this class does not set
	 * it again.
	 */
	private boolean canStart = true;


	/*获取 写入进度数据ID*/
	private int[] progressDrawables = {
			R.drawable.business_video_progress_3,
			R.drawable.business_video_progress_4,
			R.drawable.business_video_progress_5,
			R.drawable.business_video_progress_6,
			R.drawable.business_video_progress_7,
			R.drawable.business_video_progress_8,
			R.drawable.business_video_progress_9,
			R.drawable.business_video_progress_10,
			R.drawable.business_video_progress_11,
			R.drawable.business_video_progress_12,
			R.drawable.business_video_progress_13,
			R.drawable.business_video_progress_14,
			R.drawable.business_video_progress_15,
			R.drawable.business_video_progress_16,
			R.drawable.business_video_progress_17,
			R.drawable.business_video_progress_18,
			R.drawable.business_video_progress_19,
			R.drawable.business_video_progress_20,
			R.drawable.business_video_progress_21,
			R.drawable.business_video_progress_22,
			R.drawable.business_video_progress_23,
			R.drawable.business_video_progress_24,
			R.drawable.business_video_progress_25,
			R.drawable.business_video_progress_26,
			R.drawable.business_video_progress_27,
			R.drawable.business_video_progress_28,
			R.drawable.business_video_progress_29,
			R.drawable.business_video_progress_30,
			R.drawable.business_video_progress_31,
			R.drawable.business_video_progress_32,
			R.drawable.business_video_progress_33,
			R.drawable.business_video_progress_34,
			R.drawable.business_video_progress_35,
			R.drawable.business_video_progress_36,
			R.drawable.business_video_progress_37,
			R.drawable.business_video_progress_38,
			R.drawable.business_video_progress_39,
			R.drawable.business_video_progress_40,
			R.drawable.business_video_progress_41,
			R.drawable.business_video_progress_42,
			R.drawable.business_video_progress_43,
			R.drawable.business_video_progress_44,
			R.drawable.business_video_progress_45,
			R.drawable.business_video_progress_46,
			R.drawable.business_video_progress_47,
			R.drawable.business_video_progress_48,
			R.drawable.business_video_progress_49,
			R.drawable.business_video_progress_49,
			R.drawable.business_video_progress_50,
	};

	/**
	 * Stays true until writeFrame completes an mp4; while it is true, handleBack and
	 * onActivityDestroyed delete whatever h264Path and outputPath point to, so an interrupted
	 * recording leaves no output files.
	 */
	private boolean keepFiles = true;
	String h264Path, outputPath;
	Context context;

	/**
	 * Receives the per-frame slot parameters and is drawn either by previewView or, while
	 * recording, by the PGLRenderer inside bufferRenderer; startRecording and the 54321 handler
	 * each replace it with a new instance.
	 */
	PFVideoWrap videoWrap;

	/**
	 * Each of the three constructors only stores the context and creates the initial videoWrap.
	 */
	public BusinessVideoPage2(Context context)
	{
		super(context);
		this.context = context;
		this.videoWrap = new PFVideoWrap(this.context);
	}

	public BusinessVideoPage2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.videoWrap = new PFVideoWrap(this.context);
	}

	public BusinessVideoPage2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		this.videoWrap = new PFVideoWrap(this.context);
	}

	private void loadResources()
	{
		// Reports the two tracking values stored for resourceId; both go through trackUrl, so null
		// or empty values are skipped.
		String tjSave = BusinessResource.getInstance(this.getContext()).getTjSave(resourceId);
		trackUrl(tjSave);

		String trackSave = BusinessResource.getInstance(this.getContext()).getTrackSave(resourceId);
		trackUrl(trackSave);
	}

	private void trackUrl(String url)
	{
		// Any value containing "http" anywhere is counted as an HTTP hit; any other non-empty
		// value is logged as a simple event name.
		if(url != null && url.length() > 0 && !url.equals(""))
		{
			if(url.contains("http"))
			{
				TongJi.addHttpCount(url);
			}
			else
			{
				TongJi.trackSimpleEvent(url);
			}
		}
	}

	private void startPreview(String path, boolean playAudio, String[] files)
	{
		path.substring(path.lastIndexOf("/") + 1, path.length());
		// Only the audio side of preview starts here, through playMusic with resource id -1 and
		// audioPath; frames come from the render thread, which moves on once the caller has set
		// playState to 0.
		if(playAudio)
		{
			playMusic(getContext(), mediaPlayer, -1, audioPath);
		}
	}


	/**
	 * Gates the play tap: only while it is true does tapping playLayout restart frames and music.
	 * Pause, resume, reset and the 54321 handler set it, and the play tap clears it.
	 */
	boolean needsRestart = true;
	/**
	 * Both render paths read deckList.get(frameIndex * step) for frameIndex below
	 * SDLCountUtils2.currentAction, so with step 1 the list must hold at least currentAction
	 * decks.
	 */
	public ArrayList<SDLDeckData> deckList = new ArrayList<SDLDeckData>();
	volatile int step = 1;
	volatile int frameIndex = 0;
	/**
	 * playState and renderFlag together hold the render thread: it waits only while both are 1,
	 * and any other combination lets the next frame render.
	 */
	volatile int playState = 0;
	int previousPlayState = 0;
	volatile int renderFlag = 1;
	volatile int mode = 0;  // 0: preview, 1: record
	boolean pendingStart = false;
	boolean pendingStop = false;
	boolean hasIntroImage = false;
	boolean paused = false;
	boolean saved = false;
	boolean finishing = false;
	volatile boolean stopped = false;

	/**
	 * Renders one frame per outer pass until stopped is set. In preview mode each pass first
	 * sleeps about 33 ms, roughly 30 frames per second; in record mode it does not sleep, so
	 * frames come as fast as rendering and writing allow. The frame body holds the page's monitor,
	 * the same lock renderCurrentFrame takes, so the two never push slot parameters into videoWrap
	 * at the same time.
	 */
	Thread renderThread = new Thread()
	{
		@Override
		public void run()
		{
			while(!stopped)
			{
				// In record mode the first pass, with recordCount still 0, swaps in a fresh
				// videoWrap and offscreen renderer and opens the h264 output before any frame is
				// drawn.
				if(recordCount == 0 && mode == 1)
				{
					startRecording(sourcePath, SDLCountUtils2.currentDeck);
				}
				while(true)
				{
					try
					{
						if(mode == 0)
						{
							Thread.sleep(33);
						}
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					if(!(playState == 1 && renderFlag == 1))
					{
						break;
					}
				}
				// Re-armed after the wait: if playState is 1, the next pass waits again. A pause
				// that sets renderFlag to 0 and playState to 1 therefore lets at most one more
				// frame through.
				renderFlag = 1;
				synchronized(BusinessVideoPage2.this)
				{
				long startTime = System.currentTimeMillis();
				/*背景颜色设置*/
				float[] bgColor = new float[]{1.0f, 1.0f, 1.0f, 0.0f};
				PLog.verbose("SS", "count:" + frameIndex + "||FrameNum:" + SDLCountUtils2.currentAction);
				// Past the last frame. In preview the finish message is posted, and because
				// continue skips frameIndex++ it is posted again on each pass until the resulting
				// pause makes the thread wait.
				if(frameIndex >= SDLCountUtils2.currentAction)
				{
					PLog.verbose("SS", "count:count>FrameNum");

					if(mode == 0)
					{
						handler.sendEmptyMessage(finishWhat);
					}
					continue;
				}

				// Slot layout: the intro image takes 0 if its file exists, deck layers follow,
				// then secondaryValue (hasSecondary), name (enabled) and quaternaryValue last. Example: 3 layers with
				// intro, hasSecondary and enabled give intro 0, layers 1 to 3, secondaryValue 4, name 5, quaternaryValue
				// 6. The later slots count hasTertiary rather than hasIntroImage, so they move up by one
				// whenever hasTertiary is set.
				ArrayList<LayerPic> layers = deckList.get(frameIndex * step).layers;
				// Reset for every frame so an intro image found in the previous deck does not
				// shift this deck's layer slots.
				hasIntroImage = false;
				if(deckList.get(frameIndex * step).hasTertiary)
				{
					File pngFile = new File(deckList.get(frameIndex * step).tertiaryValue);
					hasIntroImage = pngFile.exists();
					if(hasIntroImage)
					{
						videoWrap.setActionParams(deckList.get(frameIndex * step).tertiaryValue, 0, 1.0f, "", new float[]{0.0f, 0.0f}, false, null, false, null, false, null, bgColor, 0.0f, null);
					}
				}
				for(int i = 0; i < layers.size(); i++)
				{
					// A layer whose path has no entry in datasByKey is skipped, but it still uses
					// up its index i, so the slots of later layers do not move.
					SDLDatas2 tmpSDLDatas = deckList.get(frameIndex * step).datasByKey.get((layers.get(i)).path);
					if(tmpSDLDatas == null)
					{
						continue;
					}
					ArrayList<ActionData> actions = tmpSDLDatas.actions;
					// The per-action arrays are filled for every action, but only element 0 of
					// each is passed on below, so every rendered layer needs at least one action.
					float[] scales = new float[actions.size()];
					boolean[] enableds = new boolean[actions.size()];
					boolean[] flipYs = new boolean[actions.size()];
					boolean[] lockeds = new boolean[actions.size()];
					float[] colorsPercents = new float[actions.size()];
					ArrayList<float[]> offsets = new ArrayList<float[]>();
					ArrayList<float[]> colorScales = new ArrayList<float[]>();
					ArrayList<float[]> bounds = new ArrayList<float[]>();
					ArrayList<float[]> colorFs = new ArrayList<float[]>();
					ArrayList<float[]> shadowColors = new ArrayList<float[]>();
					for(int j = 0; j < actions.size(); j++)
					{
						// Defaults are a colour percent of 0 and the {1,1,1,0} colour; only
						// actions that carry a colorChange replace them.
						colorsPercents[j] = 0.0f;
						colorFs.add(new float[]{1.0f, 1.0f, 1.0f, 0.0f});
					}
					for(int j = 0; j < actions.size(); j++)
					{
						shadowColors.add(actions.get(j).shadowColor);
						colorScales.add(actions.get(j).colorScale);
						bounds.add(actions.get(j).bounds);
						scales[j] = actions.get(j).scale;
						offsets.add(actions.get(j).offset);
						enableds[j] = actions.get(j).enabled;
						flipYs[j] = actions.get(j).flipY;
						lockeds[j] = actions.get(j).locked;
						if(actions.get(j).colorChange != null)
						{
							colorsPercents[j] = actions.get(j).colorChange.alpha;
							String hex = actions.get(j).colorChange.colorValue;
							colorFs.set(j, actions.get(j).colorChange.getColorFloats());
						}
					}
					// Layer slot is i, moved up by one when the intro image takes slot 0. Example:
					// with an intro file present, layer 2 lands in slot 3.
					int n = i;
					if(hasIntroImage)
					{
						n += 1;
					}
					if(i < layers.size())
					{
						PLog.verbose("WWE", "count:" + frameIndex + "||colorPercent[0]-" + colorsPercents[0] + "||colorF-" + colorFs.get(0)[0] + "," + colorFs.get(0)[1] + "," + colorFs.get(0)[2] + "," + colorFs.get(0)[3]);
						videoWrap.setActionParams(layers.get(i).path, n, scales[0], "", offsets.get(0), flipYs[0], colorScales.get(0), lockeds[0], bounds.get(0), enableds[0], shadowColors.get(0), colorFs.get(0), colorsPercents[0], null);
					}
					// With hasPrimary the whole action list is passed in stored order to the layer's
					// slot.
					if(deckList.get(frameIndex * step).hasPrimary)
					{
						int h = i;
						if(hasIntroImage)
						{
							h += 1;
						}
						ArrayList<ActionData> actionList = tmpSDLDatas.actions;
						videoWrap.setActionList(layers.get(i).path, deckList.get(frameIndex * step).primaryValue, h, actionList);
					}
				}

				int n;
				if(deckList.get(frameIndex * step).hasSecondary)
				{
					n = layers.size();
					if(hasIntroImage)
					{
						n += 1;
					}
					videoWrap.setActionParams(deckList.get(frameIndex * step).secondaryValue, n, 1.0f, "", new float[]{0.0f, 0.0f}, false, null, false, null, false, null, bgColor, 0.0f, null);
				}
				// The name slot gets the deck's speed and tag, where the image slots pass a fixed
				// 1.0 and an empty string.
				if(deckList.get(frameIndex * step).enabled)
				{
					n = layers.size();
					if(deckList.get(frameIndex * step).hasSecondary)
					{
						n += 1;
					}
					if(deckList.get(frameIndex * step).hasTertiary)
					{
						n += 1;
					}
					videoWrap.setActionParams(deckList.get(frameIndex * step).name, n, deckList.get(frameIndex * step).speed, deckList.get(frameIndex * step).tag, new float[]{0.0f, 0.0f}, false, null, false, null, false, null, bgColor, 0.0f, null);
				}
				n = layers.size();
				if(deckList.get(frameIndex * step).hasSecondary)
				{
					n += 1;
				}
				if(deckList.get(frameIndex * step).hasTertiary)
				{
					n += 1;
				}
				if(deckList.get(frameIndex * step).enabled)
				{
					n += 1;
				}
				// quaternaryValue is always set, on the slot after all the optional ones.
				videoWrap.setActionParams(deckList.get(frameIndex * step).quaternaryValue, n, 1.0f, "", new float[]{0.0f, 0.0f}, false, null, false, null, false, null, bgColor, 0.0f, null);

				// Advances the wrap's frame state. When hasPendingFrame reports nothing, no output
				// is produced for this pass, yet frameIndex still advances below, so that deck is
				// skipped.
				videoWrap.frameData.nextFrame();
				if(videoWrap.frameData.hasPendingFrame())
				{
					if(mode == 1 && recording)
					{
						// Record path, read synchronously on this thread. Percent is
						// frameIndex*step over currentAction, truncated and capped at 99. Example:
						// frame 45 of 90 gives 50. The last index, currentAction - 1, takes the
						// else branch, reports 100 and finishes the file.
						IntBuffer bufferInt = bufferRenderer.getPixelBuffer();
						PLog.verbose("WWE1", "count *speed:" + (frameIndex * step) + "||SDLCountUtils2.FrameNum:" + SDLCountUtils2.currentAction);
						if((frameIndex * step) < (SDLCountUtils2.currentAction - 1))
						{
							int percent = 0;
							double rate = (double) (frameIndex * step) / (double) SDLCountUtils2.currentAction;
							percent = (int) (rate * 100.0);
							if(percent > 99)
							{
								percent = 99;
							}
							Message message = new Message();
							message.what = progressWhat;
							message.obj = percent;
							handler.sendMessage(message);
							writeFrame(bufferInt, false);
						}
						else
						{
							Message message = new Message();
							message.what = progressWhat;
							message.obj = 100;
							handler.sendMessage(message);
							writeFrame(bufferInt, true);
						}
					}
					else
					{
						// Preview path: a redraw is requested, and the first time only, readyWhat
						// is scheduled one second later to drop the placeholder background.
						previewView.requestRender();

						if(firstFrame)
						{
							handler.sendEmptyMessageDelayed(readyWhat, 1000);
							firstFrame = false;
						}
					}
				}
				frameIndex++;
				}
			}
		}
	};

	NumberFormat frameFormat = new DecimalFormat("0000");

	/*录制保存*/
	private String shareText = null;
	private String tempText = null;
	private int pendingId = -1;
	private ShareEditDialog shareDialog = null;

	private String className = this.getClass().getName();
	private int unusedIndex = -1;
	private HashMap<Integer, String> messageMap = new HashMap<Integer, String>();

	/**
	 * Share editor callbacks. A non-empty edit replaces shareText and an empty one keeps the
	 * previous text; cancel clears the shown bitmap before dismissing the dialog.
	 */
	private ShareEditTextPage.OperatorListener operatorListener = new ShareEditTextPage.OperatorListener()
	{
		/*确认哟此*/
		@Override
		public void onTextEdited(String text)
		{
			if(!TextUtils.isEmpty(text))
			{
				shareText = text;
			}
		}

		@Override
		public void onSend()
		{
			if(shareDialog != null)
			{
				shareDialog.dismiss();
			}
		}

		@Override
		public void onCancel()
		{
			clearBitmap();

			if(shareDialog != null)
			{
				shareDialog.dismiss();
			}
		}
	};

	public static void clearCutPhotos()
	{
		// Deletes the cut-photo folder under the sdcard path through Utils.deleteFiles when it
		// exists. Exit, home, back and destroy each call this.
		File file = new File(Utils.getSdcardPath() + "/PocoJane/appdata/cutphotos/");
		if(file.exists())
		{
			Utils.deleteFiles(file);
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the page; the render thread reaches the views through these messages.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Sent by writeFrame once the mp4 is finished. The preview is rebuilt from scratch: a
			// fresh videoWrap, and a new GL view and play overlay sized to 78% of screen width
			// (1080 px gives 842). Frame 0 is shown through renderCurrentFrame, and mode,
			// recordCount and the sequence state are reset so the thread returns to preview.
			if(msg.what == 54321)
			{
				renderThread.interrupt();
				videoWrap = new PFVideoWrap(context);
				playState = 1;
				mode = 0;
				PFVideoWrap.sequenceState = -1;
				progressContainer.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (Utils.getScreenWidth() * 0.78), (int) (Utils.getScreenWidth() * 0.78));
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				/*恢复并显示以处理的视图*/
				previewView = new PGLImageView(getContext());
				previewView.setRenderMode(1);
				previewView.setFilter(videoWrap);
				previewView.setOnClickListener(clickListener);
				previewContainer.addView(previewView, layoutParams);
				RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams((int) (Utils.getScreenWidth() * 0.78), (int) (Utils.getScreenWidth() * 0.78));
				rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				playLayout = new RelativeLayout(getContext());
				playLayout.setOnClickListener(clickListener);
				previewContainer.addView(playLayout, rootLayoutParams);
				RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
				playButton = new ImageButton(getContext());
				playButton.setButtonImage(R.drawable.video_start, R.drawable.video_starthover);
				playLayout.addView(playButton, layoutParams1);
				loadingLayout.setVisibility(View.VISIBLE);
				hintImage.setVisibility(View.VISIBLE);
				recordCount = 0;
				renderCurrentFrame();
				playerPaused = false;
				Thread.yield();  // Note: 当当前线程使用执行时，导致当前线程从执行状态（运行状态）变为可执行状态（就绪状态）
				loadResources();
				// With playState 1, clearing renderFlag lets at most one more frame through before
				// the thread waits, and needsRestart lets the next play tap resume.
				renderFlag = 0;
				needsRestart = true;
				SlibTransAnimation.animateOut(startLayout, 250, 0, 1.5f, new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						startLayout.setVisibility(View.GONE);
					}
				});
				SlibTransAnimation.animateIn(controlLayout, 250, 250, null);
			}
			if(msg.what == progressWhat)
			{
				// Maps percent onto the 49-entry drawable table with integer arithmetic. Example:
				// 50 gives 49*50/100 = 24, while 100 gives 49, clamped to 48, the last entry. The
				// text shows 0 to 99 as they come and "100" only on completion.
				int percent = (Integer) msg.obj;
				if(percent < 100)
				{
					percentText.setText("" + percent);
				}

				int index = (progressDrawables.length * percent) / 100;
				if(index >= progressDrawables.length)
				{
					index = progressDrawables.length - 1;
				}

				progressImage.setBackgroundResource(progressDrawables[index]);
				if(percent == 100)
				{
					percentText.setText("100");
					progressImage.setBackgroundResource(progressDrawables[progressDrawables.length - 1]);
				}
			}
			if(msg.what == finishWhat)
			{
				// End of preview: firstPlay makes the next playMusic build a new player, and
				// reachedEnd makes the next play tap rewind to frame 0.
				reachedEnd = true;
				firstPlay = true;
				pausePreview();
			}
			if(msg.what == readyWhat)
			{
				// The first frame has been drawn for a second, so the overlay's placeholder
				// background is removed and the GL view shows through.
				playLayout.setBackgroundDrawable(null);
				hintImage.setVisibility(View.VISIBLE);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == exitButton)
			{
				// Exit: setting stopped ends the render thread's outer loop after its current
				// pass. Cut photos, player and preview are then reset before leaving through the
				// activity's back handling.
				playState = 1;
				playLayout.setBackgroundResource(R.drawable.puzzle_bg);
				hintImage.setVisibility(View.GONE);
				stopped = true;
				clearCutPhotos();
				resetPreview();
				MainActivity.instance.onBackPressed();
			}
			else if(v == startLayout)
			{
				// Start recording. Audio is stopped and marked paused, the preview views are
				// detached and the progress panel is shown. Setting mode 1, playState 0 and
				// frameIndex 0 makes the render thread's next pass call startRecording, then
				// render every frame from the start without the preview sleep.
				if(canStart)
				{
					savingVideo = true;
					if(mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
						playerPaused = true;
					}
					renderThread.interrupt();
					PFVideoWrap.loadState = 1;
					previewView.setRenderMode(0);
					playState = 0;
					frameIndex = 0;
					previewContainer.removeView(previewView);
					previewContainer.removeView(playLayout);
					playButton.setVisibility(View.GONE);
					progressContainer.setVisibility(View.VISIBLE);
					hintImage.setVisibility(View.GONE);
					mode = 1;
					PFVideoWrap.sequenceState = 1;
					playState = 0;
					Thread.yield();
					canStart = false;
				}
			}
			else if(v == playLayout)
			{
				// Play tap: when a restart is pending, playback resumes at frameIndex, or at 0
				// after the end was reached, and music restarts through startPreview.
				playLayout.setVisibility(View.INVISIBLE);
				playLayout.setVisibility(View.GONE);
				if(needsRestart)
				{
					if(reachedEnd)
					{
						frameIndex = 0;
						reachedEnd = false;
					}
					stopped = false;
					playState = 0;
					needsRestart = false;
					startPreview(sourcePath, true, sourceFiles);
				}
			}
			else if(v == previewView)
			{
				// Tapping the running preview pauses it. stopped is cleared first so that
				// pausePreview also stops the music.
				stopped = false;
				needsRestart = false;
				playState = 1;
				pausePreview();
			}
			else if(v == homeButton)
			{
				// Only the negative button's handler resets the page, stops the render loop and
				// returns home; the positive button has no listener and just closes the dialog.
				new AlertDialog.Builder(getContext())
						.setMessage("\u771f\u7684\u56de\u5230\u9996\u9875\u5417\uff1f")
						.setPositiveButton("\u53d6\u6d88", null)
						.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								resetPreview();
								stopped = true;
								clearCutPhotos();
								MainActivity.instance.backToHome();
							}
						}).show();
			}
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// 对话框只创建，未显示
			new AlertDialog.Builder(getContext()).setNegativeButton("\u5426", null)
					.setTitle("\u63d0\u793a");
			if(v == leftButton || v == middleButton || v != rightButton)
			{
			}
			return false;
		}
	};

	private synchronized void renderCurrentFrame()
	{
		// Renders frame 0 synchronously on the calling thread, with the same slot layout as the
		// render thread, and leaves step at 1 and frameIndex at 1 when that deck has layers.
		// deckList must hold at least one deck: the null check covers a null first entry, not an
		// empty list.
		frameIndex = 0;
		step = 1;
		long startTime = System.currentTimeMillis();
		/*背景颜色设置*/
		float[] bgColor = new float[]{1.0f, 1.0f, 1.0f, 0.0f};
		if(deckList.get(frameIndex * step) != null)
		{
			if(deckList.get(frameIndex * step).layers.size() > 0)
			{
				ArrayList<LayerPic> layers = deckList.get(frameIndex * step).layers;
				hasIntroImage = false;
				if(deckList.get(frameIndex * step).hasTertiary)
				{
					File pngFile = new File(deckList.get(frameIndex * step).tertiaryValue);
					hasIntroImage = pngFile.exists();
					if(hasIntroImage)
					{
						videoWrap.setActionParams(deckList.get(frameIndex * step).tertiaryValue, 0, 1.0f, "", new float[]{0.0f, 0.0f}, false, null, false, null, false, null, bgColor, 0.0f, null);
					}

				}
				for(int i = 0; i < layers.size(); i++)
				{
					SDLDatas2 tmpSDLDatas = deckList.get(frameIndex * step).datasByKey.get((layers.get(i)).path);
					if(tmpSDLDatas == null)
					{
						continue;
					}
					ArrayList<ActionData> actions = tmpSDLDatas.actions;
					float[] scales = new float[actions.size()];
					boolean[] enableds = new boolean[actions.size()];
					boolean[] flipYs = new boolean[actions.size()];
					boolean[] lockeds = new boolean[actions.size()];
					float[] colorsPercents = new float[actions.size()];
					ArrayList<float[]> offsets = new ArrayList<float[]>();
					ArrayList<float[]> colorScales = new ArrayList<float[]>();
					ArrayList<float[]> bounds = new ArrayList<float[]>();
					ArrayList<float[]> colorFs = new ArrayList<float[]>();
					ArrayList<float[]> shadowColors = new ArrayList<float[]>();
					for(int j = 0; j < actions.size(); j++)
					{
						colorsPercents[j] = 0.0f;
						colorFs.add(new float[]{1.0f, 1.0f, 1.0f, 0.0f});
					}
					for(int j = 0; j < actions.size(); j++)
					{
						shadowColors.add(actions.get(j).shadowColor);
						colorScales.add(actions.get(j).colorScale);
						bounds.add(actions.get(j).bounds);
						scales[j] = actions.get(j).scale;
						offsets.add(actions.get(j).offset);
						enableds[j] = actions.get(j).enabled;
						flipYs[j] = actions.get(j).flipY;
						lockeds[j] = actions.get(j).locked;
						if(actions.get(j).colorChange != null)
						{
							colorsPercents[j] = actions.get(j).colorChange.alpha;
							String hex = actions.get(j).colorChange.colorValue;
							colorFs.set(j, actions.get(j).colorChange.getColorFloats());
						}
					}
					int n = i;
					if(hasIntroImage)
					{
						n += 1;
					}
					if(i < layers.size())
					{
						videoWrap.setActionParams(layers.get(i).path, n, scales[0], "", offsets.get(0), flipYs[0], colorScales.get(0), lockeds[0], bounds.get(0), enableds[0], shadowColors.get(0), colorFs.get(0), colorsPercents[0], null);
					}
					if(deckList.get(frameIndex * step).hasPrimary)
					{
						int h = i;
						if(hasIntroImage)
						{
							h += 1;
						}
						// With hasPrimary, actions go into six fixed positions by layerIndex.
						// Example: actions with layerIndex 2 and 0 give [action0, empty, action2,
						// empty, empty, empty]. If two actions share an index the later one wins,
						// and indexes outside 0 to 5 are dropped.
						final int parts = 6;
						ArrayList<ActionData> sortActions = new ArrayList<ActionData>();

						for(int j = 0; j < parts; j++)
						{
							sortActions.add(new ActionData());
						}

						// 按layerIndex排列动作，缺少的位置保留空动作
						for(int layerIndex = 0; layerIndex < parts; layerIndex++)
						{
							for(int a = 0; a < tmpSDLDatas.actions.size(); a++)
							{
								if(tmpSDLDatas.actions.get(a).layerIndex == layerIndex)
								{
									sortActions.set(layerIndex, tmpSDLDatas.actions.get(a));
								}
							}
						}
						videoWrap.setActionList(layers.get(i).path, deckList.get(frameIndex * step).primaryValue, h, sortActions);
					}
				}
				int n;
				if(deckList.get(frameIndex * step).hasSecondary)
				{
					n = layers.size();
					if(hasIntroImage)
					{
						n += 1;
					}
					videoWrap.setActionParams(deckList.get(frameIndex * step).secondaryValue, n, 1.0f, "", new float[]{0.0f, 0.0f}, false, null, false, null, false, null, bgColor, 0.0f, null);
				}
				if(deckList.get(frameIndex * step).enabled)
				{
					n = layers.size();
					if(deckList.get(frameIndex * step).hasSecondary)
					{
						n += 1;
					}
					if(deckList.get(frameIndex * step).hasTertiary)
					{
						n += 1;
					}
					videoWrap.setActionParams(deckList.get(frameIndex * step).name, n, deckList.get(frameIndex * step).speed, deckList.get(frameIndex * step).tag, new float[]{0.0f, 0.0f}, false, null, false, null, false, null, bgColor, 0.0f, null);
				}
				n = layers.size();
				if(deckList.get(frameIndex * step).hasSecondary)
				{
					n += 1;
				}
				if(deckList.get(frameIndex * step).hasTertiary)
				{
					n += 1;
				}
				if(deckList.get(frameIndex * step).enabled)
				{
					n += 1;
				}
				videoWrap.setActionParams(deckList.get(frameIndex * step).quaternaryValue, n, 1.0f, "", new float[]{0.0f, 0.0f}, false, null, false, null, false, null, bgColor, 0.0f, null);

				videoWrap.frameData.nextFrame();
				if(videoWrap.frameData.hasPendingFrame())
				{
					if(mode == 1 && recording)
					{
						IntBuffer bufferInt = bufferRenderer.getPixelBuffer();
						if((frameIndex * step) < SDLCountUtils2.currentAction)
						{
							int percent = 0;
							double rate = (double) (frameIndex * step) / (double) SDLCountUtils2.currentAction;
							percent = (int) (rate * 100.0);
							if(percent > 99)
							{
								percent = 99;
							}
							Message message = new Message();
							message.what = progressWhat;
							message.obj = percent;
							handler.sendMessage(message);
							writeFrame(bufferInt, false);
						}
						else
						{
							Message message = new Message();
							message.what = progressWhat;
							message.obj = 100;
							handler.sendMessage(message);
							writeFrame(bufferInt, true);
						}
					}
					else
					{
						previewView.requestRender();

						if(firstFrame)
						{
							handler.sendEmptyMessageDelayed(readyWhat, 1000);
							firstFrame = false;
						}
					}
				}
				frameIndex++;
			}
		}
		else
		{
			// Without a first deck, preview reports the end of playback at once.
			if(mode == 0)
			{
				handler.sendEmptyMessage(finishWhat);
			}
		}
	}

	private void playMusic(Context context, MediaPlayer player, int musicID, String audioPath)
	{
		// 开始播放音乐
		if(firstPlay)
		{
			firstPlay = false;
			mediaPlayer = createPlayer(context, player, musicID, audioPath);
		}
		else
		{
			if(playerPaused && mediaPlayer != null)
			{
				try
				{
					mediaPlayer.prepare();
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				playerPaused = false;
			}
			else
			{
				mediaPlayer = createPlayer(context, player, musicID, audioPath);
			}
		}
		if(mediaPlayer == null)
		{
			return;
		}
		mediaPlayer.start();
		// On the first completion the track restarts and looping is switched on, so from then on
		// it repeats without further completion callbacks.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				mediaPlayer.start();
				mediaPlayer.setLooping(true);
			}
		});
	}

	private MediaPlayer createPlayer(Context context, MediaPlayer player, int musicID, String audioPath)
	{
		// Reuses the passed player after reset() or makes a new one. A null audioPath selects the
		// raw resource musicID; otherwise audioPath is read as a file. An IO, argument or security
		// failure releases the player and returns null, which playMusic treats as no audio.
		AssetFileDescriptor assetFD = null;
		if(audioPath == null)
		{
			try
			{
				assetFD = context.getResources().openRawResourceFd(musicID);
				if(assetFD == null)
				{
					player = null;
				}
				else
				{
					if(player == null)
					{
						player = new MediaPlayer();
					}

					player.reset();
					player.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(), assetFD.getLength());
					assetFD.close();
					player.prepare();
				}
			}
			catch(IOException | IllegalArgumentException | SecurityException e1)
			{
				if(assetFD != null)
				{
					try
					{
						assetFD.close();
					}
					catch(IOException e2)
					{
						e2.printStackTrace();
					}
				}
				releasePlayer(player);
				player = null;
			}
		}
		else
		{
			try
			{
				if(player == null)
				{
					player = new MediaPlayer();
				}
				player.reset();
				player.setDataSource(audioPath);
				player.prepare();
			}
			catch(IOException | IllegalArgumentException | SecurityException e1)
			{
				releasePlayer(player);
				player = null;
			}
		}
		return player;
	}

	public void releasePlayer(MediaPlayer player)
	{
		// Releases a non-null player and requests a garbage collection; exceptions from release
		// are only printed.
		if(player != null)
		{
			try
			{
				player.release();
				System.gc();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private MediaPlayer mediaPlayer;
	private boolean playerPaused = false;
	private String mp4Path;

	/**
	 * 开始录制视频文件
	 */
	void startRecording(String xmlFile, int totalFrame)
	{
		// Runs on the render thread at the first pass of a recording and prepares everything
		// writeFrame needs.
		String assetsFilePath = "";
		assetsFilePath = xmlFile.substring(xmlFile.lastIndexOf("/") + 1, xmlFile.length());
		// recording enables the record branch of the frame loop, and incrementing recordCount
		// keeps the render thread from calling this again for the same recording.
		recording = true;
		recordCount++;

		// The preview wrap is destroyed and replaced by one drawn through a 640 by 640 offscreen
		// renderer, so recorded frames do not depend on the on-screen view size. playState is
		// saved in previousPlayState and forced to 0 so frames keep flowing.
		videoWrap.destroy();
		previousPlayState = playState;
		playState = 0;

		videoWrap = new PFVideoWrap(context);
		bufferRenderer = new PBufferRenderer(640, 640);
		PFVideoWrap.sequenceState = 1;
		PGLRenderer pglRenderer = new PGLRenderer(videoWrap);
		// The mp4 and h264 files share one generated name in the video folder and are created
		// empty up front; creation errors are only printed.
		String videoName = createFileName(getContext());
		/*Create file name*/
		mp4Path = Utils.getSdcardPath() + "/PocoJane/appdata/video/" + videoName + ".mp4";
		File file = new File(Utils.getSdcardPath() + "/PocoJane/appdata/video/");
		if(!file.exists())
		{
			file.mkdirs();
		}
		Environment.getExternalStorageDirectory();

		h264Path = Utils.getSdcardPath() + "/PocoJane/appdata/video/" + videoName + ".h264";
		outputPath = mp4Path;
		try
		{
			new File(outputPath).createNewFile();
			new File(h264Path).createNewFile();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		// The writer opens on the h264 path with a 640 by 640 frame size, matching
		// bufferRenderer's size.
		PocoVideo.videowriteinit(h264Path, 1000 * 1024, 20, 640, 640);
		bufferRenderer.setRenderer(pglRenderer);
		System.out.println("haha");
	}

	/**
	 * 生成视频文件名，context为null时不带前缀和后缀
	 */
	public static String createFileName(Context context)
	{
		// The name is a 14-digit local timestamp followed by a random value from 0 to 99, padded
		// to four digits. Example: 7 becomes "0000".substring(1) + "7" = "0007". With a context,
		// "VIDEO", the timestamp, "0007" and "-00-000000" are joined.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String videoName1 = format.format(date);
		String videoName2 = String.format("%d", (int) (Math.random() * 100.0D));
		if(videoName2.length() < 4)
		{
			String tempId = "0000".substring(videoName2.length());
			videoName2 = tempId + videoName2;
		}

		if(context == null)
		{
			return videoName1 + videoName2;
		}
		return "VIDEO" + videoName1 + videoName2 + "-00-000000";
	}

	/**
	 * 写入一帧，isEnd为true时结束写入并合成mp4
	 */
	void writeFrame(IntBuffer buffer, boolean isEnd)
	{
		if(isEnd)
		{
			// Last frame: the final buffer is written with the end flag and the h264 stream is
			// muxed with audioPath into outputPath. The intermediate h264 is then deleted and the
			// mp4 handed to the media scanner so it is indexed. keepFiles is cleared so back or
			// destroy keep the mp4, and 54321 tells the UI thread to rebuild the preview.
			PocoVideo.vwf(buffer.array(), true);
			PocoVideo.muxermp4(outputPath, h264Path, audioPath);
			System.out.println("done!");
			File h264File = new File(h264Path);
			if(h264File.exists())
			{
				h264File.delete();
			}
			MediaScannerConnection.scanFile(getContext(), new String[]{outputPath}, null, null);
			savingVideo = false;
			/*恢复页面*/
			keepFiles = false;
			handler.sendEmptyMessage(54321);
		}
		else
		{
			// Any other frame is appended to the h264 stream; buffer.array() requires an
			// array-backed IntBuffer.
			PocoVideo.vwf(buffer.array(), false);
			System.out.println("one frame write!");
		}
	}

	/*按下返回键*/
	@Override
	public boolean handleBack()
	{
		// While keepFiles is still true, with no recording completed, partial h264 and mp4 files
		// are deleted. The page is then put in its stopped state, the render loop told to end, cut
		// photos and player released, and the shared deck list cleared.
		if(keepFiles)
		{
			if(h264Path != null)
			{
				File file = new File(h264Path);
				if(file.exists())
				{
					file.delete();
				}
			}
			if(outputPath != null)
			{
				File file = new File(outputPath);
				if(file.exists())
				{
					file.delete();
				}
			}
		}
		playState = 1;
		playButton.setVisibility(View.GONE);
		playLayout.setVisibility(View.VISIBLE);
		playLayout.setBackgroundResource(R.drawable.puzzle_bg);
		hintImage.setVisibility(View.GONE);

		stopped = true;
		clearCutPhotos();
		resetPreview();
		SDLCountUtils2.decks.clear();
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		// Works like pausePreview, except that playState stays 0 during saving. It also releases
		// the wake lock taken in onActivityResumed, so the two calls must stay paired.
		renderFlag = 0;
		if(savingVideo)
		{
			playState = 0;
		}
		else
		{
			playState = 1;
		}
		needsRestart = true;
		if((mediaPlayer != null) && (mediaPlayer.isPlaying()))
		{
			mediaPlayer.stop();
			playerPaused = true;
		}
		wakeLock.release();
		playLayout.setVisibility(View.VISIBLE);
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		// Same cleanup as handleBack without the view changes: partial output is removed unless a
		// recording finished, the render loop is told to stop and the shared decks are cleared.
		if(keepFiles)
		{
			if(h264Path != null)
			{
				File h264File = new File(h264Path);
				if(h264File.exists())
				{
					h264File.delete();
				}
			}
			if(outputPath != null)
			{
				File outputFile = new File(outputPath);
				if(outputFile.exists())
				{
					outputFile.delete();
				}
			}
		}
		stopped = true;
		clearCutPhotos();
		resetPreview();
		SDLCountUtils2.decks.clear();
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override  /*复原界面*/
	public boolean onActivityResumed()
	{
		// Does not restart playback itself; needsRestart makes the next play tap do that.
		resumed = true;
		needsRestart = true;
		wakeLock.acquire();
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onClose()
	{
	}

	@Override
	public void onRestore()
	{
	}

	/*暂停界面*/
	private void pausePreview()
	{
		// With playState 1, clearing renderFlag lets the render thread finish at most one more
		// frame and then wait. Music stops only while the page is not stopped, and playerPaused
		// makes the next playMusic prepare the same player again.
		renderFlag = 0;
		playState = 1;
		needsRestart = true;
		if(!stopped)
		{
			if((mediaPlayer != null) && (mediaPlayer.isPlaying()))
			{
				mediaPlayer.stop();
				playerPaused = true;
			}
		}
		playLayout.setVisibility(View.VISIBLE);
	}

	//bitmap code
	private Bitmap bitmap = null;

	public void clearBitmap()
	{
		// Clears the background and recycles the bitmap when one is held and not yet recycled. It
		// then hides the layout and leaves playback held with playState 1.
		bitmapLayout.setBackgroundDrawable(null);
		if((bitmap != null) && (!bitmap.isRecycled()))
		{
			bitmap.recycle();
			bitmap = null;
		}
		bitmapLayout.setVisibility(View.GONE);
		playState = 1;
	}

	// 返回预览界面
	private void resetPreview()
	{
		// Releases the music player, sets the shared loadState to 1 and switches previewView's
		// render mode to 0, leaving the play overlay visible and needsRestart set for the next
		// play tap.
		needsRestart = true;
		releasePlayer(this.mediaPlayer);
		if(videoWrap != null)
		{
			PFVideoWrap.loadState = 1;
		}
		previewView.setRenderMode(0);
		playLayout.setVisibility(View.VISIBLE);
	}
}

/*
 * Picks an AVC (H.264) encoder on the device, feeds it frames taken from AndroidToUnity to build a
 * raw H.264 stream file, and then muxes that stream with an AAC track into an MP4. It can also mix
 * 16-bit PCM audio, taken from WAV data and a segment plan, into an AAC file. The constructor
 * scans MediaCodecList, applies built-in device quirks, and then applies overrides from
 * codec.json. startEncoding configures MediaCodec and starts a thread whose encodeLoop calls
 * encodeFrame until it returns FINISH or USER_BREAK. finishEncoding then wakes that thread through
 * dataLock, waits on frameLock until encoding clears, and calls mergeVideoAndSound. The caller
 * thread and the encoding thread share the fields state, finishing, encoding, stopRequested and
 * inputFrames.
 */
package com.talrato.moment.framework.unity;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talrato.moment.Talrato;
import com.talrato.moment.base.settings.AppSettings;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TalratoCodecControl
{
	/**
	 * Single shared instance; it is volatile so the double-checked locking in getInstance never
	 * returns a partly built object.
	 */
	private static volatile TalratoCodecControl instance = null;

	private static final String TAG = TalratoCodecControl.class.getSimpleName();
	/**
	 * Worked value: 44100 / 30 = 1470 samples per frame, × 2 channels × 2 bytes = 5880. mixPlan,
	 * mixAudioFiles and readAudioPcm use it to turn frame counts into byte offsets and sizes.
	 */
	public final int bytesPerFrame = 5880; // 16-bit stereo PCM at 44.1 kHz for one frame at 30 fps
	/**
	 * finishEncoding holds this monitor while it polls for the end of the encode thread, and
	 * encodeLoop notifies it once the encoder is released.
	 */
	private final byte[] frameLock = new byte[0];
	/**
	 * hasVideoBuffer waits on this lock for up to 500 ms per round; finishEncoding notifies it so
	 * that wait ends at once.
	 */
	private final byte[] dataLock = new byte[0];
	public String outputPath = "";
	/**
	 * use to wait convert mp3 to wav format
	 */
	public boolean converting = false;
	/**
	 * encodeFrame keeps ENCODING while frames flow, returns FINISH when all frames are sent or a
	 * stop was requested, and returns USER_BREAK when input ended early.
	 */
	public enum EncodeState { ENCODING, USER_BREAK, FINISH, MERGING };
	public EncodeState state = EncodeState.FINISH;

	// setup variables
	public int colorFormat = 0;
	/**
	 * When set, hasVideoBuffer stops waiting for data, and encodeFrame reports the early end as
	 * FINISH rather than USER_BREAK.
	 */
	public boolean stopRequested = false; // set once a stop is requested
	public int sampleRate = 44100; // default sample rate
	public int channelCount = 2; // default channel count
	/**
	 * selectColorFormat sets this to 21 for all three semi-planar choices and to the planar
	 * constant itself otherwise.
	 */
	public int selectedColorFormat = 0;
	/**
	 * Set by checkQuirks and matchByApi when a device or codec matches a known case.
	 */
	public boolean useWorkaround = false;
	/**
	 * Stays empty when no AVC encoder was found; startEncoding then asks MediaCodec for an encoder
	 * by type instead.
	 */
	private String codecName = "";

	private int frameCounter = 0;
	/**
	 * True from startEncoding until encodeLoop has released the encoder; a second startEncoding
	 * while true only logs.
	 */
	private boolean encoding = false;
	/**
	 * Setting this true ends the encodeLoop while-loop after the current encodeFrame call returns.
	 */
	private boolean finishing = false;
	/**
	 * Number of frames the caller promised; once inputFrames reaches it, encodeFrame sends end of
	 * stream.
	 */
	private int totalFrames = 0;
	private int width = 0, height = 0;
	private String audioPath = "";
	/**
	 * Keeps an encoder's name and copies its supported color formats into a list, so later lookups
	 * don't query MediaCodecInfo again.
	 */
	public class CodecEntry {
		public String name;
		public ArrayList<Integer> colorFormats;
		public CodecEntry(String name, MediaCodecInfo.CodecCapabilities caps)
		{
			this.name = name;
			this.colorFormats = new ArrayList<Integer>();
			for (Integer f : caps.colorFormats) {
				this.colorFormats.add(f);
			}
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("==================\n")
					.append("CodecName:").append(name);
			for (Integer c : colorFormats) {
				sb.append("\n").append("color:").append(colorName(c));
			}
			return sb.toString();
		}

		// region Color Names
		public String colorName(int colorId) {
			// Maps a color format constant to a readable name for logging; unknown values fall
			// back to their decimal text, so 99 gives "99".
			String strName = "";
			switch (colorId) {
				case 1:
					strName = "COLOR_FormatMonochrome";
					break;
				case 2:
					strName = "COLOR_Format8bitRGB332";
					break;
				case 3:
					strName = "COLOR_Format12bitRGB444";
					break;
				case 4:
					strName = "COLOR_Format16bitARGB4444";
					break;
				case 5:
					strName = "COLOR_Format16bitARGB1555";
					break;
				case 6:
					strName = "COLOR_Format16bitRGB565";
					break;
				case 7:
					strName = "COLOR_Format16bitBGR565";
					break;
				case 8:
					strName = "COLOR_Format18bitRGB666";
					break;
				case 9:
					strName = "COLOR_Format18bitARGB1665";
					break;
				case 10:
					strName = "COLOR_Format19bitARGB1666";
					break;
				case 11:
					strName = "COLOR_Format24bitRGB888";
					break;
				case 12:
					strName = "COLOR_Format24bitBGR888";
					break;
				case 13:
					strName = "COLOR_Format24bitARGB1887";
					break;
				case 14:
					strName = "COLOR_Format25bitARGB1888";
					break;
				case 15:
					strName = "COLOR_Format32bitBGRA8888";
					break;
				case 16:
					strName = "COLOR_Format32bitARGB8888";
					break;
				case 17:
					strName = "COLOR_FormatYUV411Planar";
					break;
				case 18:
					strName = "COLOR_FormatYUV411PackedPlanar";
					break;
				case 19:
					strName = "COLOR_FormatYUV420Planar";
					break;
				case 20:
					strName = "COLOR_FormatYUV420PackedPlanar";
					break;
				case 21:
					strName = "COLOR_FormatYUV420SemiPlanar";
					break;
				case 22:
					strName = "COLOR_FormatYUV422Planar";
					break;
				case 23:
					strName = "COLOR_FormatYUV422PackedPlanar";
					break;
				case 24:
					strName = "COLOR_FormatYUV422SemiPlanar";
					break;
				case 25:
					strName = "COLOR_FormatYCbYCr";
					break;
				case 26:
					strName = "COLOR_FormatYCrYCb";
					break;
				case 27:
					strName = "COLOR_FormatCbYCrY";
					break;
				case 28:
					strName = "COLOR_FormatCrYCbY";
					break;
				case 29:
					strName = "COLOR_FormatYUV444Interleaved";
					break;
				case 30:
					strName = "COLOR_FormatRawBayer8bit";
					break;
				case 31:
					strName = "COLOR_FormatRawBayer10bit";
					break;
				case 32:
					strName = "COLOR_FormatRawBayer8bitcompressed";
					break;
				case 33:
					strName = "COLOR_FormatL2";
					break;
				case 34:
					strName = "COLOR_FormatL4";
					break;
				case 35:
					strName = "COLOR_FormatL8";
					break;
				case 36:
					strName = "COLOR_FormatL16";
					break;
				case 37:
					strName = "COLOR_FormatL24";
					break;
				case 38:
					strName = "COLOR_FormatL32";
					break;
				case 39:
					strName = "COLOR_FormatYUV420PackedSemiPlanar";
					break;
				case 40:
					strName = "COLOR_FormatYUV422PackedSemiPlanar";
					break;
				case 41:
					strName = "COLOR_Format18BitBGR666";
					break;
				case 42:
					strName = "COLOR_Format24BitARGB6666";
					break;
				case 43:
					strName = "COLOR_Format24BitABGR6666";
					break;
				case 2130706688:
					strName = "COLOR_TI_FormatYUV420PackedSemiPlanar";
					break;
				case 2141391872:
					strName = "COLOR_QCOM_FormatYUV420SemiPlanar";
					break;
				default:
					strName = String.valueOf(colorId);
			}

			return strName;
		}
		// endregion Color Name
	}

	/**
	 * Holds every AVC encoder in MediaCodecList order; index 0 is the fallback codec and the entry
	 * that supportedColors(0) and getCodecSummary inspect.
	 */
	private ArrayList<CodecEntry> codecs = new ArrayList<CodecEntry>();
	
	/** Whether the device has an AVC encoder to export the studio's video with. */
	public boolean isEncoderSupported() {
		// True only when the constructor settled on a codec name through a quirk, the config, or
		// the first listed encoder.
		return !TextUtils.isEmpty(codecName);
	}

	public static TalratoCodecControl getInstance() {
		if (instance == null) {
			synchronized (TalratoCodecControl.class) {
				if (instance == null) {
					instance = new TalratoCodecControl();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Multiplies in long before dividing so the result keeps its precision; frame 45 gives
	 * 45,000,000 / 30 = 1,500,000 µs.
	 */
	private static long frameTimeUs(int frame) {
		return 1000000L * frame / 30;
	}

	/**
	 * Counts the frames queued to the encoder and also sets each frame's timestamp, read before
	 * the increment, so the first frame is at 0 µs.
	 */
	private int inputFrames = 0;
	private int timeoutUs = 10000;
	/**
	 * Holds the first output chunk, which must begin with the 00 00 00 01 start code. It is
	 * written again in front of each IDR frame and cleared per run.
	 */
	private byte[] configData = null;
	/**
	 * Collects one round of encoder output before it is written. startEncoding resizes it to
	 * width*height*3/2 bytes.
	 */
	private byte[] frameBuffer = new byte[614400];
	private int totalFrameCount = 0;
	private int keyFrames = 0;
	/**
	 * The raw H.264 stream is written here during encoding; mergeVideoAndSound closes the channel
	 * and reopens the file for reading.
	 */
	private FileChannel outputChannel;
	private File outputFile;
	private String statusText = "";

	/**
	 * Any exception during the scan or the config step is logged and swallowed, so the instance is
	 * still built with whatever codecName was set so far.
	 */
	public TalratoCodecControl()
	{
		try {
			int numCodecs = MediaCodecList.getCodecCount();
			boolean matched = false;
			for (int i = 0; i < numCodecs; i++)
			{
				MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
				// Decoders are skipped; only encoders that list the AVC mime type are recorded.
				if (!info.isEncoder())
					continue;
				
				String[] types = info.getSupportedTypes();
				for (String type : types) {
					// found video type
					if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC))
					{
						try {
							MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                            String codecname = info.getName();
                            CodecEntry entry = new CodecEntry(codecname, caps);
                            codecs.add(entry);
							// Because of short-circuit ||, checkQuirks stops being called once one
							// entry matches, so the first matching encoder in list order decides
							// codecName.
							matched = matched || checkQuirks(entry);
						} catch (Exception e) {
							FileLog.logError(e);
						}
					}
				}
			}
			// With no quirk match, the first AVC encoder listed becomes the default.
			if (!matched && codecs.size()>0) {
				codecName = codecs.get(0).name;
			}

			JSONObject obj = readCodecConfig();
			boolean choseOK = false;
			// A chosecodec array in the config is consulted only when no built-in quirk matched,
			// and it can replace the default codec.
			if (!obj.isNull("chosecodec") && !matched) {
				// codec chosen in the config file
				 choseOK = selectCodecFromArray(obj.getJSONArray("chosecodec"));
			} else {
				choseOK = matched;
			}

			// swapcolor overrides run only when neither a quirk nor chosecodec settled the choice.
			if (!obj.isNull("swapcolor") && !choseOK) {
				// swap color
				applyOverrides(obj.getJSONObject("swapcolor"));
			}
		} catch (Exception e) {
			Logger2.info(TAG, "MediaCodec not found!!!");
		}
	}
	
	/**
	 * Returns true when the entry or the device is a known special case, and sets codecName and/or
	 * useWorkaround as it goes. The final branch checks only Build.MODEL and not the entry's name.
	 */
	private boolean checkQuirks(CodecEntry entry) {
		if ("OMX.SEC.AVC.Encoder".equals(entry.name)) {
			codecName = "OMX.SEC.AVC.Encoder";
			return true;
		} else if ("OMX.k3.video.encoder.avc".equals(entry.name)) {
			if (entry.colorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)) {
                codecName = "OMX.k3.video.encoder.avc";
                useWorkaround = true;
				return true;
            } else if (Build.ID.contains("P7-L10")) {
				codecName = "OMX.k3.video.encoder.avc";
                useWorkaround = !useWorkaround ? true : false;
                return true;
			} else if (Build.ID.contains("ALE-L21")) {
				codecName = "OMX.k3.video.encoder.avc";
				useWorkaround = !useWorkaround ? true : false;
				return true;
			}
		} else if (Build.MODEL.equals("Woxter_SX100")) {
			useWorkaround = true;
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the file is missing, empty or not valid JSON, and a parsed object
	 * otherwise.
	 */
	public JSONObject readCodecConfig() {
		JSONObject obj = null;
		File file = FileUtils.getFile(Talrato.appContext, "codec.json");
		if (file.exists()) {
			try {
				String data = FileUtils.readText(file);
				if (!TextUtils.isEmpty(data)) {
					obj = new JSONObject(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * The outer loop runs over codecs, so an earlier installed encoder wins over array order. An
	 * entry matches when min ≤ SDK_INT ≤ max and its "codec" equals the encoder name. For example,
	 * at SDK 28 the entry {min 21, max 29} matches. A missing key throws JSONException, which
	 * yields false.
	 */
	public boolean selectCodecFromArray(JSONArray chosecodec) {
		try {
			for (CodecEntry entry : codecs) {
				for (int i = 0; i < chosecodec.length(); i++) {
					JSONObject oneobj = chosecodec.getJSONObject(i);
					if (Build.VERSION.SDK_INT <= oneobj.getInt("max") && Build.VERSION.SDK_INT >= oneobj.getInt("min")) {
						if (oneobj.getString("codec").equals(entry.name)) {
							codecName = entry.name;
							return true;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets useWorkaround and returns true for the first entry whose API range covers the device
	 * and whose namefield equals value; otherwise returns false.
	 */
	public boolean matchByApi(JSONArray array, String namefield, String value) {
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject oneobj = array.getJSONObject(i);
				if (Build.VERSION.SDK_INT <= oneobj.getInt("max") && Build.VERSION.SDK_INT >= oneobj.getInt("min")) {
					if (oneobj.getString(namefield).equals(value)) {
						useWorkaround = true;
						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * First checks the "codecs" list against the chosen codecName; only if that fails does it
	 * check the "models" list against Build.MODEL.
	 */
	public boolean applyOverrides(JSONObject obj) {
		boolean choose = false;
		if (!obj.isNull("codecs")) {
			try {
				choose = matchByApi(obj.getJSONArray("codecs"), "codec", codecName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!obj.isNull("models") && !choose) {
			try {
				choose = matchByApi(obj.getJSONArray("models"), "model", Build.MODEL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return choose;
	}

	/**
	 * Precondition: colorFormat should already have been chosen through selectColorFormat, because
	 * it goes straight into the encoder format.
	 */
	public void startEncoding(String outputpath, int width, int height, String audioPath, int frames, boolean inter) throws IOException{
		if (encoding) {
			Logger2.info(TAG, "already have thread encod");
		}
		else {
			// A fresh raw output file is opened for each run, and its channel stays open for the
			// encode thread's writes.
			outputFile = FileUtils.newOutputFile();
			outputChannel = new FileOutputStream(outputFile).getChannel();
			this.outputPath = outputpath;

			// All per-run counters and flags are reset here, so a new run never sees the previous
			// run's frame counts or finishing flag.
			stopRequested = false;
			encoding = true;
			finishing = false;
			frameCounter = 0;
			inputFrames = 0;
			keyFrames = 0;
			totalFrameCount = 0;
			state = EncodeState.ENCODING;
			this.audioPath = audioPath;
			this.width = width;
			this.height = height;

			MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
			int bitreta = AppSettings.from(Talrato.appContext).getBitrate();
			// YUV 4:2:0 needs 1.5 bytes per pixel, so 640×480 gives 460,800 bytes; the array is
			// reused when the size is unchanged.
			int buffersize = width * height * 3 / 2;
			if (frameBuffer.length != buffersize) {
				frameBuffer = new byte[buffersize];
			}
			// A JSON file with an integer "bitrate" key, when present, replaces the bitrate from
			// AppSettings.
			if (FileUtils.fileExists("/sdcard/DCIM/code.json")) {
				Logger2.info(TAG, "out file = " + outputpath);
				File file = new File("/sdcard/DCIM/code.json");
				byte[] b = new byte[(int) file.length()];
				FileInputStream input = new FileInputStream(file);
				input.read(b);
				try {
					JSONObject obj = new JSONObject(new String(b));
					videoFormat.setInteger("bitrate", obj.getInt("bitrate"));
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					input.close();
				}
			} else {
				videoFormat.setInteger("bitrate", bitreta);
			}

			// 30 fps, one key frame per second
			videoFormat.setInteger("frame-rate", 30);
			videoFormat.setInteger("i-frame-interval", 1);

			// Any encoder left from an earlier run is released before a new one is created.
			if (encoder != null) {
				encoder.release();
				encoder = null;
			}

            encoder = TextUtils.isEmpty(codecName) ?
					MediaCodec.createEncoderByType("video/avc") : MediaCodec.createByCodecName(codecName);

			configData = null;

			// colorFormat is whatever selectColorFormat last chose, or 0 if it never ran.
			videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			Logger2.info(TAG, "videoFormat= " + videoFormat);
			encoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			Logger2.info(TAG, "videoCodec.configure");
			encoder.start();
			Logger2.info(TAG, "videoCodec start");
			// totalFrames is set before the thread starts, because encodeFrame compares
			// inputFrames against it.
			totalFrames = frames;
			
			new Thread(EncodeRunner.create()).start();
		}
	}
	
	/**
	 * Static entry point that runs encodeLoop on the singleton.
	 */
	static void runEncode() {
		getInstance().encodeLoop();
	}
	private MediaCodec encoder;
	/**
	 * Runs on the encoding thread. It loops until finishing is set by a terminal state or by
	 * finishEncoding, then stops and releases the encoder, clears encoding, forces state to
	 * FINISH, and notifies frameLock.
	 */
	private void encodeLoop() {
		try {
			Logger2.info(TAG, "encode state = " + state + ":" + finishing);
			// Once finishing is set, no further frames are submitted.
			while (!finishing) {
				if (state == EncodeState.ENCODING) {
					state = encodeFrame(encoder);
				}
				if (state == EncodeState.FINISH || state == EncodeState.USER_BREAK) {
					finishing = true;
				}
				Logger2.info(TAG, "encodeThread { state: " + state + ", finish: " + finishing +" }");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stop and release run even if the loop threw an exception, so the codec is freed on every
		// path out.
		try {
			encoder.stop();
			encoder.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			encoding = false;
			encoder = null;
			
			// Notifying under frameLock lets finishEncoding leave its wait(100) poll early; that
			// wait releases frameLock, so this block can take it.
			synchronized (frameLock) {
				frameLock.notify();
				encoding = false;
				Logger2.info(TAG, "wait For leave notify");
				state = EncodeState.FINISH;
			}
		}
	}

	/**
	 * If the loop is still running, this sets finishing, wakes hasVideoBuffer, polls every 100 ms
	 * until encoding is false, and then merges. If finishing was already set, it merges at once.
	 * An IOException from the merge sets state to USER_BREAK.
	 */
	public void finishEncoding(String reason) throws InterruptedException {
		Logger2.info(TAG, "Unity "+reason+ " " +state);
		try {
			if (!finishing) {
				finishing = true;
				synchronized (frameLock) {
					Logger2.info(TAG, "waitForLeave ok");

					// Taking dataLock only to notify it cuts short hasVideoBuffer's 500 ms wait,
					// so the loop sees finishing sooner.
					synchronized (dataLock) {
						Logger2.info(TAG, "waitForFrameData ok");
						dataLock.notify();
					}

					// wait(100) releases frameLock while it waits, which lets encodeLoop's finally
					// block enter and notify.
					while (encoding) {
						frameLock.wait(100);
						Logger2.info(TAG, "waitForLeave wait...");
					}

					mergeVideoAndSound(outputPath, reason);
					Logger2.info(TAG, "waitForLeave leave");
				}
			} else {
				// This branch is reached when the loop already ended by itself and finishing was
				// set earlier.
				Logger2.info(TAG, "stop : " + reason + " : " + outputChannel.size());
				mergeVideoAndSound(outputPath, reason);
				Logger2.info(TAG, "waitForLeave leave");
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = EncodeState.USER_BREAK;
		}

		// Clearing configData makes the next run capture the config chunk again from its own
		// encoder.
		configData = null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(CodecEntry entry : codecs) {
			sb.append(entry.toString()).append("\n");
		}
		return sb.toString();
	}

	// region Private Methods

	private boolean hasVideoBuffer() {
		// Returns true at once when AndroidToUnity already has data. Otherwise it rechecks every
		// 500 ms, or on notify, and returns false once finishing, all frames sent, or a stop
		// request is seen.
		Logger2.info(TAG, "haveVideoBuffer begin");
		boolean ret = true;
		while (AndroidToUnity.getEncodeBufferSize() == 0) {
			try {
				synchronized (dataLock) {
					dataLock.wait(500);
				}
				Logger2.debug(TAG, "VideoState = " + state);
				// These conditions are checked only after each wait, so a stop can take up to 500
				// ms to be noticed without a notify.
				if (finishing || inputFrames >= totalFrames || stopRequested) {
					Logger2.info(TAG, "haveVideoBuffer :" + finishing + ":" + inputFrames + ":" + totalFrames + ":" + stopRequested);
					ret = false;
					break;
				}
				else {
					Logger2.info(TAG, "Wait for video Buffer " + inputFrames
							+ "/" + totalFrames + " state = " + state);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger2.info(TAG, "haveVideoBuffer end");
		return ret;
	}

	/**
	 * Encodes one video frame and writes the encoder output to the raw H.264 file.
	 */
	private EncodeState encodeFrame(MediaCodec mVideoCodec) {
		// Each call queues at most one frame, drains whatever output is ready, and appends that
		// output to the raw file. It returns the next state for encodeLoop.
		MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
		long time = frameTimeUs(inputFrames);
		// VIDEO
		int pos = 0;
		
		// The input wait is 5 ms; when no input buffer is free, the call returns ENCODING so the
		// loop simply tries again.
		int inputbufIndex = mVideoCodec.dequeueInputBuffer(5000);
		if (inputbufIndex >= 0) {
			Logger2.info(TAG, totalFrames + ":" + inputFrames);
			// When every promised frame is queued, an empty buffer flagged end of stream is sent
			// and the run is reported FINISH.
			if (inputFrames == totalFrames) {
				mVideoCodec.queueInputBuffer(inputbufIndex, 0, 0, time,
						MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				Logger2.debug(TAG, "Video finish");
				return EncodeState.FINISH;
			}
			else if (!hasVideoBuffer())
			{
				mVideoCodec.queueInputBuffer(inputbufIndex, 0, 0, time,
						MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				// Input that ran out before totalFrames without a stop request counts as
				// USER_BREAK; a requested stop or a full count counts as FINISH.
				if (inputFrames < totalFrames && !stopRequested) {
					return EncodeState.USER_BREAK;
				} else {
					Logger2.debug(TAG, "Video finish");
					return EncodeState.FINISH;
				}
			}
			
			ByteBuffer inputBuffer = encoder.getInputBuffers()[inputbufIndex];
			inputBuffer.clear();
			// The whole AndroidToUnity buffer is copied in, so its size must fit the codec's input
			// buffer, and the queued length is taken from the buffer's position.
			inputBuffer.put(AndroidToUnity.getEncodeBuffer());
			mVideoCodec.queueInputBuffer(inputbufIndex, 0,
					inputBuffer.position(), time, 0);

			inputFrames++;
			Logger2.info(TAG, "submitted frame " + inputFrames + " to enc");

			// The first output wait uses timeoutUs (10 ms), and later dequeues in the loop use 0,
			// so only output already ready is drained.
			int outputBufferIndex = mVideoCodec.dequeueOutputBuffer(videoBufferInfo, timeoutUs);
			boolean hasData = false;
			do {
				if (outputBufferIndex >= 0) {
					ByteBuffer outputBuffer = mVideoCodec.getOutputBuffers()[outputBufferIndex];
		            Logger2.debug(TAG, "info size= " + outputBufferIndex + ","+videoBufferInfo.size + " buffer =(" +
							outputBuffer.limit() + "," + outputBuffer.position() + "," + outputBuffer.remaining() + ")");
					// Copies videoBufferInfo.size bytes, starting at the output buffer's current
					// position.
					byte[] tempData = new byte[videoBufferInfo.size];
					outputBuffer.get(tempData);

					// Once config is captured, every chunk in this round is appended at pos, so
					// one write covers all of the round's output.
					if (configData != null) {
						System.arraycopy(tempData, 0, frameBuffer, pos, tempData.length);
						pos += tempData.length;
					} else {
						// make sure the starting bytes are the keyframe that we are looking for, and if so, set the configuration codec
						ByteBuffer buf = ByteBuffer.wrap(tempData);
						// getInt reads the first four bytes big-endian; a value of 1 means a 00 00
						// 00 01 start code. A first chunk without it ends the run as USER_BREAK.
						if (buf.getInt() == 1) {
							configData = new byte[tempData.length];
							System.arraycopy(tempData, 0, configData, 0, tempData.length);
						} else {
							return EncodeState.USER_BREAK;
						}
					}
					
					outputBuffer.clear();
					mVideoCodec.releaseOutputBuffer(outputBufferIndex, false);
					// Dequeues again with a zero timeout until no ready buffer remains.
					outputBufferIndex = mVideoCodec.dequeueOutputBuffer(videoBufferInfo, 0);
					hasData = true;
				}
			} while (outputBufferIndex >= 0);
			if (hasData && outputChannel.isOpen()) {
				try {
					// Byte 4 is the NAL header right after a 4-byte start code, so only the first
					// NAL unit of the round decides whether configData goes in front.
					if (frameBuffer[4] == 101 || frameBuffer[4] == 37) {
						// an IDR slice (NAL header 0x65 or 0x25) is preceded by the codec config
						outputChannel.write(ByteBuffer.wrap(configData));
						Logger2.debug(TAG, "pos = " + pos + " KeyFrame = " + keyFrames++);
					}
					outputChannel.write(ByteBuffer.wrap(frameBuffer, 0, pos));
				} catch (IOException e) {
					e.printStackTrace();
				}
				Logger2.debug(TAG, "pos = " + pos + " TotalFrame = " + totalFrameCount++);
			}

            return EncodeState.ENCODING;
		}
		else
		{
			Logger2.debug(TAG, "inputbufIndex = " + inputbufIndex);
			return EncodeState.ENCODING;
		}
	}

	// MARK - Encoder Info
	public ArrayList<Integer> supportedColors(int index) {
		// Intersects AndroidToUnity.getSupportColors() with the codec's formats, keeping the order
		// of the former. It returns an empty list when there are no codecs. == compares the
		// unboxed int values.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		if (codecs.size() > 0) {
			CodecEntry entry = codecs.get(index);
			Logger2.info(TAG, entry.name + ":" + entry.colorFormats.toString());
			for (int c : AndroidToUnity.getSupportColors()) {
				for (int i = 0; i < entry.colorFormats.size(); i++) {
					if (entry.colorFormats.get(i) == c) {
						Logger2.info(TAG, "Add:" + c);
						colors.add(c);
						break;
					}
				}
			}
		}
		return colors;
	}

	/**
	 * Looks only at the first listed encoder, not at the one named by codecName.
	 */
	public boolean hasSupportedColors() {
		return !supportedColors(0).isEmpty();
	}

	/**
	 * Returns "NONE" when no AVC encoder was found; otherwise it gives the first encoder's name
	 * and its format list.
	 */
	public String getCodecSummary() {
		return codecs.isEmpty() ? "NONE" : codecs.get(0).name + " : " + codecs.get(0).colorFormats;
	}

	/**
	 * Prefers semi-planar formats, then planar; if none is supported, colorFormat and
	 * selectedColorFormat keep their earlier values.
	 */
	public void selectColorFormat() {
		ArrayList<Integer> list = supportedColors(0);
		if (list.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
			colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
			// 21 is the standard YUV420 semi-planar value, so the vendor semi-planar variants are
			// reported as that same layout.
			selectedColorFormat = 21;
		} else if (list.contains(MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)) {
			colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;
			selectedColorFormat = 21;
		} else if (list.contains(MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)) {
			colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar;
			selectedColorFormat = 21;
        } else if (list.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            selectedColorFormat = colorFormat;
        } else if (list.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)) {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
            selectedColorFormat = colorFormat;
        }
	}

	public void fillPattern(byte[] data, int length) {
		// Repeats the first length bytes across the rest of data. With 10 bytes ABCDEFGHIJ and
		// length 4, mod is 2 and left is 2, giving ABCDABCDAB. Nothing changes when length ≥
		// data.length, and a length of 0 throws ArithmeticException.
		if (length < data.length) {
			int mod = data.length / length;
			int left = data.length % length;
			ByteBuffer buf = ByteBuffer.wrap(data);
			buf.position(length);
			for (int i = 1; i < mod; i++) {
				buf.put(data, 0, length);
			}
			if (left > 0) {
				buf.put(data, 0, left);
			}
		}
	}

	/**
	 * Takes sampleRate and channelCount from the first audio track, with defaults of 44100 Hz and
	 * 2 channels. It then scans the raw file for the "data" chunk id and reads the PCM after it.
	 * It returns null for a missing file, and null when an exception hits before the array is
	 * allocated.
	 */
	public byte[] readAudioPcm(String path, int totalFrames, boolean fillPattern) {
		sampleRate = 44100;
		channelCount = 2;
		File file = new File(path);
		if (file.exists()) {
			MediaExtractor extractor = null;
			FileInputStream fis = null;
			byte[] data = null;
			try {
				extractor = new MediaExtractor();
		      	extractor.setDataSource(path);
		      	for (int i = 0; i < extractor.getTrackCount(); ++i) {
		      		extractor.selectTrack(i);
			    	MediaFormat format = extractor.getTrackFormat(i);
			    	String mime = format.getString(MediaFormat.KEY_MIME);
			    	if (mime.startsWith("audio/")) {
			        	sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			        	channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			        	break;
			    	}
			    }
		      	extractor.release();
		      	fis = new FileInputStream(file);
		      	// int arithmetic widened to long: 90 frames × 5880 gives 529,200 bytes, three
		      	// seconds of audio.
		      	long audioByteLength = totalFrames * bytesPerFrame;
		      	// skip the header up to and including the "data" chunk id and its size
		      	byte[] dataname = new byte[1];
		      	int dataindex = 0;
		      	int headerSkip = 0;
		      	// headerSkip counts every byte consumed. For the canonical 44-byte WAV header,
		      	// "data" ends at byte 40 and the 4-byte size brings the count to 44.
		      	while (dataindex < "data".length()) {
		      		fis.read(dataname, 0, 1);
		      		headerSkip++;
		      		if (dataname[0] == "data".getBytes()[dataindex]) {
		      			Logger2.info(TAG, "datacmd = " + dataname[0] + ":" + "data".getBytes()[dataindex]);
		      			dataindex++;
		      		} else {
		      			dataindex = 0;
		      		}
		      	}
		      	// The 4-byte chunk size is skipped, not read, so the PCM length comes from the
		      	// file length instead.
		      	fis.skip(4);
		      	headerSkip += 4;
		      	// With fillPattern, the result is always totalFrames worth of bytes: longer audio
		      	// is cut off there, and shorter audio is repeated.
		      	if (fillPattern) {
		      		data = new byte[(int) audioByteLength];
		      		fis.read(data, 0, data.length);
		      		// The pattern length is the file's PCM byte count, so a 1 s clip in a 3 s
		      		// buffer plays three times.
		      		fillPattern(data, (int)file.length() - headerSkip);
		      	} else {
		      		// Without fillPattern, the whole data section is returned whatever its length.
		      		data = new byte[(int)file.length() - headerSkip];
		      		fis.read(data, 0, data.length);
				    // This loop only logs the index of the first non-zero byte; it changes
				    // nothing.
				    for (int i = 0; i < data.length; i++) {
                        if (data[i] != 0) {
                            Logger2.info(TAG, " not zero " + i);
                            break;
                        }
                    }
		      	}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return data;
		}
		return null;
	}

	public void mixPlan(AudioMixPlan plan, byte[] output) {
		ByteBuffer outbuf = ByteBuffer.wrap(output);
		// Example of the loop below, with start 0: sourceStart 2, end 5 and repeats 10 give secdur
		// 3. Frames 2–4 are copied, then 5 frames from 0, then the last 2 frames from 0, for 10
		// frames in all. When repeats ≤ secdur, just repeats frames are copied from sourceStart.
		for (int index = 0; index < plan.segments.size(); index++) {
			AudioMixPlan.Segment segment = plan.segments.get(index);
			ByteBuffer b = ByteBuffer.wrap(segment.getData());
			int dcount = segment.repeats;
			// Frame indices from the plan become byte offsets by multiplying by bytesPerFrame.
			int pos = segment.sourceStart * bytesPerFrame;
			int maxpos = segment.end * bytesPerFrame;
			int interval = segment.end - segment.start;
			int secdur = segment.end - segment.sourceStart;
			int outpos = segment.outputStart * bytesPerFrame;
			Logger2.info(TAG, "pos  = " + pos + ":" + b.capacity());
			b.position(pos);
			outbuf.position(outpos);

			if (dcount > secdur) {
				// copy secdur from sourceStart to end.
				copyLoop(b, outbuf, secdur * bytesPerFrame);
				dcount = dcount - secdur;
				while (dcount > interval) {
					b.position(0);
					copyLoop(b, outbuf, maxpos);
					dcount -= interval;
				}
				if (dcount > 0) {
					b.position(0);
					copyLoop(b, outbuf, dcount * bytesPerFrame);
				}
			} else {
				copyLoop(b, outbuf, dcount * bytesPerFrame);
			}
		}
	}

	public void copyLoop(ByteBuffer src, ByteBuffer dest, int count) {
		int pos = dest.position();
		// If the copy would reach src's end, only the remainder is copied, but dest still advances
		// by count. For example, capacity 10000, position 8000 and count 5880 copy 2000 bytes and
		// move dest 5880. src's position is not advanced, because the copy reads src.array()
		// directly.
		if (src.position() + count >= src.capacity()) {
			dest.put(src.array(), src.position(), src.capacity() - src.position());
			dest.position(pos + count);
		} else {
			dest.put(src.array(), src.position(), count);
		}
	}

	/**
	 * Builds totalFrames × 5880 bytes of PCM from the plan. It then adds the background and track
	 * samples, as 16-bit little-endian values, and passes the result to
	 * AndroidToUnity.convertPCMToAACFile.
	 */
	public void mixAudioFiles(String travalPath, String bgPath, String audioPlanJson, int totalFrames, String outputpath) {
		ShortBuffer bg = null, trackmix = null;
		Logger2.info(TAG, "audioPlanJson = " + audioPlanJson + ":" + travalPath + ";" + bgPath);
		// Paths containing .m4a are blanked, so File("") fails exists() and those inputs are left
		// out of the mix.
		if (bgPath.toLowerCase().contains(".m4a")) {
			bgPath = "";
		}
		if (travalPath.toLowerCase().contains(".m4a")) {
			travalPath = "";
		}
		File travalFile = new File(travalPath);
		File bgFile = new File(bgPath);
		if (travalFile.exists()) {
			byte[] traval = null;
			// A track that isn't WAV is first converted to a WAV file; this thread then polls
			// converting every 100 ms until the listener clears it.
			if (!travalFile.getPath().contains(".wav")) {
				converting = true;
				String wavPath = FileUtils.newOutputFile() + ".wav";
				UnityImageLoader.getInstance().convert(travalPath, wavPath, 0, -1, new UnityImageLoader.VideoProcessorListener() {
					@Override
					public void onConvertFinished(boolean success, String message) {
						synchronized (this) {
							converting = false;
							Logger2.info(TAG, "convert sound finish");
						}
					}
				});
				synchronized (this) {
					try {
						while (converting) {
							this.wait(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The track is read with fillPattern on, so it loops to fill every frame.
				traval = readAudioPcm(wavPath, totalFrames, true);
			} else {
				traval = readAudioPcm(travalPath, totalFrames, true);
			}
			if (traval != null) {
				trackmix = ByteBuffer.wrap(traval).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			}
		}
		// Background audio is always converted, whatever its extension, and is then read without
		// looping; past its end only the plan and track remain.
		if (bgFile.exists()) {
			converting = true;
			String wavPath = FileUtils.newOutputFile() + ".wav";
			UnityImageLoader.getInstance().convert(bgPath, wavPath, 0, -1, new UnityImageLoader.VideoProcessorListener() {
				@Override
				public void onConvertFinished(boolean success, String message) {
					synchronized (this) {
						converting = false;
						Logger2.info(TAG, "convert sound finish");
					}
				}
			});
			synchronized (this) {
				try {
					while (converting) {
						this.wait(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			byte[] bgpcm = readAudioPcm(wavPath, totalFrames, false);
			if (bgpcm != null) {
				bg = ByteBuffer.wrap(bgpcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			}
		}
		//read audio plan
		AudioMixPlan plan = new AudioMixPlan();
		// Segments are parsed from the JSON; prepare and mixPlan run only when at least one
		// segment exists.
		plan.parse(audioPlanJson);

		// The buffer starts as zeros, so frames that no segment covers stay silent before the
		// other sources are added.
		byte[] pcm = new byte[totalFrames * bytesPerFrame];
		ShortBuffer sb = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		if (plan.segments.size() > 0) {
			plan.prepare();
			mixPlan(plan, pcm);
		}

		int r, p, l;
		l = sb.limit();
		// Sums are built in int so they cannot overflow before the clamp.
		for (int i = 0; i < l; i++) {
			r = sb.get(i);
			if (bg != null && i < bg.limit()) {
				r += bg.get(i);
			}
			if (trackmix != null && i < trackmix.limit()) {
				r += trackmix.get(i);
			}
			// Clamps to ±32767: 30000 + 10000 gives 32767, and -40000 gives -32767, not -32768.
			p = Math.max(-Short.MAX_VALUE, Math.min(Short.MAX_VALUE, r));
			sb.put(i, (short) p);
		}
		// Integer division comes first, so 90 frames give 30 × 100000 = 3,000,000 and 91 frames
		// give the same value.
		AndroidToUnity.convertPCMToAACFile(pcm, pcm.length, totalFrames / 3 * 100000l, outputpath);
	}

	/**
	 * Muxes the raw H.264 file, plus the AAC file at audioPath when it exists, into an MP4 at
	 * outfilePath. An empty raw file only closes the channel and writes nothing. Closer closes
	 * every registered source and stream, and an IOException is rethrown to the caller.
	 */
	public void mergeVideoAndSound(String outfilePath, String reason) throws IOException {
		Logger2.debug(TAG, "mergeVideoAndSound");
		String audioFilePath = audioPath;
		
		com.google.common.io.Closer closer = com.google.common.io.Closer.create();
		try {
			if (outputChannel.size() > 0) {
				outputChannel.close();
				// The write channel is closed first so all written bytes are in the file; it is
				// then reopened as a read channel for the parser.
				outputChannel = new FileInputStream(outputFile).getChannel();
				com.googlecode.mp4parser.authoring.Movie muxedMedia = new com.googlecode.mp4parser.authoring.Movie();

                com.googlecode.mp4parser.DataSource h264Source = closer.register(new com.googlecode.mp4parser.FileDataSourceImpl(outputChannel));
                // The track is built at 30 fps (timescale 30, one tick per frame) to match the
                // frame-rate and timestamps the encoder was given.
                com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl h264Track = new com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl(h264Source, "eng", 30, 1);
                muxedMedia.addTrack(h264Track);

                // A missing audio file is only logged, and the MP4 is written with video only.
                if (!audioFilePath.isEmpty()) {
					if (new File(audioFilePath).exists()) {
						com.googlecode.mp4parser.DataSource aacSource = closer.register(new com.googlecode.mp4parser.FileDataSourceImpl(audioFilePath));
						muxedMedia.addTrack(new com.googlecode.mp4parser.authoring.tracks.AACTrackImpl(aacSource));
					} else {
						Log.e(TAG, "file not found!!:" + audioFilePath);
					}
				}

				Logger2.debug(TAG, "export = " +outfilePath);
				FileOutputStream outputStream = closer.register(new FileOutputStream(new File(outfilePath)));
				Logger2.debug(TAG, "export = " +outfilePath);
				com.coremedia.iso.boxes.Container muxedBMFF = new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(muxedMedia);
				Logger2.debug(TAG, "export = " +outfilePath);

				muxedBMFF.writeContainer(outputStream.getChannel());
				Logger2.debug(TAG, "export = " +outfilePath);

			} else {
				outputChannel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw closer.rethrow(e);
		} finally {
			closer.close();
		}

		// Reached only when no IOException escaped, so isFinished becomes true only after a merge
		// without errors.
		state = EncodeState.FINISH;
	}

	/**
	 * How Unity converts the colors of the frames it hands over (AndroidToUnity.setColorConvert):
	 * whether on the GPU, and with how many threads.
	 */
	public boolean colorConvertFrom = false;
	/**
	 * Passed on as the second part of the color conversion setting described above.
	 */
	public int colorConvertTo = 1;

	public String getCodec() {
		return codecName;
	}

	/**
	 * Unity's recording starts: the frames it sends are encoded into filename.
	 */
	public void startRecording(String filename, int width, int height, String audioPath, int frames, boolean is360) throws IOException {
		// is360 is passed straight through as startEncoding's last argument.
		startEncoding(filename, width, height, audioPath, frames, is360);
	}

	/**
	 * Unity's recording ends: the encoding finishes and is merged with its sound into filename.
	 */
	public void stopRecording(String filename) throws InterruptedException {
		// Setting outputPath first makes the merge write to this filename rather than the one
		// given at start.
		outputPath = filename;
		finishEncoding("stop");
	}

	/**
	 * Ends an encoding still running from an earlier video, before Unity makes a new one.
	 */
	public void flush() {
		// Only sets stopRequested; the loop ends the next time hasVideoBuffer rechecks, within
		// about 500 ms when no data arrives, and no merge happens here.
		if (encoding) requestStop();
	}

	public boolean isFinished() {
		return state == EncodeState.FINISH;
	}

	/**
	 * Puts the sound at audioPath under the video at videoPath, into finalPath.
	 */
	public void mergeSound(String videoPath, String audioPath, String finalPath, int index, String text) {
		// The result callbacks only log; the finished file is not reported back to the caller.
		Logger2.info(TAG, "mergeSound #" + index + " " + text);
		com.talrato.moment.framework.ffmpeg.FFmpegWrapper.getInstance().mux(videoPath, audioPath, finalPath, new com.talrato.moment.framework.ffmpeg.FFmpegWrapper.ResultCallback<Object>() {
			@Override
			public void onResult(boolean cancelled, Object data) {
				Logger2.info(TAG, "mergeSound failed: " + finalPath);
			}

			@Override
			public void onSuccess() {
				Logger2.info(TAG, "mergeSound done: " + finalPath);
			}
		});
	}

	/**
	 * Asks the encode thread to stop without waiting for it, and returns true only if the run has
	 * already ended.
	 */
	public boolean requestStop()
	{
		stopRequested = true;
		return state == EncodeState.FINISH || state == EncodeState.USER_BREAK;
	}

	// endregion
}

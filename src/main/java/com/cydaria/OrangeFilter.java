/*
 * Declares the Java face of a native effect and filter library: a static block loads the shared
 * libraries, and static wrappers check their arguments for null, turn Java objects and lists into
 * native handles and long arrays, and call private native methods. Native objects are held as long
 * pointers inside OFP_Object subclasses, and zero means no object. Three static maps keyed by
 * native handle link native events back to Java: contexts for step callbacks (held weakly),
 * effects for message listeners, and contexts for statistic listeners. Each map is locked on
 * itself, and release removes the context and effect entries before freeing the native object. The
 * usual order is create a context, create effects from it, process images or render frames, then
 * release. The file ends with pure-Java helpers that rotate and mirror NV21-style byte buffers.
 */
package com.cydaria;

import android.content.res.AssetManager;
import android.util.Log;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every field, method and nested type is static, so instances of OrangeFilter carry no state, and
 * all shared state lives in the static maps and the log listener reference.
 */
public class OrangeFilter {
    /**
     * Options handed to nCreateContext by createContext2. By default the first of the three mode
     * constants is used and frame sync is on.
     */
    public static class OFPBuilderParam {
        public int mOFPDetectMode = OFP_AIDETECT_SYNC_MODE;
        public boolean mFrameSync = true;
        /**
         * Stays null unless the caller sets it, and the value is only passed through to native
         * code.
         */
        public String mVenusModelPath = null;
    }

    public static final int OFP_AIDETECT_SYNC_MODE = 0;
    static public final int OFP_AIDETECT_ASYNC_MODE = 1;
    public static final int OFP_THUNDER_MODE = 2;

    /**
     * A zero pointer means no native object. createContext, createEffect and release compare
     * against the literal 0, which has the same value.
     */
    public static final int OFP_INVALID_HANDLE = 0;

    /**
     * The -1 default of OFPLightClassifierData.type lies outside this 0 to 4 range, so a type
     * still at -1 holds none of these codes.
     */
    public static final int OFP_LIGHTCLASSIFIERTYPE_NORMAL = 0; //normal
    public static final int OFP_LIGHTCLASSIFIERTYPE_SEVERELYABNORMAL = 1; // severely abnormal
    public static final int OFP_LIGHTCLASSIFIERTYPE_SLIGHTLYBRIGHT = 2; //slightly bright
    public static final int OFP_LIGHTCLASSIFIERTYPE_SLIGHTLYDARK = 3; //slightly dark
    public static final int OFP_LIGHTCLASSIFIERTYPE_NOSUBJECTSCENE = 4; //no subject scene


    public static final int OFP_BODYDESCRIBE_NORMAL = 0; //normal
    public static final int OFP_BODYDESCRIBE_NOPERSON = 1; //no person appears
    public static final int OFP_BODYDESCRIBE_MORETHANONEPERSON = 2; //more than one person has appeared
    public static final int OFP_BODYDESCRIBE_NOKNEESEEN = 3; //knee joint is not visible
    public static final int OFP_BODYDESCRIBE_NOFOOTSEEN = 4; //foot is not visible
    public static final int OFP_BODYDESCRIBE_NOHIPSEEN = 5; //hip is not visible

    public static final int OFP_LOCATIONMODE_BOTTOM_RIGHT = 0;
    public static final int OFP_LOCATIONMODE_TOP_RIGHT = 1;
    public static final int OFP_LOCATIONMODE_BOTTOM_LEFT = 2;
    public static final int OFP_LOCATIONMODE_TOP_LEFT = 3;
    public static final int OFP_LOCATIONMODE_CENTER = 4;
    public static final int OFP_LOCATIONMODE_TOP_CENTER = 5;
    public static final int OFP_LOCATIONMODE_BOTTOM_CENTER = 6;
    public static final int OFP_LOCATIONMODE_LEFT_CENTER = 7;
    public static final int OFP_LOCATIONMODE_RIGHT_CENTER = 8;

    /**
     * Info, Warn, Error and Debug are distinct powers of two, while Verbose is -1, whose
     * two's-complement form has every bit set.
     */
    public static final int OFP_LogLevel_Verbose = -1;
    public static final int OFP_LogLevel_Info = 1;
    public static final int OFP_LogLevel_Warn = 2;
    public static final int OFP_LogLevel_Error = 4;
    public static final int OFP_LogLevel_Debug = 8;

    public static final int OF_OBJECTTYPE_CHINA = 0;
    public static final int OF_OBJECTTYPE_TIGER = 1;


    /**
     * OFP_FrameData creates one of these, and all three texture descriptors stay null until
     * something assigns them.
     */
    public static class OFPSegmentFrameData {
        public OFP_GLTexture segmentTexture = null;
        public OFP_GLTexture hairTexture = null;
        public OFP_GLTexture clothesTexture = null;
    }

    /**
     * OFP_FrameData leaves its segmentMaskData field null, so a caller that wants a mask must
     * supply an instance. processImage2 sets havaData to false before each native call, so a true
     * value afterwards was set during that call.
     */
    public static class OFPSegmentMaskData {
        public int maskWidth = 0;
        public int maskHeight = 0;
        /**
         * Preallocated at 128 * 128 = 16384 bytes. maskWidth * maskHeight is not checked against
         * this length in Java.
         */
        public byte[] maskData = new byte[128 * 128];
        public boolean havaData = false;
    }

    public static class OFPLightClassifierData {
        public float score = 0;
        public int type = -1;
    }

    public static class OFPObjectDetectionFrameData {
        public int type = -1;
        public float x = 0;
        public float y = 0;
        public float width = 0;
        public float height = 0;
        public float score = 0;
    }

    /**
     * Holds a fixed array of OFP_MAX_OBJECTDETECTIONFRAMEDATA_SIZE (15) items. objectCount starts
     * at 0 and is kept apart from the array length, which never changes.
     */
    public static class OFPObjectDetectionFrameDataArr {
        /**
         * Uses a constant declared further down. This compiles because it is a static final
         * compile-time constant.
         */
        public final OFPObjectDetectionFrameData[] objecItemArr = new OFPObjectDetectionFrameData[OFP_MAX_OBJECTDETECTIONFRAMEDATA_SIZE];
        public int objectCount = 0;

        /**
         * Fills every slot up front, so no entry is ever null and writers can set fields in place
         * without allocating.
         */
        public OFPObjectDetectionFrameDataArr() {
            for (int i = 0; i < OFP_MAX_OBJECTDETECTIONFRAMEDATA_SIZE; ++i) {
                objecItemArr[i] = new OFPObjectDetectionFrameData();
            }
        }
    }

    public static class OFPOrientationDetectionData {
        public float score = 0;
    }

    public static class OFPJudgeRetData {
        public int ret = -1;
    }

    public static class OFPGestureFrameData {
        public int type = -1;
        public float x = 0;
        public float y = 0;
        public float width = 0;
        public float height = 0;
        public float score = 0;
    }

    /**
     * Same layout as the object-detection holder, with OFP_MAX_GESTUREFRAMEDATA_SIZE (10)
     * preallocated items and a count that starts at 0.
     */
    public static class OFPGestureFrameDataArr {
        public final OFPGestureFrameData[] gestureItemArr = new OFPGestureFrameData[OFP_MAX_GESTUREFRAMEDATA_SIZE];
        public int gestureCount = 0;

        /**
         * Every slot gets an object here, so code that reads gestureItemArr[i] for i below 10
         * never meets null.
         */
        public OFPGestureFrameDataArr() {
            for (int i = 0; i < OFP_MAX_GESTUREFRAMEDATA_SIZE; ++i) {
                gestureItemArr[i] = new OFPGestureFrameData();
            }
        }
    }

    /**
     * Holds an int per body, OFP_MAX_BODYFRAMEDATA_SIZE (5) in all, plus a count that starts at 0.
     */
    public static class OFPBodyFrameDataArr {
        public final int[] rets = new int[OFP_MAX_BODYFRAMEDATA_SIZE];
        public int count = 0;
    }

    /**
     * Point arrays are flat floats. facePoints holds 212 floats, which is 106 pairs and matches
     * the default facePointsCount of 106. The extra and eyeball counts start at 0 even though
     * their arrays (268 and 80 floats) are allocated.
     */
    public static class OFP_FaceFrameData {
        public final float[] box = new float[4];
        public final float[] facePoints = new float[212];
        public final float[] extraFacePoints = new float[268];
        public final float[] eyeballPoints = new float[80];
        public float score;
        public int facePointsCount = 106;
        public int extraFacePointsCount;
        public int eyeballPointsCount;
        public boolean blinkLeftEye;
        public boolean blinkRightEye;
        public boolean isEyeBlink;
        public boolean isMouthOpen;
        public boolean isMouthOpenClose;
        public boolean isHeadPitch;
        public boolean isHeadYaw;
        public boolean isShakeHeadRight;
        public boolean isShakeHeadLeft;
        public boolean isBrowJump;
        public boolean isLookUp;
        public float openMouthIntensity;
        public boolean gender;
        public int beautyScore;
    }

    public static class OFP_FaceFrameDataArr {
        /**
         * Five instances, written as a literal list rather than sized from
         * OFP_MAX_FACEFRAMEDATA_SIZE, which is also 5.
         */
        public final OFP_FaceFrameData[] faceItemArr = {new OFP_FaceFrameData(), new OFP_FaceFrameData(), new OFP_FaceFrameData(), new OFP_FaceFrameData(), new OFP_FaceFrameData()};
        public int faceCount = 0;
    }

    /**
     * The structure passed to nProcessImage2, nRenderFrame and nSetCustomFrameData. Final fields
     * are allocated once with the holder and reused across frames. segmentFrameData and
     * segmentMaskData can be replaced by the caller.
     */
    public static class OFP_FrameData {
        public final OFP_FaceFrameDataArr faceFrameDataArr = new OFP_FaceFrameDataArr();
        public final OFPGestureFrameDataArr gestureFrameDataArr = new OFPGestureFrameDataArr();
        public final OFPObjectDetectionFrameDataArr objectDetectDataArr = new OFPObjectDetectionFrameDataArr();
        public final OFPLightClassifierData lightClassifier = new OFPLightClassifierData();
        public final OFPOrientationDetectionData orientationDataArr = new OFPOrientationDetectionData();
        public final OFPJudgeRetData cornerDataArr = new OFPJudgeRetData();
        public final OFPJudgeRetData blurDataArr = new OFPJudgeRetData();
        public OFPSegmentFrameData segmentFrameData = new OFPSegmentFrameData();
        /**
         * Null by default. processImage2 checks for null before touching it, so leaving it null is
         * allowed there.
         */
        public OFPSegmentMaskData segmentMaskData = null;
        public final OFPBodyFrameDataArr bodyDataArr = new OFPBodyFrameDataArr();
        public int width = 0;
        public int height = 0;

    }

    public static final int OFP_DeviceLevel_0 = 0;
    public static final int OFP_DeviceLevel_1 = 1;
    public static final int OFP_DeviceLevel_2 = 2;

    /**
     * Step codes 0 to 7. onStepCallback passes its step argument through unchanged to
     * OFP_StepCallback.onOFPStep.
     */
    public static final int OFP_Step_FrameDrop = 0;
    public static final int OFP_Step_FaceDetectionBegin = 1;
    public static final int OFP_Step_FaceDetectionEnd = 2;
    public static final int OFP_Step_AfterPushToRenderQueue = 3;
    public static final int OFP_Step_FaceDetectionDrop = 4;
    public static final int OFP_Step_RenderBegin = 5;
    public static final int OFP_Step_RenderEnd = 6;
    public static final int OFP_Step_RenderDrop = 7;

    /**
     * Maps a native context pointer to a weak reference, so the map never keeps an OFP_Context
     * reachable by itself. setStepCallback adds entries, release removes them and onStepCallback
     * reads them, each while holding the map's own lock.
     */
    static private final HashMap<Long, WeakReference<OFP_Context>> sContextPtrMapForStepCallback = new HashMap<>();

    static public interface OFP_StepCallback {
        void onOFPStep(OFP_Context ctx, int step, long extra);
    }

    /**
     * logCallbackFunc and logCallbackFunc2 forward to the two methods, and the second adds a level
     * argument.
     */
    static public interface OFP_LogListener {
        void logCallBackFunc(String string);

        void logCallBackFunc2(String string, int level);
    }

    static public interface OFPMessageListener {
        public void onReceiveMessage(long context, long effect, String msg);
    }

    static public interface OFPStatisticListener {
        public void statisticCallBackFunc(long context, String msg);
    }

    /**
     * Binds a context handle and an effect handle to a listener, so that a one-argument message
     * can be turned into the listener's three-argument call.
     */
    static public class OFPMessageListenerProxy {
        public long context;
        public long effect;
        public OFPMessageListener listener;

        /**
         * Dereferences listener without a check. onReceiveMessage tests proxy.listener for null
         * before it calls this.
         */
        public void onReceiveMessage(String msg) {
            listener.onReceiveMessage(context, effect, msg);
        }
    }

    /**
     * Stored in sMapStatisticListener keyed by context. statisticCallbackFunc reads listener from
     * it.
     */
    static public class OFPStatisticListenerProxy {
        public long context;
        public OFPStatisticListener listener;
    }

    static public final String TAG = "OFP";

    /**
     * Result codes, where 0 is success. The wrappers below return OFP_Result_InvalidArguments (14)
     * by themselves for null inputs and never reach native code in that case.
     */
    public static final int OFP_Result_Success = 0;
    public static final int OFP_Result_Failed = 1;
    public static final int OFP_Result_NotInit = 2;
    public static final int OFP_Result_InvalidInput = 3;
    public static final int OFP_Result_InvalidFrameHandler = 4;
    public static final int OFP_Result_InvalidFilter = 5;
    public static final int OFP_Result_InvalidEffect = 6;
    public static final int OFP_Result_AnimationStoped = 7;
    public static final int OFP_Result_OpenEffectFileError = 8;
    public static final int OFP_Result_InvalidEffectVersion = 9;
    public static final int OFP_Result_InvalidFilterType = 10;
    public static final int OFP_Result_InvalidSceneType = 11;
    public static final int OFP_Result_ParseDataError = 12;
    public static final int OFP_Result_ResNotExist = 13;
    public static final int OFP_Result_InvalidArguments = 14;

    /**
     * Each OFP_Param class below returns one of these from getType, for example OFP_Paramf returns
     * 0 and OFP_ParamString returns 7. getFilterParamType returns OFP_ParamType_Unknown (-1) for a
     * null effect.
     */
    public static final int OFP_ParamType_Unknown = -1;
    public static final int OFP_ParamType_Float = 0;
    public static final int OFP_ParamType_Int = 1;
    public static final int OFP_ParamType_Bool = 2;
    public static final int OFP_ParamType_Enum = 3;
    public static final int OFP_ParamType_Color = 4;
    public static final int OFP_ParamType_Res = 5;
    public static final int OFP_ParamType_ResArr = 6;
    public static final int OFP_ParamType_String = 7;

    //*************keying**************/
    static final int KEYING_MAX_DATA_POINTERS = 3;

    public static final int OFP_KEYCOLOR_FMT_RGBA = 0;
    public static final int OFP_KEYCOLOR_FMT_BGRA = 1;
    public static final int OFP_KEYCOLOR_FMT_NV21_PARTIAL = 6;
    public static final int OFP_KEYCOLOR_FMT_NV21_FULL = 7;

    /**
     * Passed as the last argument to autoKeying and manualKeying, and holds four int colour
     * channels and a float score.
     */
    static public class KeyData {
        public int r;
        public int g;
        public int b;
        public int a;
        public float score;
    }

    //************globalconfig**********/
    static final public int OFP_GLOBAL_CONFIGKEY_VN2ABTEST = 200;
    /**
     * TYPE_MAX (3) is one past the highest value, so the valid values are 0, 1 and 2.
     */
    static final public int OFP_VN2_ABTEST_NONE = 0;
    static final public int OFP_VN2_ABTEST_A = 1;
    static final public int OFP_VN2_ABTEST_B = 2;
    static final public int OFP_VN2_ABTEST_TYPE_MAX = 3;
    //************Key**********/
    public static final int OFP_ConfigKey_RenderType = 0;
    static final public int OFP_ConfigKey_GlobalResDir = 1;
    static final public int OFP_ConfigKey_IsSaveJsonPretty = 2;
    static final public int OFP_ConfigKey_IsMirror = 3;
    static final public int OFP_ConfigKey_ScreenWidth = 4;
    static final public int OFP_ConfigKey_ScreenHeight = 5;
    static final public int OFP_ConfigKey_ScreenOrientation = 6;
    static final public int OFP_ConfigKey_IsSaveEffectLatestVersion = 7;
    static final public int OFP_ConfigKey_Animation2DPlaySpeed = 8;
    static final public int OFP_ConfigKey_DeviceLevel = 9;
    public static final int OF_ConfigKey_IsAsyncLoadIO = 10;
    public static final int OF_ConfigKey_IsProfilerOn = 11;
    public static final int OF_ConfigKey_EnableDebugInfo = 12;
    public static final int OF_ConfigKey_EnableDebugInfoData = 13;
    public static final int OF_ConfigKey_FrameRate = 14;
    public static final int OF_ConfigKey_NewLazyloadingOn = 15;

    public static final int OFP_CONFIGKEY_FRONT_CAMERA = 101;
    public static final int OFP_CONFIGKEY_OBJECT_DETECT_INTERVAL_MILLISECOND = 102;
    public static final int OFP_CONFIGKEY_ORIENTATION_DETECT_INTERVAL_MILLISECOND = 103;
    public static final int OFP_CONFIGKEY_BLUR_DETECT_INTERVAL_MILLISECOND = 104;
    public static final int OFP_CONFIGKEY_CORNER_DETECT_INTERVAL_MILLISECOND = 105;
    public static final int OFP_CONFIGKEY_LIGHT_DETECT_INTERVAL_MILLISECOND = 106;
    public static final int OFP_CONFIGKEY_JUDGE_THRESHOLD_RATIO = 107;
    public static final int OFP_CONFIGKEY_BLUR_DETECT_THRSHOLD = 108;
    public static final int OFP_CONFIGKEY_USE_POSE_MATCH = 109;
    public static final int OFP_CONFIGKEY_STATISTIC_TRACK_ON = 111;
    public static final int OFP_CONFIGKEY_STATISTIC_ITEM_COUNT = 112;
    public static final int OFP_CONFIGKEY_BUILTIN_FLIP_Y_ON = 113;

    //************Value*********/
    public static final int OFP_RotateType_0 = 0;
    /**
     * rotateNV21Bytes switches on these codes, not on degrees: 0, 1, 2 and 3 select 0, 90, 180 and
     * 270 degree rotation.
     */
    public static final int OFP_RotateType_90 = 1;
    public static final int OFP_RotateType_180 = 2;
    public static final int OFP_RotateType_270 = 3;

    /**
     * Values for OFP_ImageInfo.format, which processImage and processImage2 pass to native code
     * unchanged.
     */
    public static final int OFP_PixelFormat_YUV420F = 0;
    public static final int OFP_PixelFormat_YUV420V = 1;
    public static final int OFP_PixelFormat_RGB24 = 2;
    public static final int OFP_PixelFormat_RGB32 = 3;
    public static final int OFP_PixelFormat_BGR24 = 4;
    public static final int OFP_PixelFormat_BGR32 = 5;
    public static final int OFP_PixelFormat_GRAY = 6;
    public static final int OFP_PixelFormat_I420 = 7;
    public static final int OFP_PixelFormat_NV12 = 8;
    public static final int OFP_PixelFormat_NV21 = 9;

    /**
     * Single-bit flags 1, 2 and 4. All is -1, which has every bit set and so contains each flag.
     */
    public static final int OFP_VenusDetectionType_None = 0x0000;
    public static final int OFP_VenusDetectionType_Face = 0x0001;
    public static final int OFP_VenusDetectionType_Gesture = 0x0002;
    public static final int OFP_VenusDetectionType_BodySegment = 0x0004;
    public static final int OFP_VenusDetectionType_All = -1;

    //*************messageListener/statisticListener**************/
    static private AtomicReference<OFP_LogListener> mLogListener = new AtomicReference<OFP_LogListener>(null);
    /**
     * Statistic proxies keyed by context pointer. setStatisticProxy writes them and
     * statisticCallbackFunc reads them, both under this map's lock.
     */
    static private final HashMap<Long, OFPStatisticListenerProxy> sMapStatisticListener = new HashMap<>();
    /**
     * Message proxies keyed by effect pointer, so each effect has at most one listener whatever
     * context it is used with. setMessageListener writes it, release removes from it and
     * onReceiveMessage reads it.
     */
    static private final HashMap<Long, OFPMessageListenerProxy> sMapEffect2Listener = new HashMap<>();


    //***********requiredFrameData type ************/
    public static final int OFP_REQUIREDFRAMEDATA_NONE = 0x0000;
    public static final int OFP_REQUIREDFRAMEDATA_FACELANDMARKER = 0x0001;
    public static final int OFP_REQUIREDFRAMEDATA_HEADPOSEESTIMATE = 0x0002;
    public static final int OFP_REQUIREDFRAMEDATA_FACEACTION = 0x0004;
    public static final int OFP_REQUIREDFRAMEDATA_GESTURE = 0x0008;
    public static final int OFP_REQUIREDFRAMEDATA_BACKGROUNDSEGMENT = 0x0020;
    public static final int OFP_REQUIREDFRAMEDATA_ARCAMERA = 0x0040;
    public static final int OFP_REQUIREDFRAMEDATA_BODY = 0x0010;
    public static final int OFP_REQUIREDFRAMEDATA_BODY3D = 0x0200;
    public static final int OFP_REQUIREDFRAMEDATA_AVATAR = 0x0100;
    public static final int OFP_REQUIREDFRAMEDATA_MICVOLUME = 0x0400;
    public static final int OFP_REQUIREDFRAMEDATA_AUDIOBEAT = 0x0080;
    public static final int OFP_REQUIREDFRAMEDATA_BODYCONTOUR = 0x0800;
    public static final int OFP_REQUIREDFRAMEDATA_CLOTHESSEGMENT = 0x2000;
    public static final int OFP_REQUIREDFRAMEDATA_HAIRSEGMENT = 0x1000;
    public static final int OFP_REQUIREDFRAMEDATA_FACEOCCLUDESEGMENT = 0x4000;
    public static final int OFP_REQUIREDFRAMEDATA_BD = 0x8000;
    public static final int OFP_REQUIREDFRAMEDATA_GENDER = 0x10000;
    public static final int OFP_REQUIREDFRAMEDATA_EXPRESSION = 0x20000;
    public static final int OFP_REQUIREDFRAMEDATA_OBJECT = 0x40000;
    public static final int OFP_REQUIREDFRAMEDATA_LIGHTCLASSIFIER = 0x80000;
    public static final int OFP_REQUIREDFRAMEDATA_POSTURE = 0x100000;
    /**
     * The literal 0x80000000 is the int sign bit, so this constant is negative, -2147483648.
     */
    public static final int OFP_REQUIREDFRAMEDATA_JUDGECORNER = 0x80000000;
    public static final int OFP_REQUIREDFRAMEDATA_MAX = 0x100000;
    public static final int OFP_REQUIREDFRAMEDATA_ORIENTATIONDETECTION = 0x20000000;
    public static final int OFP_REQUIREDFRAMEDATA_BLURDETECTION = 0x40000000;
    /**
     * -1 sets every bit, so it includes each flag above.
     */
    public static final int OFP_REQUIREDFRAMEDATA_ALL = -1;

    /**
     * Array sizes for the frame-data holders: 10 gestures, 5 bodies and 15 objects size their
     * arrays directly. The face holder lists its 5 entries literally.
     */
    public static final int OFP_MAX_FACEFRAMEDATA_SIZE = 5;
    public static final int OFP_MAX_GESTUREFRAMEDATA_SIZE = 10;
    public static final int OFP_MAX_BODYFRAMEDATA_SIZE = 5;
    public static final int OFP_MAX_OBJECTDETECTIONFRAMEDATA_SIZE = 15;


    /**
     * Base for native-backed objects. The pointer is set once in the constructor, and release does
     * not reset it, so getNativePtr keeps returning the old value after release.
     */
    public static class OFP_Object {
        private long mNativePtr = 0;

        public OFP_Object(long nativePtr) {
            mNativePtr = nativePtr;
        }

        public long getNativePtr() {
            return mNativePtr;
        }
    }

    /**
     * Holds the step callback. The static map holds only a weak reference to the context, so this
     * field is reached only while something else keeps the context alive.
     */
    public static class OFP_Context extends OFP_Object {
        public OFP_Context(long nativePtr) {
            super(nativePtr);
        }

        /**
         * Written by setStepCallback, and set to null by release.
         */
        private OFP_StepCallback mStepCallback;

        public OFP_StepCallback getStepCallback() {
            return mStepCallback;
        }

        public void setStepCallback(OFP_StepCallback stepCallback) {
            mStepCallback = stepCallback;
        }
    }

    /**
     * An effect created from a context by createEffect. Its pointer is what every effect wrapper
     * passes to native code.
     */
    public static class OFP_Effect extends OFP_Object {
        public OFP_Effect(long nativePtr) {
            super(nativePtr);
        }

        /**
         * Asks native code for an id derived from this effect's pointer. Other wrappers pass the
         * pointer, not this id.
         */
        public long getOFHandle() {
            return nGetEffectId(getNativePtr());
        }
    }

    /**
     * A plain descriptor with no methods. Wrappers pass the whole object to native code, which
     * reads or fills its fields.
     */
    public static class OFP_GLTexture {
        public int target;
        public int format;
        //texture id
        public int textureId;
        //texture width
        public int width;
        //texture height
        public int height;
    }

    /**
     * filterList is preallocated at 256 ints. filterCount and paramfCount are separate fields, and
     * getEffectInfo hands the whole object to nGetEffectInfo.
     */
    public static class OFP_EffectInfo {
        public long duration;
        public int paramfCount;
        public int filterCount;
        public int[] filterList = new int[256];
    }

    /**
     * nGetFilterParamData returns one of the implementations below, and getType tells which
     * concrete class it is, using the OFP_ParamType_ codes.
     */
    public interface OFP_Param {
        public String getName();

        public int getType();
    }

    /**
     * Float parameter with current, default and range values. getType always returns
     * OFP_ParamType_Float (0).
     */
    public static class OFP_Paramf implements OFP_Param {
        public String name;
        public float val;
        public float defVal;
        public float minVal;
        public float maxVal;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return OFP_ParamType_Float;
        }
    }

    /**
     * Integer counterpart of OFP_Paramf. getType returns OFP_ParamType_Int (1).
     */
    public static class OFP_Parami implements OFP_Param {
        public String name;
        public int val;
        public int defVal;
        public int minVal;
        public int maxVal;

        @Override
        public int getType() {
            return OFP_ParamType_Int;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Boolean parameter with no range. getType returns OFP_ParamType_Bool (2).
     */
    public static class OFP_ParamBool implements OFP_Param {
        public String name;
        public boolean val;
        public boolean defVal;

        @Override
        public int getType() {
            return OFP_ParamType_Bool;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Refers to a resource by name and numeric type. getType returns OFP_ParamType_Res (5).
     */
    public static class OFP_ParamRes implements OFP_Param {
        public String name;
        public String resName;
        public int resType;

        @Override
        public int getType() {
            return OFP_ParamType_Res;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * String parameter. getType returns OFP_ParamType_String (7).
     */
    public static class OFP_ParamString implements OFP_Param {
        public String name;
        public String val;
        public String defVal;

        @Override
        public int getType() {
            return OFP_ParamType_String;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * val and defVal are ints alongside the enumList of names. getType returns OFP_ParamType_Enum
     * (3).
     */
    public static class OFP_ParamEnum implements OFP_Param {
        public String name;
        public String[] enumList;
        public int val;
        public int defVal;

        @Override
        public int getType() {
            return OFP_ParamType_Enum;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * val and defVal each hold 4 floats. setFilterParamColor fills in name when it is null before
     * passing the object to native code.
     */
    public static class OFP_ParamColor implements OFP_Param {
        public String name;
        public float[] val = new float[4];
        public float[] defVal = new float[4];

        @Override
        public int getType() {
            return OFP_ParamType_Color;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Input to renderFrame and renderFrame2. effectArray starts with a capacity of 6, but that is
     * not a limit. After a render, resultArray holds one code per effect, in the same order as
     * effectArray.
     */
    public static class OFP_RenderFrameData {
        public OFP_GLTexture inputTexture = new OFP_GLTexture();
        public OFP_GLTexture outputTexture = new OFP_GLTexture();
        public ArrayList<OFP_Effect> effectArray = new ArrayList<OFP_Effect>(6);
        /**
         * Cleared and refilled on every renderFrame or renderFrame2 call, so it only reflects the
         * most recent render.
         */
        public ArrayList<Integer> resultArray = new ArrayList<Integer>(6);
        public long frameIndex = 0;
    }

    /**
     * Read field by field by processImage and processImage2, which pass each value to native code
     * as a separate argument.
     */
    public static class OFP_ImageInfo {
        public byte data[];
        public int rotateType;
        public int width;
        public int height;
        public int bytesPerRow;
        public int format;
        public float timestamp;
        public boolean mirrorResult;
        public int rotateResultType;
        public float transform[];
        public OFP_GLTexture inputTexture;
    }

    /**
     * Only frameIndex is passed to native code. obj is never read by this class.
     */
    public static class OFP_UserData {
        public long frameIndex;
        public Object obj;
    }

    static {
        // Loads c++_shared first in the same try block, so an error there skips orangefilterjni.
        // The error is logged and not rethrown, so class setup finishes even without the
        // libraries, and native methods would then throw UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("orangefilterjni");
            Log.i(TAG, "loadLibrary orangefilterjni success");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        // A separate try block, so these three load even when the first group fails. Inside it, a
        // failure stops the libraries that follow, for example a missing venus2jni also skips
        // mediadecoder and OrangeFilterSDK.
        try {
            System.loadLibrary("venus2jni");
            Log.i(TAG, "loadLibrary venus2jni success");

            System.loadLibrary("mediadecoder");
            Log.i(TAG, "loadLibrary mediadecoder success");

            System.loadLibrary("OrangeFilterSDK");
            Log.i(TAG, "loadLibrary OrangeFilterSDK success");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Accepts any OFP_Object. A context also loses its step-callback entry and callback, and an
     * effect loses its message listener entry. The native object is freed last and only for a
     * non-zero pointer. A null argument fails both instanceof tests and then throws
     * NullPointerException at getNativePtr.
     */
    public static void release(OFP_Object o) {
        if (o instanceof OFP_Context) {
            OFP_Context context = (OFP_Context) o;
            Log.i(TAG, "release OFP_Context");
            // The entry is removed before nRelease, so a step event that arrives later finds no
            // context for this pointer.
            synchronized (sContextPtrMapForStepCallback) {
                sContextPtrMapForStepCallback.remove(context.getNativePtr());
            }
            // Also clears the field, so a WeakReference to this context obtained elsewhere finds
            // no callback.
            context.mStepCallback = null;
        }
        if (o instanceof OFP_Effect) {
            OFP_Effect effect = (OFP_Effect) o;
            synchronized (sMapEffect2Listener) {
                sMapEffect2Listener.remove(effect.getNativePtr());
            }
        }
        // A zero pointer has no native object behind it, so native release is skipped.
        if (o.getNativePtr() != 0) {
            OrangeFilter.nRelease(o.getNativePtr());
        }
    }

    /**
     * Passes a null builder. A zero pointer from native code becomes null, and the new context has
     * no step-callback entry until setStepCallback is called.
     */
    static public OFP_Context createContext(String sdkKey, int graphicsApi) {
        long nativePtr = OrangeFilter.nCreateContext(sdkKey, graphicsApi, null);
        if (nativePtr != 0) {
            return new OFP_Context(nativePtr);
        }
        return null;
    }

    /**
     * Passes 0 for the graphics API together with the builder. As in createContext, a zero pointer
     * gives null.
     */
    static public OFP_Context createContext2(String sdkKey, OFPBuilderParam pBuilder) {
        long nativePtr = OrangeFilter.nCreateContext(sdkKey, 0, pBuilder);
        if (nativePtr != 0) {
            Log.e(TAG, "createContext2 nContext before");
            return new OFP_Context(nativePtr);
        }
        return null;
    }

    /**
     * A null context returns null without a native call, and so does a zero pointer from native
     * code. No message listener is registered for the new effect.
     */
    static public OFP_Effect createEffect(OFP_Context context, String resDir, String params) {
        if (context == null) return null;
        long nativePtr = nCreateEffect(context.getNativePtr(), resDir, params);
        if (nativePtr != 0) {
            OFP_Effect effect = new OFP_Effect(nativePtr);
            return effect;
        }

        return null;
    }

    /**
     * The global setters take no context and return the native result unchanged.
     */
    static public int setGlobalConfigInt(int key, int value) {
        return OrangeFilter.nSetGlobalConfigInt(key, value);
    }

    static public int setGlobalConfigFloat(int key, float value) {
        return OrangeFilter.nSetGlobalConfigFloat(key, value);
    }

    static public int setGlobalConfigBool(int key, boolean value) {
        return OrangeFilter.nSetGlobalConfigBool(key, value);
    }

    /**
     * The three context setters share one pattern: a null context is logged and gives
     * OFP_Result_InvalidArguments (14), otherwise the native code is returned unchanged.
     */
    static public int setConfigInt(OFP_Context m_context, int key, int value) {
        if (m_context == null) {
            Log.e(TAG, "setConfigInt context is null,set activity Orientation key : " + key + " set fail!");
            return OFP_Result_InvalidArguments;
        }
        int ret = OrangeFilter.nSetConfigInt(m_context.getNativePtr(), key, value);
        return ret;
    }

    static public int setConfigFloat(OFP_Context m_context, int key, float value) {
        if (m_context == null) {
            Log.e(TAG, "setConfigFloat context is null,set activity Orientation key : " + key + " set fail!");
            return OFP_Result_InvalidArguments;
        }
        int ret = OrangeFilter.nSetConfigFloat(m_context.getNativePtr(), key, value);
        return ret;
    }

    static public int setConfigBool(OFP_Context m_context, int key, boolean value) {
        if (m_context == null) {
            Log.e(TAG, "setConfigBool context is null,set activity Orientation key : " + key + " set fail!");
            return OFP_Result_InvalidArguments;
        }
        int ret = OrangeFilter.nSetConfigBool(m_context.getNativePtr(), key, value);
        return ret;
    }

    /**
     * Registers the context weakly under its pointer, replacing any earlier entry for the same
     * pointer, then stores the callback. A null callback still adds the map entry. A null context
     * throws NullPointerException.
     */
    static public void setStepCallback(OFP_Context context, OFP_StepCallback callback) {
        synchronized (sContextPtrMapForStepCallback) {
            sContextPtrMapForStepCallback.put(context.getNativePtr(), new WeakReference<OFP_Context>(context));
        }
        context.setStepCallback(callback);
    }

    /**
     * A null context gives 14. Otherwise the native result is returned.
     */
    static public int disableCustomFrameData(OFP_Context m_context) {
        if (m_context == null) return OFP_Result_InvalidArguments;
        int ret = OrangeFilter.nDisableCustomFrameData(m_context.getNativePtr());
        return ret;
    }

    /**
     * The flag word is passed through unchanged, and the OFP_REQUIREDFRAMEDATA_ bits can be ORed
     * to request several kinds at once.
     */
    static public int setCustomRequiredFrameData(OFP_Context m_context, int requiredFrameData) {
        if (m_context == null) return OFP_Result_InvalidArguments;
        int ret = OrangeFilter.nSetCustomRequiredFrameData(m_context.getNativePtr(), requiredFrameData);
        return ret;
    }

    /**
     * Does no null checks, so a null context, image or user data throws NullPointerException. Of
     * the user data, only frameIndex is used.
     */
    static public int processImage(OFP_Context context, OFP_ImageInfo p_image, OFP_UserData p_userdata) {
        int ret = nProcessImage(context.getNativePtr(),
                p_image.data,
                p_image.rotateType,
                p_image.width,
                p_image.height,
                p_image.bytesPerRow,
                p_image.format,
                p_image.timestamp,
                p_image.mirrorResult,
                p_image.rotateResultType,
                p_image.transform,
                p_image.inputTexture,
                p_userdata.frameIndex);
        return ret;
    }

    /**
     * Turns the effect list into an array of native pointers, for example two effects give a
     * long[2] in list order. A null or empty list is passed as a null array, not an empty one.
     * p_frame_data must not be null because it is dereferenced before the native call.
     */
    static public int processImage2(OFP_Context context, OFP_ImageInfo p_image, OFP_UserData p_userdata, ArrayList<OFP_Effect> effects, OFP_FrameData p_frame_data) {
        long[] effectsPtr = null;
        if (effects != null && effects.size() > 0) {
            int size = effects.size();
            effectsPtr = new long[size];
            for (int i = 0; i < size; i++) {
                OFP_Effect effect = effects.get(i);
                effectsPtr[i] = effect.getNativePtr();
            }
        }

        // Resetting the flag before the call means a stale true from an earlier frame cannot be
        // read as new data.
        if (p_frame_data.segmentMaskData != null) {
            p_frame_data.segmentMaskData.havaData = false;
        }

        int ret = nProcessImage2(context.getNativePtr(),
                p_image.data,
                p_image.rotateType,
                p_image.width,
                p_image.height,
                p_image.bytesPerRow,
                p_image.format,
                p_image.timestamp,
                p_image.mirrorResult,
                p_image.rotateResultType,
                p_image.transform,
                p_image.inputTexture,
                p_userdata.frameIndex,
                effectsPtr,
                p_frame_data);
        return ret;
    }

    /**
     * Builds a pointer array from effectArray and prefills the result array with OFP_Result_Failed
     * (1), so any slot the native call leaves alone reads as failed. It then copies the results
     * into renderData.resultArray in effect order. For example, three effects with native results
     * 0 and 0 in the first and last slots only give [0, 1, 0]. An empty effectArray gives
     * zero-length arrays and an empty resultArray.
     */
    static public int renderFrame(OFP_Context context, OFP_RenderFrameData renderData, OFP_FrameData frame_data) {
        if (context == null) {
            return OFP_Result_InvalidArguments;
        }
        int effectCount = renderData.effectArray.size();
        long[] effectsPtr = new long[effectCount];
        for (int i = 0; i < effectCount; i++) {
            effectsPtr[i] = renderData.effectArray.get(i).getNativePtr();
        }
        // Cleared before the native call, so results from a previous frame never remain, even when
        // this render fails.
        renderData.resultArray.clear();

        int[] resultArray = new int[effectCount];
        for (int i = 0; i < effectCount; i++) {
            resultArray[i] = OFP_Result_Failed;
        }

        int ret = nRenderFrame(context.getNativePtr(),
                renderData.inputTexture,
                renderData.outputTexture,
                effectsPtr,
                resultArray,
                renderData.frameIndex, frame_data);

        // Copies every slot, including those still at the prefilled failure value.
        for (int i = 0; i < effectCount; i++) {
            int result = resultArray[i];
            renderData.resultArray.add(result);
        }
        return ret;

    }

    /**
     * Same steps as renderFrame, without passing frame data to native code.
     */
    static public int renderFrame2(OFP_Context context, OFP_RenderFrameData renderData) {
        if (context == null) {
            return OFP_Result_InvalidArguments;
        }
        int effectCount = renderData.effectArray.size();
        long[] effectsPtr = new long[effectCount];
        for (int i = 0; i < effectCount; i++) {
            effectsPtr[i] = renderData.effectArray.get(i).getNativePtr();
        }
        renderData.resultArray.clear();

        int[] resultArray = new int[effectCount];
        for (int i = 0; i < effectCount; i++) {
            resultArray[i] = OFP_Result_Failed;
        }

        int ret = nRenderFrame2(context.getNativePtr(),
                renderData.inputTexture,
                renderData.outputTexture,
                effectsPtr,
                resultArray,
                renderData.frameIndex);

        for (int i = 0; i < effectCount; i++) {
            int result = resultArray[i];
            renderData.resultArray.add(result);
        }

        return ret;
    }

    /**
     * Any null argument gives 14 without a native call.
     */
    static public int copyTexture(OFP_Context context, OFP_GLTexture src, OFP_GLTexture dst) {
        if (context == null || src == null || dst == null) {
            return OFP_Result_InvalidArguments;
        }

        return nCopyTexture(context.getNativePtr(), src, dst);
    }

    static public int getEffectInfo(OFP_Context context, OFP_Effect effect, OFP_EffectInfo effectInfo) {
        if (context == null || effect == null) {
            return OFP_Result_InvalidArguments;
        }

        // The native return value is passed back to the caller.
        return nGetEffectInfo(context.getNativePtr(), effect.getNativePtr(), effectInfo);
    }

    /**
     * Returns float, so for a null effect the code 14 comes back widened to 14.0f. The context is
     * not checked, so a null context throws NullPointerException.
     */
    static public float getEffectParam(OFP_Context context, OFP_Effect effect, int index) {
        if (effect == null) return OFP_Result_InvalidArguments;
        return nGetEffectParam(context.getNativePtr(), effect.getNativePtr(), index);
    }

    /**
     * Unlike release, this leaves the effect's sMapEffect2Listener entry in place.
     */
    static public int removeEffect(OFP_Context context, OFP_Effect effect) {
        if (context == null || effect == null) return OFP_Result_InvalidArguments;
        return nRemoveEffect(context.getNativePtr(), effect.getNativePtr());
    }

    static public int setCustomFrameData(OFP_Context context, OFP_FrameData frameData) {
        if (context == null) return OFP_Result_InvalidArguments;
        return nSetCustomFrameData(context.getNativePtr(), frameData);
    }

    /**
     * The play, pause, restart and seek wrappers each return 14 when the context or effect is
     * null, and otherwise the native code.
     */
    static public int playEffectAnimation(OFP_Context context, OFP_Effect effect) {
        if (context == null || effect == null) return OFP_Result_InvalidArguments;
        return nPlayEffectAnimation(context.getNativePtr(), effect.getNativePtr());
    }

    static public int pauseEffectAnimation(OFP_Context context, OFP_Effect effect) {
        if (context == null || effect == null) return OFP_Result_InvalidArguments;
        return nPauseEffectAnimation(context.getNativePtr(), effect.getNativePtr());
    }

    static public int restartEffectAnimation(OFP_Context context, OFP_Effect effect) {
        if (context == null || effect == null) return OFP_Result_InvalidArguments;
        return nRestartEffectAnimation(context.getNativePtr(), effect.getNativePtr());
    }

    /**
     * timeMS is passed unchanged as the native timestamp argument.
     */
    static public int seekEffectAnimation(OFP_Context context, OFP_Effect effect, long timeMS) {
        if (context == null || effect == null) return OFP_Result_InvalidArguments;
        return nSeekEffectAnimation(context.getNativePtr(), effect.getNativePtr(), timeMS);
    }

    static public int sendMessage(OFP_Context context, OFP_Effect effect, String msg) {
        if (context == null || effect == null) return OFP_Result_InvalidArguments;
        // The arguments are longs, so this resolves to the private native sendMessage(long, long,
        // String) overload and does not call this method again.
        return sendMessage(context.getNativePtr(), effect.getNativePtr(), msg);
    }

    /**
     * Builds a proxy and registers or removes it in sMapEffect2Listener, keyed by effect. Native
     * code then gets the proxy, or null when listener is null. The conditional has type
     * OFPMessageListenerProxy, so the call resolves to the native overload, not to this method.
     */
    static public void setReceiveMessageCallback(long context, long effect, OFPMessageListener listener) {
        OFPMessageListenerProxy proxy = new OFPMessageListenerProxy();
        proxy.listener = listener;
        proxy.context = context;
        proxy.effect = effect;

        setMessageListener(proxy);
        setReceiveMessageCallback(context, effect, (listener == null ? null : proxy));
    }

    /**
     * Registers or removes the proxy keyed by context. Native code receives the listener object
     * itself, not the proxy, unlike the message path.
     */
    static public void setStatisticCallback(long context, OFPStatisticListener listener) {
        OFPStatisticListenerProxy proxy = new OFPStatisticListenerProxy();
        proxy.listener = listener;
        proxy.context = context;

        setStatisticProxy(proxy);
        initStatisticCallback(context, (listener == null ? null : listener));
    }

    /**
     * A null effect gives 0 here, "" for the name, null for the type and subtype, and
     * OFP_ParamType_Unknown for the parameter type. Native code is not called in those cases.
     */
    static public int getFilterParamCount(OFP_Effect effect, int filterIndex) {
        if (effect == null) return 0;
        return nGetFilterParamCount(effect.getNativePtr(), filterIndex);
    }

    static public String getFilterParamName(OFP_Effect effect, int filterIndex, int paramIndex) {
        if (effect == null) return "";
        return nGetFilterParamName(effect.getNativePtr(), filterIndex, paramIndex);
    }

    static public String getFilterType(OFP_Effect effect, int filterIndex) {
        if (effect == null) return null;
        return nGetFilterType(effect.getNativePtr(), filterIndex);
    }

    static public String getFilterSubType(OFP_Effect effect, int filterIndex) {
        if (effect == null) return null;
        return nGetFilterSubType(effect.getNativePtr(), filterIndex);
    }

    static public int getFilterParamType(OFP_Effect effect, int filterIndex, String paramName) {
        if (effect == null) return OFP_ParamType_Unknown;
        return nGetFilterParamType(effect.getNativePtr(), filterIndex, paramName);
    }

    /**
     * Returns whichever OFP_Param subclass native code builds, or null for a null effect. Callers
     * check getType before casting.
     */
    static public OFP_Param getFilterParamData(OFP_Effect effect, int filterIndex, String paramName) {
        if (effect == null) return null;
        return nGetFilterParamData(effect.getNativePtr(), filterIndex, paramName);
    }

    /**
     * The getters that take an array return a result code, and the array is passed to native code
     * as is. A null effect gives 14.
     */
    static public int getFilterParamf(OFP_Effect effect, int filterIndex, String paramName, float[] dst) {
        if (effect == null) return OFP_Result_InvalidArguments;
        return nGetFilterParamf(effect.getNativePtr(), filterIndex, paramName, dst);
    }

    /**
     * The Detail getters return a filled parameter object, or null when the effect is null.
     */
    static public OFP_Paramf getFilterParamfDetail(OFP_Effect effect, int filterIndex, String paramName) {
        if (effect == null) return null;
        return nGetFilterParamfDetail(effect.getNativePtr(), filterIndex, paramName);
    }

    static public int getFilterParami(OFP_Effect effect, int filterIndex, String paramName, int[] dst) {
        if (effect == null) return OFP_Result_InvalidArguments;
        return nGetFilterParami(effect.getNativePtr(), filterIndex, paramName, dst);
    }

    static public OFP_Parami getFilterParamiDetail(OFP_Effect effect, int filterIndex, String paramName) {
        if (effect == null) return null;
        return nGetFilterParamiDetail(effect.getNativePtr(), filterIndex, paramName);
    }

    static public int setFilterParamf(OFP_Effect effect, int filterIndex, String paramName, float value) {
        if (effect == null) return OFP_Result_InvalidArguments;
        return nSetFilterParamf(effect.getNativePtr(), filterIndex, paramName, value);
    }

    static public int getFilterParamb(OFP_Effect effect, int filterIndex, String paramName, boolean[] dst) {
        if (effect == null) return OFP_Result_InvalidArguments;
        return nGetFilterParamb(effect.getNativePtr(), filterIndex, paramName, dst);
    }

    static public OFP_ParamBool getFilterParambDetail(OFP_Effect effect, int filterIndex, String paramName) {
        if (effect == null) return null;
        return nGetFilterParambDetail(effect.getNativePtr(), filterIndex, paramName);
    }

    static public int setFilterParamb(OFP_Effect effect, int filterIndex, String paramName, boolean value) {
        if (effect == null) return OFP_Result_InvalidArguments;
        return nSetFilterParamb(effect.getNativePtr(), filterIndex, paramName, value);
    }

    static public int getFilterParamString(OFP_Effect effect, int filterIndex, String paramName, String[] dst) {
        if (effect == null) return OFP_Result_InvalidArguments;
        return nGetFilterParamString(effect.getNativePtr(), filterIndex, paramName, dst);
    }

    static public int setFilterParamString(OFP_Effect effect, int filterIndex, String paramName, String value) {
        if (effect == null) return OFP_Result_InvalidArguments;
        return nSetFilterParamString(effect.getNativePtr(), filterIndex, paramName, value);
    }

    static public int setFilterParami(OFP_Effect effect, int filterIndex, String paramName, int value) {
        if (effect == null) return OFP_Result_InvalidArguments;
        return nSetFilterParami(effect.getNativePtr(), filterIndex, paramName, value);
    }

    /**
     * Has no null check, so a null effect throws NullPointerException. cnt is passed separately
     * and is not compared with resName.length here.
     */
    static public int setFilterParamResArr(OFP_Effect effect, int filterIndex, String paramName, int cnt, String[] resName) {
        return nSetFilterParamResArr(effect.getNativePtr(), filterIndex, paramName, cnt, resName);
    }

    /**
     * Sets the caller's param.name to name when it is null, which changes the object passed in. A
     * null param or effect throws NullPointerException.
     */
    static public int setFilterParamColor(OFP_Effect effect, int filterIndex, String name, OFP_ParamColor param) {
        if (param.name == null) param.name = name;
        return nSetFilterParamColor(effect.getNativePtr(), filterIndex, name, param);
    }

    /**
     * The update wrappers return 14 for a null context or effect, and otherwise the native result.
     */
    static public int updateEffectFromFile(OFP_Context context, OFP_Effect effect, String file, String resDir) {
        if (context == null || effect == null) return OFP_Result_InvalidArguments;
        int ret = nUpdateEffectFromFile(context.getNativePtr(), effect.getNativePtr(), file, resDir);
        return ret;
    }

    static public int updateCameraMat(OFP_Context context, OFP_Effect effect, float mat[]) {
        if (context == null || effect == null) return OFP_Result_InvalidArguments;
        int ret = nUpdateCameraMat(context.getNativePtr(), effect.getNativePtr(), mat);
        return ret;
    }

    static public int updateTrackOn(OFP_Context context, OFP_Effect effect, boolean trackOn) {
        if (context == null || effect == null) return OFP_Result_InvalidArguments;
        int ret = nUpdateTrackOn(context.getNativePtr(), effect.getNativePtr(), trackOn);
        return ret;
    }


    /**
     * A null listener inside the proxy removes the effect's entry. Otherwise put replaces any
     * earlier proxy for the same effect, so only the last registration is kept.
     */
    static private void setMessageListener(OFPMessageListenerProxy listener) {
        synchronized (sMapEffect2Listener) {
            if (listener.listener == null) {
                sMapEffect2Listener.remove(listener.effect);
                return;
            }
            sMapEffect2Listener.put(listener.effect, listener);
        }
    }

    /**
     * Same rule keyed by context: a null listener removes the entry, and a non-null one replaces
     * the earlier entry.
     */
    static private void setStatisticProxy(OFPStatisticListenerProxy listener) {
        synchronized (sMapStatisticListener) {
            if (listener.listener == null) {
                sMapStatisticListener.remove(listener.context);
                return;
            }
            sMapStatisticListener.put(listener.context, listener);
        }
    }

    /**
     * Reads the reference once, so a listener swapped in by another thread cannot be null between
     * the check and the call. With no listener the message is dropped.
     */
    static private void logCallbackFunc(String msg) {
        OFP_LogListener listener = mLogListener.get();
        if (listener != null)
            listener.logCallBackFunc(msg);
    }

    /**
     * Same single read as logCallbackFunc, and it also forwards the level.
     */
    static private void logCallbackFunc2(String msg, int level) {
        OFP_LogListener listener = mLogListener.get();
        if (listener != null)
            listener.logCallBackFunc2(msg, level);
    }

    /**
     * Finds the proxy by effect only and ignores the context argument. The listener then gets the
     * context stored in the proxy. The call runs after the lock is released, so a slow listener
     * does not block other threads that register or look up listeners.
     */
    static private void onReceiveMessage(long context, long effect, String msg) {
        OFPMessageListenerProxy proxy = null;
        synchronized (sMapEffect2Listener) {
            proxy = sMapEffect2Listener.get(effect);
        }
        if (proxy != null && proxy.listener != null)
            proxy.onReceiveMessage(msg);
    }

    /**
     * Finds by context and passes the argument context, not the one stored in the proxy, to the
     * listener. The call happens outside the lock.
     */
    static private void statisticCallbackFunc(long context, String msg) {
        OFPStatisticListenerProxy proxy = null;
        synchronized (sMapStatisticListener) {
            proxy = sMapStatisticListener.get(context);
        }
        if (proxy != null && proxy.listener != null) proxy.listener.statisticCallBackFunc(context, msg);
    }

    /**
     * Private and not called elsewhere in this class. Its single set makes the new listener
     * visible to the next log callback read.
     */
    static private void setLogListener(OFP_LogListener listener) {
        mLogListener.set(listener);
    }


    /**
     * The weak reference may already be cleared if the context was collected, and then the event
     * is dropped. An event is also dropped when release has removed the entry or no callback is
     * set.
     */
    static private void onStepCallback(long ctxHandle, int step, long extra) {
        WeakReference<OFP_Context> contextRef;
        synchronized (sContextPtrMapForStepCallback) {
            contextRef = sContextPtrMapForStepCallback.get(ctxHandle);
        }
        if (contextRef != null) {
            OFP_Context context = contextRef.get();
            if (context != null && context.getStepCallback() != null) {
                context.getStepCallback().onOFPStep(context, step, extra);
            }
        }

    }

    /**
     * Private natives can be called only from this class, through the wrappers above or
     * OFP_Effect.getOFHandle. The public ones below can be called directly and do no Java-side
     * null checks.
     */
    native static private void nRelease(long ptr);

    native static private long nCreateContext(String ap, int graphicsApi, OFPBuilderParam pBuilder);

    native static private long nCreateEffect(long context, String resDir, String params);

    native static private int nDisableCustomFrameData(long context);


    native static private int nSetFilterParamResArr(long eff, int filterIndex, String paramName, int cnt, String[] resName);

    native static private int nSetFilterParamColor(long eff, int filterIndex, String paramName, OFP_ParamColor param);

    native static private int nSetCustomRequiredFrameData(long context, int requiredFrameData);

    native static private int nSetCustomFrameData(long context, OFP_FrameData frame_data);

    native static private int nSetGlobalConfigInt(int key, int value);

    native static private int nSetGlobalConfigFloat(int key, float value);

    native static private int nSetGlobalConfigBool(int key, boolean value);

    /**
     * Public and called directly. Takes one of the OFP_LogLevel_ values.
     */
    native public static int setLogLevel(int level);

    native static private int nSetConfigInt(long context, int key, int value);

    native static private int nSetConfigFloat(long context, int key, float value);

    native static private int nSetConfigBool(long context, int key, boolean value);

    native public static int setLogCallback(OFP_LogListener listener);

    native static private long nGetEffectId(long eff);

    native public static String getVersion();

    /**
     * The argument order matches the field order processImage reads from OFP_ImageInfo.
     */
    native static private int nProcessImage(long context,
                                            byte[] p_image_data,
                                            int p_rotate_type,
                                            int p_width,
                                            int p_height,
                                            int p_bytes_row,
                                            int p_format, float timestamp, boolean mirrorResult, int rotateResultType, float[] transform, OFP_GLTexture inputTexture,
                                            long frameIndex);

    /**
     * Same leading arguments as nProcessImage, plus the effect pointer array, which may be null,
     * and the frame data holder.
     */
    native static private int nProcessImage2(long context,
                                             byte[] p_image_data,
                                             int p_rotate_type,
                                             int p_width,
                                             int p_height,
                                             int p_bytes_row,
                                             int p_format,
                                             float timestamp,
                                             boolean mirrorResult,
                                             int rotateResultType,
                                             float[] transform,
                                             OFP_GLTexture inputTexture,
                                             long frameIndex,
                                             long[] effect,
                                             OFP_FrameData pFrameData);

    native static private int nRenderFrame(long context,
                                           OFP_GLTexture inputTexture,
                                           OFP_GLTexture outputTexture,
                                           long[] effects, int[] outResults, long frameIndex, OFP_FrameData p_frame_data);

    native static private int nRenderFrame2(long context,
                                            OFP_GLTexture inputTexture,
                                            OFP_GLTexture outputTexture,
                                            long[] effects, int[] outResults, long frameIndex);


    native static private int nCopyTexture(long context,
                                           OFP_GLTexture src,
                                           OFP_GLTexture dst);

    native static private int nGetEffectInfo(long context,
                                             long effHandle,
                                             OFP_EffectInfo info);

    /**
     * Public, so callers can skip the null check that getEffectParam does.
     */
    native static public float nGetEffectParam(long context, long effHandle, int index);

    native static private int nRemoveEffect(long context, long effect);

    native static private int nPlayEffectAnimation(long context, long effect);

    native static private int nPauseEffectAnimation(long context, long effect);

    native static private int nRestartEffectAnimation(long context, long effect);

    native static private int nSeekEffectAnimation(long context, long effect, long timestamp);

    /**
     * Shares its name with the public sendMessage but takes raw long handles, so the two overloads
     * are told apart by parameter types.
     */
    native static private int sendMessage(long context, long eff, String msg);

    native static private void setReceiveMessageCallback(long context, long eff, OFPMessageListenerProxy listener);


    /**
     * Public. setStatisticCallback passes it the listener, not a proxy.
     */
    native static public int initStatisticCallback(long context, OFPStatisticListener listener);

    native static private int nGetFilterParamCount(long eff, int filterIndex);

    native static private int nGetFilterParamf(long eff, int filterIndex, String paramName, float[] dst);

    native static private OFP_Paramf nGetFilterParamfDetail(long eff, int filterIndex, String paramName);

    native static private int nGetFilterParami(long eff, int filterIndex, String paramName, int[] dst);

    native static private OFP_Parami nGetFilterParamiDetail(long eff, int filterIndex, String paramName);

    native static private String nGetFilterParamName(long eff, int filterIndex, int paramIndex);

    native static private String nGetFilterType(long eff, int filterIndex);

    native static private String nGetFilterSubType(long eff, int filterIndex);

    native static private int nGetFilterParamType(long eff, int filterIndex, String paramName);

    native static private OFP_Param nGetFilterParamData(long eff, int filterIndex, String paramName);

    native static private int nSetFilterParamf(long eff, int filterIndex, String paramName, float value);

    native static private int nGetFilterParamb(long eff, int filterIndex, String paramName, boolean[] dst);

    native static private OFP_ParamBool nGetFilterParambDetail(long eff, int filterIndex, String paramName);

    native static private int nSetFilterParamb(long eff, int filterIndex, String paramName, boolean value);

    native static private int nGetFilterParamString(long eff, int filterIndex, String paramName, String[] dst);

    native static private int nSetFilterParamString(long eff, int filterIndex, String paramName, String value);

    native static private int nSetFilterParami(long eff, int filterIndex, String paramName, int value);

    native static private int nUpdateTrackOn(long context, long eff, boolean trackOn);

    /**
     * These take a raw context pointer, so callers pass context.getNativePtr() themselves.
     */
    native public static void setFilterEnable(long contextPtr, int filterId, boolean enable);

    native public static boolean getFilterEnable(long contextPtr, int filterId);

    native public static int getFilterCount(long contextPtr);

    native public static int mirrorTexture(long contextPtr, OFP_GLTexture src, OFP_GLTexture dest, boolean flipV, boolean flipH);

    native public static int saveTexture(long context, OFP_GLTexture src, String path);

    native private static int nUpdateEffectFromFile(long context, long eft, String file, String resDir);

    native private static int nUpdateCameraMat(long context, long eft, float mat[]);

    /**
     * Takes an Android AssetManager, an asset directory name and a target directory path.
     */
    native public static int extractAssetsDir(AssetManager mgr, String dir, String dstDir);

    native public static int unzipEffectResource(long context, long eff, String filePath, String dstDir);


    //*********keying**************/
    native public static int autoKeying(long context, int bytesPerRow, int h, int pixelFormat, byte[] frameData, int frameDataLen, long frameIndex, KeyData keyData);

    native public static int manualKeying(long context, int x, int y, int bytesPerRow, byte[] frameData, int h, int pixelFormat, int frameDataLen, KeyData keyData);

    native public static int getEffectProperty(long context, long eff, String key, String[] value);

    native public static int setEffectProperty(long context, long eff, String key, String value);

    //*****************clip resize ****************/
    static public class ClipResizeMaskImageInfo {
        /**
         * Input mask bytes, whose length is passed separately as inputLen.
         */
        public byte[] input = null; //in
        public int inputLen = 0;
        public int inputWidth = 0;
        public int inputHeight = 0;
        /**
         * Output buffer. clipResizeMaskImageInfo passes outputLen as the native outputCapacity
         * argument.
         */
        public byte[] output = null; //out
        public int outputLen = 0;
        public int outputWidth = 0;
        public int outputHeight = 0;
        /**
         * Clip bounds as floats that start at 0, passed to native code unchanged.
         */
        public float clipX0 = 0;
        public float clipY0 = 0;
        public float clipX1 = 0;
        public float clipY1 = 0;

    }

    /**
     * Flattens every field into separate native arguments in declaration order. A null info throws
     * NullPointerException.
     */
    static public int clipResizeMaskImageInfo(ClipResizeMaskImageInfo info) {
        return nClipResizeMaskImageInfo(info.input, info.inputLen, info.inputWidth, info.inputHeight, info.output, info.outputLen, info.outputWidth, info.outputHeight, info.clipX0, info.clipY0, info.clipX1, info.clipY1);
    }

    native static private int nClipResizeMaskImageInfo(byte[] input, int inputLen, int inputWidth, int inputHeight, byte[] output, int outputCapacity, int outputWidth, int outputHeight, float clipX0, float clipY0, float clipX1, float clipY1);

    native public static void setAIDetectInSubThread(boolean inThread);

    /**
     * Works on an NV21-style buffer: a Y plane of width*height bytes followed by interleaved
     * chroma pairs of width*height/2 bytes. The output is the same size, for example 4x2 gives 8 +
     * 4 = 12 bytes, and the result is imageHeight wide and imageWidth tall. Without flip it
     * rotates 90 degrees clockwise. With flip it reads rows top to bottom, which transposes the
     * image. Chroma steps in pairs, so even dimensions are assumed.
     */
    private static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight, boolean flip) {
        int ySize = imageWidth * imageHeight;
        int yuvLength = ySize * 3 / 2;
        byte[] yuv = new byte[yuvLength];
        // Rotate the Y luma
        int i = 0;
        if (!flip) {
            for (int col = 0; col < imageWidth; col++) {
                // Reads each column from the bottom row up. For the 4x2 Y rows "abcd" over "efgh"
                // this writes "eafbgchd", a 2-wide image whose right column is a, b, c, d, the old
                // top row.
                for (int j = imageHeight - 1; j >= 0; j--) {
                    yuv[i++] = data[j * imageWidth + col];
                }
            }
            // Rotate the U and V color components, written backwards from the end of the buffer
            i = yuvLength - 1;
            // Fills the chroma from the end backwards. Each pair keeps its two bytes together in
            // the order (col-1, col), and col starts at the last odd column and steps down by two.
            for (int col = imageWidth - 1; col > 0; col -= 2) {
                for (int j = 0; j < imageHeight / 2; j++) {
                    int uvRowStart = j * imageWidth + ySize;
                    yuv[i] = data[uvRowStart + col];
                    yuv[i - 1] = data[col - 1 + uvRowStart];
                    i -= 2;
                }
            }
        } else {
            // Top-to-bottom reads give "aebfcgdh" for the same 4x2 example, so the old top row
            // becomes the left column.
            for (int col = 0; col < imageWidth; col++) {
                for (int j = 0; j < imageHeight; j++) {
                    yuv[i++] = data[j * imageWidth + col];
                }
            }
            i = yuvLength - 1;
            for (int col = imageWidth - 1; col > 0; col -= 2) {
                // Chroma rows run bottom to top to match the transposed Y plane, and writing still
                // moves backwards from the end.
                for (int j = imageHeight / 2 - 1; j >= 0; j--) {
                    int uvRowStart = j * imageWidth + ySize;
                    yuv[i] = data[uvRowStart + col];
                    yuv[i - 1] = data[col - 1 + uvRowStart];
                    i -= 2;
                }
            }
        }

        return yuv;
    }

    /**
     * Mirror of the 90-degree helper. Without flip it rotates counter-clockwise, taking columns
     * from right to left. For the 4x2 example it writes "dhcgbfae", whose left column reads d, c,
     * b, a from top to bottom. Chroma is written forward from ySize, one pair at a time.
     */
    private static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight, boolean flip) {
        int ySize = imageWidth * imageHeight;
        byte[] yuv = new byte[ySize * 3 / 2];
        int i = 0;
        int x;
        if (!flip) {
            for (x = (imageWidth - 1); x >= 0; x--) {
                for (int j = 0; j < imageHeight; j++) {
                    yuv[i++] = data[j * imageWidth + x];
                }
            }
            // The chroma output starts right after the Y plane and moves forward, unlike the
            // 90-degree case.
            i = ySize;
            for (x = (imageWidth - 1); x > 0; x -= 2) {
                for (int j = 0; j < imageHeight / 2; j++) {
                    int uvRowStart = j * imageWidth + ySize;
                    yuv[i] = data[x - 1 + uvRowStart];
                    yuv[i + 1] = data[uvRowStart + x];
                    i += 2;
                }
            }
        } else {
            for (x = (imageWidth - 1); x >= 0; x--) {
                // Reading rows bottom to top as well gives "hdgcfbea" for the example, which is
                // the counter-clockwise result mirrored left to right.
                for (int j = (imageHeight - 1); j >= 0; j--) {
                    yuv[i++] = data[j * imageWidth + x];
                }
            }
            i = ySize;
            for (x = imageWidth - 1; x > 0; x -= 2) {
                for (int j = imageHeight / 2 - 1; j >= 0; j--) {
                    int uvRowStart = j * imageWidth + ySize;
                    yuv[i] = data[x - 1 + uvRowStart];
                    yuv[i + 1] = data[uvRowStart + x];
                    i += 2;
                }
            }
        }

        return yuv;
    }

    /**
     * Without flipX it reverses both rows and columns, a 180-degree turn. With flipX it reverses
     * rows and reverses columns only when flipY is set. rotateNV21Bytes always passes flipY false,
     * so a flip there only reverses rows.
     */
    private static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight, boolean flipX, boolean flipY) {
        // The buffer holds the Y plane and the chroma bytes. It must cover the Y plane plus every
        // chroma byte mirrorYuv writes.
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        if (!flipX) {
            mirrorYuv(data, imageWidth, imageHeight, true, true, yuv);
            return yuv;
        }
        mirrorYuv(data, imageWidth, imageHeight, flipX, flipY, yuv);
        return yuv;
    }

    /**
     * A true flipUpDown is passed as mirrorYuv's bMirror, which reverses columns, so the result is
     * mirrored left to right. Otherwise it returns a clone, so the caller always gets a new array
     * and the input is never changed.
     */
    private static byte[] rotateYUV420Degree0(byte[] data, int imageWidth, int imageHeight, boolean flipLr, boolean flipUpDown) {
        byte[] yuv = null;

        if (flipUpDown) {
            yuv = new byte[imageWidth * imageHeight * 3 / 2];
            mirrorYuv(data, imageWidth, imageHeight, false, flipUpDown, yuv);
            return yuv;
        }

        yuv = data.clone();
        return yuv;
    }

    /**
     * 镜像操作
     *
     * @param data      数组YUV
     * @param bHorizon  上下镜像
     * @param bMirror   左右镜像
     * @param mirrorYUV 镜像后的yuv
     */
    private static void mirrorYuv(final byte[] data, final int width, final int height, final boolean bHorizon, final boolean bMirror, byte[] mirrorYUV) {
        // Works on an output row and column at a time, finding the source position through nNewI
        // and nNewJ. Odd dimensions are cut down by one so the chroma pairs line up. yLength keeps
        // the untrimmed width*height as the chroma offset.
        int wid = width;
        int hei = height;
        int nNewI = 0;
        int nNewJ = 0;
        int uvOri = 0;
        int yLength = wid * hei;


        if (width % 2 != 0) {
            wid -= 1;
        }

        if (height % 2 != 0) {
            hei -= 1;
        }

        // bHorizon reverses row order, for example with hei 4 output row 0 reads source row 3.
        for (int i = 0; i < (hei); ++i) {
            if (bHorizon) {
                nNewI = hei - i - 1;
            } else {
                nNewI = i;
            }

            for (int j = 0; j < wid; ++j) {
                // bMirror reverses columns, so with wid 4 output column 0 reads source column 3.
                if (bMirror) {
                    nNewJ = wid - j - 1;
                    mirrorYUV[i * wid + j] = data[nNewI * wid + nNewJ];
                } else {
                    // Without mirroring nNewJ is set to j+1, so the chroma copy below reads source
                    // bytes j and j+1, the pair at the same position.
                    nNewJ = j + 1;
                    mirrorYUV[i * wid + j] = data[nNewI * wid + j];
                }

                // Chroma is written once per 2x2 block, at even rows and columns, into chroma row
                // i/2 from source chroma row nNewI/2. When mirrored, nNewJ is odd, so for wid 4
                // and j 0 source bytes 2 and 3 land at 0 and 1, and each pair keeps its internal
                // byte order.
                if (j % 2 == 0 && i % 2 == 0) {
                    uvOri = i / 2 * wid + yLength + j;
                    mirrorYUV[(i / 2 * wid + yLength) + j] = data[(nNewI / 2 * wid + yLength) + nNewJ - 1];
                    mirrorYUV[uvOri + 1] = data[(nNewI / 2 * wid + yLength) + nNewJ];
                }
            }
        }
    }


    /**
     * @param flip_lr 是否要左右镜像
     */
    public static byte[] rotateNV21Bytes(byte[] data, final int imageWidth, final int imageHeight, final int degree, boolean flip_lr) {
        // degree is an OFP_RotateType_ code, not an angle, and any other value returns null.
        // flip_lr is handled by each branch: at 90 and 270 it mirrors the rotated image, at 180 it
        // is passed as flipX, and at 0 it gives a left-right mirror. Every branch returns a new
        // array and leaves data unchanged.
        byte[] yuv = null;
        if (degree == OFP_RotateType_270) {
            yuv = rotateYUV420Degree270(data, imageWidth, imageHeight, flip_lr);
        } else if (degree == OFP_RotateType_90) {
            yuv = rotateYUV420Degree90(data, imageWidth, imageHeight, flip_lr);
        } else if (degree == OFP_RotateType_180) {
            // flipY is always false here, so flip_lr only decides between a full 180-degree turn
            // and a row reversal alone.
            yuv = rotateYUV420Degree180(data, imageWidth, imageHeight, flip_lr, false);
        } else if (degree == OFP_RotateType_0) {
            yuv = rotateYUV420Degree0(data, imageWidth, imageHeight, false, flip_lr);
        }
        return yuv;
    }

}

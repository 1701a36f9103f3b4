/*
 * Stand-in for the Image native library that WrappedUnityPlayer loads for the Unity side
 * (framework/unity/AndroidToUnity's and UnityToAndroid's natives), which ships with no source. No
 * line of the app calls any of those natives, so the stand-in holds none of them: it only loads.
 * (Their decodeFile and decodeTextFile would decrypt the app's own hidden resource files; they are
 * deliberately not written.)
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
  return JNI_VERSION_1_6;
}

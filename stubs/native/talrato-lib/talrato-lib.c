/*
 * Stand-in for the native library "talrato-lib" behind com.talrato.moment.sdk.TalratoLib, which
 * can't be had. It returns the values that the server stand-in (stubs/server/standin) is set up
 * with: its own REST API key and the cipher RestCipher uses (Blowfish, whose 8-byte blocks fit
 * RestCipher's zero padding), and made-up Firebase, Stripe and geo values for the other stand-ins.
 * None of them is a real key. Only the methods the app calls are here.
 */
#include <jni.h>
#include <string.h>

/* The same values are in stubs/server/standin/StandInServer.java. */
#define REST_API_KEY "stand-in-rest-api-key"
#define REST_CIPHER "Blowfish"
#define REST_TRANSFORMATION "Blowfish/ECB/NoPadding"
/* AES key of 16 ASCII bytes: PhotoProcessor encrypts files with it, the avatar code reads it as text. */
#define GEO_CIPHER_KEY "stand-in-geo-key"
#define GEO_CIPHER "AES"
#define GEO_TRANSFORMATION "AES/ECB/PKCS5Padding"
#define GEO_DATABASE_PASSWORD "stand-in-geo-db"

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

JNIEXPORT jstring JNICALL Java_com_talrato_moment_sdk_TalratoLib_getRestApiKey(JNIEnv *env, jclass c) { return str(env, REST_API_KEY); }
JNIEXPORT jstring JNICALL Java_com_talrato_moment_sdk_TalratoLib_getRestTxCipherAlgorithm(JNIEnv *env, jclass c) { return str(env, REST_CIPHER); }
JNIEXPORT jstring JNICALL Java_com_talrato_moment_sdk_TalratoLib_getRestTxCipherTransformation(JNIEnv *env, jclass c) { return str(env, REST_TRANSFORMATION); }
JNIEXPORT jstring JNICALL Java_com_talrato_moment_sdk_TalratoLib_getGeoCipherAlgorithm(JNIEnv *env, jclass c) { return str(env, GEO_CIPHER); }
JNIEXPORT jstring JNICALL Java_com_talrato_moment_sdk_TalratoLib_getGeoCipherTransformation(JNIEnv *env, jclass c) { return str(env, GEO_TRANSFORMATION); }
JNIEXPORT jstring JNICALL Java_com_talrato_moment_sdk_TalratoLib_getGeoDatabasePassword(JNIEnv *env, jclass c) { return str(env, GEO_DATABASE_PASSWORD); }
JNIEXPORT jstring JNICALL Java_com_talrato_moment_sdk_TalratoLib_getFirebaseApiKey(JNIEnv *env, jclass c) { return str(env, "stand-in-firebase-api-key"); }
JNIEXPORT jstring JNICALL Java_com_talrato_moment_sdk_TalratoLib_getFirebaseApplicationId(JNIEnv *env, jclass c) { return str(env, "1:000000000000:android:0000000000000000"); }
JNIEXPORT jstring JNICALL Java_com_talrato_moment_sdk_TalratoLib_getTestPublishableKey(JNIEnv *env, jclass c) { return str(env, "pk_test_stand_in"); }

JNIEXPORT jbyteArray JNICALL Java_com_talrato_moment_sdk_TalratoLib_getGeoCipherKey(JNIEnv *env, jclass c) {
  jsize n = (jsize) strlen(GEO_CIPHER_KEY);
  jbyteArray a = (*env)->NewByteArray(env, n);
  (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) GEO_CIPHER_KEY);
  return a;
}

/* Stand-in for the native library "mp3lame" that audio/JNIMp3Encode loads: a small JNI glue over
 * Debian's libmp3lame (package libmp3lame-dev), built by the pom with gcc. One encoder per thread:
 * each Mp3EncodeThread calls init, encode and destroy on its own thread. */
#include <jni.h>
#include <stdlib.h>
#include <lame/lame.h>

static __thread lame_global_flags *gf = NULL;

JNIEXPORT void JNICALL Java_com_fennebex_xingfu_audio_JNIMp3Encode_init(JNIEnv *env, jobject self,
        jint inChannel, jint inSampleRate, jint outChannel) {
    if (gf != NULL) lame_close(gf);
    gf = lame_init();
    lame_set_num_channels(gf, inChannel);
    lame_set_in_samplerate(gf, inSampleRate);
    lame_set_out_samplerate(gf, inSampleRate);
    lame_set_mode(gf, outChannel == 1 ? MONO : JOINT_STEREO);
    lame_init_params(gf);
}

JNIEXPORT jbyteArray JNICALL Java_com_fennebex_xingfu_audio_JNIMp3Encode_encode(JNIEnv *env, jobject self,
        jshortArray buffer_l, jint readSize) {
    if (gf == NULL) return (*env)->NewByteArray(env, 0);
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer_l, NULL);
    int size = (int) (1.25 * readSize) + 7200;
    unsigned char *mp3 = malloc(size);
    int n = lame_encode_buffer(gf, pcm, pcm, readSize, mp3, size);
    (*env)->ReleaseShortArrayElements(env, buffer_l, pcm, JNI_ABORT);
    if (n < 0) n = 0;
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) mp3);
    free(mp3);
    return out;
}

JNIEXPORT void JNICALL Java_com_fennebex_xingfu_audio_JNIMp3Encode_destroy(JNIEnv *env, jobject self) {
    if (gf != NULL) lame_close(gf);
    gf = NULL;
}

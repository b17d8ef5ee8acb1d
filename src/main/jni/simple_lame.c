/*
 * JNI side of com.calderel.crpro.lame.SimpleLame: an MP3 encoder over LAME (libmp3lame), and the
 * record volume applied to the samples read before they are encoded.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *glf = NULL;

JNIEXPORT void JNICALL Java_com_calderel_crpro_lame_SimpleLame_init(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outChannel, jint outSamplerate, jint outBitrate, jint quality)
{
    if (glf != NULL) {
        lame_close(glf);
    }
    glf = lame_init();
    lame_set_in_samplerate(glf, inSamplerate);
    lame_set_num_channels(glf, outChannel);
    lame_set_out_samplerate(glf, outSamplerate);
    lame_set_brate(glf, outBitrate);
    lame_set_quality(glf, quality);
    lame_init_params(glf);
}

/* Returns the number of MP3 bytes written into mp3buf, negative on error. */
JNIEXPORT jint JNICALL Java_com_calderel_crpro_lame_SimpleLame_encode(JNIEnv *env, jclass cls,
        jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf)
{
    if (glf == NULL) {
        return -1;
    }
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);

    int result = lame_encode_buffer(glf, left, right, samples, (unsigned char *) out, size);

    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_com_calderel_crpro_lame_SimpleLame_flush(JNIEnv *env, jclass cls,
        jbyteArray mp3buf)
{
    if (glf == NULL) {
        return -1;
    }
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_flush(glf, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_calderel_crpro_lame_SimpleLame_close(JNIEnv *env, jclass cls)
{
    if (glf != NULL) {
        lame_close(glf);
        glf = NULL;
    }
}

/*
 * Applies the record volume to the first length samples, in place: volume 0 leaves them as they
 * are, and each step up adds the original level once more (gain volume + 1), clipped to 16 bits.
 */
JNIEXPORT void JNICALL Java_com_calderel_crpro_lame_SimpleLame_trick(JNIEnv *env, jclass cls,
        jshortArray data, jint length, jint volume)
{
    if (volume <= 0) {
        return;
    }
    jsize size = (*env)->GetArrayLength(env, data);
    if (length > size) {
        length = size;
    }
    jshort *samples = (*env)->GetShortArrayElements(env, data, NULL);
    for (jint i = 0; i < length; i++) {
        int value = samples[i] * (volume + 1);
        if (value > 32767) {
            value = 32767;
        } else if (value < -32768) {
            value = -32768;
        }
        samples[i] = (jshort) value;
    }
    (*env)->ReleaseShortArrayElements(env, data, samples, 0);
}

/*
 * Stand-in for the native OpenGL renderer "opengl_renderer_jni" that ChromaKeyRenderer loads.
 * A renderer and a GPU can't be had here, so this keeps the state the eight external functions
 * hand in and out: a context handle with its two texture names and its window surface, rendering
 * that reports success, and the centre colour taken from the key colour it was last given.
 * Built by build/prepare.sh with gcc; Robolectric finds it through -Djava.library.path.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jobject window_surface;
    jint center_color;
} RendererContext;

#define CONTEXT(handle) ((RendererContext *) (intptr_t) (handle))

static const jint FOREGROUND_TEXTURE = 1;
static const jint BACKGROUND_TEXTURE = 2;

JNIEXPORT jlong JNICALL
Java_com_garrerex_chromakey_ChromaKeyRenderer_initContext(JNIEnv *env, jobject thiz) {
    RendererContext *context = calloc(1, sizeof(RendererContext));
    context->center_color = (jint) 0xFF000000;
    return (jlong) (intptr_t) context;
}

static void release_window_surface(JNIEnv *env, RendererContext *context) {
    if (context->window_surface != NULL) {
        (*env)->DeleteGlobalRef(env, context->window_surface);
        context->window_surface = NULL;
    }
}

JNIEXPORT void JNICALL
Java_com_garrerex_chromakey_ChromaKeyRenderer_closeContext(JNIEnv *env, jobject thiz, jlong handle) {
    release_window_surface(env, CONTEXT(handle));
    free(CONTEXT(handle));
}

JNIEXPORT jboolean JNICALL
Java_com_garrerex_chromakey_ChromaKeyRenderer_setWindowSurface(JNIEnv *env, jobject thiz, jlong handle,
                                                               jobject surface) {
    RendererContext *context = CONTEXT(handle);
    release_window_surface(env, context);
    if (surface != NULL) {
        context->window_surface = (*env)->NewGlobalRef(env, surface);
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_garrerex_chromakey_ChromaKeyRenderer_bindContext(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_garrerex_chromakey_ChromaKeyRenderer_getFgTextureName(JNIEnv *env, jobject thiz, jlong handle) {
    return FOREGROUND_TEXTURE;
}

JNIEXPORT jint JNICALL
Java_com_garrerex_chromakey_ChromaKeyRenderer_getBgTextureName(JNIEnv *env, jobject thiz, jlong handle) {
    return BACKGROUND_TEXTURE;
}

JNIEXPORT jint JNICALL
Java_com_garrerex_chromakey_ChromaKeyRenderer_getColorAtCenter(JNIEnv *env, jobject thiz, jlong handle) {
    return CONTEXT(handle)->center_color;
}

static jint channel(float value) {
    if (value < 0.f) value = 0.f;
    if (value > 1.f) value = 1.f;
    return (jint) (value * 255.f + .5f);
}

JNIEXPORT jboolean JNICALL
Java_com_garrerex_chromakey_ChromaKeyRenderer_renderTexture(
        JNIEnv *env, jobject thiz, jlong handle, jint mode, jfloatArray color_to_replace,
        jfloat threshold_sensitivity, jfloat smoothing,
        jfloatArray foreground_vertex_transform, jfloatArray background_vertex_transform,
        jfloatArray foreground_texture_transform, jfloatArray background_texture_transform,
        jboolean flush) {
    jfloat rgb[3];
    (*env)->GetFloatArrayRegion(env, color_to_replace, 0, 3, rgb);
    CONTEXT(handle)->center_color =
            (jint) (0xFF000000u | (channel(rgb[0]) << 16) | (channel(rgb[1]) << 8) | channel(rgb[2]));
    return JNI_TRUE;
}

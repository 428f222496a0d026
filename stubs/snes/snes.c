/*
 * Stand-in for the native SNES emulator core libsnes (a whole engine, not rebuilt): the native
 * methods of com.telsavo.simulator.GameEntry that the project calls. It paints a plain picture
 * (a background coloured from the game file's bytes and a bright square for each held key) and
 * makes a square wave while a key is held, about 60 frames a second.
 */
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define WIDTH 256
#define HEIGHT 224
#define SAMPLE_RATE 22050
#define SOUND_BUFFER_SIZE 384
#define FRAME_NS (1000000000L / 60)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t done = PTHREAD_COND_INITIALIZER;
static char game[PATH_MAX];
static jint window_width, window_height;
static volatile jint background;
static volatile jint keys;
static volatile jint frame;
static volatile float level;
static volatile int paused;
static volatile int stop_requested;
static int running;
static jobject sound_buffer;
static unsigned char *sound;
static jlong sound_size;
static jobject writer;
static jint pixels[WIDTH * HEIGHT];

JNIEXPORT jint JNICALL Java_com_telsavo_simulator_GameEntry_initial(JNIEnv *env, jobject thiz)
{
    game[0] = 0;
    keys = 0;
    frame = 0;
    level = 1.0f;
    paused = 0;
    stop_requested = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_selectSimulateFile(JNIEnv *env, jobject thiz, jstring filename)
{
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *f = fopen(path, "rb");
    unsigned int hash = 2166136261u;
    int c;

    game[0] = 0;
    if (f != NULL) {
        while ((c = fgetc(f)) != EOF) {
            hash = (hash ^ (unsigned char) c) * 16777619u;
        }
        fclose(f);
        /* dark enough that the white key squares stand out */
        background = (jint) (0xff000000u | (hash & 0x7f7f7fu));
        snprintf(game, sizeof(game), "%s", path);
    }
    (*env)->ReleaseStringUTFChars(env, filename, path);
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_setWindowSize(JNIEnv *env, jobject thiz, jint width, jint height)
{
    window_width = width;
    window_height = height;
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_setSoundLevel(JNIEnv *env, jobject thiz, jfloat pulse1,
        jfloat pulse2, jfloat triangle, jfloat noise, jfloat dpcm)
{
    float l = (pulse1 + pulse2 + triangle + noise + dpcm) / 5;
    level = l < 0 ? 0 : l > 1 ? 1 : l;
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_setKeyCode(JNIEnv *env, jobject thiz, jint key_code)
{
    keys = key_code;
}

JNIEXPORT jint JNICALL Java_com_telsavo_simulator_GameEntry_getDisplayWidth(JNIEnv *env, jobject thiz)
{
    return WIDTH;
}

JNIEXPORT jint JNICALL Java_com_telsavo_simulator_GameEntry_getDisplayHeight(JNIEnv *env, jobject thiz)
{
    return HEIGHT;
}

JNIEXPORT jint JNICALL Java_com_telsavo_simulator_GameEntry_getSampleRateInHz(JNIEnv *env, jobject thiz)
{
    return SAMPLE_RATE;
}

JNIEXPORT jint JNICALL Java_com_telsavo_simulator_GameEntry_getSoundBufferSize(JNIEnv *env, jobject thiz)
{
    return SOUND_BUFFER_SIZE;
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_setSoundBuffer(JNIEnv *env, jobject thiz, jobject buffer)
{
    pthread_mutex_lock(&lock);
    if (sound_buffer != NULL) {
        (*env)->DeleteGlobalRef(env, sound_buffer);
    }
    sound_buffer = (*env)->NewGlobalRef(env, buffer);
    sound = (*env)->GetDirectBufferAddress(env, buffer);
    sound_size = (*env)->GetDirectBufferCapacity(env, buffer);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_setSoundWriter(JNIEnv *env, jobject thiz, jobject sound_writer)
{
    pthread_mutex_lock(&lock);
    if (writer != NULL) {
        (*env)->DeleteGlobalRef(env, writer);
    }
    writer = (*env)->NewGlobalRef(env, sound_writer);
    pthread_mutex_unlock(&lock);
}

/* Fills the sound buffer with one frame of 8-bit samples and hands it to the writer. */
static void play_frame(JNIEnv *env)
{
    jint n = SAMPLE_RATE / 60;
    jint i;
    int amplitude = keys != 0 ? (int) (level * 100) : 0;

    pthread_mutex_lock(&lock);
    if (sound != NULL && writer != NULL) {
        if (n > sound_size) {
            n = (jint) sound_size;
        }
        for (i = 0; i < n; i++) {
            /* 441 Hz: 50 samples a period */
            sound[i] = (unsigned char) (128 + ((i + frame * n) % 50 < 25 ? amplitude : -amplitude));
        }
        jmethodID write = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, writer), "write", "(I)V");
        (*env)->CallVoidMethod(env, writer, write, n);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_loop(JNIEnv *env, jobject thiz)
{
    struct timespec next;

    /* one loop at a time: a later start waits for the deinit of the one before */
    pthread_mutex_lock(&lock);
    while (running) {
        pthread_cond_wait(&done, &lock);
    }
    running = 1;
    pthread_mutex_unlock(&lock);

    clock_gettime(CLOCK_MONOTONIC, &next);
    while (!stop_requested && game[0] != 0) {
        if (!paused) {
            frame++;
            play_frame(env);
        }
        next.tv_nsec += FRAME_NS;
        if (next.tv_nsec >= 1000000000L) {
            next.tv_nsec -= 1000000000L;
            next.tv_sec++;
        }
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
    }
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_deinit(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    stop_requested = 0;
    running = 0;
    pthread_cond_broadcast(&done);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_stop(JNIEnv *env, jobject thiz)
{
    stop_requested = 1;
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_fillFrame(JNIEnv *env, jobject thiz, jobject target, jboolean vflip)
{
    jint held = keys;
    int bit, x, y;

    for (y = 0; y < HEIGHT; y++) {
        for (x = 0; x < WIDTH; x++) {
            pixels[y * WIDTH + x] = background;
        }
    }
    /* key bits 0x0010 to 0x8000: a 24-pixel square each, six to a row */
    for (bit = 4; bit < 16; bit++) {
        if (held & (1 << bit)) {
            int left = 16 + (bit - 4) % 6 * 40, top = 16 + (bit - 4) / 6 * 40;
            for (y = top; y < top + 24; y++) {
                for (x = left; x < left + 24; x++) {
                    pixels[(vflip ? HEIGHT - 1 - y : y) * WIDTH + x] = (jint) 0xffffffffu;
                }
            }
        }
    }

    jintArray array = (*env)->NewIntArray(env, WIDTH * HEIGHT);
    (*env)->SetIntArrayRegion(env, array, 0, WIDTH * HEIGHT, pixels);
    jmethodID set_pixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, target, set_pixels, array, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
    (*env)->DeleteLocalRef(env, array);
}

static FILE *open_save(const char *mode)
{
    char path[PATH_MAX + 8];

    snprintf(path, sizeof(path), "%s.sav", game);
    return fopen(path, mode);
}

JNIEXPORT jint JNICALL Java_com_telsavo_simulator_GameEntry_saveGame(JNIEnv *env, jobject thiz)
{
    FILE *f;
    int ok;

    paused = 1;
    if (game[0] == 0 || (f = open_save("w")) == NULL) {
        return -1;
    }
    ok = fprintf(f, "%d %d\n", (int) keys, (int) frame) > 0;
    return fclose(f) == 0 && ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_telsavo_simulator_GameEntry_loadGame(JNIEnv *env, jobject thiz)
{
    FILE *f;
    int saved_keys, saved_frame, read;

    paused = 1;
    if (game[0] == 0 || (f = open_save("r")) == NULL) {
        return -1;
    }
    read = fscanf(f, "%d %d", &saved_keys, &saved_frame);
    fclose(f);
    if (read != 2) {
        return -1;
    }
    keys = saved_keys;
    frame = saved_frame;
    return 0;
}

JNIEXPORT void JNICALL Java_com_telsavo_simulator_GameEntry_resume(JNIEnv *env, jobject thiz)
{
    paused = 0;
}

/*
 * The "keys" library: hands the app the addresses of its server. They are given at build time
 * (pom.xml passes them as JSON_URL, CUSTOM_ADS_URL, UPDATE_URL and MORE_APPS_URL).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_norronix_BikiniSuitPhotoEditor_Activity_BikiniSuit_1StartActivity_JsonUrl(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, JSON_URL);
}

JNIEXPORT jstring JNICALL
Java_com_norronix_BikiniSuitPhotoEditor_Activity_BikiniSuit_1StartActivity_CustomAdsUrl(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, CUSTOM_ADS_URL);
}

JNIEXPORT jstring JNICALL
Java_com_norronix_BikiniSuitPhotoEditor_Activity_BikiniSuit_1StartActivity_UpdateUrl(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, UPDATE_URL);
}

JNIEXPORT jstring JNICALL
Java_com_norronix_BikiniSuitPhotoEditor_Activity_BikiniSuit_1MoreActivity_MoreAppsUrl(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, MORE_APPS_URL);
}

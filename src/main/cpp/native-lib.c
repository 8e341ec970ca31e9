/* native-lib: SplashActivity.Jniint() hands the ad-configuration server's base URL to the app.
 * The URL is a build setting (Maven property config.url, compiled in as CONFIG_URL); a JVM
 * system property adsConfigUrl, where set, points a run at another server on this machine. */
#include <jni.h>

#ifndef CONFIG_URL
#define CONFIG_URL "http://127.0.0.1:8089/"
#endif

JNIEXPORT jstring JNICALL
Java_com_privetor_pdf_document_scanner_cmscanner_freescan_activity_SplashActivity_Jniint(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring url = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "adsConfigUrl"));
    return url != NULL ? url : (*env)->NewStringUTF(env, CONFIG_URL);
}

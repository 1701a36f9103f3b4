/*
 * Stand-in for the ARM_ARCH native library (com.github.evnolor.ArmArchHelper), which ships with no
 * source: cpuArchFromJNI names this machine's processor architecture as uname reports it (e.g.
 * "aarch64", "x86_64", "armv7l"), with "-neon" added on a 32-bit ARM whose CPU has NEON, the form
 * that ArmArchHelper's isArmV7 and isNeon test.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/utsname.h>

static int cpu_has_neon(void) {
  FILE *f = fopen("/proc/cpuinfo", "r");
  if (!f) return 0;
  char line[1024];
  int found = 0;
  while (!found && fgets(line, sizeof line, f)) {
    if (strncmp(line, "Features", 8) == 0 && strstr(line, " neon")) found = 1;
  }
  fclose(f);
  return found;
}

JNIEXPORT jstring JNICALL Java_com_github_evnolor_ArmArchHelper_cpuArchFromJNI(JNIEnv *env, jobject self) {
  struct utsname u;
  char arch[sizeof u.machine + 8];
  if (uname(&u) != 0) return (*env)->NewStringUTF(env, "");
  snprintf(arch, sizeof arch, "%s%s", u.machine, strncmp(u.machine, "armv7", 5) == 0 && cpu_has_neon() ? "-neon" : "");
  return (*env)->NewStringUTF(env, arch);
}

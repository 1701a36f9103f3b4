#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <build dir>/aar, puts their classes on the class
# path (<build dir>/classes) and compiles all resources with Debian's aapt into R.java
# (for the app and each AAR's package) and <build dir>/resources.ap_, for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}"); res=(-S src/main/res); pkgs=()
mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  new=0
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; new=1; fi
  # MaterialEditText and android-crop were built on the old support library: build/jetify.py
  # points their classes at androidx (once; it changes nothing after)
  case "$(basename "$a")" in library-2.1.4.aar|android-crop-*.aar)
    python3 build/jetify.py "$d/classes.jar" && new=1;;
  esac
  if [ $new = 1 ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'
    done
  fi
  # support-compat's resources are androidx core's under the old package (same names, older
  # formats): its classes and R only
  [ -d "$d/res" ] && [[ "$d" != */support-compat-* ]] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $t/generated-sources/r; mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.talrato.moment\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties

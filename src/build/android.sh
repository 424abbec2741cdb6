#!/bin/bash
# Android build step, run by Maven in generate-sources: puts the classes of every unpacked AAR on
# the class path, compiles the app's res with the AARs' res into R classes and a resource APK with
# Debian's aapt, and writes the config Robolectric reads to load them.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res) pkgs=()
for a in $T/aar/main/*.aar $T/aar/test/*.aar; do
    rm -rf "${a%.aar}" && unzip -qo "$a" -d "${a%.aar}"
done
for d in $T/aar/main/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $T/classes; done
    [ -d "$d"res ] && res+=(-S "$d"res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
for d in $T/aar/test/*/; do
    [ -f "$d"classes.jar ] && unzip -qqo "$d"classes.jar -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
# src/main/java holds the app's Manifest class already
rm -f $T/generated-sources/r/draravex/running/buddies/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=draravex.running.buddies
CONF

#!/usr/bin/env bash
# Unpacks the AAR dependencies and makes every R class and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x $T/test-config/com/android/tools src/main/assets
res_args=""; pkgs="com.veltanix.remotelearning:com.veltanix.cyry:lannonor.com.jslc"
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for f in "$d"/res/values/*.xml; do
      [ -f "$f" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$f"
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args="$res_args -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res_args \
  -A src/main/assets --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.veltanix.zhxc
P

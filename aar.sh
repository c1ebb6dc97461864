#!/usr/bin/env bash
# Run by the build (pom.xml, phase initialize) with the build folder as its argument.
# Unpacks the AARs that Maven copied into target/aar: their classes go into target/classes, which is
# on every class path (androidx.test's monitor, which Robolectric brings, into target/test-classes),
# and Debian's aapt runs over src/main/res and the AARs' res/ to make R.java for com.aldano.vr and for
# the AARs' own packages, and the resource package that Robolectric's binary resource mode loads.
set -e
t=$1; a=$t/aar; base=$(cd "$(dirname "$0")" && pwd)
rm -rf "$a/u"; mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S "$base/src/main/res"); pkgs=""
for f in "$a"/*.aar; do
  n=$(basename "$f" .aar); u=$a/u/$n; mkdir -p "$u"; unzip -qo "$f" -d "$u"
  case $n in *.monitor-*|*.espresso-*) x=$t/test-classes;; *) x=$t/classes;; esac
  for j in "$u"/classes.jar "$u"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$x"; done
  if [ -d "$u/res" ] && [ -n "$(ls "$u/res")" ]; then
    res+=(-S "$u/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.aldano.vr
P

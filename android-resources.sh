#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks each aar that target/aars holds, puts its
# classes.jar into target/classes, runs Debian's aapt over the app's and the libraries' resources to
# make R (one for the app and one for each library's package) and target/resources.ap_, and writes
# the test_config.properties by which Robolectric finds them.
# Usage: android-resources.sh <target dir> <framework-res.apk> <app package>
set -e
t=$1; gen=$t/generated-sources/r; cfg=$t/test-classes/com/android/tools
rm -rf "$t/aar" "$gen"; mkdir -p "$t/aar" "$t/classes" "$gen" "$cfg"
res=(-S src/main/res); pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$2" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$3" > "$cfg/test_config.properties"

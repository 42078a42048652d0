#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks each AAR that dependency:copy-dependencies put in
# target/aars, puts its classes.jar beside the app's classes (Maven puts no AAR on a class path),
# links src/main/res and every AAR's res with Debian's aapt against the Android 10 framework
# (final R ids for the app and each AAR package), and writes the file Robolectric finds them by.
set -e
target=$1; framework=$2
classes=$target/classes; gen=$target/generated-sources/r
mkdir -p "$classes/com/android/tools" "$gen"
res=(); pkgs=
for f in "$target"/aars/*.aar; do
  d=${f%.aar}
  if [ ! "$d" -nt "$f" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar")
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$gen" --extra-packages "${pkgs#:}" -F "$target/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=am.itsoft.youtomp3\n' \
  "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$classes/com/android/tools/test_config.properties"

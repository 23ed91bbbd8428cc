#!/usr/bin/env bash
# Called by the build (pom.xml): unpacks each AAR that Maven copied into target/aar, puts its classes on the
# class path, links the app's resources with theirs by Debian's aapt2 into the resource APK that Robolectric
# loads, and writes the libraries' R classes. The app's R is the committed one, kept by res/values/public.xml
# (aapt2, as aapt1 puts attr first and so can't keep R.anim at 0x7f01).
set -euo pipefail
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/flat"
flats=() pkgs=()
for aar in "$t"/aar/*.aar; do
  a="${aar%.aar}"
  rm -rf "$a" && unzip -qo "$aar" -d "$a"
  out="$t/classes"
  [[ $a == */monitor ]] && out="$t/test-classes"
  [ -f "$a/classes.jar" ] && (cd "$out" && unzip -qo "$a/classes.jar" -x 'META-INF/*')
  if [ -d "$a/res" ]; then
    aapt2 compile --dir "$a/res" -o "$t/flat/${a##*/}.zip"
    flats+=("$t/flat/${a##*/}.zip")
    pkgs+=("$(grep -o 'package="[^"]*"' "$a/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
aapt2 link -o "$t/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml "${flats[@]}" -R "$t/flat/app.zip" --auto-add-overlay \
  --java "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$t/generated-sources/r/com/lanberel/official_matka/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lanberel.official_matka
END

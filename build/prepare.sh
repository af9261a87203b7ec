#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks the AARs (classes into target/classes, test-only ones
# into target/robolectric), remaps the support-library ones to androidx (build/Remap.java), links the app's and
# the libraries' resources with Debian's aapt2 against framework-res.apk, writes R for the app and each library
# package, and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target; U=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
REMAP=" core-0.9.6.0 library-1.4.2 parse-android-1.17.3 "
mkdir -p "$U" "$T/classes" "$T/generated-sources/r" "$T/robolectric/com/android/tools" "$T/flat"
pkgs=(com.calnotix.dangjib.cleaner.champagne); libs=()
for aar in "$T"/aars/*.aar "$T"/aars-test/*.aar; do
  [ -f "$aar" ] || continue
  n=$(basename "$aar" .aar); d=$U/$n; dest=$T/classes
  case "$aar" in */aars-test/*) [ -f "$T/aars/$n.aar" ] && continue; dest=$T/robolectric;; esac
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    if [[ "$REMAP" == *" $n "* ]]; then
      java -cp "$T/tools/asm-9.7.jar:$T/tools/asm-commons-9.7.jar" build/Remap.java "$d/classes.jar" "$d/remapped.jar"
      mv "$d/remapped.jar" "$d/classes.jar"
      [ -d "$d/res" ] && { grep -rl 'android\.support\.' "$d/res" || true; } | xargs -r sed -i \
        -e 's/android\.support\.v7\.widget\.\(RecyclerView\|LinearLayoutManager\|GridLayoutManager\)/androidx.recyclerview.widget.\1/g' \
        -e 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g'
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qq -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"; fi
    touch "$d/.done"
  fi
  if [ -f "$T/flat/$n.zip" ]; then
    libs+=("$T/flat/$n.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/flat/app.zip"
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt2 link -o "$T/resources.apk" -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -A src/main/assets --min-sdk-version 21 --target-sdk-version 34 \
  "${libs[@]}" -R "$T/flat/app.zip"
cat > "$T/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.calnotix.dangjib.cleaner
PROPS

#!/usr/bin/env bash
# Unpacks each AAR (its classes.jar and libs/*.jar into target/classes, as Maven puts no AAR on a class path).
# Links src/main/res with the res/ of every unpacked AAR against Debian's framework-res.apk:
# writes R for the app and for each AAR package into generated-sources/r, packs the resource apk,
# and points Robolectric at it (test_config.properties on the test class path).
# Usage: aapt.sh SRC_MAIN TARGET FRAMEWORK_RES
set -euo pipefail
main=$1 target=$2 framework=$3
res=() pkgs=()
mkdir -p "$target/classes"
for f in "$target"/aar-files/*.aar; do
  d="$target/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    # aapt 1 knows <item type="id">, not the later <id> tag, and takes a format on android: attrs as a new one
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' -d "$target/classes"
      # kotlinc finds top-level functions (core-ktx's bundleOf ...) through the .kotlin_module files
      [ -f "$j" ] && { unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true; }
    done
  fi
done
[ -d "$main/res" ] && res+=(-S "$main/res")
for aar in "$target"/aar/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  if [ -f "$aar/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# packages of this program whose code imports its own R (com.rensatec.uid holds its own R.java)
pkgs+=(com.rensatec.qr com.rensatec.component.ui.welcome com.rensatec.component.ui.loader com.rensatec.actionlauncher)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
conf="$target/test-classes/com/android/tools"
mkdir -p "$conf"
{
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_merged_manifest=$main/AndroidManifest.xml"
  echo "android_merged_assets=$main/assets"
  echo "android_custom_package=com.rensatec.GEMA"
} > "$conf/test_config.properties"

#!/usr/bin/env bash
# Compiles the app's res/ together with every AAR's res/ (exploded by the android-deps module) with
# aapt 1 (Debian packages `aapt` and `android-framework-res`, API 29):
#   target/resources.ap_          binary resources + manifest, read by Robolectric
#   target/generated-sources/r    R.java for the app package and every library package (same ids)
# and writes com/android/tools/test_config.properties (Robolectric's binary-resources config)
# into target/test-classes.
# Usage: aapt.sh <app module basedir> <app package> <android-libs.txt>
# The app's manifest, res/ and assets/ stand in ../src/main of the app module.
set -euo pipefail
BASE=$1
PKG=$2
LIBS=$3
T=$BASE/target
SRC=$(cd "$BASE/.." && pwd)/src/main
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/tmp"

res_args=()
pkgs=()
while read -r pkg res; do
  [ "$res" != "-" ] && res_args+=(-S "$res")
  [ -n "$pkg" ] && pkgs+=("$pkg")
done < "$LIBS"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$SRC/assets" ] && asset_args=(-A "$SRC/assets")

# -S order = priority: the app's res first, then the libraries'; --auto-add-overlay lets a library
# add resources the app does not define; --extra-packages writes one R.java per library package.
aapt package -f -m --auto-add-overlay \
  -M "$SRC/AndroidManifest.xml" \
  -S "$SRC/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" \
  --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$SRC/AndroidManifest.xml
android_merged_assets=$SRC/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS

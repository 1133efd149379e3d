#!/usr/bin/env bash
# Compiles the Android resources with Debian's aapt (no Android SDK, no Gradle) and lays out the
# AAR contents for Maven. Called by exec-maven-plugin in generate-sources:
#   android-res.sh <basedir> <build-dir> <app-package> <api-base-url>
# Inputs : src/main/AndroidManifest.xml, src/main/res, <build-dir>/aar/*.aar
# Outputs: <build-dir>/generated-sources/r/**/R.java (app, com.artifex.mupdfdemo, each AAR that has resources)
#          <build-dir>/resources.ap_ (binary resources for Robolectric)
#          <build-dir>/classes/** (classes.jar and libs/*.jar of every AAR)
#          <build-dir>/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
OUT=$2
mkdir -p "$OUT"
OUT=$(cd "$OUT" && pwd)
PKG=$3
API_BASE_URL=$4
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" -ne 0 ]; then
    echo "android-res.sh: needs Debian's aapt and android-framework-res (as root: apt-get install aapt android-framework-res)" >&2
    exit 1
  fi
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q >/dev/null
  apt-get install -y -q --no-install-recommends aapt android-framework-res >/dev/null
fi

AAR_FILES=$OUT/aar
AAR_DIR=$OUT/aar-unpacked
GEN=$OUT/generated-sources/r
CLASSES=$OUT/classes
TESTRES=$OUT/generated-test-resources/robolectric
BUILDRES=$OUT/build-res
rm -rf "$GEN" "$TESTRES" "$AAR_DIR" "$BUILDRES"
mkdir -p "$GEN" "$CLASSES" "$TESTRES/com/android/tools" "$AAR_DIR" "$BUILDRES/values"

# The one setting that points the app at its web backend, filled from the Maven property api.base.url.
cat > "$BUILDRES/values/build_config.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <string name="api_base_url" translatable="false">$API_BASE_URL</string>
    <string name="term_url" translatable="false">${API_BASE_URL%/}/epaper/e-commerce/terms.php</string>
    <string name="condition_url" translatable="false">${API_BASE_URL%/}/epaper/e-commerce/conditions.php</string>
</resources>
XML

for f in "$AAR_FILES"/*.aar; do
  [ -f "$f" ] || continue
  case "$(basename "$f")" in androidx.cardview.*) continue ;; esac  # its R is a source file of the app
  d=$AAR_DIR/$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
done
# aapt 10 rejects the short form <id name="x"/> that AARs use.
find "$AAR_DIR" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id[[:space:]]+(name="[^"]*")[[:space:]]*/>#<item type="id" \1/>#g' \
  -e 's#<id[[:space:]]+(name="[^"]*")[[:space:]]*>[[:space:]]*</id>#<item type="id" \1/>#g' {} +

res_args=()
extra_pkgs=(com.artifex.mupdfdemo)
while IFS= read -r aar; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
  if [ -f "$aar/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ] && [ "$p" != "$PKG" ] && [ -s "$aar/R.txt" ]; then extra_pkgs+=("$p"); fi
  fi
  for j in "$aar/classes.jar" "$aar"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$CLASSES" && jar xf "$j")
  done
done < <(find "$AAR_DIR" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort)
rm -f "$CLASSES/META-INF/MANIFEST.MF"

assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  -S "$BASEDIR/src/main/res" -S "$BUILDRES" "${res_args[@]}" \
  "${assets[@]}" \
  -J "$GEN" --extra-packages "$(printf '%s\n' "${extra_pkgs[@]}" | LC_ALL=C sort -u | paste -sd: -)" \
  -F "$OUT/resources.ap_"

cat > "$TESTRES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS

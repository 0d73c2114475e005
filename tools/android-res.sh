#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (maven-antrun-plugin <exec>), after maven-dependency-plugin
# has copied every AAR dependency into target/aars/.
#  1. unpacks each AAR to target/aar/<name>/ and puts each AAR's classes.jar (and libs/*.jar) onto the class path by extracting it into target/classes
#  2. merges app res + all AAR res with aapt v1 -> R.java (app + one R per library package) and target/resources.ap_
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# Usage: android-res.sh <basedir> <app-package> [extra:packages:for:R]
set -euo pipefail
BASE=$1; APP_PKG=$2; EXTRA=${3:-}
T=$BASE/target; AAR=$T/aar; GEN=$T/generated-sources/r
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

for f in "$T"/aars/*.aar; do
  d=$AAR/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
  # aapt v1 + API-29 framework-res fixes:
  #  - aapt2-only <id name="x"/>  ->  <item type="id" name="x"/>
  #  - android:lStar (API 31, androidx.core >= 1.7) is not in framework-res 29: declare an app attr named
  #    android_lStar instead, which keeps the R.styleable.ColorStateListItem_android_lStar field name
  [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec \
    sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
              -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
done

res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$AAR"/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
  done
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # a library whose R.txt is non-empty references its own R class at run time
  if [ -s "$d/R.txt" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
[ -n "$EXTRA" ] && pkgs+=(${EXTRA//:/ })
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

rm -rf "$GEN"/* && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(( ${#res_args[@]} / 2 )) res dirs, R for $APP_PKG:$extra"

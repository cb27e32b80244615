#!/usr/bin/env bash
# Android's part of the build, for Robolectric: unpacks each AAR's classes into the class output,
# compiles the app's resources with each AAR's by Debian's aapt into R classes and a resources
# package (.ap_), and writes the test_config.properties through which Robolectric loads them.
# Usage: android-resources.sh BUILD_DIR   (BUILD_DIR/aars.txt lists the AARs, made by the pom)
set -euo pipefail
T=$(realpath -m "$1")
cd "$(dirname "$0")/.."
ROOT=$(pwd)
FW=/usr/share/android-framework-res/framework-res.apk
work=$T/aar
rm -rf "$work" "$T/generated-sources/r"
mkdir -p "$work" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

resargs=()
pkgs=()
for aar in $(tr ':' '\n' < "$T/aars.txt"); do
  d=$work/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
  done
  [ -d "$d/res" ] || continue
  # aapt of Android 10 reads neither the <id name=".."/> shorthand nor a format= on an
  # android: attribute inside a styleable
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  resargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# androidx.core 1.9.0 names android:attr/lStar (API 31), which framework-res of API 29 lacks
lstar=$work/lstar
mkdir -p "$lstar/res/values"
cat > "$lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$lstar/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$FW" -F "$lstar/lstar.apk" 2>&1 | { grep -v "entry count inconsistent" || true; }

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I "$FW" -I "$lstar/lstar.apk" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | { grep -v 'beyond type entryCount' || true; }
[ "${PIPESTATUS[0]}" = 0 ]

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.telraren.eitvplay
PROPS

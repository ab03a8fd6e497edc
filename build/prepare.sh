#!/usr/bin/env bash
# Runs at generate-sources (pom.xml): unpacks the AAR dependencies onto the class path, makes R and
# the resource apk with Debian's aapt, and readies the Kotlin Android Extensions plugin and the
# Robolectric test config. Usage: prepare.sh <app package>
set -euo pipefail
pkg=$1
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "aapt and android-framework-res are needed (apt-get install aapt android-framework-res)" >&2; exit 1; }

# AARs: classes (+ libs/*.jar) merged into one jar per scope and copied beside the compiled classes.
rm -rf "$t/aar" "$t/aar-classes"
mkdir -p "$t/aar-classes" "$t/classes" "$t/test-classes"
for scope in main test; do
  out=$t/aar-classes/$scope
  mkdir -p "$out"
  for aar in "$t"/aar-files/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$t/aar/$scope/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || true
    done
  done
  (cd "$out" && jar cf "../$scope.jar" .)
done
cp -r "$t/aar-classes/main/." "$t/classes/"
cp -r "$t/aar-classes/test/." "$t/test-classes/"

# Library resources, made readable for aapt 10 (API 29).
libres=()
packages=(com.m7.imkfsdk)
for dir in "$t"/aar/main/*; do
  manifest=$dir/AndroidManifest.xml
  [ -f "$manifest" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
  find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  libres+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$pkg\$" | sort -u | paste -sd: -)

rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r" "$t/aapt"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${libres[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/aapt/resources.ap_"
# aapt 10 refuses asset folders with non-ASCII names (emoji/修仙系列): the assets go into the apk here.
python3 - "$t/aapt/resources.ap_" "$base/src/main/assets" <<'PY'
import os, sys, zipfile
apk, root = sys.argv[1:]
with zipfile.ZipFile(apk, "a") as z:
    for folder, _, files in os.walk(root):
        for name in files:
            path = os.path.join(folder, name)
            z.write(path, "assets/" + os.path.relpath(path, root))
PY

# R ids are constants inlined into the classes that read them: those are compiled again each time.
rm -rf "$t/classes/${pkg//.//}"
find "$t/generated-sources/r" -name '*.java' > "$t/aapt/r-sources.txt"
javac -nowarn --release 8 -d "$t/classes" @"$t/aapt/r-sources.txt"

# Kotlin Android Extensions (kotlinx.android.synthetic), remapped for kotlin-maven-plugin.
if [ ! -f "$t/tools/kae.jar" ]; then
  tools=$t/tools
  java -cp "$tools/asm.jar:$tools/asm-tree.jar:$tools/asm-commons.jar" "$base/build/RemapJar.java" \
    "$tools/kotlin-android-extensions.jar" "$tools/kae.jar"
fi

# Robolectric reads the manifest, assets and resource apk from this file on the test class path.
mkdir -p "$t/generated-test-resources/com/android/tools"
cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/aapt/resources.ap_
android_custom_package=$pkg
PROPS

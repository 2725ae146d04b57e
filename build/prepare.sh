#!/usr/bin/env bash
# Runs at generate-sources: copies the sources that are in the build to target/src, and has
# Debian's aapt make R (app and library packages) and the resources .ap_ that Robolectric loads.
# $1: the files of src/main/java left out of the build, one per line (from the pom).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/src" && mkdir -p "$T/src"
printf '%s\n' "$1" | sed 's/^[[:space:]]*//;s/[[:space:]]*$//' | grep -v '^$' > "$T/excluded.txt" || true
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort \
  | grep -vxFf "../../../$T/excluded.txt" | tar -cf - -T -) | tar -C "$T/src" -xf -

# Each AAR that maven-dependency-plugin copied to target/aar: its classes go to target/classes,
# on the compilers' and the tests' classpath, its res/ to aapt.
for f in "$T"/aar/*.aar; do
  d="${f%.aar}"
  [ "$f" -nt "$d/classes.jar" ] || continue
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && unzip -qo "../$(basename "$f")" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -f "$d/classes.jar" ] && mkdir -p "$T/classes" && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
done

# The library resources, with the <id name=".."/> shorthand that aapt v1 lacks written out.
args=() pkgs=()
for d in "$T"/aar/*/; do
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  grep -rl '<id name=' "$d/res" 2>/dev/null | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
  args+=(-S "$d/res")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.valrato.water.alarm' | paste -sd: -)
R="$T/generated-sources/r"
rm -rf "$R" && mkdir -p "$R"
aapt package -f -m --auto-add-overlay -J "$R" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_"

# What Robolectric reads to load the resources in binary mode.
mkdir -p "$T/test-config/com/android/tools"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.valrato.water.alarm
PROPS

#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes into target/classes,
# makes R and the resource package with Debian's aapt from the app's res/ and the AARs' res/,
# and points Robolectric at them (com/android/tools/test_config.properties).
set -euo pipefail
target=$1 framework=$2
root=$(pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/assets"
res=(-S "$root/src/main/res") packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}/
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt reads ids only in their older form: <item type="id" name="..."/>
    sed -i 's|<id name=\("[^"]*"\)[^/]*/>|<item type="id" name=\1/>|g' "$dir"res/values/*.xml 2>/dev/null || true
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$target/assets/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$target/assets" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
PROPS

#!/usr/bin/env bash
# Unpacks the support-library AARs into the class output and makes R and resources.ap_ with aapt.
set -euo pipefail
base=$1; target=$2
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes"
resdirs=(); packages=()
for aar in "$target"/aar/*.aar "$target"/aar/*.apklib; do
  name=$(basename "$aar"); dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/src/com/viewpagerindicator" ]; then
    mkdir -p "$target/generated-sources/r/com/viewpagerindicator"
    cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$target/generated-sources/r/com/viewpagerindicator/"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=; [ -d "$base/src/main/assets" ] && assets=$base/src/main/assets
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" ${assets:+-A "$assets"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=net.lanranor
PROPS

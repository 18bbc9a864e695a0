#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto target/classes) and runs aapt over the app's and the
# AARs' resources: R classes into target/generated-sources/r, the resource table into
# target/resources.ap_, and Robolectric's test_config.properties.
set -euo pipefail
repo=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aar"
gen="$target/generated-sources/r"
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages="com.ximalaya.ting.android.framework:com.ximalaya.ting.oneactivity"
while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    rel=${aar#"$repo"/}
    dir="$aars/${rel//\//+}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done < "$target/aar-files.txt"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.ximalaya.ting.himalaya
PROPS

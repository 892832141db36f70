#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs and the pull-to-refresh apklib that
# maven-dependency-plugin copied to target/android-libs, puts the AARs' classes where javac and
# surefire see them (target/classes), makes R and the resources apk with Debian's aapt, and tells
# Robolectric where that apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
libs=target/android-libs
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools

res_args=()
packages=()
for aar in "$libs"/*.aar; do
    dir="$libs/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

ptr="$libs/pulltorefresh"
rm -rf "$ptr" && mkdir -p "$ptr"
unzip -q -o "$libs"/*pulltorefresh*.apklib -d "$ptr"
res_args+=(-S "$ptr/res")
packages+=(com.handmark.pulltorefresh.library)

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F target/resources.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.obmemex.foodzie
PROPS

#!/usr/bin/env bash
# Runs before compiling (generate-sources): puts the classes of every aar dependency into
# target/classes, makes R and target/resources.ap_ with aapt, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/aapt" "$target/test-classes/com/android/tools"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
done
materialres=$(ls -d "$target"/aar-unpacked/library-1.3.1/res)
aapt package -f -m --auto-add-overlay --extra-packages me.drakeet.materialdialog \
    -J "$target/generated-sources/aapt" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$materialres" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.gm99.jyqz
PROPS

#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that the pom copied, puts their classes
# into the class output folder, and lets Debian's aapt make R (for the app and for every library
# package) and the resource package that Robolectric loads.
#   android-resources.sh main BUILD_DIR CLASSES_DIR   (AARs in BUILD_DIR/aar-files)
#   android-resources.sh test BUILD_DIR CLASSES_DIR   (AARs in BUILD_DIR/test-aar-files)
# In main, the AARs in BUILD_DIR/class-aar-files give their classes alone (no resources, no R).
set -euo pipefail
mode=$1 build=$2 classes=$3
root=$(cd "$(dirname "$0")/.." && pwd)
files=$build/aar-files
[ "$mode" = test ] && files=$build/test-aar-files
mkdir -p "$classes"
res_args=() packages=() class_aars=()
[ "$mode" = main ] && class_aars=("$build"/class-aar-files/*.aar)
for aar in "$files"/*.aar "${class_aars[@]}"; do
    [ -e "$aar" ] || continue
    dir=$build/aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qq -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
        [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$classes"
        touch "$dir"
    fi
    [ "${aar%/*}" = "$files" ] || continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
[ "$mode" = test ] && exit 0
mkdir -p "$build/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res_args[@]}" --extra-packages "$extra" \
    -J "$build/generated-sources/r" -F "$build/app.ap_"

#!/usr/bin/env bash
# Android build step Maven has no plugin for: puts the AARs' classes on the class path and
# makes R and the resources file (target/resources.ap_) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# AAR classes: compile ones into target/classes, test-only ones into target/test-classes.
unpack() {
    local aars=$1 out=$2 a d
    mkdir -p "$out"
    for a in "$aars"/*.aar; do
        [ -e "$a" ] || continue
        d=$T/aar/$(basename "$a" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d "$out"
        done
    done
    return 0
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

# Resources: the app's first (leftmost wins), then each compile AAR's res.
res=(-S src/main/res)
pkgs=()
for d in $T/aar/*/; do
    [ -e "$T/aars/main/$(basename "$d").aar" ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" -A src/main/assets \
    -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} -F $T/resources.ap_

# Robolectric finds the manifest and the resources through this file.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=fendania.vizclock
EOF

#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that maven-dependency-plugin copied to
# target/aars (classes into the class output, main AARs' res/ collected), then runs Debian's aapt
# to make R for the app and for each library package, and the binary resources (.ap_) that
# Robolectric reads through src/test/resources/com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/aar-unpacked $T/generated-sources/aapt
res_args=()
packages="com.google.android.gms"
unpack() { # aar, class output
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/aar-unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: no META-INF to leave out
    done
    return 0
}
for aar in $T/aars/main/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/aapt -F $T/resources.ap_ --extra-packages "$packages"

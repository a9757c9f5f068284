#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied into target/aar/: unpacks each AAR,
# puts its classes.jar on the class paths (unpacked into target/classes) and builds R.java and the
# resource package that Robolectric reads with Debian's aapt, from the app's res/ and every AAR's res/.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
mkdir -p "$out/classes" "$out/generated-sources/r"
res=(-S src/main/res)
pkgs=(uk.co.syrodex.common.api uk.co.syrodex.common.ui uk.co.syrodex.common.barcode uk.co.syrodex.common.util)
for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$out/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ] && res+=(-A "$dir/assets")
    pkgs+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

#!/usr/bin/env bash
# Builds R classes and the resource table for the app and its aar libraries with aapt.
set -euo pipefail
cd "$(dirname "$0")"
out=target
res=() packages=()
for aar in "$out"/aars/*.aar; do
    lib="${aar%.aar}"
    rm -rf "$lib" && mkdir -p "$lib" && unzip -qo "$aar" -d "$lib"
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
        res+=(-S "$lib/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    if [ -f "$lib/classes.jar" ]; then
        mkdir -p "$out/classes" && unzip -qo "$lib/classes.jar" -d "$out/classes"
    fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" com.github.irshulx | sort -u | paste -sd: -)"

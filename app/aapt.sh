#!/usr/bin/env bash
# Makes R for the app and for every library package, and the resources apk Robolectric reads.
# aapt v1 stops at the aapt2-only tag <id name="x"/>, so each AAR's res is copied and rewritten.
set -euo pipefail
root=$1 aars=$2 target=$3 framework=$4
work=$target/aar-res gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen"
args=() packages=()
for aar in "$aars"/*/; do
    name=$(basename "$aar")
    if [ -d "$aar/res" ]; then
        cp -r "$aar/res" "$work/$name"
        find "$work/$name" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        args+=(-S "$work/$name")
    fi
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$root/src/main/res" "${args[@]}" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

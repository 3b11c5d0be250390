#!/usr/bin/env bash
# Puts the AAR libraries on the class paths and compiles the Android resources with aapt.
# Run by Maven (exec-maven-plugin, generate-sources) after copy-dependencies has copied the AARs:
#   $1 = target directory, $2 = project base directory, $3 = Debian's framework-res.apk
set -euo pipefail
target="$1"; base="$2"; framework="$3"
work="$target/aar-unpacked"
rm -rf "$work" && mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()
for scope in main test; do
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ -d "$work/$name" ] && continue   # test scope repeats the main AARs
        mkdir -p "$work/$name" && unzip -q -o "$aar" -d "$work/$name"
        dest="$target/classes"; [ "$scope" = test ] && dest="$target/test-classes"
        for jar in "$work/$name/classes.jar" "$work/$name"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
        done
        if [ "$scope" = main ]; then
            if [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
                res_args+=(-S "$work/$name/res")
            fi
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"

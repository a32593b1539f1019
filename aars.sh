#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied under
# target/aars (classes into target/classes or target/test-classes) and makes R and the resource
# package with Debian's aapt from the app's res and the AARs' res.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unjar() { # jar, destination: unzip without META-INF; exit 11 means "nothing matched": fine
    unzip -qo "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
}

res_args=(-S src/main/res)
packages=()
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for kind in main test; do
    dest="$T/classes"; [ "$kind" = test ] && dest="$T/test-classes"
    for aar in "$T"/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir="${aar%.aar}"
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$dest"
        for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unjar "$jar" "$dest"; done
        [ "$kind" = main ] || continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

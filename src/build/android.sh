#!/usr/bin/env bash
# Android build step for Maven: unpacks the AARs that the dependency plugin copied to target/aar,
# puts their classes into target/classes, and runs aapt over the app's and the libraries'
# resources. aapt writes R for the app and for each library package, and target/resources.ap_,
# the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    # androidx.test's monitor belongs to the tests only: surefire adds its classes.jar itself
    [ "$(basename "$dir")" = androidx.test.monitor ] && continue
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"

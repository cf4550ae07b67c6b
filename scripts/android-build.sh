#!/usr/bin/env bash
# The Android steps of the Maven build (pom.xml runs this in the initialize phase):
# puts the classes of the unpacked AARs on the class path, links the app's and the
# libraries' resources with Debian's aapt into R classes and the resource package
# that Robolectric loads, and writes BuildConfig.
# Needs the Debian packages aapt and android-framework-res.
set -euo pipefail
target="$(realpath "$1")"
root="$(pwd)"
libs="$target/libs"
gen="$target/generated-sources/android"
classes="$target/classes"
apk="$target/resources.ap_"
mkdir -p "$gen" "$classes" "$target/test-classes/com/android/tools"

# 1. Each AAR is unpacked, and its classes (classes.jar and libs/*.jar) go where the
#    compilers and the tests look.
if [ ! -f "$libs/.classes-unpacked" ]; then
    for a in "$libs"/aar/*.aar; do
        d="$libs/$(basename "$a" .aar)/"
        rm -rf "$d" && unzip -qq "$a" -d "$d"
        for j in "$d"classes.jar "$d"libs/*.jar; do
            if [ -f "$j" ]; then
                unzip -qqo "$j" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class'
            fi
        done
    done
    for a in "$libs"/test-aar/*.aar; do
        unzip -qqo -p "$a" classes.jar > "$libs/test.jar" && unzip -qqo "$libs/test.jar" -d "$target/test-classes" -x 'META-INF/*'
    done
    # aapt v1 refuses a framework attribute redeclared with a format in a library's styleable
    sed -i -E 's#<attr format="[^"]+" name="(android:[a-zA-Z]+)"\s*/>#<attr name="\1"/>#g' "$libs"/*/res/values*/*.xml
    touch "$libs/.classes-unpacked"
fi

# 2. Resources: R for the app, for com.almetro.betsim.android.alt and for each library with resources.
if [ ! -f "$apk" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$apk" 2>/dev/null | head -1)" ]; then
    args=(-S src/main/res)
    packages=com.almetro.betsim.android.alt
    for d in "$libs"/*/; do
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            args+=(-S "$d/res")
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
        fi
    done
    rm -rf "$gen/r" && mkdir -p "$gen/r"
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk \
        --extra-packages "$packages" -J "$gen/r" -F "$apk.tmp" 2> >(grep -v 'nothing matches overlay file' >&2)
    find "$gen/r" -name '*.java' > "$gen/r-sources.txt"
    javac -nowarn -encoding UTF-8 --release 17 -d "$classes" @"$gen/r-sources.txt"
    mv "$apk.tmp" "$apk"
fi

# 3. BuildConfig: the field that the code reads.
cat > "$gen/BuildConfig.java" <<JAVA
package com.almetro.betsim.android;

public final class BuildConfig {
    public static final boolean APP_CACHE_ENABLE = true;
}
JAVA
[ "$classes/com/almetro/betsim/android/BuildConfig.class" -nt "$gen/BuildConfig.java" ] || \
    javac -nowarn --release 17 -d "$classes" "$gen/BuildConfig.java"

# 4. Where Robolectric finds the manifest and the resource package.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.almetro.betsim.android
PROPS

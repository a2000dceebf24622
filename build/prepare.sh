#!/usr/bin/env bash
# Android part of the Maven build, run in generate-sources (see pom.xml):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
#     test-only AARs into target/test-classes) and their res into target/aar-res, with three fixes
#     Debian's aapt v1 needs;
#  2. runs aapt once for R (the app's and every library package's) and target/resources.ap_,
#     which Robolectric loads through src/test/resources/com/android/tools/test_config.properties;
#  3. builds the renderer's JNI stand-in (stubs/renderer) into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native $T/aar-res

res_dirs=()
packages=()
for aar in $T/aars/*/*.aar $T/test-aars/*/*.aar; do
    name=$(basename "$aar" .aar)
    classes=$T/classes
    case "$aar" in $T/test-aars/*) [ -e "$T/aars/$(basename "$(dirname "$aar")")" ] && continue; classes=$T/test-classes ;; esac
    out=$T/aar-res/$name
    if [ ! -e $out/.done ] || [ "$aar" -nt $out/.done ]; then
        rm -rf $out && mkdir -p $out
        unzip -qq -o "$aar" -d $out -x 'jni/*' 'assets/*' 'aidl/*'
        for jar in $out/classes.jar $out/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d $classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'module-info.class'
        done
        if [ -d $out/res ]; then
            find $out/res -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr[^>]*name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#(<attr)[[:space:]]+format="[^"]*"([^>]*name="android:)#\1\2#g' {} +
            find $out/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#@id/#@+id/#g' {} +
        fi
        touch $out/.done
    fi
    if [ "$classes" = $T/classes ] && [ -d $out/res ] && [ -n "$(ls -A $out/res)" ]; then
        res_dirs+=(-S $out/res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $out/AndroidManifest.xml | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J $T/generated-sources/r -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_dirs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F $T/resources.ap_

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    stubs/renderer/opengl_renderer_jni.c -o $T/native/libopengl_renderer_jni.so

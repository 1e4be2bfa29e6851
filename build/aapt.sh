#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): puts every unpacked AAR's classes on the
# class path, compiles src/main/res together with every AAR's res with Debian's aapt, writes R for
# the app and each AAR package, and the resource apk and test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar-files/*.aar; do
    d=$t/aars/$(basename "$aar" .aar)/
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    for jar in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
    done
    if [ -d "${d}res" ]; then
        # Newer AARs declare ids as <id name=".."/>, which this aapt reads only as <item type="id">,
        # and it takes a format on a platform attribute in a styleable as a second definition.
        find "${d}res" -name 'values*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
        res+=(-S "${d}res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
# This aapt does not see an id that a layout names before the line that defines it: declare them all.
mkdir -p "$t/aar-ids/values"
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$t"/aars/*/res/layout* | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'
    echo '</resources>'
} > "$t/aar-ids/values/ids.xml"
res+=(-S "$t/aar-ids")
# AARs that only the tests use (Robolectric's androidx.test) put their classes on the test class path.
for aar in "$t"/aar-files-test/*.aar; do
    if [ ! -f "$t/aar-files/$(basename "$aar")" ]; then
        unzip -p "$aar" classes.jar > "$t/test.jar"
        unzip -qo "$t/test.jar" -d "$t/test-classes" -x 'META-INF/*'
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.quabevia.gpyj
PROPS

#!/bin/bash
# Puts the classes of the support-library AARs (copied to target/aar by Maven) into target/classes,
# then lets Debian's aapt make R.java and the resources apk that Robolectric reads.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/aar-res
for aar in target/aar/*.aar; do
    unzip -p "$aar" classes.jar > target/aar/classes.tmp.jar
    unzip -o -q target/aar/classes.tmp.jar -x "META-INF/*" -d target/classes || true
done
rm -rf target/aar-res/recyclerview && mkdir -p target/aar-res/recyclerview
unzip -o -q target/aar/com.android.support.recyclerview-v7.aar 'res/*' -d target/aar-res/recyclerview
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res -S target/aar-res/recyclerview/res \
    --extra-packages android.support.v7.recyclerview \
    -I "$FRAMEWORK_RES" \
    -J target/generated-sources/r \
    -F target/resources.ap_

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
# Robolectric loads android-all from target/robolectric (the pom's argLine) without its 15
# org.apache.http classes: they are the phone's legacy HttpClient and clash with httpclient 4.5.14
# (DefaultHttpClient over https). $2 is Maven's local repository.
ALL=android-all-15-robolectric-14663667-2.jar
if [ -n "$2" ] && [ ! -f target/robolectric/$ALL ]; then
    mkdir -p target/robolectric
    cp "$2/org/robolectric/android-all/15-robolectric-14663667-2/$ALL" target/robolectric/$ALL.tmp
    zip -q -d target/robolectric/$ALL.tmp 'org/apache/http/*'
    mv target/robolectric/$ALL.tmp target/robolectric/$ALL
fi

#!/usr/bin/env bash
# Packs src/main/res with Debian's aapt into target/resources.ap_, each resource at the id that R.java gives it,
# and lays out what Robolectric needs to load them. Arguments: the android-all jar, the androidx.test:monitor AAR.
set -euo pipefail
cd "$(dirname "$0")"
android_all=$1 monitor_aar=$2
mkdir -p target/pins/values target/monitor target/test-classes/com/android/tools
{
    echo '<resources>'
    awk '/static final class/ { type = $5 }
         /public static int/ { sub(/;/, "", $6); printf "    <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", type, $4, $6 }' \
        src/main/java/com/belrenor/sdk/R.java
    echo '</resources>'
} > target/pins/values/public.xml
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S target/pins \
    -I "$android_all" -F target/resources.ap_
(cd target/monitor && jar xf "$monitor_aar" classes.jar)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.belrenor.sdk
PROPS

#!/usr/bin/env bash
# Run by Maven before compiling: makes R and target/resources.apk with Debian's aapt from
# src/main/res and the support AARs' res. Maven puts no AAR on a classpath, so each AAR's classes.jar
# is unpacked into target/classes (support) or target/test-libs (androidx.test, for the tests).
set -euo pipefail
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    case $(basename "$aar") in
        androidx.*) unzip -qo "$d/classes.jar" -d $t/test-libs ;;
        *) unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
           if [ -d "$d/res" ]; then
               res+=(-S "$d/res")
               pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
           fi ;;
    esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -F $t/resources.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
echo "android_resource_apk=$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties

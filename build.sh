#!/usr/bin/env bash
# Run by Maven (generate-sources): unzips the AARs (their classes into target/classes, their res for aapt),
# makes R and the compiled resources with Debian's aapt, the config that hands them to Robolectric,
# and the self-signed certificate of the stand-ins in stubs/.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${res[@]}" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.sydetia.uavpn
END
if [ ! -f $t/stubs.jks ]; then
    keytool -genkeypair -keystore $t/stubs.jks -storepass changeit -keypass changeit -alias stubs -keyalg RSA \
        -validity 3650 -dname CN=vpn-service.example -ext SAN=dns:vpn-service.example,dns:vpn1.vpn-service.example,dns:localhost
fi

#!/usr/bin/env bash
# Run by Maven (generate-sources) after copy-dependencies put the AARs under target/aar/<scope>:
# unzips their classes into target/classes (test AARs into target/test-classes), then makes R
# for the app and the AARs' packages, and the resource apk that Robolectric loads, with aapt.
set -euo pipefail
t=target
mkdir -p $t/aar-unzipped $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/tmp
res=() pkgs=()
for aar in $t/aar/*/*.aar; do
  d=$t/aar-unzipped/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  case $aar in */test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $out
  [ $out = $t/classes ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name=.../> in values files.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.apk
echo "android_resource_apk=$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties

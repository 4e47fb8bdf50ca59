#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class paths, makes R and the resources apk with aapt,
# and writes the file that tells Robolectric where they are. Run by Maven (generate-sources).
set -euo pipefail
cp_jetifier="$1"
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar/x
if [ ! -f $t/aar/x/.done ]; then
  for aar in $t/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    if [[ $name == library-3.4.0 ]]; then
      java -cp "$cp_jetifier" .ci/Jetify.java "$aar" $t/aar/x/jetified.aar
      aar=$t/aar/x/jetified.aar
    fi
    dest=$t/test-classes
    [ -f $t/aar/main/$(basename "$aar") ] || [[ $name == library-3.4.0 ]] && dest=$t/classes
    unzip -qo "$aar" -d $t/aar/x/$name
    for jar in $t/aar/x/$name/classes.jar $t/aar/x/$name/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $dest -x 'META-INF/*'
    done
    if [ $dest = $t/classes ] && [ -d $t/aar/x/$name/res ]; then
      find $t/aar/x/$name/res -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
  done
  touch $t/aar/x/.done
fi
res=() pkgs=()
for d in $t/aar/x/*/; do
  [ -d "$d/res" ] && [ -s "$d/R.txt" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=hu.welvirel.onlineradioapplication
PROPS

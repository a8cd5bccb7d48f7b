#!/bin/sh
# Unpacks the AARs' classes, links the app's resources with theirs and writes R for every package.
set -e
t=target; aars=$t/aars
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=""; pkgs=""
for a in $aars/*.aar; do
  d=${a%.aar}; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -qo ../../$d/classes.jar)
  for j in $d/libs/*.jar; do [ -f $j ] && (cd $t/classes && unzip -qo ../../$j); done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    # aapt wants an id declared before a layout refers to it
    find $d/res -path "*layout*" -name "*.xml" -exec sed -i "s#\"@id/#\"@+id/#g" {} +
    # aapt reads neither aapt2's <id> shorthand nor a format given again for an android: attr, and its
    # framework has no lStar
    sed -i -E 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g; s/<id name=/<item type="id" name=/g; s/<attr name="android:lStar"\/>//g' $(find $d/res -path "*values*" -name "*.xml")
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages com.norrifen.paymentkit${pkgs} -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.norrifen.activity\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties

#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes into target/classes and target/test-classes) and builds the
# resource table and the library R classes with Debian's aapt. pom.xml runs it in generate-sources.
set -euo pipefail
T=target
rm -rf $T/aar $T/aapt-r; mkdir -p $T/aar/main $T/aar/test $T/aapt-r $T/classes $T/test-classes
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for f in $T/aar-$scope/*.aar; do
    n=$(basename "$f" .aar)
    [ $scope = test ] && [ -d $T/aar/main/$n ] && continue
    unzip -qo "$f" -d $T/aar/$scope/$n
    for j in $T/aar/$scope/$n/classes.jar $T/aar/$scope/$n/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' -d $out
    done
  done
done
res=()
for d in $T/aar/main/*; do
  [ -d $d/res ] || continue
  find $d/res -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
  res+=(-S $d/res)
done
pkgs=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' $T/aar/main/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$pkgs" -J $T/aapt-r -F $T/resources.ap_
# The committed R.java keeps the app's ids (res/values/public.xml pins them).
rm -f $T/aapt-r/az/aliptv/pult/R.java
# android:lStar (API 31) is unknown to the framework-res that aapt reads: put it back into
# ColorStateListItem as androidx.core 1.13.1 reads it (color, alpha, lStar, then its own attrs).
find $T/aapt-r -name R.java -exec perl -0pi -e \
  's/(ColorStateListItem = \{\s*0x010101a5, 0x0101031f,)/$1 0x01010647,/; s/ColorStateListItem_alpha = \d+/ColorStateListItem_alpha = 3/; s/ColorStateListItem_lStar = \d+/ColorStateListItem_lStar = 4/; s/(public static int ColorStateListItem_alpha = 3;)/$1\n        public static int ColorStateListItem_android_lStar = 2;/' {} +
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=az.aliptv.pult
P

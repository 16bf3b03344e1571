# Run by the pom in generate-sources. Unpacks every AAR that the dependency plugin copied to
# target/aar onto the class path (androidx.test monitor onto the test class path), merges the
# AndroidX/Material/library resources with the app's (android.support.* and android.arch.* res are
# left out: their attributes clash with AndroidX's in aapt v1; their R classes come from the merged
# table through --extra-packages), writes R.java for every package and the resource APK, and tells
# Robolectric where the APK and the manifest are.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes/com/android/tools $T/test-classes
S=""; P=""
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -q ../$(basename $f))
  case $f in *monitor*) (cd $T/test-classes && unzip -q -o ../aar/$(basename $d)/classes.jar);; *) (cd $T/classes && unzip -q -o ../aar/$(basename $d)/classes.jar);; esac
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); P="$P:$p"
  case $p in android.support.*|android.arch.*) continue;; esac
  [ -d $d/res ] && S="$S -S $d/res"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $PWD/src/main/AndroidManifest.xml $PWD/$T/resources.ap_ > $T/classes/com/android/tools/test_config.properties

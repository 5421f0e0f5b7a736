#!/usr/bin/env bash
# Unpacks the AARs that ivy.xml retrieved into target/aar/{main,test}, puts their classes on the
# compile (target/classes) and test (target/test-classes) class paths, and makes R with aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes test-classes/com/android/tools generated-sources/r
for f in aar/main/*; do [ -e "aar/test/${f#aar/main/}" ] && rm "aar/test/${f#aar/main/}"; done
res=(); pkgs=()
for conf in main test; do
  out=classes; [ $conf = test ] && out=test-classes; jars=(aar/$conf/*.jar)
  for f in aar/$conf/*.aar; do
    d=aar/x/$(basename "$f" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && jars+=("$j"); done
    if [ $conf = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt 1 rejects <id name=.../> and android:lStar (Debian's framework-res is API 29).
      find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
      res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  # Exit 11: a jar with nothing to take (an empty placeholder jar).
  for j in "${jars[@]}"; do unzip -qo "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*' module-info.class -d $out 2>/dev/null || [ $? = 11 ]; done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F resources.ap_
javac -nowarn -d classes $(find generated-sources/r -name R.java)
top=$(cd .. && pwd)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.valsario.app\n' \
  "$top/src/main/AndroidManifest.xml" "$top/target/resources.ap_" > test-classes/com/android/tools/test_config.properties

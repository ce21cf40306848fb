#!/usr/bin/env bash
# Copies the sources that join the build (src/main/java and stubs/java, less the files named in
# src/build/kept-out.txt) to target/src-main, puts the AARs' classes on the class path, links the
# resources with aapt, compiles the R classes and writes Robolectric's test_config.properties.
set -euo pipefail
B=$(mkdir -p "$1" && cd "$1" && pwd); P=$(pwd)
FW=$2   # framework resources for aapt -I
rm -rf "$B/src-main"; mkdir -p "$B/src-main"
for dir in src/main/java stubs/java; do [ -d $dir ] && cp -r $dir/. "$B/src-main/"; done
sed -e 's/#.*//' -e 's/[[:space:]]*$//' src/build/kept-out.txt | while read -r f; do
  [ -z "$f" ] || rm -f "$B/src-main/${f#src/main/java/}"
done
res=(-S src/main/res); pkgs=(biz.dalrilor.adn)
for kind in main test; do
  out=$B/classes; [ $kind = test ] && out=$B/test-classes
  mkdir -p "$out"
  for aar in "$B"/aar/$kind/*.aar; do
    d=$B/aar/x/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
      if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        # aapt (v1) does not know aapt2's <id name=".."/> shorthand, nor Debian's framework (API 29) android:lStar
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
          -e '/<attr name="android:lStar"\/>/d' {} +
      fi
    fi
  done
done
rm -rf "$B/r-src"; mkdir -p "$B/r-src" "$B/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  -A src/main/assets -J "$B/r-src" -F "$B/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}"):com.drabevia.sdk.mduisdk:xyz.calretra.amps"
javac -nowarn -d "$B/classes" $(find "$B/r-src" -name R.java)
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$P/src/main/assets
android_custom_package=com.alvalio.wuliao
EOT

#!/bin/bash
# Run by Maven in generate-sources: puts the AARs' classes into target/classes, makes R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aarx; mkdir -p aarx classes generated-sources/r
S=()
for a in aar/*.aar; do
  d=aarx/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d classes; done
  [ ! -d "$d/res" ] || S+=(-S "target/$d/res")
done
rm -rf classes/module-info.class classes/META-INF/versions
# aapt 1 rejects <id name=".."/> and <attr format=".." name="android:..">
sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' aarx/*/res/values*/*.xml
cd ..
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${S[@]}" -A src/main/assets -J target/generated-sources/r -F target/resources.ap_ --extra-packages \
  androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.startup:com.airbnb.lottie:com.bumptech.glide

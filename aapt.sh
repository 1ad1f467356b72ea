#!/bin/sh
# Unpacks every AAR listed in target/aars.txt, puts its classes on the class path and links all
# resources with aapt: R classes into target/generated-sources/r, resources into target/resources.apk.
set -eu
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/generated-sources/r
RES="" PKGS=""
IFS=:
for a in $(cat $T/aars.txt); do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  if [ -s "$d/R.txt" ] || [ ! -e "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
unset IFS
aapt package -f --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  --extra-packages "$(echo "${PKGS#:}" | tr -s :)" \
  -m -J $T/generated-sources/r -F $T/resources.apk

#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks each resolved AAR into its own folder (named after
# its path in the local repository, so group and artifact both count), puts its classes in
# target/classes, and compiles the app's and the AARs' resources with aapt into R sources and
# target/resources.ap_.
# Arguments: local repository, build directory, generated R folder; AARS: the AAR files.
set -e
repo=$1 out=$2 gen=$3
mkdir -p "$out/aar" "$out/classes" "$gen"
res=() pkgs=
for f in $AARS; do
  rel=${f#"$repo"/}
  d="$out/aar/${rel//\//_}"
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out/classes"
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "${pkgs#:}" -J "$gen" -F "$out/resources.ap_"

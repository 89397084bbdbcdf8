#!/usr/bin/env bash
# unpack-aars.sh <build dir>   (run by exec-maven-plugin in generate-resources)
# For each AAR copied to target/aar-files/ by maven-dependency-plugin:
#   - unzip it to target/aars/<artifactId>-<version>/ (res/, AndroidManifest.xml, R.txt, assets/, classes.jar)
#   - rewrite two aapt2-era forms aapt v1 can't read in res/values*/ (see below)
#   - unzip classes.jar and libs/*.jar into target/classes: this module's output IS the class path entry
set -euo pipefail
T=$1; AARF=$T/aar-files; AARS=$T/aars; CLS=$T/classes
mkdir -p "$AARS" "$CLS"
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }
for aar in "$AARF"/*.aar; do
  name=$(basename "$aar" .aar); d=$AARS/$name
  if [ -f "$d/.stamp" ] && [ ! "$aar" -nt "$d/.stamp" ] && [ -f "$CLS/.unpacked-$name" ]; then continue; fi
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d" -x 'jni/*' 'lint.jar' 'annotations.zip' 2>/dev/null || [ $? -eq 11 ]
  if [ -d "$d/res" ]; then
    # aapt v1: <id name="x"/> -> <item type="id" name="x"/>;
    #          a format= on an android: attr inside declare-styleable is a redefinition error -> drop it
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$CLS" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
  done
  touch "$d/.stamp" "$CLS/.unpacked-$name"
done

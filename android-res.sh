#!/bin/bash
# Called by exec-maven-plugin in generate-sources (cwd = ${basedir}): makes R and target/resources.ap_.
# Inputs: target/aars-main.txt / target/aars-test.txt (':'-separated AAR paths, written by
# dependency:build-classpath). Outputs: AAR classes in target/classes (main) and
# target/test-classes (test-only), R.java in target/generated-sources/r, target/resources.ap_.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

RES=() PKGS=()
unpack() { # $1 = list file, $2 = class output dir
  local aar d
  for aar in $(tr ':' ' ' < "$1"); do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
    for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -q -o "$j" -d "$2" -x 'META-INF/*'; done
    if [ "$2" = "$T/classes" ]; then
      if [ -d "$d/res" ]; then
        RES+=(-S "$d/res")
        # aapt2-only leniencies that aapt (v1) rejects: forward "@id/x" refs in layouts,
        # <id name=".."/> in values, and a format="" on android: attrs in declare-styleable
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      fi
      [ ! -s "$d/R.txt" ] || PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$T/aars-main.txt" "$T/classes"
[ ! -s "$T/aars-test.txt" ] || unpack "$T/aars-test.txt" "$T/test-classes"

# App res first: aapt gives precedence to the first -S that defines a resource.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I "$FW" \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

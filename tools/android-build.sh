#!/usr/bin/env bash
# Puts the support-library AARs that Maven copied to target/aars onto the class path
# (androidx.test ones, Robolectric's, onto the test class path) and makes R and
# target/resources.ap_ from src/main/res and the libraries' res with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar
rm -rf "$out"
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $(cd target/aars && find . -name '*.aar' | sort); do
  dir="$out/$(echo "${aar#./}" | tr / _)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$OLDPWD/target/aars/$aar")
  case "$aar" in ./androidx/*) dest=target/test-classes ;; *) dest=target/classes ;; esac
  [ -f "$dir/classes.jar" ] && (cd "$dest" && jar xf "$OLDPWD/$dir/classes.jar")
  case "$aar" in ./androidx/*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -J target/generated-sources/r -F target/resources.ap_

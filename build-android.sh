#!/usr/bin/env bash
# Run by the Maven build (generate-sources) in target/: unpacks the AARs that Maven copied to aar/
# onto the class paths, makes R and resources.ap_ with aapt, and builds the native game stand-in.
# Arguments: the project folder, the java.home of the build.
set -e
base=$1 java_home=$2
mkdir -p classes test-classes generated-sources/r native
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "../../$a")
  case $a in aar/androidx.test*) (cd test-classes && jar xf "../$d/classes.jar"); continue ;; esac
  if [ -f "$d/classes.jar" ]; then (cd classes && jar xf "../$d/classes.jar"); fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F resources.ap_
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" -o native/libbass.so "$base/stubs/bass.c"

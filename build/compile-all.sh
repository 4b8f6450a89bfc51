#!/usr/bin/env bash
# Compiles the whole tree (not only the files that pom.xml lists) to see what is still missing.
# Usage: build/compile-all.sh [OUT_DIR]  (default target/compile-all). Writes OUT_DIR/errors.log
# and prints the error count. Run `mvn generate-sources` once first (libraries and R).
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(realpath -m "${1:-target/compile-all}")
rm -rf "$out" && mkdir -p "$out/classes" "$out/r"
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile
res=(); for d in target/aar/*/res; do res+=(-S "$d"); done
packages=$(ls -d target/generated-sources/r/*/ >/dev/null 2>&1; find target/generated-sources/r -name R.java \
  | sed 's#target/generated-sources/r/##; s#/R.java##; s#/#.#g' | grep -v '^com.philips.playfi$' | paste -sd:)
r=$out/r
if ! aapt package -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -J "$r" \
    > "$out/aapt.log" 2>&1; then
  echo "aapt failed (see $out/aapt.log); using target/generated-sources/r"; r=target/generated-sources/r
fi
{ find src/main/java stubs/main -name '*.java' 2>/dev/null; find "$r" -name '*.java'; } > "$out/sources.txt"
lombok=$(tr ':' '\n' < target/cp.txt | grep lombok)
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 200000 -XDshould-stop.ifError=FLOW -J-Xmx2g -processorpath "$lombok" \
  -d "$out/classes" -cp "target/classes:$(cat target/cp.txt)" @"$out/sources.txt" > "$out/errors.log" 2>&1
echo "$(grep -c ': error:' "$out/errors.log") errors; log: $out/errors.log"

#!/usr/bin/env bash
# Compiles the whole tree (not only the files pom.xml lists) and writes every error to
# target/compile-all.log, to see what is still missing. Run `mvn generate-sources` first.
set -uo pipefail
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile
find src/main/java stubs/main target/generated-sources/r -name '*.java' 2>/dev/null > target/all-sources.txt
rm -rf target/all-classes && mkdir -p target/all-classes
lombok=$(tr ':' '\n' < target/cp.txt | grep lombok)
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 200000 -J-Xmx6g -processorpath "$lombok" \
  -d target/all-classes -cp "target/classes:$(cat target/cp.txt)" @target/all-sources.txt \
  > target/compile-all.log 2>&1
grep -c ': error:' target/compile-all.log

#!/usr/bin/env bash
# Compiles the WHOLE mod tree (every file of src/main/java, in the build or not) together with the
# stand-in in stubs/, and prints the count of errors per package of the file they stand in.
# Usage: tools/errors.sh [log-file]   (the full javac output goes to the log, default /tmp/zensalio-errors.log)
set -u
cd "$(dirname "$0")/.."
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
log=${1:-/tmp/zensalio-errors.log}
out=$(mktemp -d)
cp=$(mktemp)
mvn -B -q -f stubs/pom.xml dependency:build-classpath -Dmdep.outputFile="$cp" >/dev/null 2>&1
find stubs/src/main/java src/main/java -name '*.java' > "$out/files"
"$JAVA_HOME/bin/javac" --release 21 -proc:none -nowarn -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
  -encoding UTF-8 -cp "$(cat "$cp")" -d "$out/classes" @"$out/files" > "$log" 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error:' "$log" | sed -E 's#^(.*)/[^/]+\.java:.*#\1#' | sort | uniq -c | sort -rn
echo "total: $(grep -cE '\.java:[0-9]+: error:' "$log") errors (log: $log)"
rm -rf "$out" "$cp"

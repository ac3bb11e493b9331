#!/usr/bin/env bash
# Compiles the stand-in in stubs/ on its own (as the build does) and prints its errors, if any.
set -u
cd "$(dirname "$0")/.."
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
out=$(mktemp -d)
mvn -B -q -f stubs/pom.xml dependency:build-classpath -Dmdep.outputFile="$out/cp" >/dev/null 2>&1
find stubs/src/main/java -name '*.java' > "$out/files"
"$JAVA_HOME/bin/javac" --release 21 -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 \
  -cp "$(cat "$out/cp")" -d "$out/classes" @"$out/files" 2>&1 | tee "$out/log" | head -${LINES_SHOWN:-60}
n=$(grep -cE '\.java:[0-9]+: error:' "$out/log"); echo "stand-in errors: $n"
rm -rf "$out"; [ "$n" = 0 ]

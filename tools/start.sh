#!/usr/bin/env bash
# Builds, then starts the stand-in server (default) or client with the mod, as Fabric's loader would:
#   tools/start.sh [server|client] [-D/-X JVM options...] [program arguments...]
#   e.g. tools/start.sh server -Dzensalio.worldcheck=true;  tools/start.sh client --ticks 40
# The server reads commands from standard input, one a line, typed by its operator player.
set -eu
cd "$(dirname "$0")/.."
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
side=${1:-server}; [ $# -gt 0 ] && shift
mvn -B -q package -DskipTests >&2
cp=$(mktemp)
mvn -B -q -f stubs/pom.xml dependency:build-classpath -Dmdep.outputFile="$cp" >&2
main=net.minecraft.server.Main; [ "$side" = client ] && main=net.minecraft.client.main.Main
jvm=(); prog=()
for a in "$@"; do case "$a" in -D*|-X*) jvm+=("$a");; *) prog+=("$a");; esac; done
exec "$JAVA_HOME/bin/java" -Xshare:off -Djava.system.class.loader=net.fabricmc.loader.impl.launch.StandInClassLoader \
  -Dfabric.side="$side" "${jvm[@]}" -cp "mod/target/classes:stubs/target/classes:$(cat "$cp")" $main "${prog[@]}"

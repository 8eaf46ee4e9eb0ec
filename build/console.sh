#!/usr/bin/env bash
# The start: builds the program and runs the console (console.Console) under Robolectric, reading commands from
# standard input. Maven runs with its input closed, so every line reaches the console.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/test-classpath.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" console.Console

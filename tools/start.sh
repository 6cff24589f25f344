#!/bin/sh
# Starts the app under Robolectric (src/test/java/.../AppStart.java) with the local stand-in servers
# running: PNGs of each screen it reaches under target/start/, their visible text on the console.
# The surefire configuration in pom.xml points the outside services at the stand-ins (xichuangzhu.*.url).
set -e
cd "$(dirname "$0")/.."
tools/server.sh >/dev/null
trap 'tools/server.sh stop' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
    -Dsurefire.useFile=false

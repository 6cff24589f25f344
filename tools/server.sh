#!/bin/sh
# Local stand-in servers (stubs/server, package localserver): LeanCloud on 127.0.0.1:8900, and the
# dictionary (8901), weather (8902) and AI (8903) handlers when their classes exist (localserver.Ports).
#   tools/server.sh          compile stubs/server into target/server and start it in the background
#   tools/server.sh stop     stop the one started here
#   tools/server.sh run      compile and run in the foreground
# Log: target/server/server.log; pid: target/server/server.pid. Needs a JDK (javac, java) only.
set -e
cd "$(dirname "$0")/.."
OUT=target/server
PID=$OUT/server.pid

stop() {
    if [ -f "$PID" ]; then
        pid=$(cat "$PID")
        kill "$pid" 2>/dev/null || true
        n=0
        while kill -0 "$pid" 2>/dev/null && [ $n -lt 50 ]; do
            n=$((n + 1))
            sleep 0.1
        done
        rm -f "$PID"
    fi
}

case "${1:-start}" in
    stop)
        stop
        exit 0
        ;;
esac

mkdir -p "$OUT/classes"
javac -nowarn -encoding UTF-8 -d "$OUT/classes" $(find stubs/server -name '*.java')
stop

if [ "${1:-start}" = run ]; then
    exec java -cp "$OUT/classes" -Dlocalserver.seed=stubs/server/seed localserver.Main
fi

java -cp "$OUT/classes" -Dlocalserver.seed=stubs/server/seed localserver.Main > "$OUT/server.log" 2>&1 &
echo $! > "$PID"
# wait until the LeanCloud port answers
i=0
while [ $i -lt 50 ]; do
    if grep -q 'LeanCloudServer on' "$OUT/server.log" 2>/dev/null; then
        cat "$OUT/server.log"
        exit 0
    fi
    if ! kill -0 "$(cat "$PID")" 2>/dev/null; then
        cat "$OUT/server.log"
        echo "server did not start" >&2
        exit 1
    fi
    i=$((i + 1))
    sleep 0.2
done
echo "server did not answer in 10 s (see $OUT/server.log)" >&2
exit 1

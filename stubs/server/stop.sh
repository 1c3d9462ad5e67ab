#!/bin/sh
# Stops the stand-in server that start.sh DIR started (the pid in DIR/server.pid).
# Usage: stubs/server/stop.sh DIR
[ -n "$1" ] || { echo "usage: $0 DIR" >&2; exit 2; }
PIDFILE="$1/server.pid"
[ -f "$PIDFILE" ] || exit 0
PID=$(cat "$PIDFILE")
if kill "$PID" 2>/dev/null; then
    i=0
    while kill -0 "$PID" 2>/dev/null && [ $i -lt 20 ]; do sleep 0.25; i=$((i + 1)); done
fi
rm -f "$PIDFILE"

#!/bin/sh
# Stub replacement of the app's backend: stops the stub server started by start.sh (pid in run/server.pid).
R="$(cd "$(dirname "$0")" && pwd)/run"
[ -f "$R/server.pid" ] || { echo "stub server not running"; exit 0; }
P=$(cat "$R/server.pid")
kill "$P" 2>/dev/null && while kill -0 "$P" 2>/dev/null; do sleep 0.2; done
rm -f "$R/server.pid"
echo "stub server stopped"

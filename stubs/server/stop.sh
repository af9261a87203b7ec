#!/usr/bin/env bash
# Stand-in for the app's backend: stops what start.sh started (the node server, then PostgreSQL).
# The data stays, so the next start.sh keeps the rows and the sessions.
set -uo pipefail
cd "$(dirname "$0")"
PGPORT="${PGPORT:-55432}"
DATA_DIR="${DATA_DIR:-$PWD/.data}"
PG_DIR="${PG_DIR:-/tmp/dangjib-stub-pg-$PGPORT}"
if [ -s "$DATA_DIR/server.pid" ] && kill "$(cat "$DATA_DIR/server.pid")" 2>/dev/null; then
  echo "stub server stopped"
fi
rm -f "$DATA_DIR/server.pid"
PG_BIN="${PG_BIN:-$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)}"
if [ -s "$PG_DIR/data/postmaster.pid" ]; then
  if [ "$(id -u)" = 0 ]; then
    runuser -u postgres -- "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -w stop
  else
    "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -w stop
  fi
fi

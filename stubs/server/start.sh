#!/usr/bin/env bash
# Stand-in for the app's backend: starts it on this machine, each step skipped when already done.
#  1. PostgreSQL (Debian's packages postgresql and postgis) on localhost:$PGPORT with its data in
#     $PG_DIR, run as the OS user postgres when this script runs as root; database $PGDATABASE.
#  2. npm packages, when node_modules is missing.
#  3. node index.js in the background (log and pid in $DATA_DIR), waiting for /parse/health.
#  4. node seed.js (safe to rerun); then `node token.js HC` prints the HC provider's session.
# Stop it with stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
export PGPORT="${PGPORT:-55432}" PGDATABASE="${PGDATABASE:-dangjib}" PORT="${PORT:-1337}"
export DATA_DIR="${DATA_DIR:-$PWD/.data}"
PG_DIR="${PG_DIR:-/tmp/dangjib-stub-pg-$PGPORT}"
mkdir -p "$DATA_DIR"

# --- 1. PostgreSQL ---
PG_BIN="${PG_BIN:-$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)}"
[ -x "$PG_BIN/initdb" ] || { echo "PostgreSQL not found (apt-get install postgresql postgis)" >&2; exit 1; }
as_pg() { # runs a command as the postgres OS user when root, else as the caller
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
if [ ! -s "$PG_DIR/data/PG_VERSION" ]; then
  mkdir -p "$PG_DIR/data"
  [ "$(id -u)" = 0 ] && chown -R postgres: "$PG_DIR"
  chmod 700 "$PG_DIR/data"
  as_pg "$PG_BIN/initdb" -D "$PG_DIR/data" -U postgres --auth=trust -E UTF8 --locale=C >/dev/null
fi
if ! as_pg "$PG_BIN/pg_ctl" -D "$PG_DIR/data" status >/dev/null 2>&1; then
  as_pg "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -l "$PG_DIR/postgres.log" -w -t 60 start \
    -o "-p $PGPORT -c listen_addresses=localhost -k $PG_DIR" >/dev/null
fi
psql_pg() { "$PG_BIN/psql" -h localhost -p "$PGPORT" -U postgres -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ -z "$(psql_pg -d postgres -c "SELECT 1 FROM pg_database WHERE datname = '$PGDATABASE'")" ]; then
  psql_pg -d postgres -c "CREATE DATABASE \"$PGDATABASE\""
fi
psql_pg -d "$PGDATABASE" -c 'SET client_min_messages = warning' -c 'CREATE EXTENSION IF NOT EXISTS postgis' \
  || echo "warning: no postgis; Parse geo queries will fail" >&2

# --- 2. npm packages ---
[ -d node_modules ] || npm ci --no-audit --no-fund

# --- 3. the server ---
health() { node -e "fetch('http://localhost:$PORT/parse/health').then(r => r.json())
  .then(j => process.exit(j.status === 'ok' ? 0 : 1), () => process.exit(1))"; }
if health; then
  echo "stub server already answers on port $PORT"
else
  nohup node index.js >"$DATA_DIR/server.log" 2>&1 &
  echo $! >"$DATA_DIR/server.pid"
  for _ in $(seq 60); do
    health && break
    kill -0 "$(cat "$DATA_DIR/server.pid")" 2>/dev/null || { cat "$DATA_DIR/server.log" >&2; exit 1; }
    sleep 1
  done
  health || { echo "stub server did not start, see $DATA_DIR/server.log" >&2; exit 1; }
fi

# --- 4. seed ---
node seed.js
echo "stub server: http://localhost:$PORT (Parse at http://localhost:$PORT/parse); sessions: node $PWD/token.js HC|MC|MO|WA"

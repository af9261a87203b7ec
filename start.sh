#!/usr/bin/env bash
# The start: brings up the stub backend, then launches the app in Robolectric as a phone would and follows it
# from InitialActivity's splash to the next screen, printing each screen's text and writing target/start-*.png.
# Usage: bash start.sh [HC|MC|MO|WA]   (the seeded provider to be signed in as; none: the web login opens)
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/server/start.sh
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dprovider="${1:-}" \
  -Dsurefire.useFile=false -DtrimStackTrace=false

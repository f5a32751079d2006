#!/bin/bash
# Starts MariaDB with the schema, then the web app on http://localhost:${PORT:-8080}/RayMedi_HQ
# Usage: scripts/start.sh [app dir, default app]
set -e
cd "$(dirname "$0")/.."
bash scripts/db-setup.sh
mvn -q -Pgwt process-classes exec:exec -Draymedi.port="${PORT:-8080}" -Dapp.dir="${1:-app}"

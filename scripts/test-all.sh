#!/usr/bin/env bash
# Builds every module and runs all tests: unit and database tests first, then the tests that need a
# deployed application server.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/mariadb-setup.sh
mvn -B install

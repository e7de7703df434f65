#!/usr/bin/env bash
# Builds every module and runs all tests: unit and database tests first, then the tests that need a
# deployed application server.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/mariadb-setup.sh
# 023_mongo and its example are compiled and tested with a JDK 21+ (the installed Temurin, any architecture)
export JDK21_HOME="${JDK21_HOME:-$(ls -d /usr/lib/jvm/temurin-*-jdk-* 2>/dev/null | tail -n 1)}"
mvn -B install
# Java EE 8: WildFly 26 (HTTP 8080) with the dispatcher (001_dalsavik) and its stand-ins
bash scripts/wildfly26-setup.sh
mvn -B -Pit verify -pl 001_dalsavik
# Jakarta EE 10: WildFly 39 (HTTP 8280) with 049_web and the 020_web/021_web example page
bash scripts/wildfly39-setup.sh
mvn -B -Pit verify -pl 049_web,examples/web-example

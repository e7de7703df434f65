#!/usr/bin/env bash
# Jakarta EE 10 host: fetches WildFly 39.0.1.Final into servers/ (git ignores it), starts it on
# 127.0.0.1 with port offset 200 (HTTP 8280, management 10190) unless it already answers, deploys
# 049_web.war and web-example.war (built first if missing).
# Idempotent; the server keeps running. Stop it with servers/wildfly-39.0.1.Final/bin/jboss-cli.sh
# --controller=127.0.0.1:10190 -c :shutdown
set -euo pipefail
cd "$(dirname "$0")/.."
VERSION=39.0.1.Final
WF=servers/wildfly-$VERSION
OFFSET=${WILDFLY39_PORT_OFFSET:-200}
URL=http://127.0.0.1:$((8080 + OFFSET))

if [ ! -x "$WF/bin/standalone.sh" ]; then
    mkdir -p servers
    mvn -B -q -N dependency:copy -Dartifact=org.wildfly:wildfly-dist:$VERSION:zip -DoutputDirectory=servers
    unzip -q -o servers/wildfly-dist-$VERSION.zip -d servers
    rm servers/wildfly-dist-$VERSION.zip
fi

if ! curl -s -o /dev/null "$URL/"; then
    nohup "$WF/bin/standalone.sh" -Djboss.bind.address=127.0.0.1 -Djboss.bind.address.management=127.0.0.1 \
        -Djboss.socket.binding.port-offset=$OFFSET -Dttp.demo.disclaimer.enabled=true \
        > servers/wildfly39.out 2>&1 &
    for _ in $(seq 1 120); do curl -s -o /dev/null "$URL/" && break; sleep 1; done
    curl -s -o /dev/null "$URL/" || { echo "WildFly 39 did not start, see servers/wildfly39.out" >&2; exit 1; }
fi

deploy() { # module folder, war name; jboss-cli returns once the deployment is up (or failed)
    [ -f "$1/target/$2.war" ] || mvn -B -q install -pl 020_web,021_web,049_web,examples/web-example
    "$WF/bin/jboss-cli.sh" --controller=127.0.0.1:$((9990 + OFFSET)) -c --command="deploy $1/target/$2.war --name=$2.war --force"
}
deploy 049_web 049_web
deploy examples/web-example web-example
echo "WildFly 39 runs at $URL: $URL/049_web/api/health and $URL/web-example/"

#!/usr/bin/env bash
# Java EE 8 host of the dispatcher: starts MariaDB (scripts/mariadb-setup.sh) and the study-system
# stand-in (127.0.0.1:18080), fetches WildFly 26.1.3.Final into servers/ (git ignores it), starts it
# on 127.0.0.1 (HTTP 8080, management 9990) unless it already answers, configures it once (MariaDB
# driver and datasource DispatcherDS, ejb3 security domain epix-security-domain, the lookup bindings
# of the fixed JNDI names to the stand-in beans in the WAR, the stand-ins' start-up data, UTF-8 as the
# servlet container's default encoding, since WildFly 26 does not apply web.xml's
# request-character-encoding), seeds the config rows (001_dalsavik/setup/dispatcher-seed.sql),
# deploys 001_dalsavik/target/nvr.war (built first if missing) and stores the consent pseudonyms of
# 001_dalsavik/setup/cm-seed.txt.
# Idempotent; the servers keep running. Stop WildFly with
# servers/wildfly-26.1.3.Final/bin/jboss-cli.sh -c :shutdown
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
VERSION=26.1.3.Final
WF=servers/wildfly-$VERSION
URL=http://127.0.0.1:8080
DB="-h127.0.0.1 -udalsavik -pdalsavik dispatcher"
cli() { "$WF/bin/jboss-cli.sh" --controller=127.0.0.1:9990 -c "$@"; }

bash scripts/mariadb-setup.sh
mkdir -p servers
[ -f 001_dalsavik/target/nvr.war ] || mvn -B -q install -pl 001_dalsavik -am -DskipTests

if ! curl -s -o /dev/null http://127.0.0.1:18080/oc/MainMenu; then
    nohup mvn -B -q -f stubs/services/pom.xml exec:java -Dexec.mainClass=org.dalsavik.stubs.study.StudySystemServer \
        -Dexec.args="18080 stubs/services/study.properties" > servers/study-system.out 2>&1 &
    for _ in $(seq 1 60); do curl -s -o /dev/null http://127.0.0.1:18080/oc/MainMenu && break; sleep 1; done
fi

if [ ! -x "$WF/bin/standalone.sh" ]; then
    mvn -B -q -N dependency:copy -Dartifact=org.wildfly:wildfly-dist:$VERSION:zip -DoutputDirectory=servers
    unzip -q -o servers/wildfly-dist-$VERSION.zip -d servers
    rm servers/wildfly-dist-$VERSION.zip
fi

if ! curl -s -o /dev/null "$URL/"; then
    nohup "$WF/bin/standalone.sh" -b 127.0.0.1 -bmanagement 127.0.0.1 > servers/wildfly26.out 2>&1 &
    for _ in $(seq 1 120); do cli --command=":read-attribute(name=server-state)" 2>/dev/null | grep -q running && break; sleep 1; done
fi

if ! cli --command="/subsystem=datasources/data-source=DispatcherDS:read-resource" >/dev/null 2>&1; then
    mvn -B -q -N dependency:copy -Dartifact=org.mariadb.jdbc:mariadb-java-client:3.5.1 -DoutputDirectory=servers
    NAME='PSNManagerBean!org.evrinor.dalsavik.ganimed.ttp.psn.PSNManager'
    DOMAIN='DomainManagerBean!org.evrinor.dalsavik.ganimed.ttp.psn.DomainManager'
    EPIX='EPIXServiceBean!org.evrinor.dalsavik.ganimed.epix.service.EPIXService'
    CM='CMManagerBean!org.evrinor.dalsavik.ganimed.ttp.cm2.CMManager'
    cli --file=/dev/stdin <<CLI
deploy servers/mariadb-java-client-3.5.1.jar --name=mariadb-java-client.jar
data-source add --name=DispatcherDS --jndi-name=java:jboss/datasources/DispatcherDS --driver-name=mariadb-java-client.jar --connection-url=jdbc:mariadb://127.0.0.1:3306/dispatcher --user-name=dalsavik --password=dalsavik
/subsystem=ejb3/application-security-domain=epix-security-domain:add(security-domain=ApplicationDomain)
/subsystem=naming/binding="java:global/gpas/psn-ejb/$NAME":add(binding-type=lookup, lookup="java:global/nvr/$NAME")
/subsystem=naming/binding="java:global/gpas/psn-ejb/$DOMAIN":add(binding-type=lookup, lookup="java:global/nvr/$DOMAIN")
/subsystem=naming/binding="java:global/epix/epix-ejb/$EPIX":add(binding-type=lookup, lookup="java:global/nvr/$EPIX")
/subsystem=naming/binding="java:global/cm2/cm2-ejb/$CM":add(binding-type=lookup, lookup="java:global/nvr/$CM")
/system-property=psn.domains:add(value="$ROOT/001_dalsavik/setup/psn-domains.properties")
/system-property=cm.seed:add(value="$ROOT/001_dalsavik/setup/cm-seed.txt")
/subsystem=undertow/servlet-container=default:write-attribute(name=default-encoding,value=UTF-8)
reload
CLI
    for _ in $(seq 1 60); do cli --command=":read-attribute(name=server-state)" 2>/dev/null | grep -q running && break; sleep 1; done
fi

mysql $DB < 001_dalsavik/setup/dispatcher-seed.sql
# returns once the deployment is up (or failed)
cli --command="deploy 001_dalsavik/target/nvr.war --force"

# the consent stand-in knows its signers by consent pseudonym: store the pairs pid -> consent pseudonym
curl -sf -o /dev/null -H 'Content-Type: text/xml' --data-binary @- "$URL/nvr/PSNManagerBean" <<'SOAP'
<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:p="http://psn.ttp.ganimed.dalsavik.evrinor.org/"><soapenv:Body>
<p:insertValuePseudonymPairs><arg0><map><entry><key>4711</key><value>cm-4711</value></entry><entry><key>4712</key><value>cm-4712</value></entry></map></arg0><arg1>cm.psn</arg1></p:insertValuePseudonymPairs>
</soapenv:Body></soapenv:Envelope>
SOAP
echo "WildFly 26 runs at $URL with the dispatcher under $URL/nvr/rest (API key K1)"

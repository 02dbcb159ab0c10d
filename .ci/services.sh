#!/usr/bin/env bash
# Starts, on this machine only, the servers that the tests use. Safe to run again.
set -u

# MQTT broker for the IIB tests (loopback, anonymous)
pgrep -x mosquitto >/dev/null || mosquitto -d -p 1883

# DelCmplRESTBase starts its REST worker with the agent's own JRE path
mkdir -p /opt/egurkha/jre/bin
[ -e /opt/egurkha/jre/bin/java ] || ln -sf "$(readlink -f "$(command -v java)")" /opt/egurkha/jre/bin/java

# MariaDB for the MySQL tests: 127.0.0.1:3306, user eguser/egpass
printf '[mysqld]\nbind-address = 127.0.0.1\nport = 3306\nperformance_schema = ON\n' > /etc/mysql/mariadb.conf.d/99-egtest.cnf
service mariadb status >/dev/null 2>&1 || service mariadb start
mysql -e "CREATE USER IF NOT EXISTS 'eguser'@'127.0.0.1' IDENTIFIED BY 'egpass'; CREATE USER IF NOT EXISTS 'eguser'@'localhost' IDENTIFIED BY 'egpass'; GRANT ALL PRIVILEGES ON *.* TO 'eguser'@'127.0.0.1' WITH GRANT OPTION; GRANT ALL PRIVILEGES ON *.* TO 'eguser'@'localhost' WITH GRANT OPTION; FLUSH PRIVILEGES;"

# MySQLSesWaitEvtTest reads performance_schema.events_waits_current: its consumer on now and at each start
printf 'performance_schema_consumer_events_waits_current = ON\n' >> /etc/mysql/mariadb.conf.d/99-egtest.cnf
mysql -e "UPDATE performance_schema.setup_consumers SET ENABLED = 'YES' WHERE NAME = 'events_waits_current'"

# Redis: 127.0.0.1:6379, no password
service redis-server status >/dev/null 2>&1 || service redis-server start

# MongoDB stand-in (stubs/standin/MongoStandIn): 127.0.0.1:27017, user eguser/egpass
if ! (echo > /dev/tcp/127.0.0.1/27017) 2>/dev/null; then
	mvn -B -q -ntp install -pl stubs -am -DskipTests
	mvn -B -q -ntp -f stubs/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/stubs/target/stubs.cp"
	nohup java -cp "stubs/target/classes:$(cat stubs/target/stubs.cp)" standin.MongoStandIn 27017 eguser egpass > stubs/target/mongo-standin.log 2>&1 &
	for i in $(seq 30); do (echo > /dev/tcp/127.0.0.1/27017) 2>/dev/null && break; sleep 1; done
fi

# SSH to the database host for the agentless Oracle tests: Debian's sshd on 127.0.0.1:22, user
# egssh/egssh. The jobs check host keys, so the server's keys go to this user's known_hosts.
id egssh >/dev/null 2>&1 || useradd -m egssh
echo 'egssh:egssh' | chpasswd
printf 'ListenAddress 127.0.0.1\nPasswordAuthentication yes\n' > /etc/ssh/sshd_config.d/99-egtest.conf
service ssh status >/dev/null 2>&1 || service ssh start
for i in $(seq 10); do (echo > /dev/tcp/127.0.0.1/22) 2>/dev/null && break; sleep 1; done
mkdir -p ~/.ssh
grep -qs '^127\.0\.0\.1 ' ~/.ssh/known_hosts || ssh-keyscan 127.0.0.1 >> ~/.ssh/known_hosts 2>/dev/null

#!/usr/bin/env bash
# Installs (Debian) and starts MariaDB on 127.0.0.1:3306 when it is not running, then creates the
# databases of the persistence-unit families and the user that the tests and the README use.
set -euo pipefail
DB_USER=${DB_USER:-dalsavik}
DB_PASSWORD=${DB_PASSWORD:-dalsavik}

if ! command -v mysqld_safe >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin --protocol=socket ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe --user=mysql --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do
        mysqladmin --protocol=socket ping >/dev/null 2>&1 && break
        sleep 1
    done
fi
mysql --protocol=socket <<SQL
CREATE DATABASE IF NOT EXISTS dispatcher CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS dd CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS dsa CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASSWORD}';
CREATE USER IF NOT EXISTS '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASSWORD}';
GRANT ALL PRIVILEGES ON *.* TO '${DB_USER}'@'127.0.0.1';
GRANT ALL PRIVILEGES ON *.* TO '${DB_USER}'@'localhost';
FLUSH PRIVILEGES;
SQL
echo "MariaDB ready on 127.0.0.1:3306 (databases dispatcher, dd, dsa; user ${DB_USER})"

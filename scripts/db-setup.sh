#!/bin/bash
# Installs (if missing) and starts MariaDB, creates the raymedi database and user, loads the schema.
set -e
cd "$(dirname "$0")/.."
if ! command -v mysqld >/dev/null 2>&1 && ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start || service mysql start
mysql -uroot -e "CREATE DATABASE IF NOT EXISTS raymedi;
CREATE USER IF NOT EXISTS 'raymedi'@'localhost' IDENTIFIED BY 'raymedi';
CREATE USER IF NOT EXISTS 'raymedi'@'%' IDENTIFIED BY 'raymedi';
GRANT ALL ON *.* TO 'raymedi'@'localhost'; GRANT ALL ON *.* TO 'raymedi'@'%'; FLUSH PRIVILEGES;"
mysql -uroot raymedi < src/main/sql/schema.sql

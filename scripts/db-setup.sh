#!/bin/bash
# Installs (if missing) and starts MariaDB, creates the raymedi database and user, loads the schema.
set -e
cd "$(dirname "$0")/.."
if ! command -v mysqld >/dev/null 2>&1 && ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
# The product was written for MySQL with case-insensitive table names (it names tables in either case).
CNF=/etc/mysql/mariadb.conf.d/90-raymedi.cnf
if [ ! -f "$CNF" ]; then
  printf '[mysqld]\nlower_case_table_names=1\n' > "$CNF"
  service mariadb stop >/dev/null 2>&1 || true
fi
service mariadb start || service mysql start
mysql -uroot -e "CREATE DATABASE IF NOT EXISTS raymedi;
CREATE USER IF NOT EXISTS 'raymedi'@'localhost' IDENTIFIED BY 'raymedi';
CREATE USER IF NOT EXISTS 'raymedi'@'%' IDENTIFIED BY 'raymedi';
GRANT ALL ON *.* TO 'raymedi'@'localhost'; GRANT ALL ON *.* TO 'raymedi'@'%'; FLUSH PRIVILEGES;"
mysql -uroot raymedi < src/main/sql/schema.sql

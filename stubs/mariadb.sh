#!/usr/bin/env bash
# Stand-in set-up: installs MariaDB from Debian's packages if it is missing, starts it, and creates
# the user of stubs/stand-in.properties with rights on the stand-ins' databases (standin_*).
# Safe to run twice.
set -euo pipefail
cd "$(dirname "$0")"
prop() { grep "^$1=" stand-in.properties | cut -d= -f2-; }
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null
fi
for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
mariadb -e "CREATE USER IF NOT EXISTS '$(prop db.user)'@'localhost' IDENTIFIED BY '$(prop db.password)';
CREATE USER IF NOT EXISTS '$(prop db.user)'@'127.0.0.1' IDENTIFIED BY '$(prop db.password)';
GRANT ALL PRIVILEGES ON \`standin\\_%\`.* TO '$(prop db.user)'@'localhost';
GRANT ALL PRIVILEGES ON \`standin\\_%\`.* TO '$(prop db.user)'@'127.0.0.1';"

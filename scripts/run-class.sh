#!/bin/bash
# Runs a command-line program of the app (a class with main) with the app's classpath:
#   scripts/run-class.sh <main class> [args...]
# Compiles first (skipped when SKIP_BUILD=1) into $BUILD_DIR (default target) and keeps the dependency
# classpath in $BUILD_DIR/cp.txt. The app dir is $APP_DIR (default app), passed as -Draymedi.app.path;
# more JVM options in $JAVA_OPTS. The program runs in the current directory (PatchDB writes log/ there).
set -e
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
BUILD="${BUILD_DIR:-$ROOT/target}"
if [ "$SKIP_BUILD" != "1" ] || [ ! -f "$BUILD/cp.txt" ]; then
  (cd "$ROOT" && mvn -q compile -Dbuild.dir="$BUILD" \
    && mvn -q dependency:build-classpath -Dmdep.outputFile="$BUILD/cp.txt" -Dbuild.dir="$BUILD") >&2
fi
APP="$(cd "${APP_DIR:-$ROOT/app}" && pwd)"
exec java $JAVA_OPTS -Draymedi.app.path="$APP" -cp "$BUILD/classes:$(cat "$BUILD/cp.txt")" "$@"

#!/bin/sh
# Builds the libmediaprocessor stand-in (mediaprocessor.c) with the machine's gcc.
# Usage: build.sh OUTPUT_DIR   (the JVM finds it through -Djava.library.path=OUTPUT_DIR)
set -e
OUT=${1:-target/native}
HERE=$(cd "$(dirname "$0")" && pwd)
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" "$HERE/mediaprocessor.c" -o "$OUT/libmediaprocessor.so" -lm

#!/usr/bin/env bash
# Builds the JNI stand-ins in this folder with gcc for the machine's own architecture into
# target/native (the folder the tests' java.library.path names).
# Needs Debian's librime-dev, libzinnia-dev and libpocketsphinx-dev (and a JDK for jni.h).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target/native}"
mkdir -p "$out"
jdk="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
flags=(-O2 -fPIC -shared -I"$jdk/include" -I"$jdk/include/linux")
build() { # name source libraries...
  local lib="$out/lib$1.so" src="$here/$2"; shift 2
  if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ]; then gcc "${flags[@]}" -o "$lib" "$src" "$@"; fi
}
build jalvivel_rime_jni rime_jni.c -lrime
build digitalink digitalink_jni.c -lzinnia
build nui_sphinx pocketsphinx_jni.c $(pkg-config --cflags --libs pocketsphinx)

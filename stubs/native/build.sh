#!/usr/bin/env bash
# Builds the native libraries for this machine's arch into $1 (target/native):
# libcocos2dcpp.so = the engine bridge stand-in (stubs/native/cocos2dcpp) + the app's own photo
# retouching (src/main/cpp); libmorphtools.so = the mesh morph stand-in (stubs/native/morphtools).
set -euo pipefail
out=$1
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
inc="-I$jdk/include -I$jdk/include/linux"
mkdir -p "$out"
build() {
	local name=$1; shift
	local srcs=$(ls "$@" 2>/dev/null || true)
	[ -n "$srcs" ] || return 0
	gcc -shared -fPIC -O2 $inc -o "$out/lib$name.so" $srcs -lm
}
build cocos2dcpp stubs/native/cocos2dcpp/*.c src/main/cpp/*.c
build morphtools stubs/native/morphtools/*.c

#!/usr/bin/env bash
# Builds the native stand-ins: the player engine's libraries into <out>/native (for
# java.library.path), and the P2P engine into the plugin store only, as the yf_p2p package.
# Usage: build.sh <java.home> <out>
set -euo pipefail
src=$(cd "$(dirname "$0")" && pwd)
jdk=$1
out=$2
flags=(-shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
mkdir -p "$out/native" "$out/yfnet" "$out/plugin-store/yf_p2p"
# The player engine's libtranscore and libviewer hold nothing here; libjplayer needs both, so
# they load before it, as JPlayer orders them.
for lib in transcore viewer; do
    gcc "${flags[@]}" -Wl,-soname,lib$lib.so -o "$out/native/lib$lib.so" -x c /dev/null
done
gcc "${flags[@]}" -o "$out/native/libjplayer.so" "$src/jplayer.c" -L"$out/native" -Wl,--no-as-needed -ltranscore -lviewer
gcc "${flags[@]}" -o "$out/yfnet/libyfnet_360.so" "$src/yfnet.c"
cp "$out/yfnet/libyfnet_360.so" "$out/plugin-store/yf_p2p/201712261643"

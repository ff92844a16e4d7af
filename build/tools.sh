#!/usr/bin/env bash
# Installs Debian's aapt and the Android 10 framework resources that the build links against,
# when they are missing.
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    sudo=""
    [ "$(id -u)" = 0 ] || sudo=sudo
    $sudo apt-get update -q
    $sudo apt-get install -y -q aapt android-framework-res
fi

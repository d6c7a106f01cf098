#!/usr/bin/env bash
# Builds the stand-in launcher application (stubs/LauncherApp.java) into <folder>/launcher.jar.
# Usage: bash stubs/build-launcher-app.sh <folder>
set -eu
folder=$1
classes=$(mktemp -d)
mkdir -p "$folder"
javac -d "$classes" "$(dirname "$0")/LauncherApp.java"
printf 'Main-Class: LauncherApp\nImplementation-Version: 1\n' > "$classes/manifest.txt"
jar --create --file "$folder/launcher.jar" --manifest "$classes/manifest.txt" -C "$classes" LauncherApp.class
rm -rf "$classes"
echo "built $folder/launcher.jar"

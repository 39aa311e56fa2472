#!/bin/bash
# Run by Maven (generate-sources) after maven-dependency-plugin has copied the AARs to target/aar:
# unpacks each AAR, puts its classes into target/classes and builds the app's resources with
# Debian's aapt into target/resources.ap_ and the R classes into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."

res=()
packages=()
for aar in target/aar/*.aar; do
	dir="target/aar/$(basename "$aar" .aar)"
	rm -rf "$dir"
	unzip -q "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		unzip -q -o "$dir/classes.jar" -d target/classes
	fi
	if [ -d "$dir/res" ]; then
		# aapt 1 does not take <id name=...> in values files
		find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g; s/<\/id>/<\/item>/g' {} +
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-S src/main/res "${res[@]}" \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-J target/generated-sources/r \
	-F target/resources.ap_
